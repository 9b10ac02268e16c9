/*
 * Dismisses the given dialog on tap, which also fires any dismiss listener set on the dialog.
 */
package app.install.ui;

import android.app.Dialog;
import android.view.View;

public final class CloseClickListener implements View.OnClickListener {
    private final Dialog dialog;

    public CloseClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
