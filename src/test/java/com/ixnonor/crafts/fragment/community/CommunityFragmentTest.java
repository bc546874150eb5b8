/*
 * Opens CommunityActivity under Robolectric and checks which local page its web view loads and
 * when the promo dialog appears. Each open() builds a fresh activity, while the preferences and
 * Robolectric's latest-dialog record last for the whole test. The promo test therefore depends on
 * the exact number of opens before each check.
 */
package com.ixnonor.crafts.fragment.community;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import healthy.recipes.mealplans.R;
import promo.PromoDialog;

@RunWith(RobolectricTestRunner.class)
public class CommunityFragmentTest {

    SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    static CommunityActivity open() {
        return Robolectric.buildActivity(CommunityActivity.class).setup().get();
    }

    static String page(CommunityActivity a) {
        return shadowOf((WebView) a.findViewById(R.id.community_webView)).getLastLoadedUrl();
    }

    @Test
    @Config(qualifiers = "night")
    public void pageFollowsShowCommunityWithParametersAndDarkMarker() {
        // Without showCommunity the web view loads the category index with the app's query
        // parameters.
        assertTrue(page(open()).startsWith("file:///android_asset/milanCategory/index.html?&appname=healthy.recipes.mealplans&"));
        prefs().edit().putBoolean("showCommunity", true).apply();
        String url = page(open());
        // With showCommunity set, the onboarding home page loads; the night qualifier from @Config
        // makes the URL end with the dark marker.
        assertTrue(url, url.startsWith("file:///android_asset/onboarding/home.html?&appname=") && url.endsWith("&android&dark"));
    }

    @Test
    public void promoShowsOnEveryThirdOpenForUsersWithoutPurchase() {
        open();
        Dialog first = ShadowDialog.getLatestDialog();
        // The first open of a user without a purchase shows the PromoDialog.
        assertTrue(first instanceof PromoDialog && first.isShowing());
        first.dismiss();
        open();
        open();
        // Opens 2 and 3 show no dialog: the latest one is still the dismissed first dialog, while
        // the open counter has reached 3.
        assertSame(first, ShadowDialog.getLatestDialog());
        assertEquals(3, prefs().getInt("hotAndNewOpenCount", 0));
        CommunityActivity fourth = open();
        Dialog promo = ShadowDialog.getLatestDialog();
        assertNotSame(first, promo);
        // The promo button starts the onboarding activity from the activity that showed the
        // dialog.
        promo.findViewById(R.id.promo_button).performClick();
        assertEquals(OnBoardingMainActivity.class.getName(),
                shadowOf(fourth).getNextStartedActivity().getComponent().getClassName());

        // With the count at 6, the next open is the seventh, which by the 1-and-4 pattern would
        // show the promo; purchased suppresses it, yet the counter still rises to 7.
        prefs().edit().putInt("hotAndNewOpenCount", 6).putBoolean("purchased", true).apply();
        open();
        assertSame(promo, ShadowDialog.getLatestDialog());
        assertEquals(7, prefs().getInt("hotAndNewOpenCount", 0));
    }
}
