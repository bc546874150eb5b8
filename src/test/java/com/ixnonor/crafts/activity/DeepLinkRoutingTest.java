/*
 * Checks how launch links and MainActivity.handleDeepLink route to screens. start launches the app
 * through AppStart with the given extras. next idles and then pops the next start recorded by the
 * activity's shadow. launched walks those recorded starts until one names the wanted class. Routes
 * are read mostly from the extras of started intents; the navigator destination, the latest dialog
 * or the web view's last URL are checked where no activity start is expected. The shared
 * ApiClient.premiumPrice is put back in a finally block so that other tests start without a price.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.ixnonor.crafts.fragment.community.CommunityActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import healthy.recipes.mealplans.R;
import helpers.ApiClient;
import host.AppStart;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkRoutingTest {

    /** Starts the app as a new user would (the splash hands on after a real second). */
    public static MainActivity start(Intent extras) throws Exception {
        return (MainActivity) AppStart.launch(extras);
    }

    /** The next activity started once posted work has run, or null. */
    public static Intent next(Activity a) {
        // Each call consumes one recorded start, so callers that loop on it see the starts in the
        // order they were made.
        AppStart.idle(200);
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Calls next until it returns null, so that later calls to next only see starts made after
     * this point.
     */
    public static void drain(Activity a) {
        while (next(a) != null) {
        }
    }

    /** The activity of this kind that the app, started with the link, opened. */
    static Intent launched(String link, Class<?> kind) throws Exception {
        // Each call launches a fresh app. If the link never starts the wanted class, this returns
        // null, and the callers' assertions then fail on that null.
        MainActivity main = start(new Intent().putExtra("link", link));
        for (Intent i = next(main); i != null; i = next(main)) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(kind.getName())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void launchLinksOpenWhatTheirKindRoutesTo() throws Exception {
        // A list link sets articlefragment. An article link carries its id as a string and sets
        // push.
        assertTrue(launched("https://links.example/articles", SecondMainActivity.class).getBooleanExtra("articlefragment", false));
        Intent article = launched("https://links.example/article/42", SecondMainActivity.class);
        assertEquals("42", article.getStringExtra("id"));
        assertTrue(article.getBooleanExtra("push", false));

        // The tag name arrives percent-encoded, and the test expects it decoded in code, with tag
        // set to true. The category check uses a default of true, so it passes only if the started
        // intent sets tag to false.
        Intent tag = launched("https://links.example/tags/quick%20soups", SecondMainActivity.class);
        assertEquals("quick soups", tag.getStringExtra("code"));
        assertTrue(tag.getBooleanExtra("tag", false));
        assertFalse(launched("https://links.example/category/salads", SecondMainActivity.class).getBooleanExtra("tag", true));
        assertEquals("v1", launched("https://links.example/video/v1", SecondMainActivity.class).getStringExtra("code"));
        // Community and premium links are checked only by the class of the activity they start.
        assertNotNull(launched("https://links.example/hotAndNew", CommunityActivity.class));
        // another links.example link goes through handleDeepLink
        assertNotNull(launched("https://links.example/buypremium", OnBoardingMainActivity.class));

        // No activity start is awaited for the courses link; the check is on the navigator's
        // current destination instead.
        MainActivity courses = start(new Intent().putExtra("link", "https://links.example/courses/"));
        // no course in this language: home
        assertEquals(R.id.newTrackHomeFragment, courses.navigator.getCurrentDestination().getId());
        ApiClient.premiumPrice = "$2.99"; // the offer shows once its price is known
        try {
            // The offer dialog is found through ShadowDialog by its premiumcardview, and it must
            // still be showing.
            start(new Intent().putExtra("link", "https://links.example/fullAppConsumable"));
            assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.premiumcardview));
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            ApiClient.premiumPrice = "";
        }
    }

    @Test
    public void aLaunchLinkToAWebPageOpensThatPage() throws Exception {
        String page = "https://app.example/recipes/week.php?id=7";
        // The whole page URL, query included, is appended after the openurl prefix. It must come
        // back unchanged in the args bundle under url.
        Intent open = launched("https://links.example/openurl/" + page, MainActivity.class);
        assertEquals(page, open.getBundleExtra("args").getString("url"));
        // The started intent is then run as its own MainActivity. After idling, it must sit on the
        // articleRead destination with the page loaded in its web view. startsWith allows extra
        // text after the page URL.
        MainActivity shown = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        AppStart.idle(500);
        assertEquals(R.id.articleRead, shown.navigator.getCurrentDestination().getId());
        String loaded = shadowOf((WebView) shown.findViewById(R.id.webView_main)).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(page));
    }

    @Test
    public void handleDeepLinkOpensEachKind() throws Exception {
        // start(null) launches without a link. drain clears the starts made during launch, so each
        // next below belongs to a single handleDeepLink call.
        MainActivity main = start(null);
        drain(main);
        // The part after referralurl is the target page, and the second argument becomes the
        // title. For this kind, params is expected to be true.
        main.handleDeepLink("https://links.example/referralurl/https://app.example/ref.php", "Friends", main);
        Intent page = next(main);
        assertEquals("webview", page.getStringExtra("fragment"));
        Bundle args = page.getBundleExtra("args");
        assertEquals("https://app.example/ref.php", args.getString("url"));
        assertEquals("Friends", args.getString("title"));
        assertTrue(args.getBoolean("params"));

        // A custom scheme is routed by the same path kinds as the web links. A noparams fragment
        // turns params off. openurl2 takes its title from the decoded catdisplayname query value.
        main.handleDeepLink("linkscheme://app/openurl/https://app.example/p.php#noparams", "", main);
        assertFalse(next(main).getBundleExtra("args").getBoolean("params"));
        main.handleDeepLink("https://links.example/openurl2/https://app.example/q.php?catdisplayname=Sweet%20things", "", main);
        assertEquals("Sweet things", next(main).getBundleExtra("args").getString("title"));
        main.handleDeepLink("https://links.example/feedback", "", main);
        assertTrue(next(main).getBundleExtra("args").getBoolean("feedback"));

        // The share text after the app segment is passed on with its spaces, and the intent is
        // aimed at that app's package.
        main.handleDeepLink("https://links.example/share/whatsapp/try this", "", main);
        Intent share = next(main);
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("try this", share.getStringExtra(Intent.EXTRA_TEXT));
        // Category and article links may carry a trailing display name after the code or id. Only
        // the code and the id are checked.
        main.handleDeepLink("https://links.example/category/salads/Salads", "", main);
        assertEquals("salads", next(main).getStringExtra("code"));
        main.handleDeepLink("https://links.example/article/12/Article", "", main);
        assertEquals("12", next(main).getStringExtra("id"));
        main.handleDeepLink("https://links.example/premium", "", main);
        assertEquals(OnBoardingMainActivity.class.getName(), next(main).getComponent().getClassName());
        // openurlexternally and review both start intents carrying a data URI. For review it is a
        // market details URI for this package.
        main.handleDeepLink("https://links.example/openurlexternally/https://example.org/a", "", main);
        assertEquals("https://example.org/a", next(main).getDataString());
        main.handleDeepLink("https://links.example/review", "", main);
        assertEquals("market://details?id=" + main.getPackageName(), next(main).getDataString());
        // goback finishes the activity passed as the third argument, here a separate
        // CommunityActivity, and not main.
        CommunityActivity community = Robolectric.buildActivity(CommunityActivity.class).setup().get();
        main.handleDeepLink("https://links.example/goback", "", community);
        assertTrue(community.isFinishing());

        // a link of a known kind with nothing after its prefix is ignored
        for (String kind : new String[]{"referralurl", "share", "category", "article", "openurl", "openurlexternally"}) {
            main.handleDeepLink("https://links.example/" + kind + "/", "", main);
            assertNull(kind, next(main));
        }
        assertFalse(main.isFinishing());
    }
}
