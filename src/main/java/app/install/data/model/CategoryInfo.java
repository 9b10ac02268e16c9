/*
 * One category as parsed from the catalogue JSON, with the apps it lists.
 */
package app.install.data.model;

import java.util.List;

/** A category of the store's catalogue and its apps. */
public final class CategoryInfo {
    public String name;
    public List<AppInfo2> apps;
}
