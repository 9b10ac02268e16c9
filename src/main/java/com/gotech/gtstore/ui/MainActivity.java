/*
 * Runs the store screen: a horizontal list of categories above the app rows of the chosen
 * category. onCreate makes this activity the listener of both adapters, registers for the download
 * service's progress broadcasts, and starts the catalogue load and the push-token request. The
 * catalogue arrives later through showCatalogue on the main thread. Row taps come back through
 * onAction, which hands the app to the system's launcher, installer or uninstaller. Ended
 * downloads or unzips come back through onProgress, which rebinds the row.
 */
package com.gotech.gtstore.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.gotech.gotubemanager.R;
import com.gotech.gtstore.services.DownloadServices;

import java.io.File;
import java.util.List;

import app.crypto.CryptoHelper;
import app.deviceinfo.DeviceUtils;
import app.install.AppIds;
import app.install.data.model.AppInfo2;
import app.install.data.model.CategoryInfo;
import app.install.ui.AppListAdapter;
import app.install.ui.AppViewModel;
import app.install.ui.CategoryAdapter;
import app.install.ui.FcmTokenListener;
import app.install.ui.ProgressListener;
import app.install.view.holder.BaseViewHolder;
import app.install.view.ViewUtils;

/** The store screen: the categories, and the apps of the chosen one with their install state. */
public final class MainActivity extends Activity implements ProgressListener {
    public AppViewModel viewModel;
    private final CategoryAdapter categoryAdapter = new CategoryAdapter();
    private AppListAdapter appListAdapter;
    private RecyclerView rvApp;

    /** DownloadServices' progress: shown on the row; a fetched APK is offered for install, else the row is shown anew. */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rows are matched by the app id in the broadcast JSON. Rows without a laid-out holder
            // are skipped, so an off-screen row gets no update here.
            AppInfo2 app = DeviceUtils.instance.getGson().fromJson(intent.getStringExtra("json"), AppInfo2.class);
            // A missing extra reads as -1 and is treated as a failure.
            int progress = intent.getIntExtra(DownloadServices.PROGRESS, -1);
            for (int i = 0; i < appListAdapter.getItemCount(); i++) {
                RecyclerView.ViewHolder holder = rvApp.findViewHolderForAdapterPosition(i);
                if (appListAdapter.getItem(i).id != app.id || holder == null) {
                    continue;
                }
                ProgressBar bar = holder.itemView.findViewById(AppIds.progress);
                bar.setIndeterminate(false);
                bar.setProgress(progress);
                // A finished APK only swaps the progress area for the Install button. A finished
                // zip, or a failure of either kind, goes through onProgress so the row is rebound
                // from its data.
                if (progress == 100 && !app.link.endsWith(".zip")) {
                    ViewUtils.gone(holder.itemView.findViewById(AppIds.constraintProgress));
                    ViewUtils.visible(holder.itemView.findViewById(AppIds.btnInstall));
                } else if (progress == 100 || progress < 0) {
                    onProgress(i, appListAdapter.getItem(i), DONE);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Created first, so downloads and install paths have a folder to use.
        DeviceUtils.instance.createDownloadDir(this);
        // This must run before anything reads CryptoHelper.value, which stays null until then.
        CryptoHelper.INSTANCE.init(this);

        RecyclerView rvCategory = findViewById(R.id.rvCategory);
        rvCategory.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        categoryAdapter.listener = this;
        rvCategory.setAdapter(categoryAdapter);
        appListAdapter = new AppListAdapter(this);
        appListAdapter.listener = this;
        rvApp = findViewById(R.id.rvApp);
        rvApp.setLayoutManager(new LinearLayoutManager(this));
        rvApp.setAdapter(appListAdapter);

        IntentFilter filter = new IntentFilter(DownloadServices.ACTION_PROGRESS);
        // From API 33 a receiver must state whether other apps may reach it. These broadcasts stay
        // inside the app, so the receiver is not exported.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(downloadReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(downloadReceiver, filter);
        }
        // Created after the adapters and receiver are in place, so the catalogue it posts back
        // finds both lists ready.
        viewModel = new AppViewModel(this);
        viewModel.loadCatalogue();
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new FcmTokenListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the installed-package list in DeviceUtils every time the screen returns, then
        // redraws all rows. This way a row follows an install or uninstall made in the meantime.
        DeviceUtils.instance.setInstalledApps(DeviceUtils.instance.getInstalledPackages(this, false));
        appListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Paired with the registration in onCreate.
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    public void showCatalogue(List<CategoryInfo> categories) {
        categoryAdapter.setItems(categories);
        // The first category's apps are shown at once; an empty catalogue leaves the app list
        // unchanged.
        if (!categories.isEmpty()) {
            appListAdapter.setItems(categories.get(0).apps);
        }
    }

    @Override
    public void onAction(int position, Object item, int action) {
        // Category taps carry a CategoryInfo and only switch the app list.
        if (item instanceof CategoryInfo) {
            appListAdapter.setItems(((CategoryInfo) item).apps);
            return;
        }
        AppInfo2 app = (AppInfo2) item;
        Intent intent = null;
        if (action == 1) {
            // Returns null when the package has no launchable activity, and then nothing starts.
            intent = getPackageManager().getLaunchIntentForPackage(app.packageName);
        } else if (action == 3) {
            // The name must match the file DownloadServices saved: <name>.apk in the same folder.
            File apk = new File(DeviceUtils.instance.getDownloadDir(this), app.name + ".apk");
            // The file is offered through a FileProvider content URI under the authority
            // <package>.files, with read access granted to the installer.
            intent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".files", apk),
                            "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else if (action == 4) {
            intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + app.packageName));
        }
        // Any other action code leaves intent null, so nothing happens.
        if (intent != null) {
            startActivity(intent);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onProgress(int position, Object item, int state) {
        // The holder is null for a row that is not laid out, and such a row is left alone.
        RecyclerView.ViewHolder holder = rvApp.findViewHolderForAdapterPosition(position);
        if (state == DONE && holder != null) {
            // Hides the progress area and rebinds the row from its item. The unchecked cast
            // assumes the row's holder binds AppInfo2.
            ViewUtils.gone(holder.itemView.findViewById(AppIds.constraintProgress));
            ((BaseViewHolder<AppInfo2>) holder).bind((AppInfo2) item);
        }
    }
}
