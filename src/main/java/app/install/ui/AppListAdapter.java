/*
 * Shows the app list as install steps and works out each row's buttons from the version check, the
 * downloaded files and a background unzip. bind hides some launcher rows by screen type and
 * launcher state, then fills in the icon, title, date, unit, version and step label, and hands the
 * buttons to updateItemViews. updateItemViews shows the buttons that match the state. When a zip
 * is already downloaded for a row in state 1, it unzips the zip with 7-Zip on a worker thread and
 * redraws the row on the main thread when the unzip ends. The unzipping set keeps two binds of the
 * same row from extracting one archive at once.
 */
package app.install.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gotech.gotubemanager.R;
import com.gotech.gtstore.widget.VectorSupportTextView;
import com.hzy.libp7zip.P7ZipApi;

import app.deviceinfo.DeviceUtils;
import app.install.AppIds;
import app.install.data.model.AppInfo2;
import app.install.list.adapter.BaseAdapter;
import app.install.view.holder.BaseViewHolder;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import app.install.view.ViewUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public final class AppListAdapter extends BaseAdapter<AppInfo2> {
    public final Activity activity;

    public AppListAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Fills one row from an AppInfo2. It only changes visibility and text, and its button states
     * come from updateItemViews.
     */
    public final class AppViewHolder extends BaseViewHolder<AppInfo2> {
        public AppViewHolder(View view) {
            super(view);
        }

        @Override
        public void bind(AppInfo2 data) {
            View itemView = this.itemView;
            if ("vn.gotech.launcher".equals(data.packageName)) {
                if (DeviceUtils.instance.isTallScreen(activity) || DeviceUtils.instance.isLauncherInstalled(activity)) {
                    itemView.setVisibility(View.GONE);
                    // Besides GONE, the height is set to 0 so the hidden row leaves no gap in the
                    // list.
                    itemView.getLayoutParams().height = 0;
                }
            }
            if ("vn.gotech.launcher.mazda".equals(data.packageName)) {
                // The tall-screen test is the reverse of the one above, so on any device only one
                // of these two rows can stay visible, and both hide once a launcher is installed.
                if (!DeviceUtils.instance.isTallScreen(activity) || DeviceUtils.instance.isLauncherInstalled(activity)) {
                    itemView.setVisibility(View.GONE);
                    itemView.getLayoutParams().height = 0;
                }
            }
            if ("vn.gotech.launcher.evo".equals(data.packageName)) {
                if (!DeviceUtils.instance.isLauncherInstalled(activity)) {
                    itemView.setVisibility(View.GONE);
                    itemView.getLayoutParams().height = 0;
                }
            }
            Glide.with(itemView.getContext()).load(data.getIconUrl()).placeholder(R.mipmap.ic_launcher).into((ImageView) itemView.findViewById(AppIds.ivIcon));
            TextView tvTitle = (VectorSupportTextView) itemView.findViewById(AppIds.tvTitle);
            tvTitle.setText(data.name);
            TextView tvDate = (VectorSupportTextView) itemView.findViewById(AppIds.tvDate);
            String date = data.date;
            try {
                // The date is parsed with the date-time format and written again with the
                // date-only format.
                date = DeviceUtils.instance.getDateFormat().format(DeviceUtils.instance.getDateTimeFormat().parse(date));
            } catch (Exception e) {
                // keep the date as received when it can't be parsed
            }
            tvDate.setText(date);
            TextView tvUnit = (VectorSupportTextView) itemView.findViewById(AppIds.tvUnit);
            tvUnit.setText(data.unit);
            TextView tvVersion = (VectorSupportTextView) itemView.findViewById(AppIds.tvVersion);
            tvVersion.setText(ViewUtils.fromHtml("<font color=\"#707070\">Phiên bản mới nhất:</font> <font color=\"#A4A4A4\">" + data.getVersion() + "</font>"));

            if ("GotubeManager".equals("GotubeManager")) {
                // Only the last row shows the note under it.
                if (position() == AppListAdapter.this.getItemCount() - 1) {
                    TextView tvNote = (VectorSupportTextView) itemView.findViewById(AppIds.tvNote);
                    tvNote.setVisibility(View.VISIBLE);
                    tvNote.setText("Vui lòng cài theo các bước nêu trên");
                }
                TextView tvStep = (VectorSupportTextView) itemView.findViewById(AppIds.tvStep);
                // Steps count from one, so the row at position 0 reads step 1 and position 4 reads
                // step 5.
                tvStep.setText("Bước " + (position() + 1));
            }

            final ProgressBar progress = (ProgressBar) itemView.findViewById(AppIds.progress);
            // mutate gives this bar its own drawable state, so the red filter does not reach other
            // bars that share the same drawable.
            Drawable drawable = progress.getProgressDrawable().mutate();
            drawable.setColorFilter(Color.parseColor("#DB3748"), PorterDuff.Mode.SRC_IN);
            progress.setProgressDrawable(drawable);

            AppListAdapter.this.updateItemViews(data,
                    (LinearLayout) itemView.findViewById(AppIds.btnOpen),
                    (LinearLayout) itemView.findViewById(AppIds.btnDownload),
                    (LinearLayout) itemView.findViewById(AppIds.btnUpdate),
                    (LinearLayout) itemView.findViewById(AppIds.btnUninstall),
                    (LinearLayout) itemView.findViewById(AppIds.btnInstall),
                    (ConstraintLayout) itemView.findViewById(AppIds.constraintProgress),
                    (ConstraintLayout) itemView.findViewById(AppIds.constraintUnzip)
            );
        }

    }

    /**
     * Sets the row's buttons from the code that checkVersion returns. Code 1 shows Open and
     * Uninstall, code 2 shows Update and Uninstall, and code 3 shows Download or Install. Any
     * other code leaves the views as they are. In state 1, a leftover zip starts an unzip that
     * calls this method again when it ends, so the row is redrawn from the new files.
     */
    public final void updateItemViews(final AppInfo2 data,
                                 View btnOpen,
                                 final View btnDownload,
                                 final View btnUpdate,
                                 final View btnUninstall,
                                 final View btnInstall,
                                 final View constraintProgress,
                                 View constraintUnzip) {

        // Both paths come from the download dir and the app name, so a name of Foo gives Foo.apk
        // and Foo.zip in that dir. Two apps with the same name share these files.
        final File file = new File(DeviceUtils.instance.getDownloadDir(btnOpen.getContext()) + "/" + data.name + ".apk");
        final File fileZip = new File(DeviceUtils.instance.getDownloadDir(btnOpen.getContext()) + "/" + data.name + ".zip");

        // A null package name is sent as an empty string.
        switch (DeviceUtils.instance.checkVersion(data.packageName == null ? "" : data.packageName, data.version)) {
            case 1:
                // Open stays hidden while a download progress bar is shown, and it is always
                // hidden for the one app whose name is checked here.
                if (constraintProgress.getVisibility() == View.VISIBLE || "Gotube MicroG".equals(data.name)) {
                    btnOpen.setVisibility(View.GONE);
                } else {
                    btnOpen.setVisibility(View.VISIBLE);
                }
                btnUninstall.setVisibility(View.VISIBLE);
                btnInstall.setVisibility(View.GONE);
                btnUpdate.setVisibility(View.GONE);
                btnDownload.setVisibility(View.GONE);
                if (file.exists()) {
                    // In this state the downloaded apk is deleted on every bind.
                    file.delete();
                }
                if (fileZip.exists()) {


                    //Giải nén

                    btnOpen.setVisibility(View.GONE);
                    // While the unzip runs, only the unzip view is shown in place of Open and
                    // Uninstall.
                    btnUninstall.setVisibility(View.GONE);
                    constraintUnzip.setVisibility(View.VISIBLE);


                    // the download dir with the app's own storage suffix removed, plus the target folder
                    final String baseDir = String.valueOf(DeviceUtils.instance.getDownloadDir(btnOpen.getContext()))
                            .replace("/Android/data/com.gotech.gtstore/files/.GoTechDownload", "");
                    // The folder is appended without a separator, so data.folder must supply its
                    // own leading separator.
                    final String outDir = baseDir + data.folder;

                    // The check runs after three seconds on the Handler of the thread that called
                    // this method, and it polls every three seconds while the archive is in the
                    // unzipping set.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            final String archivePath = fileZip.toString();
                            if (unzipping.contains(archivePath)) {
                                // another bind of this row is unzipping it: look again once that is done
                                new Handler().postDelayed(this, 3000);
                                return;
                            }
                            if (!fileZip.exists()) {
                                // an earlier bind of this row has unzipped it
                                ViewUtils.gone(constraintUnzip);
                                updateItemViews(data, btnOpen, btnDownload, btnUpdate, btnUninstall, btnInstall, constraintProgress, constraintUnzip);
                                return;
                            }
                            // The path is added before the thread starts and removed only on the
                            // main thread, so it stays in the set for the whole extraction.
                            unzipping.add(archivePath);
                            // the unzip runs away from the main thread; its result is shown on it
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    int exitCode;
                                    // The command wraps both paths in single quotes, so a path
                                    // holding a quote is refused. So is an output dir that
                                    // resolves outside the base dir. Both cases take exit code 2
                                    // and never reach 7-Zip.
                                    if (archivePath.indexOf('\'') >= 0 || outDir.indexOf('\'') >= 0
                                            || !isInsideDir(baseDir, outDir)) {
                                        exitCode = 2;
                                    } else {
                                        // The x command extracts with full paths into the -o dir,
                                        // and -aoa overwrites existing files without asking.
                                        String command = String.format("7z x '%s' '-o%s' -aoa", archivePath, outDir);
                                        exitCode = P7ZipApi.executeCommand(command);
                                    }
                                    // map the 7-Zip exit code to a status, unknown codes count as done
                                    String showResult;
                                    switch (exitCode) {
                                        case 1:
                                            showResult = "Warning";
                                            break;
                                        case 2:
                                            showResult = "fatal error";
                                            break;
                                        case 7:
                                            showResult = "error";
                                            break;
                                        case 8:
                                            showResult = "memory";
                                            break;
                                        case 255:
                                            showResult = "support";
                                            break;
                                        default:
                                            showResult = "done";
                                            break;
                                    }
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Removing the path first lets a polling bind go ahead
                                            // even if the rest of this callback fails.
                                            unzipping.remove(archivePath);
                                            Log.e("showResult", showResult);
                                            if (showResult.equals("done")) {
                                                if ("Gotube MicroG".equals(data.name)) {
                                                    ViewUtils.gone(btnOpen);
                                                } else {
                                                    ViewUtils.visible(btnOpen);
                                                }


                                                ViewUtils.gone(constraintUnzip);
                                                Toast.makeText(btnOpen.getContext(), "Giải nén ứng dụng " + data.name + " thành công", Toast.LENGTH_SHORT).show();
                                                // The row is redrawn only if the zip is deleted.
                                                // Once the zip is gone, the next pass through state
                                                // 1 does not unzip again.
                                                if (fileZip.delete()) {
                                                    updateItemViews(data, btnOpen, btnDownload, btnUpdate, btnUninstall, btnInstall, constraintProgress, constraintUnzip);

                                                }
                                            } else {
                                                if ("Gotube MicroG".equals(data.name)) {
                                                    ViewUtils.gone(btnOpen);
                                                } else {
                                                    ViewUtils.visible(btnOpen);
                                                }
                                                ViewUtils.visible(btnUninstall);
                                                ViewUtils.gone(btnInstall);
                                                ViewUtils.gone(constraintUnzip);
                                                Log.e("123123123 f", String.valueOf(constraintUnzip.getVisibility()));
                                                Toast.makeText(btnOpen.getContext(), "Giải nén ứng dụng " + data.name + " thất bại", Toast.LENGTH_SHORT).show();
                                                if (fileZip.delete()) {
                                                    // Finds the first item with the same id and reports
                                                    // it to the listener as DONE. If no item matches,
                                                    // nothing is reported, but the row is still redrawn.
                                                    int i = 0;
                                                    int size = AppListAdapter.this.items.size();
                                                    while (i < size) {
                                                        if (AppListAdapter.this.items.get(i).id != data.id) {
                                                            i++;
                                                            continue;
                                                        }
                                                        ProgressListener listener = AppListAdapter.this.listener;
                                                        if (listener != null) {
                                                            listener.onProgress(i, AppListAdapter.this.getItem(i), ProgressListener.DONE);
                                                        }
                                                        break;
                                                    }
                                                    updateItemViews(data, btnOpen, btnDownload, btnUpdate, btnUninstall, btnInstall, constraintProgress, constraintUnzip);
                                                    return;
                                                }

                                            }
                                        }
                                    });
                                }
                            }).start();
                        }
                    }, 3000);
                }

                break;
            case 2:
                if (constraintProgress.getVisibility() == View.VISIBLE) {
                    btnUpdate.setVisibility(View.GONE);
                } else {
                    btnUpdate.setVisibility(View.VISIBLE);
                }
                btnOpen.setVisibility(View.GONE);
                btnUninstall.setVisibility(View.VISIBLE);
                btnDownload.setVisibility(View.GONE);
                btnInstall.setVisibility(View.GONE);
                if (file.exists()) {
                    file.delete();
                }

                break;
            case 3:
                btnOpen.setVisibility(View.GONE);
                btnUpdate.setVisibility(View.GONE);
                btnUninstall.setVisibility(View.GONE);
                if (file.exists()) {
                    btnDownload.setVisibility(View.GONE);
                    btnInstall.setVisibility(View.VISIBLE);
                } else {
                    btnInstall.setVisibility(View.GONE);
                    btnDownload.setVisibility(View.VISIBLE);
                    if (fileZip.exists()) {
                        fileZip.delete();
                    }

                }
                break;
        }
    }

    /**
     * Returns true when path resolves to baseDir itself or to something inside it. Both paths are
     * made canonical first, so ".." parts and links are resolved. A separator is added to the
     * prefix, so base /a/b matches /a/b/c but not /a/bc. A failure to resolve either path counts
     * as outside.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public BaseViewHolder<AppInfo2> onCreateViewHolder(View v, int viewType) {
        return new AppViewHolder(v);
    }

    @Override
    public int getLayoutId(int viewType) {
        // Tall screens use a separate row layout, and every view type gets the same choice.
        return DeviceUtils.instance.isTallScreen(activity) ?
                R.layout.item_application_mazda : R.layout.item_application;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<AppInfo2> holder, final int index) {
        // The row is bound first, and the click listeners are set again on every bind. Each
        // listener gets an action code (Open 0, Uninstall 1, Install 2, Update 3, Download 4),
        // this adapter and the holder.
        holder.bind(items.get(index));
        View itemView = holder.itemView;
        ((LinearLayout) itemView.findViewById(AppIds.btnOpen)).setOnClickListener(new ItemActionListener(0, this, holder));
        itemView = holder.itemView;
        ((LinearLayout) itemView.findViewById(AppIds.btnUninstall)).setOnClickListener(new ItemActionListener(1, this, holder));
        itemView = holder.itemView;
        ((LinearLayout) itemView.findViewById(AppIds.btnInstall)).setOnClickListener(new ItemActionListener(2, this, holder));
        itemView = holder.itemView;
        ((LinearLayout) itemView.findViewById(AppIds.btnUpdate)).setOnClickListener(new ItemActionListener(3, this, holder));
        itemView = holder.itemView;
        ((LinearLayout) itemView.findViewById(AppIds.btnDownload)).setOnClickListener(new ItemActionListener(4, this, holder));
    }

    public MaterialDialog dialog;
    /** The zip archives being unzipped. */
    private final Set<String> unzipping = new HashSet<>();
}
