/*
 * Handles the confirm button of a password dialog for downloading an app. The typed text is
 * trimmed and all its spaces removed, then it is compared with the app's password. On a match, the
 * error and install views are hidden, an indeterminate progress bar is shown, a download service
 * gets the item as JSON, and the dialog closes. Otherwise the error text is shown and the dialog
 * stays open.
 */
package app.install.ui;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gotech.gtstore.services.DownloadServices;
import com.gotech.gtstore.widget.VectorSupportEditText;
import com.gotech.gtstore.widget.VectorSupportTextView;

import app.deviceinfo.DeviceUtils;
import app.install.data.model.AppInfo2;
import app.install.view.ViewUtils;
import kotlin.text.StringsKt;

public final class DownloadConfirmListener implements View.OnClickListener {
    public final VectorSupportEditText passwordInput;
    public final VectorSupportTextView errorText;
    public final MaterialDialog dialog;
    public final AppListAdapter adapter;
    public final int position;
    public final AppInfo2 appInfo;
    public final View installView;
    public final View progressLayout;
    public final ProgressBar progressBar;

    public DownloadConfirmListener(VectorSupportEditText passwordInput, VectorSupportTextView errorText, MaterialDialog dialog, AppListAdapter adapter, int position, AppInfo2 appInfo, View installView, View progressLayout, ProgressBar progressBar) {
        this.passwordInput = passwordInput;
        this.errorText = errorText;
        this.dialog = dialog;
        this.adapter = adapter;
        this.position = position;
        this.appInfo = appInfo;
        this.installView = installView;
        this.progressLayout = progressLayout;
        this.progressBar = progressBar;
    }

    @Override
    public final void onClick(View it) {
        Editable text = passwordInput.getText();
        // Spaces are removed anywhere in the text, so " ab c " is compared as "abc". Other
        // whitespace is trimmed only at the ends.
        if (String.valueOf(text != null ? StringsKt.trim(text) : null).replace(" ", "").equals(appInfo.password)) {
            ViewUtils.gone(errorText);
            ViewUtils.gone(installView);
            ViewUtils.visible(progressLayout);
            progressBar.setIndeterminate(true);
            Context context = it.getContext();
            Intent intent = new Intent(context, DownloadServices.class);
            intent.setAction("com.gotech.gotubemanager.ACTION_DOWNLOAD");
            // The item sent is the one at this position in the adapter when the button is clicked,
            // not the stored appInfo.
            intent.putExtra("json", DeviceUtils.instance.getGson().toJson(adapter.getItem(position)));
            it.getContext().startService(intent);
            // The dialog closes only on a match, so a wrong password can be typed again.
            dialog.dismiss();
            return;
        }
        ViewUtils.visible(errorText);
        errorText.setText("Mật khẩu không đúng!");
    }
}
