/*
 * Brings a row's Download button back when the PIN dialog closes before any download has begun.
 */
package app.install.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;

import app.install.data.model.AppInfo2;
import app.install.view.ViewUtils;

/** The PIN dialog closed: a row whose download did not start keeps its Download button. */
public final class DismissListener implements DialogInterface.OnDismissListener {
    private final View btnDownload;
    private final View constraintProgress;

    public DismissListener(AppListAdapter adapter, int position, AppInfo2 appInfo, View btnDownload,
                           View constraintProgress, ProgressBar progressBar) {
        this.btnDownload = btnDownload;
        this.constraintProgress = constraintProgress;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A visible progress area means the download started, so the button stays hidden. After a
        // plain close the area is still hidden, and Download returns.
        if (constraintProgress.getVisibility() != View.VISIBLE) {
            ViewUtils.visible(btnDownload);
        }
    }
}
