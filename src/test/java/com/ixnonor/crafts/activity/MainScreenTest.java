/*
 * Exercises MainActivity's navigation chrome: which bottom bar or drawer is shown, which items it
 * holds for a given set of preferences, and which fragment the nav graph hosts after a tap or a
 * back press. The preferences live in the package-named SharedPreferences. They are written before
 * a launch, since each check runs against a fresh start. start launches through AppStart. tap
 * selects on the bar or on the drawer depending on isPhone. fragmentShown reads the nav host's
 * primary fragment, and items lists the visible menu titles. The bar checks use AppStart.describe,
 * whose text names each bar or drawer with its items.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import healthy.recipes.mealplans.R;
import host.AppStart;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * JUnit builds a new instance for every test, so these fields pick up that test's application
     * and its preferences file.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);

    @Before
    public void fresh() {
        // splashShown is a static flag that outlives each activity, so it is set again before
        // every test.
        MainActivity.splashShown = true; // the splash dialog is SplashDialogTest's
    }

    /** Starts the app from its launcher. */
    static MainActivity start(Intent extras) throws Exception {
        return (MainActivity) AppStart.launch(extras);
    }

    /**
     * Builds a compact string such as [Recipes][Today] from the visible items only, in menu order.
     * Hidden items are skipped, so removed items show up as missing entries.
     */
    static String items(Menu menu) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) s.append('[').append(menu.getItem(i).getTitle()).append(']');
        }
        return s.toString();
    }

    /**
     * Idles first so that any pending navigation has run. It then returns the simple class name of
     * the primary navigation fragment inside the main_content_fragment host, and throws if the
     * host or its primary fragment is absent.
     */
    static String fragmentShown(MainActivity main) {
        AppStart.idle(300);
        Fragment host = main.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment().getClass().getSimpleName();
    }

    /** Taps a bar item: the nav graph opens its destination. */
    static void tap(MainActivity main, int id) {
        // On a phone the item is selected on the bottom bar. Otherwise the item's action is
        // performed on whichever drawer is shown, with flags 0.
        if (main.isPhone) main.bottomNav.setSelectedItemId(id);
        else drawer(main).getMenu().performIdentifierAction(id, 0);
        AppStart.idle(300);
    }

    static NavigationView drawer(MainActivity main) {
        // There are two drawer views. The keto one is used when it is shown; otherwise the premium
        // one is returned without checking whether it is shown.
        NavigationView keto = main.findViewById(R.id.navigation_view_keto);
        return keto.isShown() ? keto : main.findViewById(R.id.navigation_view_premium);
    }

    @Test
    public void barVariantRemovalsAndTabsOnPhone() throws Exception {
        // a new user: no purchase flags, no served flags yet
        MainActivity main = start(null);
        // The test does not fix which bar a new user gets, so it accepts either one: the premium
        // bar with a Premium item, or the keto bar without it. It never accepts a drawer on a
        // phone.
        String bar = AppStart.describe(main);
        if (main.bottomNav.getId() == R.id.nav_view_premium) {
            assertTrue(bar, bar.contains("bar nav_view_premium: [Recipes] [Today] [Premium] [Settings]"));
        } else {
            assertTrue(bar, bar.contains("bar nav_view_keto: [Recipes] [Today] [Settings]"));
        }
        assertFalse(bar, bar.contains("bar navigation_view"));
        // Recipes is selected at launch and hosts NewHome. Today hosts CookbookWebViewFragment.
        assertEquals(R.id.newHome, main.bottomNav.getSelectedItemId());
        assertEquals("NewHome", fragmentShown(main));
        tap(main, R.id.newTrackHomeFragment);
        assertEquals(R.id.newTrackHomeFragment, main.navigator.getCurrentDestination().getId());
        assertEquals("CookbookWebViewFragment", fragmentShown(main));
        tap(main, R.id.settingsFragment2);
        assertEquals("SettingsFragment", fragmentShown(main));
        if (main.bottomNav.getId() == R.id.nav_view_premium) {
            // On the premium bar, the Premium item starts OnBoardingMainActivity rather than
            // showing a fragment.
            tap(main, R.id.onBoardingMainActivity);
            assertEquals(OnBoardingMainActivity.class.getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // a buyer, with New & Hot, groupings and courses in this language: the keto bar, all it holds
        prefs.edit().putBoolean("purchased", true).putBoolean("showNewAndHot", true).putString("courseLangs", "en,es")
                .putString("groupingDatas", "{\"home\":{\"groups\":[{\"id\":1}]}}").commit();
        // commit writes the values at once, so the second start reads them. With these values the
        // keto bar must list exactly five items in this order, and Meal plans and New & Hot open
        // their fragments.
        main = start(null);
        assertEquals(R.id.nav_view_keto, main.bottomNav.getId());
        assertEquals("[Recipes][Today][Meal plans][New & Hot][Settings]", items(main.bottomNav.getMenu()));
        tap(main, R.id.dietListFragment);
        assertEquals("DietListFragment", fragmentShown(main));
        tap(main, R.id.communityFragment);
        assertEquals("CommunityFragment", fragmentShown(main));
    }

    @Test
    @Config(qualifiers = "sw600dp-w800dp-h1280dp")
    public void drawerWithToggleOnTablet() throws Exception {
        // A subscriber on a tablet-sized configuration, where isPhone is false and a drawer takes
        // the place of the bottom bar.
        prefs.edit().putBoolean("monthlySubscribed", true).putString("courseLangs", "en")
                .putString("groupingDatas", "{\"home\":{\"groups\":[{\"id\":1}]}}").commit();
        MainActivity main = start(null);
        assertFalse(main.isPhone);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        AppStart.idle(500);
        String bar = AppStart.describe(main);
        assertTrue(bar, bar.contains("drawer navigation_view_keto: [Recipes] [Today] [Meal plans] [More apps] [Settings]"));
        assertFalse(bar, bar.contains("bar nav_view"));
        tap(main, R.id.groupingFragment);
        assertEquals("GroupingFragment", fragmentShown(main));
        // The tapped drawer item must also be left checked.
        assertTrue(drawer(main).getMenu().findItem(R.id.groupingFragment).isChecked());
    }

    @Test
    public void backFromTabsThenExitDialogOnHome() throws Exception {
        // Only courseLangs is set, so this user is free. The back sequence below starts from the
        // Recipes tab selected at launch.
        prefs.edit().putString("courseLangs", "en").commit();
        MainActivity main = start(null);
        // Settings: the nav graph's own back, to its start (Recipes)
        tap(main, R.id.settingsFragment2);
        main.onBackPressed();
        AppStart.idle(300);
        assertEquals(R.id.newHome, main.bottomNav.getSelectedItemId());
        // Recipes and Meal plans go back to the home tab, Today
        main.onBackPressed();
        AppStart.idle(300);
        assertEquals(R.id.newTrackHomeFragment, main.bottomNav.getSelectedItemId());
        // Both the bar selection and the navigator destination must agree on Today.
        assertEquals(R.id.newTrackHomeFragment, main.navigator.getCurrentDestination().getId());
        tap(main, R.id.dietListFragment);
        main.onBackPressed();
        AppStart.idle(300);
        assertEquals(R.id.newTrackHomeFragment, main.bottomNav.getSelectedItemId());
        // Back from Meal plans also leaves Today showing CookbookWebViewFragment.
        assertEquals("CookbookWebViewFragment", fragmentShown(main));
        // on the home tab: the exit dialog; Cancel keeps the app, Exit closes it
        main.onBackPressed();
        AppStart.idle(100);
        // ShadowAlertDialog keeps the latest alert shown. Its message must be the sure_to_exit
        // string.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.sure_to_exit), shadowOf(dialog).getMessage().toString());
        // The negative button dismisses the dialog and leaves the activity running. A further back
        // press opens a new dialog, which is re-read, and its positive button finishes the
        // activity.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppStart.idle(100);
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        AppStart.idle(100);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.idle(100);
        assertTrue(main.isFinishing());
    }

    @Test
    public void launchHandsOnLinkAndStartExtras() throws Exception {
        // premiumapp and a stored current course are set before the splash runs. The splash is
        // expected to remove all four course keys and hand on to MainActivity without a link.
        prefs.edit().putBoolean("premiumapp", true).putString("currentCourseId", "7").putString("dietListJson_7", "[]")
                .putString("currentCourseName", "Keto").putInt("currentCourseIdPos", 2).commit();
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        Intent next = null;
        // The splash hands on only after real time has passed. The loop sleeps 25 ms and idles 20
        // ms per round, for up to 100 rounds, until a start is recorded.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(25);
            AppStart.idle(20);
            next = shadowOf(splash.get()).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.hasExtra("link"));
        // For a premium user the splash label reads PREMIUM, and the layout background must be
        // exactly this ARGB colour.
        assertEquals("PREMIUM", ((TextView) splash.get().findViewById(R.id.textView3)).getText().toString());
        assertEquals(0xFFD6B47D, ((ColorDrawable) splash.get().findViewById(R.id.main_layout).getBackground()).getColor());
        for (String key : new String[]{"currentCourseId", "dietListJson_7", "currentCourseName", "currentCourseIdPos"}) {
            assertFalse(key, prefs.contains(key));
        }
        prefs.edit().putBoolean("premiumapp", false).putString("courseLangs", "en").commit();

        // With premium off again, a link launch keeps the link on MainActivity's intent and
        // selects Today. This is the first counted open, so appOpenedtime becomes 1.
        MainActivity main = start(new Intent().putExtra("link", "https://links.example/homePage"));
        assertEquals("https://links.example/homePage", main.getIntent().getStringExtra("link"));
        assertEquals(R.id.newTrackHomeFragment, main.bottomNav.getSelectedItemId());
        assertEquals(1, prefs.getInt("appOpenedtime", 0));

        // started by the app's other screens with these extras
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(app,
                MainActivity.class).putExtra("fromCourseSelect", true).putExtra("enterFreeOnboarding", true)).setup();
        // Started with fromCourseSelect and enterFreeOnboarding, the activity selects Meal plans,
        // sets appOpened and counts a second open.
        main = controller.get();
        assertEquals(R.id.dietListFragment, main.bottomNav.getSelectedItemId());
        assertEquals("DietListFragment", fragmentShown(main));
        assertTrue(prefs.getBoolean("appOpened", false));
        assertEquals(2, prefs.getInt("appOpenedtime", 0));

        // a configuration change recreates it with the layout reloaded; the bar still drives the graph
        Configuration land = new Configuration(main.getResources().getConfiguration());
        // The current configuration is copied and only the orientation is changed, so the other
        // qualifiers stay the same. The controller then holds a new instance, which is why main is
        // re-read from it before idling.
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(land);
        assertNotSame(main, controller.get());
        main = controller.get();
        AppStart.idle(500);
        // After the recreation the bar must be visible and must still drive the graph, with the
        // tapped item left selected.
        assertEquals(View.VISIBLE, main.bottomNav.getVisibility());
        tap(main, R.id.settingsFragment2);
        assertEquals("SettingsFragment", fragmentShown(main));
        assertEquals(R.id.settingsFragment2, main.bottomNav.getSelectedItemId());
    }
}
