/*
 * Opens PackListActivity from an intent that carries a PackModel and a premium flag. It checks the
 * header title and the fallback image, then the numbered item rows. Last, it checks that a click
 * on the start button stores "dateClicked" and opens onboarding marked with "fromCardView".
 */
package com.ixnonor.crafts.keto.you;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import healthy.recipes.mealplans.R;
import models.PackModel;

@RunWith(RobolectricTestRunner.class)
public class PackListActivityTest {

    @Test
    public void showsThePackAndItsItemsAndStartOpensOnboardingForPremium() {
        Context app = RuntimeEnvironment.getApplication();
        // The second argument is null; the default tile asserted below goes with it.
        PackModel pack = new PackModel("Keto start", null, new ArrayList<>(Arrays.asList("Breakfast", "Lunch", "Dinner")));
        // The premium flag is passed as the string "true", not as a boolean extra.
        Intent intent = new Intent(app, PackListActivity.class).putExtra("pack_extra", pack).putExtra("itemPremium", "true");
        Activity activity = Robolectric.buildActivity(PackListActivity.class, intent).setup().get();

        assertEquals("Keto start", ((CollapsingToolbarLayout) activity.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        ImageView image = activity.findViewById(R.id.collapsing_toolbar_bg);
        // getCreatedFromResId tells which resource the drawable was loaded from.
        assertEquals(R.drawable.tile_default_diet, shadowOf(image.getDrawable()).getCreatedFromResId());

        RecyclerView list = activity.findViewById(R.id.exercisesRecyclerView);
        // Measuring and laying out by hand makes the RecyclerView create and bind its rows; a
        // 1080×1920 box holds all three.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(3, list.getChildCount());
        View third = list.getChildAt(2);
        // Row numbers count from 1, so the third row, at position 2, shows "3".
        assertEquals("3", ((TextView) third.findViewById(R.id.packItemNumber)).getText().toString());
        assertEquals("Dinner", ((TextView) third.findViewById(R.id.packItemName)).getText().toString());

        View start = activity.findViewById(R.id.startButton);
        // The button starts hidden in this setup and is shown by hand, so the click follows the
        // path of a visible button.
        assertEquals(View.GONE, start.getVisibility());
        start.setVisibility(View.VISIBLE);
        start.performClick();
        // The default of -1 tells an unwritten key apart from the 0 the click stores.
        assertEquals(0, app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getInt("dateClicked", -1));
        // The shadow records each startActivity call, and this returns the next one in order.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnBoardingMainActivity.class.getName(), next.getComponent().getClassName());
        // The extra's key and its value are both "fromCardView".
        assertEquals("fromCardView", next.getStringExtra("fromCardView"));
    }
}
