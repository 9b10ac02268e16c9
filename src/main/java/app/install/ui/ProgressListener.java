/*
 * The callback contract between the row adapters and the screen that owns them.
 */
package app.install.ui;

/** What the adapters tell their screen. */
public interface ProgressListener {
    /** A tap on a category, or on a row's Open (1), Install (3) or Uninstall (4). */
    void onAction(int position, Object item, int action);

    /** The row's download or unzip has ended (DONE): the screen shows the row's new state. */
    void onProgress(int position, Object item, int state);

    /**
     * The only state that MainActivity.onProgress acts on.
     */
    int DONE = 4;
}
