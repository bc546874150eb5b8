/*
 * Starts the app through AppStart at a phone size and at a tablet size, then checks the text that
 * AppStart.describe gives of the screen. The phone shows a bottom bar with Recipes, Today and
 * Settings, and loads the home page. At 600dp smallest width a drawer takes the bar's place.
 */
package host;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixnonor.crafts.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void startReachesMainActivityWithTheBottomBarAndTheHomePage() throws Exception {
        Activity main = AppStart.launch(null);
        String screen = AppStart.describe(main);
        assertTrue(screen, main instanceof MainActivity);
        // (?s) lets ".*" cross line breaks; the bar's ID may end in _keto or _premium, and the
        // items must appear in this order.
        assertTrue(screen, screen.matches("(?s).*\nbar nav_view(_keto|_premium): \\[Recipes\\] \\[Today\\].*\\[Settings\\].*"));
        assertTrue(screen, screen.contains("\npage: file:///android_asset/onboarding/newhome.html?appname=healthy.recipes.mealplans"));
        assertTrue(screen, !screen.contains("drawer navigation_view"));
    }

    @Test
    @Config(qualifiers = "sw600dp-w800dp-h1280dp")
    public void onATabletTheDrawerStandsForTheBar() throws Exception {
        Activity main = AppStart.launch(null);
        String screen = AppStart.describe(main);
        assertTrue(screen, screen.matches("(?s).*\ndrawer navigation_view(_keto|_premium): \\[Recipes\\] \\[Today\\].*"));
        assertTrue(screen, !screen.contains("bar nav_view"));
    }
}
