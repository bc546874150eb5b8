/*
 * Drives SecondMainActivity under Robolectric through its intent extras. Each test builds the
 * activity with open, then reads the outcome through the WebView shadow (page), the search box
 * (type) or a laid-out RecyclerView (results). The first test checks the page URL and title that
 * the video, article and player extras each produce. The second walks back presses through WebView
 * history and then out of the activity. The last two filter topic lists, seeded into
 * MainActivity.pendingTopics or fetched by a started MainActivity, and clear that static list at
 * the end because it outlives any one activity.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;

import healthy.recipes.mealplans.R;
import host.AppStart;

@RunWith(RobolectricTestRunner.class)
public class SecondMainActivityTest {

    /**
     * Builds the activity up to resumed with the given intent, then idles so that work posted
     * during startup has run before any assertion reads the page or the title.
     */
    static ActivityController<SecondMainActivity> open(Intent extras) {
        ActivityController<SecondMainActivity> c = Robolectric.buildActivity(SecondMainActivity.class, extras).setup();
        AppStart.idle(200);
        return c;
    }

    static String page(Activity a) {
        // Reads the URL the WebView was last asked to load, as its Robolectric shadow recorded it,
        // so a test can check the query string without loading anything.
        return shadowOf((WebView) a.findViewById(R.id.webView_main)).getLastLoadedUrl();
    }

    @Test
    public void eachExtraOpensItsPage() {
        SecondMainActivity list = open(new Intent().putExtra("videofragment", true).putExtra("code", "soups")
                .putExtra("name", "Soups & stews").putExtra("tag", true)).get();
        // The message argument is the actual URL, so a failed prefix match prints it. For example,
        // code soups with tag true must give a query that begins
        // code=soups&tag=true&backstack=true followed by the package as appname.
        assertTrue(page(list), page(list).startsWith(SecondMainActivity.VIDEO_LIST_URL
                + "?code=soups&tag=true&backstack=true&appname=healthy.recipes.mealplans"));
        assertEquals("Soups & stews", list.getTitle().toString());

        SecondMainActivity article = open(new Intent().putExtra("articlefragment", true).putExtra("id", "12")
                .putExtra("push", true)).get();
        assertTrue(page(article).startsWith(SecondMainActivity.ARTICLE_URL + "?id=12&push=true&appname="));

        SecondMainActivity player = open(new Intent().putExtra("playerfragment", true).putExtra("code", "v1")
                .putExtra("title", "Pancakes").putExtra("channel", "chef")).get();
        assertTrue(page(player).startsWith(SecondMainActivity.PLAYER_URL + "?code=v1&channel=chef&appname="));
        assertEquals("Pancakes", player.getTitle().toString());
    }

    @Test
    public void backStepsThroughTheListHistoryThenLeavesAndSpeechStops() {
        ActivityController<SecondMainActivity> c = open(new Intent().putExtra("videofragment", true)
                .putExtra("code", "soups").putExtra("name", "Soups"));
        SecondMainActivity a = c.get();
        WebView web = a.findViewById(R.id.webView_main);
        // While history is available, back must go back inside the WebView exactly once and keep
        // the activity open. The next press, with no history, must finish it.
        shadowOf(web).setCanGoBack(true);
        a.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(a.isFinishing());

        shadowOf(web).setCanGoBack(false);
        a.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(a.isFinishing());
        // The speech check depends on this pause: after onPause, the shadow of speechPlayer must
        // report stopped.
        c.pause();
        assertTrue(((ShadowTextToSpeech) shadowOf(a.speechPlayer)).isStopped());
    }

    static void type(Activity a, String text) {
        ((EditText) a.findViewById(R.id.search_box)).setText(text);
        // Idles after setting the text so that the filtering the text change triggers has run
        // before a count is read.
        AppStart.idle(100);
    }

    static RecyclerView results(Activity a) {
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // Forces an exact 1000 by 1000 measure and layout pass, so the visible rows are bound and
        // findViewHolderForAdapterPosition can return them.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 1000);
        return rv;
    }

    @Test
    public void searchHereFiltersTheAppsTopicsAndOpensTheVideoList() {
        // Seeds the static topic list before the activity exists; all three topics must show. "SO"
        // must then match only Soups, so the match ignores case, and "pizza" must match nothing
        // and make the no-results view visible.
        MainActivity.pendingTopics.clear();
        MainActivity.pendingTopics.addAll(Arrays.asList("Breakfast", "Salads", "Soups"));
        SecondMainActivity a = open(new Intent().putExtra("searchFragment", true)).get();
        assertEquals(3, results(a).getAdapter().getItemCount());

        type(a, "SO");
        assertEquals(1, results(a).getAdapter().getItemCount());
        type(a, "pizza");
        assertEquals(0, results(a).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.noresults).getVisibility());

        type(a, "sal");
        // Clicking the only result for "sal" must start a video list whose code is the topic name
        // itself.
        results(a).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent list = shadowOf(a).getNextStartedActivity();
        assertTrue(list.getBooleanExtra("videofragment", false));
        assertEquals("Salads", list.getStringExtra("code"));
        MainActivity.pendingTopics.clear();
    }

    @Test
    public void searchTabGetsTheTopicsTheAppFetched() throws Exception {
        MainActivity main = DeepLinkRoutingTest.start(null);
        // Polls up to 50 times, about five seconds plus idle time, until the started MainActivity
        // has filled pendingTopics.
        for (int i = 0; i < 50 && MainActivity.pendingTopics.isEmpty(); i++) {
            Thread.sleep(100);
            AppStart.idle(50);
        }
        main.navigator.navigate(R.id.searchFragment2);
        AppStart.idle(200);
        type(main, "sou");
        assertEquals(1, results(main).getAdapter().getItemCount());
        // Runs before the click, so that the intent read with next afterwards is the one the click
        // started.
        DeepLinkRoutingTest.drain(main);
        results(main).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent list = DeepLinkRoutingTest.next(main);
        assertEquals("Soups", list.getStringExtra("code"));
        // The default passed is true, so a missing extra also fails: a topic opened from search
        // must explicitly carry tag false.
        assertFalse(list.getBooleanExtra("tag", true));
        MainActivity.pendingTopics.clear();
    }
}
