/*
 * A WorkManager worker that asks ReminderNotifier.postPremium for the new-user premium
 * notification, with its own id, its strings and the "fromEnterPremiumIntro" flag. postPremium
 * decides whether anything is shown. The worker always reports success, so WorkManager never
 * retries it, even when posting threw.
 */
package com.ixnonor.crafts.work_manager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import healthy.recipes.mealplans.R;

/**
 * The one-off premium reminder MainActivity schedules once for a new user ("newPremiumNotify").
 * Its tap opens MainActivity, which then shows the premium screen for "fromCardNotifyPremium".
 */
public class WmPremiumNewNotify extends Worker {

    /**
     * Differs from 171, 172 and 106, so this notification never replaces the other reminders or
     * the offer.
     */
    public static final int NOTIFICATION_ID = 173;

    public WmPremiumNewNotify(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            ReminderNotifier.postPremium(getApplicationContext(), NOTIFICATION_ID, R.string.premium_new_notify_title,
                    R.string.premium_new_notify_text, "fromEnterPremiumIntro");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Success is reported even after an exception, so no retry or backoff is scheduled.
        return Result.success();
    }
}
