/*
 * Shows a transparent, full-width dialog with a streak title, a pluralized day count and an
 * optional badge bitmap read from the app's assets. All views are filled once in onCreate from the
 * values given to the constructor, and show refuses to open over a finishing activity.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.io.InputStream;

import healthy.recipes.mealplans.R;

/** Celebrates a streak milestone: its title, the streak count and the milestone's badge from the assets. */
public class StreakDialog extends Dialog {

    /**
     * Used only to check isFinishing before showing; when it is null, show always proceeds.
     */
    private final Activity activity;
    private final String title;
    private final int count;
    /**
     * Asset path of the badge; a null name or an unreadable file hides the image instead of
     * failing.
     */
    private final String imageName;

    public StreakDialog(@NonNull Context context, Activity activity, String title, int count, String imageName) {
        super(context);
        this.activity = activity;
        this.title = title;
        this.count = count;
        this.imageName = imageName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_streak);
        if (getWindow() != null) {
            // The transparent background lets the layout's own shape show instead of the default
            // dialog frame.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        ((TextView) findViewById(R.id.streakDialogTitle)).setText(title);
        ((TextView) findViewById(R.id.streakDialogCount)).setText(
                getContext().getResources().getQuantityString(R.plurals.streak_days, count, count));

        ImageView image = findViewById(R.id.streakDialogImage);
        Bitmap badge = null;
        if (imageName != null) {
            // Try-with-resources closes the stream; a missing asset or a decode error is only
            // logged and leaves badge null.
            try (InputStream in = getContext().getAssets().open(imageName)) {
                badge = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (badge != null) {
            image.setImageBitmap(badge);
        } else {
            // GONE rather than INVISIBLE, so the missing badge takes no space in the layout.
            image.setVisibility(View.GONE);
        }

        Button close = findViewById(R.id.streakDialogButton);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // A finishing activity can no longer hold a window.
        if (activity != null && activity.isFinishing()) return;
        super.show();
    }
}
