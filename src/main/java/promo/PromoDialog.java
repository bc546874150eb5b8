/*
 * Shows the premium offer in a dialog with no title, sized from a width the caller supplies. The
 * offer button starts OnBoardingMainActivity with the "fromCardView" extra and then dismisses the
 * dialog; the close button only dismisses it.
 */
package promo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import healthy.recipes.mealplans.R;

/** The premium offer: its button opens the premium screen, its close button dismisses it. */
public class PromoDialog extends Dialog {

    private final Activity activity;
    private final int width;

    public PromoDialog(Context context, Activity activity, int width) {
        super(context);
        this.activity = activity;
        this.width = width;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.promo_dialog);
        Window window = getWindow();
        // A width of zero or less leaves the window at its default size; for a width of 1080 the
        // dialog is 972 wide.
        if (window != null && width > 0) {
            // Nine tenths of the display width, leaving a margin on both sides.
            window.setLayout(width * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        findViewById(R.id.promo_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Falls back to the dialog's own context when no activity was given.
                Intent intent = new Intent(activity != null ? activity : getContext(), OnBoardingMainActivity.class);
                intent.putExtra("fromCardView", "fromCardOffer");
                if (activity == null) {
                    // Starting an activity from a context that is not an activity requires a new
                    // task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                (activity != null ? activity : getContext()).startActivity(intent);
                // Dismissed after the screen is started, so the offer is not left open behind it.
                dismiss();
            }
        });
        findViewById(R.id.promo_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
