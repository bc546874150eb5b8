/*
 * A plain holder of a video's code, title and channel. Only code can be assigned through this
 * class.
 */
package com.ixnonor.crafts.others;

/** A video: its code on the content host, its title and its channel. */
public class VideoItem {

    private String code;
    private String title;
    private String channel;

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getChannel() {
        return channel;
    }
}
