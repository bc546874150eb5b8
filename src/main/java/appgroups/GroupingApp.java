/*
 * Holds one app of a grouping as fixed values that GroupingAdapter's cards read. The name labels
 * the card and is passed to OtherAppsActivity, and the package name goes into the logged event.
 * The colour is parsed as an Android colour string whenever it is not empty.
 */
package appgroups;

/** One app of a grouping: its id, name, package, card images and card colour. */
public class GroupingApp {
    private final String id;
    private final String name;
    private final String packageName;
    private final String frontImageUrl;
    private final String backImageUrl;
    private final String color;

    public GroupingApp(String id, String name, String packageName, String frontImageUrl, String backImageUrl, String color) {
        this.id = id;
        this.name = name;
        this.packageName = packageName;
        this.frontImageUrl = frontImageUrl;
        this.backImageUrl = backImageUrl;
        this.color = color;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getFrontImageUrl() {
        return frontImageUrl;
    }

    public String getBackImageUrl() {
        return backImageUrl;
    }

    public String getColor() {
        return color;
    }
}
