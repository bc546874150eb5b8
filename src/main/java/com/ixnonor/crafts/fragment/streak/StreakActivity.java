/*
 * Shows the streak screen by inflating its layout and putting a new StreakFragment into its
 * container; replace also swaps out any fragment restored after recreation.
 */
package com.ixnonor.crafts.fragment.streak;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import healthy.recipes.mealplans.R;
import streak.StreakFragment;

public final class StreakActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       setContentView(R.layout.activity_streak);
        StreakFragment fragment=new StreakFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_streak,fragment).commit();
    }
}
