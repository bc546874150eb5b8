/*
 * Posts a reminder notification for one category when WorkManager runs this worker. doWork reads a
 * category name, a short description and an image URL from the input data, checks the notification
 * permission, and hands them to showVideoNotification. That method prepares the tap intent, the
 * channel and the large icon, then asks Glide for the image. The notification is built and posted
 * from Glide's success callback, so it appears only after the picture arrives, and doWork does not
 * wait for it.
 */
package com.ixnonor.crafts.fragment.newHome;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ixnonor.crafts.activity.MainActivity;

public class CategoryNotification extends Worker {

    public CategoryNotification(@NonNull Context appContext, @NonNull WorkerParameters
            params) {

        super(appContext, params);
        Log.d("categoryNotification","in constructor");
    }

    /**
     * Both the tap intent and the notification use fixed ids, so each call replaces what the
     * previous call left. Exceptions thrown while preparing the request are logged here.
     * Exceptions inside the callback are printed there, because they happen after this method has
     * returned.
     */
    private void showVideoNotification(Context context, String title, String content,
                                       String imageUrl) {

        try {

            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            //Creating an Intent
            Intent intent = new Intent(context, MainActivity.class);
            // The category's own link (MainActivity opens its video list), the name encoded.
            intent.putExtra("link", "https://links.example/category/"+Uri.encode(title));
            // With a fixed id, a newer category reminder overwrites the older one in the shade
            // instead of stacking beside it.
            int NOTIFICATION_ID = 169;

            // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and hands it this
            // intent, rather than pushing a new copy on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Request code 100 with FLAG_UPDATE_CURRENT makes each call rewrite the extras of the
            // same PendingIntent, so the link always matches the newest notification.
            // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            String CHANNEL_ID = "16969";// The id of the channel.

            // Channels exist only from Android 8. Registering the same id again keeps the
            // importance the user may have changed, and only refreshes the name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Video Reminder", NotificationManager.IMPORTANCE_DEFAULT);

                notificationManager.createNotificationChannel(channel);
            }

            // The launcher image serves as the collapsed large icon, while the downloaded picture
            // fills the expanded BigPictureStyle.
            Bitmap largeIcon = BitmapFactory.decodeResource(getApplicationContext().getResources(), healthy.recipes.mealplans.R.drawable.ic_launcher1);
            if(imageUrl!=null&&!imageUrl.isEmpty()) {
                Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(imageUrl)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                try {

                                    // setPriority only matters on Android 7 and earlier; from 8
                                    // on, the channel's IMPORTANCE_DEFAULT governs. Auto-cancel
                                    // removes the notification once it is tapped.
                                    NotificationCompat.Builder mBuilder =
                                            new NotificationCompat.Builder(context, CHANNEL_ID)
                                                    .setSmallIcon(healthy.recipes.mealplans.R.drawable.video_player_ic)
                                                    .setContentTitle(title)
                                                    .setContentText(content)
                                                    .setLargeIcon(largeIcon)
                                                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(resource))
                                                    .setAutoCancel(true)
                                                    .setSound(alarmSound)
                                                    .setContentIntent(pendingIntent)
                                                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);
                                    // notificationID allows you to update the notification later on.
                                    notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable drawable) {

                            }
                        });

            }



            Log.d("enterLastPage","notification endgame");
        } catch (Exception e) {
            Log.d("enterLastPage","notification error: "+e.getMessage());
            e.printStackTrace();
        }


    }

    @NonNull
    @Override
    public Result doWork() {

        Log.d("categoryNotification","in do work");

        // These keys match the ones scheduleCategoryNotification writes. Data.getString returns
        // null for any key that is absent.
        String title = getInputData().getString("category");
        String body = getInputData().getString("short_description");
        String imgurl = getInputData().getString("imgurl");

        // Without the POST_NOTIFICATIONS grant, nothing is shown.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED) {
            showVideoNotification(getApplicationContext(), title, body, imgurl);
        }

        // Success is returned in every case, including when nothing was posted, so WorkManager
        // never retries this request.
        return Worker.Result.success();
    }
}
