/*
 * Shows the settings screen by inflating its layout and then replacing the container's content
 * with a fresh SettingsFragment, which holds all settings behavior. This runs on every creation,
 * including recreation.
 */
package com.ixnonor.crafts.fragment.settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import healthy.recipes.mealplans.R;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Create a new settings fragment
        SettingsFragment settingsFragment = new SettingsFragment();

        // Put the settings fragment into the fragment container
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container_settings, settingsFragment)
                .commit();
    }
}
