/*
 * Chooses one of two panels from the launching intent. One is a plan picker that saves a plan
 * value; the other is an offer panel whose wording depends on the source extra and which starts a
 * premium purchase. onPurchasesUpdated is the billing callback: after a successful update it
 * redraws the offer panel, which switches to the premium state once the flags say premium.
 * logEvent tags every analytics event with the stored language, the source and an optional target.
 * source is settled in onCreate before anything reads it.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import billing.PurchaseHelper;
import healthy.recipes.mealplans.R;
import helpers.ApiClient;

/**
 * The premium / onboarding screen. "fromCardView" names where it was opened from (fromCardView,
 * fromCardOffer, fromCardNotifyPremium, fromRemyAssistant) and picks the offer shown with the
 * premium price and a buy button; "changePrefs" shows the plan choice instead, saved as
 * "prefsPlan" (NewHome sends it with its home page request). "target" "none" opens it just to
 * show the premium state after a purchase.
 */
public class OnBoardingMainActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    /** The plan values saved in "prefsPlan"; labels in R.array.onboarding_plan_labels, same order. */
    public static final String[] PLAN_VALUES = {"balanced", "weightloss", "vegetarian", "keto", "highprotein"};

    SharedPreferences prefs;
    /**
     * Used when the intent has no "fromCardView" extra. It is also sent as "from" with every
     * analytics event.
     */
    String source = "fromCardView";
    TextView offerTitle, offerText, offerPrice;
    Button buyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding_main);
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        // source is only replaced by a non-null extra, so it is never null in the string switch in
        // showOffer, which would otherwise throw.
        if (getIntent().getStringExtra("fromCardView") != null) {
            source = getIntent().getStringExtra("fromCardView");
        }
        offerTitle = findViewById(R.id.onboardingOfferTitle);
        offerText = findViewById(R.id.onboardingOfferText);
        offerPrice = findViewById(R.id.onboardingOfferPrice);
        buyButton = findViewById(R.id.onboardingBuyButton);
        LinearLayout offerLayout = findViewById(R.id.onboardingOfferLayout);
        LinearLayout planLayout = findViewById(R.id.onboardingPlanLayout);

        findViewById(R.id.onboardingClose).setOnClickListener(v -> finish());

        // Only whether "changePrefs" is present matters; its value is never read.
        // PremiumScreenShown is logged only in offer mode.
        if (getIntent().getStringExtra("changePrefs") != null) {
            offerLayout.setVisibility(View.GONE);
            planLayout.setVisibility(View.VISIBLE);
            showPlans();
        } else {
            planLayout.setVisibility(View.GONE);
            offerLayout.setVisibility(View.VISIBLE);
            showOffer();
            logEvent("PremiumScreenShown");
        }
    }

    private void showOffer() {
        // A premium user gets the welcome text with no price and no button. Calling this again
        // after a purchase therefore removes the buy path.
        if (isPremium()) {
            offerTitle.setText(R.string.welcome_premium);
            offerText.setText(R.string.welcome_premium_message);
            offerPrice.setVisibility(View.GONE);
            buyButton.setVisibility(View.GONE);
            return;
        }
        // Any unlisted source, including the default "fromCardView", falls to the default gold
        // offer.
        switch (source) {
            case "fromCardOffer":
                offerTitle.setText(R.string.premium_discount);
                offerText.setText(R.string.onboarding_offer_text);
                break;
            case "fromCardNotifyPremium":
                offerTitle.setText(R.string.premium_notify_title);
                offerText.setText(R.string.premium_notify_text);
                break;
            case "fromRemyAssistant":
                offerTitle.setText(R.string.discovered_premium);
                offerText.setText(R.string.onboarding_assistant_text);
                break;
            default:
                offerTitle.setText(R.string.get_gold);
                offerText.setText(R.string.onboarding_premium_text);
                break;
        }
        String price = ApiClient.premiumPrice;
        // The price line shows only for a non-null, non-empty value other than "0"; premiumPrice
        // "0" hides it.
        if (price != null && !price.isEmpty() && !price.equals("0")) {
            // The price is the format argument of the onboarding_price string.
            offerPrice.setText(getString(R.string.onboarding_price, price));
            offerPrice.setVisibility(View.VISIBLE);
        } else {
            offerPrice.setVisibility(View.GONE);
        }
        buyButton.setVisibility(View.VISIBLE);
        // Each showOffer call replaces the listener instead of adding one, so a single tap starts
        // only one purchase.
        buyButton.setOnClickListener(v -> {
            logEvent("PremiumBuyClicked");
            new PurchaseHelper(OnBoardingMainActivity.this, OnBoardingMainActivity.this)
                    .startPurchase(ApiClient.premiumId, "inapp");
        });
    }

    private void showPlans() {
        RadioGroup group = findViewById(R.id.onboardingPlanGroup);
        String[] labels = getResources().getStringArray(R.array.onboarding_plan_labels);
        String saved = prefs.getString("prefsPlan", "");
        // labels[i] requires the label array to hold at least as many entries as PLAN_VALUES; a
        // shorter array throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < PLAN_VALUES.length; i++) {
            RadioButton button = new RadioButton(this);
            // Each button needs its own id because RadioGroup checks and reports buttons by id.
            button.setId(View.generateViewId());
            // The tag carries the stored plan value, so the save handler reads it back without
            // index arithmetic.
            button.setTag(PLAN_VALUES[i]);
            button.setText(labels[i]);
            group.addView(button);
            // Pre-selects the saved plan. When no plan is saved, no button starts checked.
            if (PLAN_VALUES[i].equals(saved)) group.check(button.getId());
        }
        Button save = findViewById(R.id.onboardingPlanSave);
        save.setOnClickListener(v -> {
            // With nothing selected the id is View.NO_ID, for which findViewById returns null.
            // Saving then keeps the old plan and simply closes.
            View checked = group.findViewById(group.getCheckedRadioButtonId());
            if (checked != null) {
                // apply() updates the in-memory preferences at once and writes to disk later, so
                // finishing right after is fine.
                prefs.edit().putString("prefsPlan", (String) checked.getTag()).apply();
            }
            finish();
        });
    }

    private boolean isPremium() {
        // Only the in-memory flag and "premiumapp" count here. "removeAdsPurchased" is not
        // checked.
        return ApiClient.isPremium || prefs.getBoolean("premiumapp", false);
    }

    private void logEvent(String name) {
        // Analytics errors are caught and printed, so logging an event can never crash the screen.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("language", prefs.getString("languageset", "en"));
            bundle.putString("from", source);
            String target = getIntent().getStringExtra("target");
            if (target != null) bundle.putString("target", target);
            FirebaseAnalytics.getInstance(this).logEvent(name, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** PurchaseHelper has recorded the purchase; show the premium state. */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
        // Only an OK result with at least one purchase counts; cancellations and errors leave the
        // offer as it is.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && !purchases.isEmpty()) {
            // The view updates are posted to the UI thread, whichever thread delivers the
            // callback.
            runOnUiThread(() -> {
                logEvent("PremiumPurchased");
                showOffer();
            });
        }
    }
}
