/*
 * Checks that the action button of AfterPurchaseAdsDialog sets the "adsFinishPopupShown"
 * preference and calls its listener once. It must also close both itself and the AdsPopupDialog
 * given as its parent. A second case passes null for the listener and the parent and expects the
 * same preference and close.
 */
package com.ixnonor.crafts.onboarding_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import healthy.recipes.mealplans.R;

@RunWith(RobolectricTestRunner.class)
public class AfterPurchaseAdsDialogTest {

    private Activity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // A bare Activity hosts the dialogs and is passed in both context parameters of their
        // constructors.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Context app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    @Test
    public void buttonMarksShownTellsListenerAndClosesBothDialogs() {
        AdsPopupDialog parent = new AdsPopupDialog(activity, activity, 1080, null);
        parent.show();
        // A one-element array lets the lambda count calls, since a captured local must be
        // effectively final.
        int[] told = {0};
        AfterPurchaseAdsDialog dialog = new AfterPurchaseAdsDialog(activity, activity, 1080, () -> told[0]++, parent);
        dialog.show();
        // Showing the dialog alone must leave the preference unset.
        assertFalse(prefs.getBoolean("adsFinishPopupShown", false));

        dialog.findViewById(R.id.buttonAction).performClick();
        // Runs the tasks the click posted to the main looper, so dismissals and callbacks finish
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(prefs.getBoolean("adsFinishPopupShown", false));
        assertEquals(1, told[0]);
        assertFalse(dialog.isShowing());
        assertFalse(parent.isShowing());
    }

    @Test
    public void buttonWithoutListenerOrParentStillMarksAndCloses() {
        // With no listener and no parent, the click must still not throw.
        AfterPurchaseAdsDialog dialog = new AfterPurchaseAdsDialog(activity, activity, 1080, null, null);
        dialog.show();

        dialog.findViewById(R.id.buttonAction).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(prefs.getBoolean("adsFinishPopupShown", false));
        assertFalse(dialog.isShowing());
    }
}
