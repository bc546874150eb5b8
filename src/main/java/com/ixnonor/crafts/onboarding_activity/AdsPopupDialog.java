/*
 * Shows popup_ads at full window width, with a minimum width derived from the caller's width, and
 * wires a purchase button and a continue button. The purchase flow covers the dialog, so focus
 * returns to it once that flow closes. onWindowFocusChanged is therefore where the premium flags
 * are checked again. The after-purchase dialog receives this instance along with the listener, so
 * it can take over the dismissal.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import billing.PurchaseHelper;
import healthy.recipes.mealplans.R;
import helpers.ApiClient;

/**
 * Tells the user that ads come next and offers premium to remove them. Continuing with ads closes
 * it and tells the listener. Once premium is bought while it is open, it hands over to
 * AfterPurchaseAdsDialog (once: "adsFinishPopupShown"), which closes both.
 */
public class AdsPopupDialog extends Dialog {

    public interface OnPopupDismissListener {
        void onDismiss();
    }

    /**
     * Passed on to PurchaseHelper and to AfterPurchaseAdsDialog.
     */
    Activity activity;
    /**
     * The caller's width, used for this layout's minimum width and handed to the after-purchase
     * dialog.
     */
    int width;
    OnPopupDismissListener dismissListener;

    public AdsPopupDialog(@NonNull Context context, Activity activity, int width, OnPopupDismissListener dismissListener) {
        super(context);
        this.activity = activity;
        this.width = width;
        this.dismissListener = dismissListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null) {
            // A transparent window background removes the default dialog frame, so only the
            // layout's own background shows.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setContentView(R.layout.popup_ads);
        LinearLayout layout = findViewById(R.id.adsPopupLayout);
        // Leaves a 120 margin: a width of 1080 gives a minimum of 960.
        layout.setMinimumWidth(width - 120);

        findViewById(R.id.buttonRemoveAds).setOnClickListener(v ->
                new PurchaseHelper(getContext(), activity).startPurchase(ApiClient.premiumId, "inapp"));
        findViewById(R.id.buttonContinueAds).setOnClickListener(v -> {
            // The popup is dismissed first, so whatever the listener starts runs with the popup
            // already gone.
            dismiss();
            if (dismissListener != null) dismissListener.onDismiss();
        });
    }

    /** Back from the purchase flow: a premium user gets the after-purchase popup. */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This also fires on the first show. Before any purchase the check finds no premium flag
        // and does nothing.
        if (hasFocus) showAfterPurchaseIfBought();
    }

    void showAfterPurchaseIfBought() {
        SharedPreferences prefs = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
        // Any one of three sources counts as bought: the in-memory ApiClient.isPremium flag or
        // either stored flag.
        boolean bought = ApiClient.isPremium || prefs.getBoolean("premiumapp", false) || prefs.getBoolean("removeAdsPurchased", false);
        // isShowing blocks a focus event that arrives after the popup was dismissed. The follow-up
        // appears only while "adsFinishPopupShown" is false.
        if (bought && !prefs.getBoolean("adsFinishPopupShown", false) && isShowing()) {
            new AfterPurchaseAdsDialog(getContext(), activity, width, dismissListener, this).show();
        }
    }
}
