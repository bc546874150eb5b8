/*
 * Exercises MainActivity's home web pages after a start through DeepLinkRoutingTest.start. It
 * checks which local page and query the shared web view loads for each destination, the cache mode
 * used, the assistant button that follows scrolling, and the offline retry dialog. Preferences
 * written before the start feed the home URL. The first test polls for the app's background work
 * before checking what depends on it.
 */
package com.ixnonor.crafts.fragment.newHome;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixnonor.crafts.activity.DeepLinkRoutingTest;
import com.ixnonor.crafts.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import healthy.recipes.mealplans.R;
import helpers.ApiClient;
import host.AppStart;

@RunWith(RobolectricTestRunner.class)
public class HomePagesTest {

    /**
     * The home and baby-led destinations load into this same web view.
     */
    static WebView web(MainActivity main) {
        return main.findViewById(R.id.newHome_webView);
    }

    @Test
    public void homeLoadsItsPageFromNetworkFirstThenCacheAndItsButtonsOpenTheirScreens() throws Exception {
        // The night qualifier adds the dark marker to each page URL.
        RuntimeEnvironment.setQualifiers("+night");
        ApiClient.isPremium = false; // a new process: no earlier test's premium
        Context app = RuntimeEnvironment.getApplication();
        // prefsPlan comes back in the home URL as prefs=keto.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putString("prefsPlan", "keto").putBoolean("showAssistant", true).apply();
        MainActivity main = DeepLinkRoutingTest.start(null);
        String url = shadowOf(web(main)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///android_asset/onboarding/newhome.html?appname=healthy.recipes.mealplans&"));
        String home = url;
        assertTrue(url, url.endsWith("&dark&prefs=keto"));
        // Home loads with LOAD_DEFAULT, while the baby-led page below uses
        // LOAD_CACHE_ELSE_NETWORK.
        assertEquals(WebSettings.LOAD_DEFAULT, web(main).getSettings().getCacheMode());
        // Polls up to 50 times, 100 ms apart, for randomCategory to be stored, then requires one
        // of the three category names.
        for (int i = 0; i < 50 && !app.getSharedPreferences(app.getPackageName(), 0).contains("randomCategory"); i++) {
            Thread.sleep(100);
            AppStart.idle(50);
        }
        assertTrue(main.getSharedPreferences(main.getPackageName(), 0).getString("randomCategory", "").matches("Breakfast|Salads|Soups"));

        // the remote config (showAssistant false) has arrived by now: set it again
        main.getSharedPreferences(main.getPackageName(), 0).edit().putBoolean("showAssistant", true).apply();
        View assistant = main.findViewById(R.id.assistantImageView);
        assertEquals(View.VISIBLE, assistant.getVisibility());
        // Scrolling to 300 hides the assistant, and scrolling back to 100 shows it again.
        web(main).scrollTo(0, 300);
        assertEquals(View.GONE, assistant.getVisibility());
        web(main).scrollTo(0, 100);
        assertEquals(View.VISIBLE, assistant.getVisibility());
        DeepLinkRoutingTest.drain(main);
        assistant.performClick();
        // The assistant click starts an activity tagged fromRemyAssistant, and the voice button
        // starts one with the searchFragment flag.
        assertEquals("fromRemyAssistant", shadowOf(main).getNextStartedActivity().getStringExtra("fromCardView"));
        main.findViewById(R.id.main_fab_voice).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getBooleanExtra("searchFragment", false));

        main.navigator.navigate(R.id.babyLed);
        AppStart.idle(200);
        url = shadowOf(web(main)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///android_asset/babyled/index.html?appname=") && url.endsWith("&dark"));
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, web(main).getSettings().getCacheMode());
        // Recipes again: the same page, with one query
        main.navigator.navigate(R.id.newHome);
        AppStart.idle(200);
        // Returning to home reloads exactly the first URL, so the query is not built up twice.
        assertEquals(home, shadowOf(web(main)).getLastLoadedUrl());
    }

    @Test
    public void offlineHomeShowsRetryAndCancelGoesToTheHomeTab() throws Exception {
        MainActivity main = DeepLinkRoutingTest.start(null);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is dropped after the start, so only the navigation to home meets the offline
        // state.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.navigator.navigate(R.id.newHome);
        AppStart.idle(200);
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(retry.isShowing());
        retry.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppStart.idle(200);
        // Cancelling the retry dialog lands on the track home destination.
        assertEquals(R.id.newTrackHomeFragment, main.navigator.getCurrentDestination().getId());
    }
}
