/*
 * Static helpers for HTML text and for showing or hiding views.
 */
package app.install.view;

import android.text.Html;
import android.text.Spanned;
import android.view.View;

/** View helpers. */
public final class ViewUtils {
    private ViewUtils() {
    }

    /** The HTML text as styled text. */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // The one-argument form is deprecated on newer Android versions, hence the suppression.
        return Html.fromHtml(html);
    }

    /**
     * GONE, unlike INVISIBLE, also frees the view's space in the layout.
     */
    public static void gone(View view) {
        view.setVisibility(View.GONE);
    }

    public static void visible(View view) {
        view.setVisibility(View.VISIBLE);
    }
}
