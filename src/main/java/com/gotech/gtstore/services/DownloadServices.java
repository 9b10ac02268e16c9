/*
 * Handles one download intent at a time on the IntentService worker thread. It parses the app,
 * streams its link into a .part file in the download folder, renames that file to the final name
 * once the stream ends, and broadcasts progress within this app. The final name only ever appears
 * after a complete read, so a half-written file never carries the name that the install step
 * opens.
 */
package com.gotech.gtstore.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.deviceinfo.DeviceUtils;
import app.install.data.model.AppInfo2;

/**
 * Fetches an app's file (the AppInfo2 under "json") into the download folder as
 * {@code <name>.apk} or {@code <name>.zip}, and broadcasts ACTION_PROGRESS with the same "json"
 * and PROGRESS: the percent while it runs, 100 once the file is in, -1 when it failed.
 */
public class DownloadServices extends IntentService {
    public static final String ACTION_PROGRESS = "com.gotech.gotubemanager.ACTION_PROGRESS";
    public static final String PROGRESS = "progress";

    public DownloadServices() {
        super("DownloadServices");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !"com.gotech.gotubemanager.ACTION_DOWNLOAD".equals(intent.getAction())) {
            return;
        }
        String json = intent.getStringExtra("json");
        AppInfo2 app = DeviceUtils.instance.getGson().fromJson(json, AppInfo2.class);
        File dir = DeviceUtils.instance.getDownloadDir(this);
        // A link ending in .zip is saved as .zip and anything else as .apk. This matches the
        // <name>.apk that MainActivity opens for install.
        File target = new File(dir, app.name + (app.link.endsWith(".zip") ? ".zip" : ".apk"));
        File part = new File(dir, target.getName() + ".part");
        boolean done = false;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(app.link).openConnection();
            // The length is -1 when the server sends none; every report is then 0 until the final
            // one.
            long length = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                long total = 0;
                int read;
                int reported = -1;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    total += read;
                    // Capped at 99 so that 100 only means the file was renamed into place.
                    // Example: 8192 of 20000 bytes gives 819200 / 20000 = 40.
                    int percent = length > 0 ? (int) Math.min(99, total * 100 / length) : 0;
                    // Only changes are broadcast, so each percent value goes out once.
                    if (percent != reported) {
                        reported = percent;
                        report(json, percent);
                    }
                }
            }
            // If the rename fails, done stays false and the download counts as failed.
            done = part.renameTo(target);
        } catch (IOException e) {
            Log.e("DownloadServices", app.link + ": " + e);
        } finally {
            // After a good rename the .part file no longer exists and this does nothing. After a
            // failure it removes the partial file, so nothing is left in the folder.
            part.delete();
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Sent once, after the streams and connection are closed: 100 on success, -1 on any
        // IOException or failed rename.
        report(json, done ? 100 : -1);
    }

    private void report(String json, int progress) {
        // setPackage keeps the broadcast inside this app.
        sendBroadcast(new Intent(ACTION_PROGRESS).setPackage(getPackageName())
                .putExtra("json", json).putExtra(PROGRESS, progress));
    }
}
