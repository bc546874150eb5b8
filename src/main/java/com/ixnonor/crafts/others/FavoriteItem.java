/*
 * An immutable value holder: all four strings are fixed in the constructor and only read back, so
 * an item never changes once created.
 */
package com.ixnonor.crafts.others;

/** A saved favourite: the article's id, title, image and page url. */
public class FavoriteItem {
    private final String id;
    private final String title;
    private final String image;
    private final String url;

    public FavoriteItem(String id, String title, String image, String url) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
