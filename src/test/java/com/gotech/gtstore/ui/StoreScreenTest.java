/*
 * Drives MainActivity under Robolectric against a local store server that serves the stubs/store
 * folder. Each test starts the store, fakes installed packages and an Android id, starts the
 * screen and waits for the catalogue rows. It then taps views and checks labels, visibility,
 * started intents, files and the store's recorded registrations. HTTP, downloads and unzips run on
 * real threads, so await polls while idling the main looper until the posted results arrive. The
 * tall screen qualifier keeps every row laid out, so row() finds a holder at each position.
 */
package com.gotech.gtstore.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gotech.gotubemanager.R;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.gotech.gtstore.services.DownloadServices;
import com.gotech.store.StoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.deviceinfo.DeviceUtils;
import app.install.AppIds;
import app.install.ui.AppListAdapter;
import app.install.ui.FcmTokenListener;
import app.install.ui.ProgressListener;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h3000dp")
public class StoreScreenTest {
    /**
     * Absolute, so the server and the byte comparisons read the same folder whatever the working
     * directory is.
     */
    static final File STORE = new File("stubs/store").getAbsoluteFile();
    StoreServer store;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void startStore() throws Exception {
        // Each test gets a new server, so its registrations list starts empty; stopStore shuts it
        // down after the test.
        store = new StoreServer(STORE, 18080);
        // The id that registration falls back to when no encrypted id file exists.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // One package at the catalogue's latest version and one at an older version, so rows 0 and
        // 1 show the installed state and the update state.
        install("vn.gotech.maps", "2.0");
        install("vn.gotech.music", "1.0");
    }

    @After
    public void stopStore() {
        store.stop();
    }

    /**
     * Adds a package to Robolectric's package manager as if it were installed. The screen only
     * notices it at its next onResume.
     */
    static void install(String packageName, String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds. Each round idles the main looper so
        // handler posts and broadcasts can run, and the final assert fails the test on timeout.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    MainActivity start() throws InterruptedException {
        // setup drives the activity through create, start and resume, so the catalogue load has
        // begun. Rows appear only once its result has been posted.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        RecyclerView apps = activity.findViewById(R.id.rvApp);
        await(() -> apps.getChildCount() > 0);
        return activity;
    }

    /** The screen comes back, as after the system's installer or uninstaller. */
    void resume() {
        // Pausing and then resuming runs onResume again, which re-reads the installed packages.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    View row(int position) {
        RecyclerView apps = activity.findViewById(R.id.rvApp);
        // Throws a NullPointerException for a row that is not laid out.
        return apps.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The words of the row's visible buttons. */
    static List<String> buttons(View row) {
        List<String> words = new ArrayList<>();
        // Each button is a ViewGroup whose first child holds its label. Labels are collected in
        // this fixed order, so expected lists must follow it.
        for (int id : new int[]{AppIds.btnOpen, AppIds.btnDownload, AppIds.btnUpdate, AppIds.btnUninstall, AppIds.btnInstall}) {
            ViewGroup button = row.findViewById(id);
            if (button.getVisibility() == View.VISIBLE) {
                words.add(((TextView) button.getChildAt(0)).getText().toString());
            }
        }
        return words;
    }

    @Test
    public void startShowsCategoriesAndRowsWithTheirInstallState() throws Exception {
        start();
        RecyclerView categories = activity.findViewById(R.id.rvCategory);
        assertEquals(2, categories.getChildCount());
        assertEquals("Launcher", ((TextView) categories.getChildAt(1)).getText().toString());
        // The download folder exists right after start because onCreate creates it.
        assertTrue(DeviceUtils.instance.getDownloadDir(activity).isDirectory());

        View maps = row(0);
        assertEquals("GoMaps", text(maps, AppIds.tvTitle));
        assertEquals("02/11/2026", text(maps, AppIds.tvDate));
        assertEquals("GoTech", text(maps, AppIds.tvUnit));
        assertEquals("Phiên bản mới nhất: 2.0", text(maps, AppIds.tvVersion));
        assertEquals("Bước 1", text(maps, AppIds.tvStep));
        // The package installed at the same version offers Open and Uninstall, the older installed
        // one offers Update and Uninstall, and the uninstalled one offers only Download.
        assertEquals(List.of("Mở", "Gỡ cài đặt"), buttons(maps));
        assertEquals(List.of("Cập nhật", "Gỡ cài đặt"), buttons(row(1)));
        assertEquals(List.of("Tải về"), buttons(row(2)));
        // Row 0 hides its note, while row 4 shows the note about installing in the stated steps.
        assertEquals(View.GONE, maps.findViewById(AppIds.tvNote).getVisibility());
        assertEquals("Vui lòng cài theo các bước nêu trên", text(row(4), AppIds.tvNote));
    }

    @Test
    public void categoryTapShowsItsApps() throws Exception {
        start();
        RecyclerView categories = activity.findViewById(R.id.rvCategory);
        // Tapping the second category swaps the app list, and idling lets the new rows lay out.
        categories.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // a normal screen shows the plain launcher row and hides the Mazda and Evo ones
        assertEquals("GoLauncher", text(row(0), AppIds.tvTitle));
        assertEquals(View.VISIBLE, row(0).getVisibility());
        assertEquals(View.GONE, row(1).getVisibility());
        assertEquals(View.GONE, row(2).getVisibility());
    }

    /**
     * On a wide, shorter screen the adapter picks another row layout for view type 0, and the
     * visibility of the first two launcher rows is the reverse of the normal screen.
     */
    @Test
    @Config(qualifiers = "w2000dp-h900dp")
    public void tallScreenUsesMazdaRowsAndHidesThePlainLauncher() throws Exception {
        start();
        RecyclerView apps = activity.findViewById(R.id.rvApp);
        assertEquals(R.layout.item_application_mazda, ((AppListAdapter) apps.getAdapter()).getLayoutId(0));
        ((RecyclerView) activity.findViewById(R.id.rvCategory)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, row(0).getVisibility());
        assertEquals(View.VISIBLE, row(1).getVisibility());
    }

    @Test
    public void rowsFollowInstallsWhenTheScreenComesBack() throws Exception {
        start();
        // Installed after start, so only the resume below lets the row see it.
        install("vn.gotech.radio", "3.0");
        resume();
        assertEquals(List.of("Mở", "Gỡ cài đặt"), buttons(row(2)));
    }

    File downloaded(String name) {
        return new File(DeviceUtils.instance.getDownloadDir(activity), name);
    }

    /** Runs the service that the screen started, as the system would, until its row is done. */
    void runDownload(int position) throws Exception {
        // Robolectric records started services without running them, so the test builds and starts
        // the service itself.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.gotech.gotubemanager.ACTION_DOWNLOAD", started.getAction());
        // startCommand hands the intent to the IntentService. await then idles the main looper so
        // the progress broadcasts reach the screen's receiver, until the row's progress area is
        // hidden.
        Robolectric.buildService(DownloadServices.class, started).create().startCommand(0, 1);
        await(() -> row(position).findViewById(AppIds.constraintProgress).getVisibility() == View.GONE);
    }

    @Test
    public void downloadAndUpdateFetchTheStoreFileAndOfferInstall() throws Exception {
        start();
        row(2).findViewById(AppIds.btnDownload).performClick();
        // The tap shows the progress area before the service has run at all.
        assertEquals(View.VISIBLE, row(2).findViewById(AppIds.constraintProgress).getVisibility());
        runDownload(2);
        // The saved file must equal the store's file byte for byte, which shows the .part file was
        // renamed whole.
        assertArrayEquals(Files.readAllBytes(new File(STORE, "GoRadio.apk").toPath()), Files.readAllBytes(downloaded("GoRadio.apk").toPath()));
        assertEquals(List.of("Cài đặt"), buttons(row(2)));

        // An update downloads the same way and also ends with only Install.
        row(1).findViewById(AppIds.btnUpdate).performClick();
        runDownload(1);
        assertArrayEquals(Files.readAllBytes(new File(STORE, "GoMusic.apk").toPath()), Files.readAllBytes(downloaded("GoMusic.apk").toPath()));
        assertEquals(List.of("Cài đặt"), buttons(row(1)));
    }

    /**
     * Row 4's download fails. No final file is written and the .part file is deleted, so the
     * folder ends empty and Download is offered again.
     */
    @Test
    public void failedDownloadLeavesNoFileAndOffersDownloadAgain() throws Exception {
        start();
        row(4).findViewById(AppIds.btnDownload).performClick();
        runDownload(4);
        // downloaded("") is the download folder itself.
        assertArrayEquals(new String[0], downloaded("").list());
        assertEquals(List.of("Tải về"), buttons(row(4)));
    }

    /**
     * Row 3's app asks for a PIN. Closing the dialog restores Download without starting anything,
     * an empty or wrong PIN shows the error, and the right PIN closes the dialog and starts the
     * download.
     */
    @Test
    public void pinDialogChecksThePasswordBeforeTheDownload() throws Exception {
        start();
        row(3).findViewById(AppIds.btnDownload).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnClose).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("Tải về"), buttons(row(3)));

        row(3).findViewById(AppIds.btnDownload).performClick();
        dialog = ShadowDialog.getLatestDialog();
        TextView error = dialog.findViewById(R.id.tvError);
        EditText pin = dialog.findViewById(R.id.edtCheck);
        for (String wrong : new String[]{"", "1111"}) {
            pin.setText(wrong);
            dialog.findViewById(R.id.btnCheck).performClick();
            assertEquals("Mật khẩu không đúng!", error.getText().toString());
            assertEquals(View.VISIBLE, error.getVisibility());
        }
        // The wrong attempts have started no service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        pin.setText("2468");
        dialog.findViewById(R.id.btnCheck).performClick();
        assertFalse(dialog.isShowing());
        runDownload(3);
        assertEquals(List.of("Cài đặt"), buttons(row(3)));
    }

    /**
     * Registers a launcher activity for the installed maps package so that
     * getLaunchIntentForPackage returns an intent for Open.
     */
    @Test
    public void openInstallAndUninstallHandTheAppToTheSystem() throws Exception {
        ComponentName maps = new ComponentName("vn.gotech.maps", "vn.gotech.maps.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(maps, launcher);
        start();
        row(0).findViewById(AppIds.btnOpen).performClick();
        assertEquals(maps, shadowOf(activity).getNextStartedActivity().getComponent());

        // A file with the right name makes the row offer Install after a resume; its content is
        // not checked.
        Files.write(downloaded("GoRadio.apk").toPath(), new byte[]{1});
        resume();
        row(2).findViewById(AppIds.btnInstall).performClick();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The URI comes from FileProvider under the authority <package>.files.
        assertEquals("content://com.gotech.gotubemanager.files/downloads/GoRadio.apk", install.getData().toString());

        row(1).findViewById(AppIds.btnUninstall).performClick();
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:vn.gotech.music", uninstall.getDataString());
    }

    /** Puts the zip in the download folder of the installed GoMaps and lets the row, bound twice within the delay, unzip it once. */
    void unzip(byte[] zip) throws Exception {
        Files.write(downloaded("GoMaps.zip").toPath(), zip);
        resume();
        View unzipping = row(0).findViewById(AppIds.constraintUnzip);
        assertEquals(View.VISIBLE, unzipping.getVisibility());
        // Moves the main looper's clock one second forward before the second bind.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        resume();
        // runOneTask runs just the next main-thread task, so the unzip area is checked before the
        // work could end.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(View.VISIBLE, unzipping.getVisibility()); // the unzip runs away from the main thread
        await(() -> unzipping.getVisibility() == View.GONE);
        // Extra clock time and a real sleep give a second unzip the chance to run and show itself,
        // if one had been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // The zip is deleted after unzipping, in both the success and the failure test.
        assertFalse(downloaded("GoMaps.zip").exists());
        assertEquals(View.GONE, row(0).findViewById(AppIds.constraintUnzip).getVisibility());
    }

    /**
     * A real store zip unpacks under the app's folder inside the download folder, a success toast
     * shows, and the row returns to Open and Uninstall.
     */
    @Test
    public void installedAppsZipIsUnzippedIntoItsFolder() throws Exception {
        start();
        unzip(Files.readAllBytes(new File(STORE, "GoMaps.zip").toPath()));
        assertTrue(downloaded("GoMaps/maps/readme.txt").isFile());
        assertEquals("Giải nén ứng dụng GoMaps thành công", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Mở", "Gỡ cài đặt"), buttons(row(0)));
    }

    /**
     * Bytes that are not a zip give a failure toast. The swapped-in listener shows that the row
     * reported its end exactly once, for position 0.
     */
    @Test
    public void brokenZipIsReportedAndDeleted() throws Exception {
        start();
        List<Integer> ended = new ArrayList<>();
        ((AppListAdapter) ((RecyclerView) activity.findViewById(R.id.rvApp)).getAdapter()).listener = new ProgressListener() {
            public void onAction(int position, Object item, int action) {
            }

            public void onProgress(int position, Object item, int state) {
                ended.add(position);
            }
        };
        unzip(new byte[]{'n', 'o', 't', 'z', 'i', 'p'});
        assertEquals("Giải nén ứng dụng GoMaps thất bại", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(0), ended);
    }

    /**
     * Waits for the store to record a registration, then checks that it carries the token that
     * Firebase's instance id gives in this test setup.
     */
    void awaitRegistration() throws InterruptedException {
        await(() -> !store.registrations.isEmpty());
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), store.registrations.get(0).get("token"));
    }

    /**
     * Writes the id with the same cipher transformation that CryptoHelper decrypts with, so the
     * registration must carry the decrypted id.
     */
    @Test
    public void registrationSendsTheTokenWithTheEncryptedDeviceId() throws Exception {
        File idFile = new File(Environment.getExternalStorageDirectory(), ".gotech/device.id");
        idFile.getParentFile().mkdirs();
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("GoTechDeviceKey1".getBytes(), "AES"));
        Files.write(idFile.toPath(), cipher.doFinal("GT-0042".getBytes()));
        start();
        awaitRegistration();
        assertEquals("GT-0042", store.registrations.get(0).get("deviceId"));
    }

    /**
     * Without an id file, the Android id set in startStore is sent. A failed token task afterwards
     * sends nothing more, so the count stays at one.
     */
    @Test
    public void registrationFallsBackToAndroidIdAndAFailedTokenOnlyLogs() throws Exception {
        start();
        awaitRegistration();
        assertEquals("a1b2c3d4e5f60718", store.registrations.get(0).get("deviceId"));
        new FcmTokenListener(activity).onComplete(Tasks.forException(new IOException("offline")));
        // Gives any registration that the failed token might send time to reach the store.
        Thread.sleep(200);
        assertEquals(1, store.registrations.size());
    }
}
