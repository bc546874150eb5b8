/*
 * Each broadcast posts the offer notification through ReminderNotifier, but only after canNotify
 * confirms the permission and the user's setting. The notification and its PendingIntent use
 * NOTIFICATION_ID, so a later broadcast replaces the earlier notification instead of adding a
 * second one.
 */
package com.ixnonor.crafts.onboarding_activity.oneTime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.work_manager.ReminderNotifier;

import healthy.recipes.mealplans.R;

/**
 * Fired by the daily alarm MainActivity sets for the one-time offer: posts the offer notification,
 * whose tap opens MainActivity with "fromOneTimeNotifiacation" so the offer screen is shown.
 */
public class sendNotification extends BroadcastReceiver {

    /**
     * Kept apart from 171–173, which the reminder workers use, so the offer and the reminders
     * never replace one another.
     */
    public static final int NOTIFICATION_ID = 106;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (!ReminderNotifier.canNotify(context)) return;
            Intent open = new Intent(context, MainActivity.class);
            open.putExtra("fromOneTimeNotifiacation", true);
            ReminderNotifier.post(context, NOTIFICATION_ID, context.getString(R.string.premium_discount),
                    context.getString(R.string.one_time_notify_text), open);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
