package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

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

    /** Starts the app as a new user would (the splash hands on after a real second) and clears what it started. */
    public static MainActivity start(Intent extras) throws Exception {
        Activity a = AppStart.launch(extras);
        for (int i = 0; i < 60 && !(a instanceof MainActivity); i++) {
            Thread.sleep(100);
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next != null) {
                a = Robolectric.buildActivity(MainActivity.class, next).setup().get();
                AppStart.idle(1000);
            }
        }
        return (MainActivity) a;
    }

    /** The next activity started (after posted work has run), or null. */
    static Intent next(Activity a) {
        AppStart.idle(200);
        return shadowOf(a).getNextStartedActivity();
    }

    static void drain(Activity a) {
        while (next(a) != null) {
        }
    }

    /** The activity of this kind that the app, started with the link, opened. */
    static Intent launched(String link, Class<?> kind) throws Exception {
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
        Intent articles = launched("https://links.example/articles", SecondMainActivity.class);
        assertTrue(articles.getBooleanExtra("articlefragment", false));
        assertEquals("", articles.getStringExtra("id"));

        Intent article = launched("https://links.example/article/42", SecondMainActivity.class);
        assertEquals("42", article.getStringExtra("id"));
        assertTrue(article.getBooleanExtra("push", false));

        Intent tag = launched("https://links.example/tags/quick%20soups", SecondMainActivity.class);
        assertEquals(SecondMainActivity.class.getName(), tag.getComponent().getClassName());
        assertEquals("quick soups", tag.getStringExtra("code"));
        assertTrue(tag.getBooleanExtra("tag", false));

        Intent category = launched("https://links.example/category/salads", SecondMainActivity.class);
        assertEquals("salads", category.getStringExtra("name"));
        assertFalse(category.getBooleanExtra("tag", true));

        Intent video = launched("https://links.example/video/v1", SecondMainActivity.class);
        assertTrue(video.getBooleanExtra("playerfragment", false));
        assertEquals("v1", video.getStringExtra("code"));

        assertEquals(CommunityActivity.class.getName(),
                launched("https://links.example/hotAndNew", CommunityActivity.class).getComponent().getClassName());

        // a links.example link of another kind goes through handleDeepLink
        Intent other = launched("https://links.example/buypremium", OnBoardingMainActivity.class);
        assertEquals("fromCardView", other.getStringExtra("fromCardView"));
    }

    @Test
    public void tabAndDialogLaunchLinks() throws Exception {
        MainActivity courses = start(new Intent().putExtra("link", "https://links.example/courses/"));
        // no course languages stored: home
        assertEquals(R.id.newTrackHomeFragment, courses.navigator.getCurrentDestination().getId());

        // the premium offer shows once its price is known
        ApiClient.premiumPrice = "$2.99";
        try {
            start(new Intent().putExtra("link", "https://links.example/fullAppConsumable"));
            assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.premiumcardview) != null);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            ApiClient.premiumPrice = "";
        }
    }

    @Test
    public void handleDeepLinkBuildsEachPage() throws Exception {
        MainActivity main = start(null);
        drain(main);

        main.handleDeepLink("https://links.example/referralurl/https://app.example/ref.php", "Friends", main);
        Intent referral = next(main);
        assertEquals("webview", referral.getStringExtra("fragment"));
        Bundle args = referral.getBundleExtra("args");
        assertEquals("https://app.example/ref.php", args.getString("url"));
        assertEquals("Friends", args.getString("title"));
        assertTrue(args.getBoolean("params"));
        assertTrue(args.getBoolean("referal"));

        main.handleDeepLink("linkscheme://app/openurl/https://app.example/p.php#noparams", "", main);
        args = next(main).getBundleExtra("args");
        assertEquals("https://app.example/p.php#noparams", args.getString("url"));
        assertFalse(args.getBoolean("params"));

        main.handleDeepLink("https://links.example/openurl2/https://app.example/q.php?catdisplayname=Sweet%20things", "", main);
        args = next(main).getBundleExtra("args");
        assertEquals("Sweet things", args.getString("title"));

        main.handleDeepLink("https://links.example/feedback", "", main);
        args = next(main).getBundleExtra("args");
        assertTrue(args.getBoolean("feedback"));
        assertEquals("Feedback", args.getString("title"));

        main.handleDeepLink("https://links.example/share/whatsapp/try this", "", main);
        Intent share = next(main);
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("try this", share.getStringExtra(Intent.EXTRA_TEXT));

        main.handleDeepLink("https://links.example/category/salads/Salads", "", main);
        assertEquals("salads", next(main).getStringExtra("code"));

        main.handleDeepLink("https://links.example/article/12/Article", "", main);
        Intent article = next(main);
        assertEquals("12", article.getStringExtra("id"));
        assertFalse(article.getBooleanExtra("push", true));

        main.handleDeepLink("https://links.example/premium", "", main);
        assertEquals(OnBoardingMainActivity.class.getName(), next(main).getComponent().getClassName());

        main.handleDeepLink("https://links.example/openurlexternally/https://example.org/a", "", main);
        assertEquals("https://example.org/a", next(main).getDataString());

        main.handleDeepLink("https://example.org/b", "", main);
        assertEquals(Intent.ACTION_VIEW, next(main).getAction());

        main.handleDeepLink("https://links.example/review", "", main);
        assertEquals("market://details?id=" + main.getPackageName(), next(main).getDataString());

        CommunityActivity community = Robolectric.buildActivity(CommunityActivity.class).setup().get();
        main.handleDeepLink("https://links.example/goback", "", community);
        assertTrue(community.isFinishing());
    }

    @Test
    public void linksWithNothingAfterTheirPrefixAreIgnored() throws Exception {
        MainActivity main = start(null);
        drain(main);
        for (String kind : new String[]{"referralurl", "share", "category", "article", "openurl", "openurl2",
                "openurlexternally"}) {
            main.handleDeepLink("https://links.example/" + kind + "/", "", main);
            assertNull(kind, next(main));
        }
        assertFalse(main.isFinishing());
    }
}
