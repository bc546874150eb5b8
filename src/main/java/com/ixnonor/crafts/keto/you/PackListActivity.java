/*
 * Shows one pack passed in by the launching intent: its title and image fill a collapsing toolbar,
 * and its items fill a vertical list through PackAdapter. A start button, hidden on creation,
 * stores a preference, vibrates briefly and, for a non-empty pack flagged premium, opens the
 * onboarding flow. Each toolbar and click step sits in its own try block so that one failure does
 * not stop the rest, but the list setup is not wrapped.
 */
package com.ixnonor.crafts.keto.you;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import adapters.PackAdapter;
import healthy.recipes.mealplans.R;
import models.PackModel;

public class PackListActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    PackModel pack;
    SharedPreferences prefs;
    CollapsingToolbarLayout collapsingToolbar;
    ImageView toolbarBg;
    /**
     * This default is replaced in onCreate by the "itemPremium" extra, which is null when the
     * launcher did not supply it.
     */
    String itemPremium = "true";
    String placeholder = "";
    /**
     * Nothing here changes it, so a click always stores 0 under "dateClicked".
     */
    int dateClicked = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_pack_details);
        // This preferences file is named after the package, the same file AfterPurchaseAdsDialog
        // writes its flag to.
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        Intent intent = getIntent();
        // pack must be non-null, because the adapter setup below calls pack.getItems() outside any
        // try.
        pack = (PackModel) intent.getSerializableExtra("pack_extra");
        itemPremium = getIntent().getStringExtra("itemPremium");

        Button startButton = findViewById(R.id.startButton);
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        toolbarBg = findViewById(R.id.collapsing_toolbar_bg);

        try {
            collapsingToolbar.setTitle(pack.getTitle());
            collapsingToolbar.setExpandedTitleTypeface(ResourcesCompat.getFont(PackListActivity.this, R.font.roboto_regular));
            collapsingToolbar.setCollapsedTitleTypeface(ResourcesCompat.getFont(PackListActivity.this, R.font.roboto_regular));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Without an image the default tile is set directly; with one, Glide shows the same
            // tile while it loads.
            if (pack.getImage() != null) {

                Glide.with(PackListActivity.this)
                        .load(pack.getImage())
                        .placeholder(R.drawable.tile_default_diet)
                        .into(toolbarBg);


            } else {
                toolbarBg.setImageResource(R.drawable.tile_default_diet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The button is hidden from the start, so the listener below runs only if other code makes
        // it visible.
        startButton.setVisibility(View.GONE);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    prefs.edit().putInt("dateClicked", dateClicked).apply();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                 try {
                     Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                     // VibrationEffect needs API 26 or later; older versions take the 35 ms
                     // duration directly.
                     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                         if (vibe != null) {
                             vibe.vibrate(VibrationEffect.createOneShot(35, VibrationEffect.DEFAULT_AMPLITUDE));
                         }
                     } else {
                         if (vibe != null) {
                             vibe.vibrate(35);
                         }
                     }
                 } catch (Exception e) {
                     e.printStackTrace();
                 }

                try {
                    // Opening onboarding needs at least one item and the exact string "true"; a
                    // null itemPremium throws here, and the outer catch ends the click.
                    if (pack.getItems().size() > 0) {
                        if (itemPremium.equals("true")) {
                            try {
                                Intent intent = new Intent(PackListActivity.this, OnBoardingMainActivity.class);
                                intent.putExtra("fromCardView", "fromCardView");
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        recyclerView = findViewById(R.id.exercisesRecyclerView);
        // Keeps up to 20 off-screen item views bound, so scrolling back does not rebind them.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);


        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);


        PackAdapter adapter = new PackAdapter(this, pack.getItems());
        recyclerView.setAdapter(adapter);

    }

}
