/*
 * Checks the streak milestone celebration and the streak screen, driving both through the count
 * stored under "VideoStreakCount" in the app's preferences. startWithRaisedStreak seeds the count
 * and the "streakIncreased" flag, then starts the app through AppStart. It returns the
 * StreakDialog that was shown, if any. The last test reads the same count from StreakActivity,
 * with no launch step.
 */
package com.ixnonor.crafts.fragment.streak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnonor.crafts.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import dialogs.StreakDialog;
import healthy.recipes.mealplans.R;
import host.AppStart;

@RunWith(RobolectricTestRunner.class)
public class StreakTest {

    /**
     * The package-named private preferences file is the one the app reads, since the launch is
     * seen to flip "streakIncreased" in it.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);

    /**
     * Returns the first StreakDialog shown during the launch, or null when the count is not a
     * milestone; it fails earlier if the app does not reach MainActivity.
     */
    private StreakDialog startWithRaisedStreak(int count) throws Exception {
        // apply() updates the in-memory preferences at once, so the launch right after it already
        // sees both values.
        prefs.edit().putBoolean("streakIncreased", true).putInt("VideoStreakCount", count).apply();
        Activity main = AppStart.launch(null);
        assertTrue(main instanceof MainActivity);
        // The default of true makes this pass only if the key is present and false, so the launch
        // must have consumed the flag.
        assertFalse(prefs.getBoolean("streakIncreased", true));
        // Every dialog shown in the test is listed, so other dialogs are skipped by the type
        // check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof StreakDialog) return (StreakDialog) dialog;
        }
        return null;
    }

    @Test
    public void mainActivityCelebratesAMilestone() throws Exception {
        StreakDialog dialog = startWithRaisedStreak(7);
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("Lucky Streak Symphony", ((TextView) dialog.findViewById(R.id.streakDialogTitle)).getText().toString());
        // The count is shown as "<n> days", so 7 gives "7 days".
        assertEquals("7 days", ((TextView) dialog.findViewById(R.id.streakDialogCount)).getText().toString());
        ImageView badge = dialog.findViewById(R.id.streakDialogImage);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertNotNull(badge.getDrawable());
    }

    @Test
    public void noDialogBetweenMilestones() throws Exception {
        // 4 lies below the first milestone of 5, so the flag is consumed but no dialog appears.
        assertNull(startWithRaisedStreak(4));
    }

    @Test
    public void streakScreenShowsTheCountAndTheMilestonesAhead() {
        prefs.edit().putInt("VideoStreakCount", 4).apply();
        Activity activity = Robolectric.buildActivity(StreakActivity.class).setup().get();
        assertEquals("4 days", ((TextView) activity.findViewById(R.id.streakCountText)).getText().toString());
        // The gap is 5 − 4 = 1 to the next milestone.
        assertEquals("1 more to reach 5 days", ((TextView) activity.findViewById(R.id.streakNextMilestone)).getText().toString());
        ViewGroup rows = activity.findViewById(R.id.streakMilestonesContainer);
        // Twelve milestone rows, running from 5 days in the first row to 365 days in the last.
        assertEquals(12, rows.getChildCount());
        assertEquals("5 days", ((TextView) rows.getChildAt(0).findViewById(R.id.milestoneDays)).getText().toString());
        assertEquals("365 days", ((TextView) rows.getChildAt(11).findViewById(R.id.milestoneDays)).getText().toString());
    }
}
