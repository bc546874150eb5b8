/*
 * Checks DietListFragment, the courses tab: the list loaded from the server, its cache in
 * preferences with a refresh at most once a day keyed by courseDataSeed, per-course caches, the
 * offline dialog and the tablet grid. Each test starts the app as from the launcher, opens the tab
 * through main.navigator and takes the fragment from the host in main_content_fragment. Expected
 * JSON bodies are read from files and compared exactly with the stored strings. row scrolls before
 * reading a bound row, so its holder exists.
 */
package com.ixnonor.crafts.diet_list;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.keto.you.PackListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import courses.CourseGridAdapter;
import courses.CourseListAdapter;
import healthy.recipes.mealplans.R;
import host.AppStart;
import models.PackModel;

@RunWith(RobolectricTestRunner.class)
public class DietListFragmentTest {
    /**
     * A cached list holding one plan. The tests expect it drawn as two rows, with the plan's name
     * at position 1.
     */
    static final String CACHED = "{\"home\":{\"plans\":[{\"name\":\"Cached Plan\",\"goals\":[\"g\"]}]}}";
    final Context app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);

    static String data(String file) throws Exception {
        // The path is relative to the working directory, and the file is named after the request's
        // host and path. Its text must equal the stored string byte for byte.
        return new String(Files.readAllBytes(Paths.get("stubs/server/data", file)), StandardCharsets.UTF_8);
    }

    /**
     * Unlike SplashDialogTest.waitFor, this fails the test if the condition still does not hold
     * after 200 rounds.
     */
    static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            AppStart.idle(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** From the launcher to MainActivity, as a user starts the app. */
    static MainActivity start() throws Exception {
        return (MainActivity) AppStart.launch(null);
    }

    static DietListFragment openCourses(MainActivity main) {
        main.navigator.navigate(R.id.dietListFragment, null);
        AppStart.idle(300);
        Fragment host = main.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
        // Destinations live in the navigation host's child manager; its primary navigation
        // fragment is the current destination.
        return (DietListFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    static int rows(DietListFragment f) {
        RecyclerView.Adapter<?> a = f.recyclerView.getAdapter();
        return a == null ? 0 : a.getItemCount();
    }

    static android.view.View row(DietListFragment f, int position) {
        f.recyclerView.scrollToPosition(position);
        AppStart.idle(100);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out; the scroll
        // and idle above avoid a NullPointerException here.
        return f.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    static String planName(DietListFragment f, int position) {
        return ((TextView) row(f, position).findViewById(R.id.planName)).getText().toString();
    }

    @Test
    public void serverListIsStoredShownAndACourseChoiceLoadsThatCourse() throws Exception {
        MainActivity main = start();
        // The course-visibility list is fetched at startup, before the courses tab is ever opened.
        waitFor(() -> !prefs.getString("courseVisibility", "").equals(""));
        assertEquals(data("console.app.example/app-console/get-learn-series-apps-list-api.php.json"), prefs.getString("courseVisibility", ""));
        DietListFragment f = openCourses(main);
        waitFor(() -> rows(f) == 4);
        assertEquals(data("console.example/app-console/get-learn-series-api.php.json"), prefs.getString("dietListJson", ""));
        assertTrue(f.recyclerView.getAdapter() instanceof CourseListAdapter);
        AppStart.idle(200);
        assertEquals("Plant Power", planName(f, 2));
        // Row 0 holds one chip per course, two here.
        ViewGroup chips = row(f, 0).findViewById(R.id.courseSelectContainer);
        assertEquals(2, chips.getChildCount());
        assertEquals("Mediterranean Week", ((TextView) chips.getChildAt(0)).getText().toString());

        // a plan opens its pack list (no interstitial is loaded here)
        row(f, 2).performClick();
        Intent pack = shadowOf(main).getNextStartedActivity();
        assertEquals(PackListActivity.class.getName(), pack.getComponent().getClassName());
        // The clicked plan travels as a serializable PackModel under pack_extra, with its title
        // and goal items.
        PackModel model = (PackModel) pack.getSerializableExtra("pack_extra");
        assertEquals("Plant Power", model.getTitle());
        assertEquals(Arrays.asList("Try new grains", "More fibre"), model.getItems());

        // choosing a course stores it and reopens the main screen on the courses tab
        chips.getChildAt(1).performClick();
        // Choosing the chip at index 1 stores the course id, the course name and position 1. It
        // then starts MainActivity with fromCourseSelect and finishes the current one.
        assertEquals("plant.power.plan", prefs.getString("currentCourseId", ""));
        assertEquals("Plant Power", prefs.getString("currentCourseName", ""));
        assertEquals(1, prefs.getInt("currentCourseIdPos", -1));
        Intent again = shadowOf(main).getNextStartedActivity();
        assertTrue(again.getBooleanExtra("fromCourseSelect", false));
        assertTrue(main.isFinishing());
        // Builds the reopened activity from that intent. Its courses tab fetches the chosen
        // course's own list, stores it under a key suffixed with the course id, and shows 2 rows.
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class, again).setup().get();
        AppStart.idle(300);
        Fragment host = reopened.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
        DietListFragment course = (DietListFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        waitFor(() -> rows(course) == 2);
        assertEquals(data("console.example/app-console/get-learn-series-api.php~appname=plant.power.plan.json"),
                prefs.getString("dietListJson_plant.power.plan", ""));
        AppStart.idle(200);
        assertEquals("Plant Power Week 1: Beans and Lentils", planName(course, 1));
    }

    @Test
    public void cacheIsShownAtOnceAndRefreshedAtMostOnceADay() throws Exception {
        // An old seed date forces a refresh. The cache is drawn at once as 2 rows, the seed
        // becomes today's date, and the fetched body replaces the stored JSON without changing the
        // drawn rows.
        prefs.edit().putString("dietListJson", CACHED).putString("courseDataSeed", "01-Jan-2000").commit();
        MainActivity main = start();
        DietListFragment f = openCourses(main);
        assertEquals(2, rows(f));
        assertEquals("Cached Plan", planName(f, 1));
        // Same dd-MMM-yyyy pattern and default locale as the stored seed, so the two strings can
        // be compared.
        String today = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date());
        assertEquals(today, prefs.getString("courseDataSeed", ""));
        String fresh = data("console.example/app-console/get-learn-series-api.php.json");
        waitFor(() -> prefs.getString("dietListJson", "").equals(fresh));
        assertEquals(2, rows(f)); // the refresh only updates the store

        // later the same day: the cache is drawn and nothing is fetched
        prefs.edit().putString("dietListJson", CACHED).commit();
        main.navigator.navigate(R.id.newTrackHomeFragment, null);
        DietListFragment again = openCourses(main);
        assertEquals(2, rows(again));
        // A fixed wait of 30 rounds gives any fetch time to run; CACHED still being stored shows
        // nothing was fetched, because the seed already equals today.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(25);
            AppStart.idle(50);
        }
        assertEquals(CACHED, prefs.getString("dietListJson", ""));
    }

    @Test
    public void aChosenCoursesOwnCacheIsDrawnTheSameDayAndOnceOnReturn() throws Exception {
        MainActivity main = start();
        // chosen earlier in this run (a start clears the choice) and loaded today; no global list
        String today = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date());
        // A per-course cache and today's seed, with no global list: the fragment must draw from
        // the course's own key at once.
        prefs.edit().putString("currentCourseId", "plant.power.plan").putString("dietListJson_plant.power.plan", CACHED)
                .putString("courseDataSeed", today).commit();
        DietListFragment f = openCourses(main);
        assertEquals(2, rows(f));
        assertEquals("Cached Plan", planName(f, 1));

        // another page over the courses, then back: the same fragment draws its view again
        main.navigator.navigate(R.id.newTrackHomeFragment, null);
        AppStart.idle(300);
        main.navigator.popBackStack();
        AppStart.idle(300);
        Fragment host = main.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
        // Back must return the very same fragment instance. After its view is rebuilt, it still
        // shows 2 rows and dietPlans holds 1 entry, so the plans are not added a second time.
        assertSame(f, host.getChildFragmentManager().getPrimaryNavigationFragment());
        assertEquals(2, rows(f));
        assertEquals(1, f.dietPlans.size());
    }

    @Test
    public void offlineShowsTheRetryDialogAndCancelGoesHome() throws Exception {
        MainActivity main = start();
        // A null active network reads as offline, so opening the tab shows the retry dialog titled
        // no_connection instead of loading.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        DietListFragment f = openCourses(main);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.no_connection), shadowOf(dialog).getTitle().toString());
        // The negative button leaves the list empty and moves the bottom navigation to the home
        // tab.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppStart.idle(300);
        assertEquals(0, rows(f));
        assertEquals(R.id.newTrackHomeFragment, ((BottomNavigationView) main.findViewById(R.id.nav_view_keto)).getSelectedItemId());
    }

    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h800dp")
    public void tabletShowsATwoColumnGridWithTheCourseRowSpanningBoth() throws Exception {
        // On this large-screen qualifier the tab uses CourseGridAdapter with two spans: position
        // 0, the course row, spans both, and plan rows take one each.
        MainActivity main = start();
        DietListFragment f = openCourses(main);
        waitFor(() -> rows(f) == 4);
        assertTrue(f.recyclerView.getAdapter() instanceof CourseGridAdapter);
        GridLayoutManager grid = (GridLayoutManager) f.recyclerView.getLayoutManager();
        assertEquals(2, grid.getSpanCount());
        assertEquals(2, grid.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(1));
    }
}
