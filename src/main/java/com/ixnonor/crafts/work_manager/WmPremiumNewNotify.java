package com.ixnonor.crafts.work_manager;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ixnonor.crafts.activity.MainActivity;

import healthy.recipes.mealplans.R;

/**
 * The one-off premium reminder MainActivity schedules once for a new user ("newPremiumNotify").
 * Its tap opens MainActivity, which then shows the premium screen for "fromCardNotifyPremium".
 */
public class WmPremiumNewNotify extends Worker {

    public static final int NOTIFICATION_ID = 173;

    public WmPremiumNewNotify(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        try {
            if (ReminderNotifier.canNotify(context)) {
                Intent open = new Intent(context, MainActivity.class);
                open.putExtra("fromCardView", "fromCardNotifyPremium");
                open.putExtra("fromEnterPremiumIntro", true);
                ReminderNotifier.post(context, NOTIFICATION_ID, context.getString(R.string.premium_new_notify_title),
                        context.getString(R.string.premium_new_notify_text), open);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Result.success();
    }
}
