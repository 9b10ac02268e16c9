/*
 * A plain holder for an installed app's name, package and version fields.
 */
package app.data.model;

/** An app installed on the device. */
public final class AppInfo {
    public String appName;
    public String packageName;
    public String versionName;
    public int versionCode;
}
