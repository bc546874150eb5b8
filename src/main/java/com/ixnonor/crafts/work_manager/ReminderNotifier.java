/*
 * Shared posting path for the reminder workers and the offer receiver. canNotify gates every post,
 * postPremium adds a premium check and the MainActivity extras, and post builds and shows the
 * notification. post creates the channel when it is missing, so posting works even if MainActivity
 * has not run. Each notification id also serves as its PendingIntent request code, so every
 * reminder keeps its own tap intent.
 */
package com.ixnonor.crafts.work_manager;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.ixnonor.crafts.activity.MainActivity;

import healthy.recipes.mealplans.R;
import helpers.ApiClient;

/** Posts the app's local reminders (streak, premium, one-time offer) on MainActivity's "Others" channel. */
public final class ReminderNotifier {

    /** MainActivity creates this channel ("Others", "All other notifications"). */
    public static final String CHANNEL_ID = "Others";

    /**
     * Private constructor: only the static methods are used, and no instance is ever made.
     */
    private ReminderNotifier() {
    }

    /** True when the user allows notifications: POST_NOTIFICATIONS (API 33+) and the "notification" pref (default on). */
    public static boolean canNotify(Context context) {
        // Before API 33 there is no runtime notification permission, so only the preference
        // decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        // The preference defaults to true, so a user who never changed the setting gets reminders.
        return prefs(context).getBoolean("notification", true);
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * The premium reminders, for a user with no premium: opens MainActivity with fromCardView
     * "fromCardNotifyPremium" (it then shows the premium screen) and the flag that tells which reminder it was.
     */
    static void postPremium(Context context, int id, int title, int text, String fromFlag) {
        // Nothing is posted when notifications are off or the stored preferences show premium.
        if (canNotify(context) && !ApiClient.hasPremium(prefs(context))) {
            Intent open = new Intent(context, MainActivity.class);
            open.putExtra("fromCardView", "fromCardNotifyPremium");
            // fromFlag is an extra key set to true; WmPremiumlNotify passes
            // "fromEnterPremiumHome".
            open.putExtra(fromFlag, true);
            post(context, id, context.getString(title), context.getString(text), open);
        }
    }

    /** Posts a notification whose tap opens the given intent (an activity). */
    public static void post(Context context, int id, String title, String text, Intent open) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a NotificationManager nothing is posted, and no error is raised.
        if (manager == null) return;
        // Channels exist from API 26. The existence check leaves an existing channel, including
        // the one MainActivity creates, untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Others", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("All other notifications");
            manager.createNotificationChannel(channel);
        }
        // NEW_TASK is required to start an activity from a worker's or receiver's context.
        // CLEAR_TOP brings an existing MainActivity forward and closes the screens above it. These
        // flags are added to the caller's own intent.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Using id as the request code keeps the reminders' intents separate. UPDATE_CURRENT makes
        // a later post with the same id carry the new extras, and API 31+ requires the mutability
        // flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.notifications_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher1))
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // Posting with the same id replaces that reminder's earlier notification rather than
        // stacking a second one.
        manager.notify(id, builder.build());
    }
}
