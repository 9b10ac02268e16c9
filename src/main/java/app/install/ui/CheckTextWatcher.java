/*
 * Enables the check label while the PIN field holds text and disables it once the field is empty.
 */
package app.install.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/** Lights the check label up once a PIN is typed. */
public final class CheckTextWatcher implements TextWatcher {
    private final TextView tvCheck;

    public CheckTextWatcher(TextView tvCheck) {
        this.tvCheck = tvCheck;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This runs after every edit, so deleting the last character disables the label again.
        tvCheck.setEnabled(s.length() > 0);
    }
}
