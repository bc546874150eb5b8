/*
 * Opens PrivacyAndTerms with a "privacy" or a "termsofuse" extra and reads back the URL its
 * WebView last loaded. Online, each extra picks its own page, with a query that carries the
 * package name and the app title. Offline, nothing loads and an alert titled with the
 * no_connection string is shown instead.
 */
package com.ixnonor.crafts.onboarding_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import healthy.recipes.mealplans.R;

@RunWith(RobolectricTestRunner.class)
public class PrivacyAndTermsTest {

    /**
     * Only the extra's key changes; the result is null when the WebView loaded nothing.
     */
    private String open(String extra) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacyAndTerms.class).putExtra(extra, "1");
        PrivacyAndTerms activity = Robolectric.buildActivity(PrivacyAndTerms.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.privacyandtermsWebview);
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void privacyLoadsThePrivacyPageWithQueryAndTitle() {
        String url = open("privacy");
        String title = RuntimeEnvironment.getApplication().getString(R.string.app_name2);
        assertTrue(url, url.startsWith("https://legal.example/wellness/privacy.php?"));
        assertTrue(url, url.contains("appname=healthy.recipes.mealplans"));
        // The title comes from R.string.app_name2 and is expected last in the query, exactly as
        // the resource holds it.
        assertTrue(url, url.endsWith("&apptitle=" + title));
    }

    @Test
    public void termsOfUseLoadsTheTermsPage() {
        String url = open("termsofuse");
        assertTrue(url, url.startsWith("https://legal.example/wellness/terms.php?"));
        // Only the title parameter is checked here; its value is covered by the privacy case.
        assertTrue(url, url.contains("&apptitle="));
    }

    @Test
    public void offlineShowsTheRetryDialogInsteadOfLoading() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the shadow reports the device offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // A null URL shows the page was never requested.
        assertNull(open("privacy"));
        // The latest dialog is the one created last; the cast expects an android.app.AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_connection),
                shadowOf(dialog).getTitle().toString());
    }
}
