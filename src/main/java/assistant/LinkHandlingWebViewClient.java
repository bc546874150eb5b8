/*
 * Decides, for each link a page follows, whether the WebView loads it or the app takes over. App
 * links are checked first, then bundled asset pages, and any other address goes to
 * MainActivity.openExternalUrl. Returning true tells the WebView not to load the address itself.
 */
package assistant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnonor.crafts.activity.MainActivity;

/**
 * Hands the links of the app's pages on: the app's own links (links.example/...) go to MainActivity's
 * routing, the bundled pages stay in the WebView, and every other link opens outside the app.
 */
public class LinkHandlingWebViewClient extends WebViewClient {

    protected final Activity activity;
    protected final Context context;
    /** Title handed to MainActivity's routing with each link. */
    protected String linkTitle = "";

    public LinkHandlingWebViewClient(Activity activity, Context context) {
        this.activity = activity;
        // A null context falls back to the activity, so both external links and app links still
        // have something to start from.
        this.context = context != null ? context : activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null) {
            // Returning false hands a null address back to the WebView's own handling.
            return false;
        }
        // App links are tested before asset pages, so an address that matches both is routed
        // rather than loaded.
        if (isAppLink(url)) {
            openAppLink(url);
            return true;
        }
        if (staysInWebView(url)) {
            return false;
        }
        MainActivity.openExternalUrl(url, context);
        return true;
    }

    public static boolean isAppLink(String url) {
        return url.contains("links.example") || url.startsWith("linkscheme://app")
                || url.startsWith("http://recipes.example/");
    }

    /** The bundled pages load in place. */
    protected boolean staysInWebView(String url) {
        return url.startsWith("file:///android_asset/");
    }

    protected void openAppLink(String url) {
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).handleDeepLink(url, linkTitle, activity);
            return;
        }
        Context from = activity != null ? activity : context;
        Intent intent = new Intent(from, MainActivity.class);
        intent.putExtra("link", url);
        if (!(from instanceof Activity)) {
            // Starting an activity from a context that is not an activity requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(intent);
    }
}
