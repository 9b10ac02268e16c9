/*
 * Runs the store's HTTP calls on one background thread. loadCatalogue fetches the catalogue JSON,
 * parses it and posts the categories to the activity on the main thread. update sends the device
 * id and push token as a form. Because the executor has a single thread, calls run one at a time
 * in the order they were made. Failures are only logged, so a failed catalogue load leaves the
 * screen as it was.
 */
package app.install.ui;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.gotech.gotubemanager.R;
import com.gotech.gtstore.ui.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.deviceinfo.DeviceUtils;
import app.install.data.model.CategoryInfo;

/** Talks to the store server (the store_url setting) off the main thread. */
public final class AppViewModel {
    private final MainActivity activity;
    private final String storeUrl;
    /**
     * A single worker keeps requests in call order and off the main thread, where Android forbids
     * network access.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Views may only be touched on the main thread, so results come back through this handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AppViewModel(MainActivity activity) {
        this.activity = activity;
        this.storeUrl = activity.getString(R.string.store_url);
    }

    /** Loads the catalogue and hands it to the activity on the main thread. */
    public void loadCatalogue() {
        executor.execute(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(storeUrl + "/catalogue").openConnection();
                String json;
                try (InputStream in = connection.getInputStream()) {
                    json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                List<CategoryInfo> categories = DeviceUtils.instance.getGson()
                        .fromJson(json, new TypeToken<List<CategoryInfo>>() { }.getType());
                mainHandler.post(() -> activity.showCatalogue(categories));
            } catch (IOException | RuntimeException e) {
                Log.e("AppViewModel", "catalogue: " + e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    /** Registers the device's id and push token with the store. */
    public void update(String deviceId, String token) {
        executor.execute(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(storeUrl + "/register").openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // Both values are URL-encoded, so characters such as & or = in them cannot break
                // the form body.
                byte[] body = ("deviceId=" + URLEncoder.encode(deviceId, "UTF-8")
                        + "&token=" + URLEncoder.encode(token, "UTF-8")).getBytes(StandardCharsets.UTF_8);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
                // Reading the response code waits for the server's answer; the code is only
                // logged.
                Log.d("AppViewModel", "register: " + connection.getResponseCode());
            } catch (IOException e) {
                Log.e("AppViewModel", "register: " + e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }
}
