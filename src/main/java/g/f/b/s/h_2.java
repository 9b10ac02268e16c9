package g.f.b.s;

import android.text.Html;
import android.text.Spanned;
import android.view.View;

/** View helpers. */
public final class h_2 {
    private h_2() {
    }

    /** The HTML text as styled text. */
    @SuppressWarnings("deprecation")
    public static Spanned a(String html) {
        return Html.fromHtml(html);
    }

    public static void a(View view) {
        view.setVisibility(View.GONE);
    }

    public static void b(View view) {
        view.setVisibility(View.VISIBLE);
    }
}
