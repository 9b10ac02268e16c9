package com.gotech.gtstore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gotech.gotubemanager.R;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.deviceinfo.DeviceUtils;
import app.install.AppIds;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h3000dp")
public class StoreScreenTest {
    static final File STORE = new File("stubs/store").getAbsoluteFile();
    StoreServer store;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void startStore() throws Exception {
        store = new StoreServer(STORE, 18080);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        install("vn.gotech.maps", "2.0");
        install("vn.gotech.music", "1.0");
    }

    @After
    public void stopStore() {
        store.stop();
    }

    static void install(String packageName, String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    MainActivity start() throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        RecyclerView apps = activity.findViewById(R.id.rvApp);
        await(() -> apps.getChildCount() > 0);
        return activity;
    }

    View row(int position) {
        RecyclerView apps = activity.findViewById(R.id.rvApp);
        return apps.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The words of the row's visible buttons. */
    static List<String> buttons(View row) {
        List<String> words = new ArrayList<>();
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
        assertTrue(DeviceUtils.instance.getDownloadDir(activity).isDirectory());

        View maps = row(0);
        assertEquals("GoMaps", text(maps, AppIds.tvTitle));
        assertEquals("02/11/2026", text(maps, AppIds.tvDate));
        assertEquals("GoTech", text(maps, AppIds.tvUnit));
        assertEquals("Phiên bản mới nhất: 2.0", text(maps, AppIds.tvVersion));
        assertEquals("Bước 1", text(maps, AppIds.tvStep));
        assertEquals(List.of("Mở", "Gỡ cài đặt"), buttons(maps));
        assertEquals(List.of("Cập nhật", "Gỡ cài đặt"), buttons(row(1)));
        assertEquals(List.of("Tải về"), buttons(row(2)));
        assertEquals(View.GONE, maps.findViewById(AppIds.tvNote).getVisibility());
        assertEquals("Vui lòng cài theo các bước nêu trên", text(row(4), AppIds.tvNote));
        assertNotNull(row(0).findViewById(AppIds.ivIcon));
    }

    @Test
    public void categoryTapShowsItsApps() throws Exception {
        start();
        RecyclerView categories = activity.findViewById(R.id.rvCategory);
        categories.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // a normal screen shows the plain launcher row and hides the Mazda and Evo ones
        assertEquals("GoLauncher", text(row(0), AppIds.tvTitle));
        assertEquals(View.VISIBLE, row(0).getVisibility());
        assertEquals(View.GONE, row(1).getVisibility());
        assertEquals(View.GONE, row(2).getVisibility());
    }

    @Test
    @Config(qualifiers = "w2000dp-h900dp")
    public void tallScreenUsesMazdaRowsAndHidesThePlainLauncher() throws Exception {
        start();
        RecyclerView apps = activity.findViewById(R.id.rvApp);
        assertEquals(R.layout.item_application_mazda, ((app.install.ui.AppListAdapter) apps.getAdapter()).getLayoutId(0));
        ((RecyclerView) activity.findViewById(R.id.rvCategory)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, row(0).getVisibility());
        assertEquals(View.VISIBLE, row(1).getVisibility());
    }

    @Test
    public void rowsFollowInstallsWhenTheScreenComesBack() throws Exception {
        start();
        install("vn.gotech.radio", "3.0");
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Mở", "Gỡ cài đặt"), buttons(row(2)));
    }
}
