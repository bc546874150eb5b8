/*
 * Checks the More apps grouping screen against the groupings the app fetches when it starts,
 * compared with the served JSON file read from a path relative to the working directory.
 * openGroupings launches the app and polls until the fetched JSON is stored under groupingDatas.
 * It then overwrites that value with the copy the test wants and navigates to the grouping
 * fragment. Rows are scrolled into place and idled before being read, since the RecyclerView only
 * binds laid-out positions.
 */
package com.ixnonor.crafts.fragment.grouping;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import healthy.recipes.mealplans.R;
import host.AppStart;

@RunWith(RobolectricTestRunner.class)
public class GroupingFragmentTest {
    /**
     * A stored copy with one group, no description and one app, so a drawn list can be told apart
     * from the served data.
     */
    static final String CACHED = "{\"home\":{\"groups\":[{\"id\":\"9\",\"name\":\"Saved group\",\"apps\":[{\"name\":\"Saved app\"}]}]}}";
    final Context app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);

    static String served() throws Exception {
        return new String(Files.readAllBytes(Paths.get(
                "stubs/server/data/grouping.example/apps-grouping-console/get-apps-api.php.json")), StandardCharsets.UTF_8);
    }

    /** Starts the app, which fetches and stores the groupings; then opens More apps with this copy stored. */
    GroupingFragment openGroupings(String stored) throws Exception {
        MainActivity main = (MainActivity) AppStart.launch(null);
        // Polls up to 200 times, sleeping 25 ms and idling between checks, and stops early once
        // the stored value equals the served file.
        for (int i = 0; i < 200 && !prefs.getString("groupingDatas", "").equals(served()); i++) {
            Thread.sleep(25);
            AppStart.idle(50);
        }
        assertEquals(served(), prefs.getString("groupingDatas", ""));
        // commit() writes synchronously, so the replacement is in place before the fragment reads
        // it.
        prefs.edit().putString("groupingDatas", stored).commit();
        main.navigator.navigate(R.id.groupingFragment, null);
        AppStart.idle(300);
        Fragment host = main.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
        // The nav host's primary navigation fragment is the destination just navigated to.
        return (GroupingFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        AppStart.idle(100);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, which
        // would make this call throw.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void theStartStoresTheGroupingsAndAnAppOpensOtherApps() throws Exception {
        GroupingFragment f = openGroupings(served());
        // The served data yields two rows; row 1 carries the group whose name, description and
        // single app are checked.
        assertEquals(2, f.recyclerView.getAdapter().getItemCount());
        View group = row(f.recyclerView, 1);
        assertEquals("Move more", text(group, R.id.groupName));
        assertEquals("Stay active at home", text(group, R.id.groupDescription));
        RecyclerView apps = group.findViewById(R.id.groupAppsRv);
        assertEquals(1, apps.getAdapter().getItemCount());
        View appCard = row(apps, 0);
        assertEquals("Home Aerobics", text(appCard, R.id.appName));
        appCard.performClick();
        // Tapping an app card starts OtherAppsActivity with the app's name as the appName extra.
        Intent open = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(OtherAppsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Home Aerobics", open.getStringExtra("appName"));
    }

    @Test
    public void cacheIsDrawnFirstAndTheFetchOnlyRefreshesIt() throws Exception {
        GroupingFragment f = openGroupings(CACHED);
        assertEquals(1, f.recyclerView.getAdapter().getItemCount());
        View group = row(f.recyclerView, 0);
        assertEquals("Saved group", text(group, R.id.groupName));
        // A group without a description hides that view.
        assertEquals(View.GONE, group.findViewById(R.id.groupDescription).getVisibility());
        assertEquals("Saved app", text(row(group.findViewById(R.id.groupAppsRv), 0), R.id.appName));
        // Waits, at most 200 polls, until the app's fetch overwrites the cached copy in
        // preferences.
        for (int i = 0; i < 200 && prefs.getString("groupingDatas", "").equals(CACHED); i++) {
            Thread.sleep(25);
            AppStart.idle(50);
        }
        assertTrue(prefs.getString("groupingDatas", "").contains("Move more"));
        // The fetch only updates the stored copy; the list drawn from the cache still has one
        // item.
        assertEquals(1, f.recyclerView.getAdapter().getItemCount());
    }
}
