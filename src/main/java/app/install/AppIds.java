/*
 * Gathers the resource ids of row and button views into constants, so adapters, listeners and
 * tests look views up through one set of names.
 */
package app.install;

import com.gotech.gotubemanager.R;

/** The view ids that the adapters and listeners look up. */
public final class AppIds {
    public static final int btnCategory = R.id.btnCategory;
    public static final int btnDownload = R.id.btnDownload;
    public static final int btnInstall = R.id.btnInstall;
    public static final int btnOpen = R.id.btnOpen;
    public static final int btnUninstall = R.id.btnUninstall;
    public static final int btnUpdate = R.id.btnUpdate;
    public static final int constraintProgress = R.id.constraintProgress;
    public static final int constraintUnzip = R.id.constraintUnzip;
    public static final int ivIcon = R.id.ivIcon;
    public static final int progress = R.id.progress;
    public static final int tvDate = R.id.tvDate;
    public static final int tvNote = R.id.tvNote;
    public static final int tvStep = R.id.tvStep;
    public static final int tvTitle = R.id.tvTitle;
    public static final int tvUnit = R.id.tvUnit;
    public static final int tvVersion = R.id.tvVersion;

    /**
     * The private constructor means the class only carries constants and is never instantiated.
     */
    private AppIds() {
    }
}
