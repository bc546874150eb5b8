/*
 * Hosts the favorites screen: it sets the layout and, on every creation including recreation,
 * replaces the container's content with a new Favorite fragment.
 */
package com.ixnonor.crafts.fragment.favorite;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import healthy.recipes.mealplans.R;

public class FavoriteActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        Favorite favorite = new Favorite();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container_favs, favorite)
                .commit();
    }
}
