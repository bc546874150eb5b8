/*
 * Runs the app's WebView clients under Robolectric and checks where each kind of link ends up. An
 * app link becomes an intent for an app screen, an outside web link becomes a view intent, and a
 * packaged asset page loads in place.
 */
package assistant;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.ixnonor.crafts.activity.DeepLinkRoutingTest;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.fragment.community.CommunityActivity;
import com.ixnonor.crafts.fragment.grouping.OtherAppsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import appgroups.AppsWebViewClient;
import community.CommunityWebViewClient;
import healthy.recipes.mealplans.R;

@RunWith(RobolectricTestRunner.class)
public class WebClientsTest {

    @Test
    public void homeClientRoutesAppLinksThroughMainActivityAndOthersOutside() throws Exception {
        MainActivity main = DeepLinkRoutingTest.start(null);
        DeepLinkRoutingTest.drain(main);
        AssistantWebViewClient client = new AssistantWebViewClient(main, main, null);
        WebView web = new WebView(main);
        // The first segment after "category/" in the link becomes the "code" extra of the list
        // screen.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://links.example/category/soups/Soups"));
        Intent list = DeepLinkRoutingTest.next(main);
        assertEquals(SecondMainActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("soups", list.getStringExtra("code"));
        // A link to another site is still overridden, but by starting an intent whose data is that
        // same URL.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.org/recipe"));
        assertEquals("https://example.org/recipe", DeepLinkRoutingTest.next(main).getDataString());
        // false means the WebView itself loads the asset page.
        assertFalse(client.shouldOverrideUrlLoading(web, "file:///android_asset/onboarding/home.html"));
    }

    @Test
    public void communityAndAppsClientsHandAppLinksToMainActivity() {
        CommunityActivity community = Robolectric.buildActivity(CommunityActivity.class).setup().get();
        new CommunityWebViewClient(community, community, null)
                .shouldOverrideUrlLoading(new WebView(community), "linkscheme://app/article/7/New");
        Intent routed = shadowOf(community).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), routed.getComponent().getClassName());
        assertEquals("linkscheme://app/article/7/New", routed.getStringExtra("link"));

        OtherAppsActivity other = Robolectric.buildActivity(OtherAppsActivity.class,
                new Intent().putExtra("appName", "yoga.app")).setup().get();
        WebView page = other.findViewById(R.id.newHome_webView);
        // The activity's appName extra reaches the loaded page's query string as the appname
        // parameter.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("&appname=yoga.app"));
        AppsWebViewClient apps = (AppsWebViewClient) shadowOf(page).getWebViewClient();
        apps.shouldOverrideUrlLoading(page, "https://example.org/app");
        // The apps client opens outside links with an ACTION_VIEW intent rather than in its
        // WebView.
        assertEquals(Intent.ACTION_VIEW, shadowOf(other).getNextStartedActivity().getAction());
    }
}
