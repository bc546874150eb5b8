/*
 * Shows a one-button popup, logging an analytics event with the saved language when it is created
 * and another when its button is pressed. Pressing the button stores the "adsFinishPopupShown"
 * flag, dismisses the parent AdsPopupDialog, notifies the listener and then closes this dialog.
 * The same flag is also written whenever a dismiss listener is registered, so it can be set before
 * the popup is ever closed.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;

import healthy.recipes.mealplans.R;

public class AfterPurchaseAdsDialog extends Dialog {
    Activity activity;
    /**
     * The caller's width is used in pixels; the layout's minimum width is this value minus 120, so
     * 1080 gives 960.
     */
    int width;
    AdsPopupDialog.OnPopupDismissListener dismissListener = null;
    AdsPopupDialog parentDialog = null;

    /**
     * parentDialog and dismissListener may be null; each is called only when it was set.
     */
    public AfterPurchaseAdsDialog(@NonNull Context context, Activity activity, int width, AdsPopupDialog.OnPopupDismissListener dismissListener, AdsPopupDialog parentDialog) {
        super(context);
        this.activity = activity;
        this.width = width;
        if (dismissListener != null) {
            this.dismissListener = dismissListener;
        }
        if (parentDialog != null) {
            this.parentDialog = parentDialog;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.popup_after_ads);

        try {
            LinearLayout layout = findViewById(R.id.mainLayoutDialog);
            layout.setMinimumWidth(width - 120);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Bundle bundle = new Bundle();
            // The language defaults to "en" when "languageset" has never been saved.
            bundle.putString("language", getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
            FirebaseAnalytics.getInstance(getContext()).logEvent("AdsAfterPurchasePopupShown", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Button btnAction = findViewById(R.id.buttonAction);
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("adsFinishPopupShown", true).apply();
                    // The parent closes first and the listener runs next; this dialog closes last.
                    if (parentDialog != null) parentDialog.dismiss();
                    if (dismissListener != null) dismissListener.onDismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This call is outside the try, so the dialog closes even if the flag write or the
                // callbacks throw.
                dismiss();
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("language", getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(getContext()).logEvent("AdsAfterPurchaseContinue", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    @Override
    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
        try {
            getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("adsFinishPopupShown", true).apply();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
