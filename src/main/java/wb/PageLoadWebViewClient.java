/*
 * Extends the link-handling client so that a content page behaves as one site: links to its own
 * host stay in the WebView, the progress wheel tracks each load, and a load error while offline
 * opens a retry dialog. The host is read once from the starting URL. The retry dialog can reopen
 * itself until the network is back or the user cancels.
 */
package wb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.pnikosis.materialishprogress.ProgressWheel;

import assistant.LinkHandlingWebViewClient;
import healthy.recipes.mealplans.R;
import helpers.ApiClient;

/**
 * Client of a content page: pages of the same host load in place, the progress wheel shows while a page
 * loads, and a page that fails while offline brings up the retry dialog.
 */
public class PageLoadWebViewClient extends LinkHandlingWebViewClient {

    private final String url;
    private final WebView webView;
    private final ProgressWheel progressWheel;
    /**
     * When true, load errors never open the retry dialog, and Retry reloads without checking the
     * network.
     */
    private final boolean allowOffline;
    private final ApiClient apiClient;
    private final String host;

    public PageLoadWebViewClient(Activity activity, Context context, String url, WebView webView,
                                 ProgressWheel progressWheel, boolean allowOffline, ApiClient apiClient) {
        super(activity, context);
        this.url = url;
        this.webView = webView;
        this.progressWheel = progressWheel;
        this.allowOffline = allowOffline;
        this.apiClient = apiClient;
        // A URL with no host leaves host null, and then only the parent's rule can keep a link in
        // the WebView.
        String h = null;
        try {
            h = Uri.parse(url).getHost();
        } catch (Exception e) {
            e.printStackTrace();
        }
        host = h;
    }

    @Override
    protected boolean staysInWebView(String link) {
        if (super.staysInWebView(link)) {
            return true;
        }
        try {
            return host != null && host.equalsIgnoreCase(Uri.parse(link).getHost());
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
        super.onPageStarted(view, pageUrl, favicon);
        if (progressWheel != null) {
            progressWheel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String pageUrl) {
        super.onPageFinished(view, pageUrl);
        if (progressWheel != null) {
            progressWheel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (progressWheel != null) {
            progressWheel.setVisibility(View.GONE);
        }
        // A failed network check counts as online here, so the dialog appears only when the device
        // is known to be offline.
        if (!allowOffline && !ApiClient.isNetworkAvailable(context, true)) {
            // Retries the failing URL when the WebView reports one, and otherwise the page this
            // client was built for.
            showRetryDialog(failingUrl != null ? failingUrl : url);
        }
    }

    /** Not cancelable: Retry loads the page again once online (or asks again), Cancel leaves the page. */
    public void showRetryDialog(final String pageUrl) {
        try {
            // Any exception while building or showing the dialog is only logged, and no dialog
            // appears.
            new AlertDialog.Builder(activity != null ? activity : context)
                    .setCancelable(false)
                    .setTitle(context.getString(R.string.no_connection))
                    .setMessage(context.getString(R.string.no_internet))
                    .setPositiveButton(context.getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Same fallback as above: an unknown network state lets the reload go
                            // ahead.
                            if (allowOffline || ApiClient.isNetworkAvailable(context, true)) {
                                webView.setVisibility(View.VISIBLE);
                                webView.loadUrl(pageUrl);
                            } else {
                                // Still offline, so a fresh dialog replaces this one, which has
                                // already closed on the button press.
                                showRetryDialog(pageUrl);
                            }
                        }
                    })
                    .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (activity != null) {
                                // Without an activity, Cancel only closes the dialog and the page
                                // stays as it is.
                                activity.onBackPressed();
                            }
                        }
                    })
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
