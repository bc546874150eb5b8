/*
 * RecipeActivity is run through create, start and resume, and the test checks that its layout's
 * root view can be found.
 */
package com.ixnonor.crafts.keto.recipe;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import healthy.recipes.mealplans.R;

@RunWith(RobolectricTestRunner.class)
public class RecipeActivityTest {

    @Test
    public void opensItsLayout() {
        RecipeActivity activity = Robolectric.buildActivity(RecipeActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.recipe_root));
    }
}
