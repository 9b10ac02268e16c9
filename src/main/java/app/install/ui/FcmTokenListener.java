package app.install.ui;

import android.util.Log;

import com.gotech.gtstore.ui.MainActivity;

import app.deviceinfo.DeviceUtils;
import g.f.a.b.l.c;
import g.f.a.b.l.h_2;
import g.f.b.o.w;
import g.f.b.o.x;

public final class FcmTokenListener<TResult> implements c<w> {
    public final MainActivity activity;

    public FcmTokenListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(h_2<w> task) {
        if (!task.d()) {
            String str = "FcmIdService";
            Exception exception = task.a();
            String message = exception.getMessage();
            Log.e(str, message);
            return;
        }
        Object obj = task.b();
        String str2 = ((x) obj).b;
        String deviceId = DeviceUtils.instance.getCryptoValue();
        if (deviceId == null) {
            deviceId = "";
        }
        if (deviceId.length() == 0) {
            deviceId = DeviceUtils.instance.getDeviceId(this.activity);
        }
        AppViewModel appViewModel = this.activity.viewModel;
        appViewModel.update(deviceId == null ? "" : deviceId, str2);
    }
}
