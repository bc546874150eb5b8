/*
 * Checks two things about the second screen's web view fragment: the URL it builds from its url,
 * params and title arguments, and how play pages update the video streak kept in the package-named
 * preferences. setUp starts SecondMainActivity with the article flag and an id. open() navigates
 * that activity's nav controller to the web view destination with a fresh argument bundle, then
 * reads the last URL the shadow WebView loaded. Preferences written before open() are what the
 * fragment reads.
 */
package com.ixnonor.crafts.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.navigation.Navigation;

import com.ixnonor.crafts.activity.SecondMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import healthy.recipes.mealplans.R;
import host.AppStart;

@RunWith(RobolectricTestRunner.class)
public class CookbookWebViewFragmentTest {

    /**
     * One day in milliseconds, 86,400,000, used to move the last streak click back by whole days.
     */
    static final long DAY = 24L * 3600 * 1000;
    SecondMainActivity host;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        host = Robolectric.buildActivity(SecondMainActivity.class, new Intent().putExtra("articlefragment", true)
                .putExtra("id", "1")).setup().get();
    }

    /** Opens a page with these arguments on the second screen and returns the url it loaded. */
    String open(String url, boolean params, String title) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putBoolean("params", params);
        // Without a title the key is left out entirely, so the fragment's fallback for a missing
        // title is what gets tested.
        if (title != null) {
            args.putString("title", title);
        }
        Navigation.findNavController(host, R.id.main_content_fragment2).navigate(R.id.secondWebViewFragment, args);
        AppStart.idle(200);
        return shadowOf((WebView) host.findViewById(R.id.webView_main)).getLastLoadedUrl();
    }

    @Test
    public void urlGetsParametersAppNamesAndTitle() {
        // A URL with no query, or with a single parameter, comes back unchanged even with a title.
        assertEquals("https://app.example/a.php", open("https://app.example/a.php", false, "Plain"));
        assertEquals("https://app.example/a.php?x=1", open("https://app.example/a.php?x=1", false, "My list"));
        // With two parameters the title is appended as nameinapp, with its space form-encoded as
        // "+".
        assertEquals("https://app.example/a.php?x=1&y=2&nameinapp=My+list", open("https://app.example/a.php?x=1&y=2", false, "My list"));
        String withParams = open("https://app.example/a.php", true, null);
        assertTrue(withParams, withParams.startsWith("https://app.example/a.php?appname=healthy.recipes.mealplans&versionCode="));
        // With params set and no title, nameinapp falls back to the app_name string; Uri.encode
        // writes spaces as %20, so the test swaps them for "+" to match the fragment's encoding.
        assertTrue(withParams.endsWith("&nameinapp=" + Uri.encode(host.getString(R.string.app_name)).replace("%20", "+")));

        // The aerobicdanceforlearn marker switches the appname to a fixed other package.
        assertTrue(open("https://app.example/v.php?a=1&aerobicdanceforlearn", false, "t")
                .contains("&appname=aerobics.workout.weightloss&"));
        prefs.edit().putString("currentAppName", "yoga.app").apply();
        // fromVideoPlan takes the appname from the currentAppName preference, fromLessonModule
        // gets none at all, and playVertical gets the package name with a _shorts suffix.
        assertTrue(open("https://app.example/v.php?fromVideoPlan=1", false, "t").contains("&appname=yoga.app&"));
        assertFalse(open("https://app.example/v.php?fromLessonModule=1", false, "t").contains("appname"));
        assertTrue(open("https://app.example/playVertical.html?code=1", false, "t")
                .contains("&appname=healthy.recipes.mealplans_shorts&"));
    }

    @Test
    public void playPagesCountOneStreakDayPerNewDay() {
        // A streak of 4 with the last click a day ago: the first play page raises it to 5 and sets
        // streakIncreased.
        prefs.edit().putInt("VideoStreakCount", 4).putLong("StreakLastClickTime", System.currentTimeMillis() - DAY).apply();
        open("https://app.example/videos/playRstream.html?code=1", false, "t");
        assertEquals(5, prefs.getInt("VideoStreakCount", 0));
        assertTrue(prefs.getBoolean("streakIncreased", false));

        prefs.edit().putBoolean("streakIncreased", false).apply();
        // A second play page on the same day leaves the count at 5 and does not set the cleared
        // flag again.
        open("https://app.example/videos/playVertical.html?code=2", false, "t");
        assertEquals(5, prefs.getInt("VideoStreakCount", 0));
        assertFalse(prefs.getBoolean("streakIncreased", false));

        // the same day of another year is a new day
        prefs.edit().putLong("StreakLastClickTime", System.currentTimeMillis() - 365 * DAY).apply();
        open("https://app.example/videos/playUnified.html?code=3", false, "t");
        assertEquals(6, prefs.getInt("VideoStreakCount", 0));

        // other pages do not count
        prefs.edit().putLong("StreakLastClickTime", 0).apply();
        // Even with the last click at time 0, a non-play page leaves the count at 6.
        open("https://app.example/videos/list.php?code=3", false, "t");
        assertEquals(6, prefs.getInt("VideoStreakCount", 0));
    }
}
