/*
 * One catalogue entry as parsed from the store's JSON. The screen and the download service pass it
 * to each other as JSON text, so these fields are what both sides see.
 */
package app.install.data.model;

/** An app of the store's catalogue, as the store server sends it. */
public final class AppInfo2 {
    /**
     * The screen matches download broadcasts to rows by this id, not by row position.
     */
    public int id;
    public String name;
    public String packageName;
    public String version;
    /** As DeviceUtils.getDateTimeFormat() writes it. */
    public String date;
    public String unit;
    /** Where the app's zip is unzipped, below the download folder's base. */
    public String folder;
    /** 1: the download asks for the password first. */
    public int status;
    public String password;
    public String iconUrl;
    /** The file (.apk or .zip) that DownloadServices fetches. */
    public String link;

    public String getIconUrl() {
        return iconUrl;
    }

    public String getVersion() {
        return version;
    }
}
