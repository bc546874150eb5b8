/*
 * Drives the exercise finish screen under Robolectric. Each run writes the finished day, the
 * workout seconds and a fixed MET sum into the app's private preferences, builds the activity for
 * the Abs pack, then reads back the stored finishedData JSON and the week row and totals on
 * screen. setUp registers media info for four sound resources, so a MediaPlayer pointed at any of
 * them can be prepared in the test. The first test runs three finishes in order on the same
 * preferences, so each step depends on the entries the step before left behind.
 */
package com.ixnonor.crafts.exercise_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.ixnonor.crafts.activity.MainActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import healthy.recipes.mealplans.R;

@RunWith(RobolectricTestRunner.class)
public class ExerciseFinishActivityTest {

    /**
     * The package-named private preferences; the activity reads its inputs from this file and
     * writes finishedData back to it, which is why the assertions read it here.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        // ShadowMediaPlayer rejects a data source it has no media info for; each clip's
        // android.resource URI, built from the package name and the resource id, gets a 1000 ms
        // duration and no preparation delay.
        for (int clip : new int[]{R.raw.applause, R.raw.day_end1, R.raw.day_end2, R.raw.day_end3}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://healthy.recipes.mealplans/" + clip),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    /**
     * apply() updates the in-memory preferences at once, so the activity created by setup()
     * (create, start, resume) already sees dateClicked, totalWorkoutTime and metValueSum.
     * metValueSum is always 12.6 here, so the calorie text never changes between runs.
     */
    private Activity finish(int dateClicked, long seconds) {
        prefs.edit().putInt("dateClicked", dateClicked).putLong("totalWorkoutTime", seconds).putFloat("metValueSum", 12.6f).apply();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExerciseFinishActivity.class).putExtra("pack_name", "Abs");
        return Robolectric.buildActivity(ExerciseFinishActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * For each of the seven days, asserts that the tick is visible exactly when the day label is
     * gone, so a day showing both or neither fails rather than being miscounted; returns the
     * number of ticked days.
     */
    private static int ticks(Activity activity) {
        int[] ticks = {R.id.dayOneTick, R.id.dayTwoTick, R.id.dayThreeTick, R.id.dayFourTick, R.id.dayFiveTick, R.id.daySixTick, R.id.daySevenTick};
        int[] texts = {R.id.dayOneText, R.id.dayTwoText, R.id.dayThreeText, R.id.dayFourText, R.id.dayFiveText, R.id.daySixText, R.id.daySevenText};
        int shown = 0;
        for (int i = 0; i < 7; i++) {
            boolean ticked = activity.findViewById(ticks[i]).getVisibility() == View.VISIBLE;
            assertEquals(ticked, activity.findViewById(texts[i]).getVisibility() == View.GONE);
            if (ticked) shown++;
        }
        return shown;
    }

    @Test
    public void recordsTheDayTicksTheWeekAndShowsTheTotals() throws Exception {
        // Day 3 of week 1 with 45 seconds: one stored entry, days 1 to 3 ticked, calories shown as
        // 13 for the 12.6 MET sum, and the time shown in seconds.
        Activity first = finish(3, 45);
        assertEquals("[{\"finishCatName\":\"Abs\",\"finishDay\":3}]", prefs.getString("finishedData", ""));
        assertEquals(3, ticks(first));
        assertEquals("Abs week 1", text(first, R.id.textViewPack));
        assertEquals("13", text(first, R.id.caloriesBurned));
        assertEquals("45", text(first, R.id.totalWorkoutTime));
        assertEquals("Sec total", text(first, R.id.minTotal));

        // the same day again: the entry is kept and the day added once more
        Activity repeated = finish(3, 125);
        JSONArray data = new JSONArray(prefs.getString("finishedData", ""));
        assertEquals(2, data.length());
        assertEquals(3, data.getJSONObject(1).getInt("finishDay"));
        assertEquals(3, ticks(repeated));
        // 125 seconds shows as 2 under the minute label, where 45 seconds showed as 45 under the
        // second label.
        assertEquals("2", text(repeated, R.id.totalWorkoutTime));
        assertEquals("Min total", text(repeated, R.id.minTotal));

        // a later day replaces the pack's first earlier entry; day 9 is the second day of week 2
        Activity later = finish(9, 60);
        data = new JSONArray(prefs.getString("finishedData", ""));
        assertEquals(2, data.length());
        assertEquals(9, data.getJSONObject(1).getInt("finishDay"));
        // Day 9 gives week (9 - 1) / 7 + 1 = 2 and weekday (9 - 1) % 7 + 1 = 2, so two ticks and
        // the "week 2" title.
        assertEquals(2, ticks(later));
        assertEquals("Abs week 2", text(later, R.id.textViewPack));
        // 60 seconds reads as 1 in minutes.
        assertEquals("1", text(later, R.id.totalWorkoutTime));
    }

    @Test
    public void doneReturnsToMainAndShareSharesTheCapture() throws Exception {
        // FileProvider keeps its roots in a static cache: drop those of an earlier test's (other) cache folder
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so reflection must open it before the static map can be read and
        // cleared.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        ExerciseFinishActivity activity = (ExerciseFinishActivity) finish(1, 30);
        // Done must start MainActivity, read as the next started activity on the shadow.
        activity.findViewById(R.id.doneCardView).performClick();
        Intent done = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), done.getComponent().getClassName());

        // Android 15 has no storage permission to ask: the first tap shares
        activity.findViewById(R.id.shareCardView).performClick();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(uri);
        assertEquals("healthy.recipes.mealplans.my.package.name.provider", uri.getAuthority());
        // Sharing writes a non-empty PNG capture under the external cache folder, and the URI in
        // EXTRA_STREAM comes from the FileProvider authority checked just above.
        assertTrue(new File(activity.getExternalCacheDir(), "my_images/Image_123.png").length() > 0);
        // The share card is left visible after the share.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shareCardView).getVisibility());

        // up to Android 9 the tap asks first, and the grant shares
        activity.onRequestPermissionsResult(12, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Calling the result handler directly with request code 12 and a granted write permission
        // must start another chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
