/*
 * Checks the switches that the served config and the grouping data turn on, as they appear on the
 * second start of a fresh install. startTwice launches once, polls SharedPreferences until both
 * the showCommunity and groupingDatas keys are stored, then launches again. started drains the
 * recorded started activities while looking for one class, and rows waits for a list to fill.
 * Screen qualifiers choose phone or tablet navigation, and a device model makes the server answer
 * without the switches.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.aravind.onetimepurchase.PremiumOneTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import healthy.recipes.mealplans.R;
import host.AppStart;

/** The switches the served config (splash.php) and the groupings bring, seen on the next start. */
@RunWith(RobolectricTestRunner.class)
public class ServedSwitchesTest {
    /**
     * The preferences file named after the package; the waits and checks read the served keys from
     * it.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);

    /** A fresh install started twice: the config and the groups arrive during the first start. */
    private MainActivity startTwice() throws Exception {
        // Resetting these static flags lets the splash and the one-time offer happen again within
        // the same test process.
        MainActivity.splashShown = false;
        MainActivity.oneTimeOfferAllowed = true;
        AppStart.launch(null);
        // Up to 200 rounds, about five seconds plus idle time, until both keys exist; the second
        // launch is the one the assertions inspect.
        for (int i = 0; i < 200 && !(prefs.contains("showCommunity") && prefs.contains("groupingDatas")); i++) {
            Thread.sleep(25);
            AppStart.idle(50);
        }
        return (MainActivity) AppStart.launch(null);
    }

    private static boolean started(MainActivity main, Class<?> kind) {
        // Consumes the started-activity queue while searching, so a later call only sees
        // activities started after this one.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(kind.getName())) return true;
        }
        return false;
    }

    private static int rows(MainActivity main, int list) throws Exception {
        RecyclerView rv = main.findViewById(list);
        // Waits until an adapter exists with at least 2 rows. After the full wait, a list with 1
        // row returns 1, and a missing adapter returns 0.
        for (int i = 0; i < 200 && (rv.getAdapter() == null || rv.getAdapter().getItemCount() < 2); i++) {
            Thread.sleep(25);
            AppStart.idle(50);
        }
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void mealPlansTheOfferAndTheCommunityPageShowOnThePhone() throws Exception {
        MainActivity main = startTwice();
        assertTrue(AppStart.describe(main), AppStart.describe(main).contains("[Meal plans]"));
        assertTrue(started(main, PremiumOneTime.class));
        MainScreenTest.tap(main, R.id.dietListFragment);
        assertEquals(4, rows(main, R.id.dietListRv));
        List<ShadowLog.LogItem> urls = ShadowLog.getLogsForTag("newbasevalues");
        String url = urls.get(urls.size() - 1).msg;
        // Counts question marks in the last logged URL. Split with limit -1 keeps trailing empty
        // pieces, so exactly one "?" gives two pieces and a count of 1.
        assertEquals(url, 1, url.split("\\?", -1).length - 1);
        assertTrue(url, url.contains("?page=home&type=home&appname=healthy.recipes.mealplans&"));
        main.navigator.navigate(R.id.communityFragment, null);
        AppStart.idle(300);
        String page = shadowOf((WebView) main.findViewById(R.id.community_webView)).getLastLoadedUrl();
        assertTrue(page, page.startsWith("file:///android_asset/onboarding/home.html?"));
    }

    @Test
    @Config(qualifiers = "sw600dp-w800dp-h1280dp")
    public void moreAppsShowsTheServedGroupsOnATablet() throws Exception {
        MainActivity main = startTwice();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        AppStart.idle(300);
        assertTrue(AppStart.describe(main), AppStart.describe(main).contains("[More apps]"));
        MainScreenTest.tap(main, R.id.groupingFragment);
        assertEquals(2, rows(main, R.id.groupingRecyclerView));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aConfigWithoutTheSwitchesKeepsThoseScreensHidden() throws Exception {
        ShadowBuild.setModel("no-switches"); // the server answers this device with a config without them
        MainActivity main = startTwice();
        // The key must exist and be false, which shows the config arrived but turned the switch
        // off rather than never arriving.
        assertTrue(prefs.contains("showCommunity"));
        assertFalse(prefs.getBoolean("showCommunity", true));
        assertFalse(AppStart.describe(main), AppStart.describe(main).contains("[Meal plans]"));
        assertFalse(started(main, PremiumOneTime.class));
    }
}
