/*
 * Holds precompiled patterns that callers split app links with, so no pattern is compiled per
 * link; the dots are escaped to match only a literal dot.
 */
package helpers;

import java.util.regex.Pattern;

/**
 * Splitters for the app's own links ("links.example/<kind>/<rest>"): splitting a link by one of
 * these leaves the part after the kind at index [1].
 */
public final class LinkPatterns {

    public static final Pattern referralUrl = Pattern.compile("links\\.example/referralurl/");
    public static final Pattern share = Pattern.compile("links\\.example/share/");
    public static final Pattern category = Pattern.compile("links\\.example/category/");
    public static final Pattern article = Pattern.compile("links\\.example/article/");
    public static final Pattern openUrl = Pattern.compile("links\\.example/openurl/");
    /**
     * openUrl cannot match these links, because after "openurl" it needs "/" but finds "2".
     */
    public static final Pattern openUrl2 = Pattern.compile("links\\.example/openurl2/");
    public static final Pattern openUrlExternally = Pattern.compile("links\\.example/openurlexternally/");

    private LinkPatterns() {
    }
}
