/*
 * A WorkManager worker that asks ReminderNotifier.postPremium for the recurring premium reminder,
 * with its id, its strings and the "fromEnterPremiumHome" flag. Whether anything shows depends on
 * the notification checks and the premium state. Returning success in every case means a failed
 * run waits for the next period instead of being retried.
 */
package com.ixnonor.crafts.work_manager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import healthy.recipes.mealplans.R;

/**
 * The periodic premium reminder MainActivity schedules every three days ("premiumNotifyEvening").
 * Its tap opens MainActivity, which then shows the premium screen for "fromCardNotifyPremium".
 */
public class WmPremiumlNotify extends Worker {

    /**
     * Its own id, so this reminder replaces only its own earlier notification.
     */
    public static final int NOTIFICATION_ID = 172;

    public WmPremiumlNotify(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            ReminderNotifier.postPremium(getApplicationContext(), NOTIFICATION_ID, R.string.premium_notify_title,
                    R.string.premium_notify_text, "fromEnterPremiumHome");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always success, including after an exception, so no retry or backoff is triggered.
        return Result.success();
    }
}
