/*
 * Reads the stored video streak count and posts one of two reminders. A running streak gets a
 * plural title that includes the count; a count of zero gets a starter message. The tap opens
 * MainActivity with no extras. The worker always reports success, so a failed run is not retried.
 */
package com.ixnonor.crafts.work_manager;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ixnonor.crafts.activity.MainActivity;

import healthy.recipes.mealplans.R;

/** The daily streak reminder MainActivity schedules ("StreakNotify"): keep the video streak going. */
public class WmStreakNotify extends Worker {

    public static final int NOTIFICATION_ID = 171;

    public WmStreakNotify(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        try {
            if (ReminderNotifier.canNotify(context)) {
                // A missing key counts as 0, which selects the starter message.
                int count = ReminderNotifier.prefs(context).getInt("VideoStreakCount", 0);
                String title;
                String text;
                if (count > 0) {
                    // The count both chooses the plural form and fills the placeholder, so counts
                    // of 1 and 3 can produce differently worded titles.
                    title = context.getResources().getQuantityString(R.plurals.streak_notify_title, count, count);
                    text = context.getString(R.string.streak_notify_text);
                } else {
                    title = context.getString(R.string.streak_notify_title_start);
                    text = context.getString(R.string.streak_notify_text_start);
                }
                Intent open = new Intent(context, MainActivity.class);
                ReminderNotifier.post(context, NOTIFICATION_ID, title, text, open);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned whether or not a notification was posted or an exception was caught.
        return Result.success();
    }
}
