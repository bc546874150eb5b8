/*
 * Hosts the community screen: it sets the activity layout and, on every creation including
 * recreation after a configuration change, replaces whatever sits in the container with a new
 * CommunityFragment.
 */
package com.ixnonor.crafts.fragment.community;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import healthy.recipes.mealplans.R;

public class CommunityActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community);
        CommunityFragment fragment = new CommunityFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container_community, fragment)
                .commit();
    }
}
