/*
 * Holds a pack as an immutable value that can travel through Java serialization.
 */
package models;

import java.io.Serializable;
import java.util.ArrayList;

/** A pack (e.g. a course plan): its title, cover image URL and the names of its items. */
public class PackModel implements Serializable {
    /**
     * A fixed serialVersionUID keeps earlier serialized packs readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private final String title;
    private final String image;
    private final ArrayList<String> items;

    public PackModel(String title, String image, ArrayList<String> items) {
        this.title = title;
        this.image = image;
        // A null item list becomes empty, so getItems never returns null.
        this.items = items != null ? items : new ArrayList<String>();
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public ArrayList<String> getItems() {
        return items;
    }
}
