/*
 * Holds one grouping and its apps as fixed values read by GroupingAdapter's rows. The app list
 * reference is stored as passed, so a null list reaches the adapter, which shows an empty strip
 * for it.
 */
package appgroups;

import java.util.ArrayList;

/** A named group of apps with a short description and an image. */
public class GroupingGroup {
    private final String id;
    private final String name;
    private final String shortDescription;
    private final String imageUrl;
    private final ArrayList<GroupingApp> apps;

    public GroupingGroup(String id, String name, String shortDescription, String imageUrl, ArrayList<GroupingApp> apps) {
        this.id = id;
        this.name = name;
        this.shortDescription = shortDescription;
        this.imageUrl = imageUrl;
        this.apps = apps;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ArrayList<GroupingApp> getApps() {
        return apps;
    }
}
