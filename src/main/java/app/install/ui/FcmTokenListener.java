/*
 * Receives the result of the instance-id token request and hands the token and a device id to the
 * activity's view model. A failed task is only logged, and the view model is not updated.
 */
package app.install.ui;

import android.util.Log;

import com.gotech.gtstore.ui.MainActivity;

import app.deviceinfo.DeviceUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;

public final class FcmTokenListener implements OnCompleteListener<InstanceIdResult> {
    public final MainActivity activity;

    public FcmTokenListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete(Task<InstanceIdResult> task) {
        if (!task.isSuccessful()) {
            Exception exception = task.getException();
            // A failed task with no exception is logged as cancelled.
            String message = exception == null ? "cancelled" : exception.getMessage();
            Log.e("FcmIdService", String.valueOf(message));
            return;
        }
        String token = task.getResult().getToken();
        // The crypto value comes first. When it is null or empty, the id from getDeviceId is used
        // instead.
        String deviceId = DeviceUtils.instance.getCryptoValue();
        if (deviceId == null) {
            deviceId = "";
        }
        if (deviceId.length() == 0) {
            deviceId = DeviceUtils.instance.getDeviceId(this.activity);
        }
        // If both ids are missing, an empty string is sent with the token rather than null.
        this.activity.viewModel.update(deviceId == null ? "" : deviceId, token);
    }
}
