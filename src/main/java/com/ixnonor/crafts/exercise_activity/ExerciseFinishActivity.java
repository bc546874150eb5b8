/*
 * Runs the screen shown after a workout pack is completed. onCreate appends a record of the pack
 * name and the current day to a JSON array kept under "finishedData" in SharedPreferences. It then
 * reads that same array back to tick off days of the current seven-day week and to label the week
 * number. It also shows totals read from prefs, fires confetti, plays applause at once and one of
 * three day-end clips 6.3 seconds later. The share button hides the buttons, captures finishLayout
 * into a PNG and hands it to a share chooser through a FileProvider.
 */
package com.ixnonor.crafts.exercise_activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.ixnonor.crafts.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import healthy.recipes.mealplans.R;
import nl.dionsegijn.konfetti.core.Angle;
import nl.dionsegijn.konfetti.core.Party;
import nl.dionsegijn.konfetti.core.PartyFactory;
import nl.dionsegijn.konfetti.core.emitter.Emitter;
import nl.dionsegijn.konfetti.core.emitter.EmitterConfig;
import nl.dionsegijn.konfetti.core.models.Shape;
import nl.dionsegijn.konfetti.core.models.Size;
import nl.dionsegijn.konfetti.xml.KonfettiView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads "dateClicked", "totalWorkoutTime" and "metValueSum" from prefs. When a key is missing its
 * default applies: 0 for the totals and for the day stored in the new record, and 555 in one
 * comparison.
 */
public class ExerciseFinishActivity extends AppCompatActivity {

    /**
     * Private prefs file named after the package. It holds both the inputs read here and the
     * finishedData history this screen writes.
     */
    SharedPreferences prefs;

    KonfettiView konfettiView;

    TextToSpeech textToSpeech;
    /**
     * Parallel to locales by index: a device language found here picks the Locale at the same
     * position, e.g. "ja" at index 9 selects Locale.JAPANESE. Any other language falls back to
     * Locale.UK in onInit, so both arrays must keep the same length and order.
     */
    String[] languageCodes = new String[]{"fr", "de", "es", "it", "pt", "id", "tr", "th", "ru", "ja"};
    Locale[] locales = new Locale[]{Locale.FRENCH, Locale.GERMAN, Locale.US, Locale.ITALIAN, Locale.US, Locale.US, Locale.US, Locale.US, Locale.UK, Locale.JAPANESE};

    /**
     * The day-end clip chosen at random in onCreate. It is stopped in onStop, and onDestroy
     * releases it and sets it back to null, which the delayed runnable checks.
     */
    MediaPlayer mediaPlayer = null;
    MediaPlayer applausePlayer = null;

    /**
     * finishLayout is the view captured for sharing; the two cards are hidden around that capture
     * so they do not appear in the image.
     */
    RelativeLayout finishLayout;
    CardView shareCardView, doneCardView;

    /**
     * Pack title from the "pack_name" extra. It keys both the finishedData record and the day-tick
     * lookup, and is null when the extra is absent.
     */
    String packName = "";

    /**
     * Renders an already laid-out view into a new ARGB_8888 bitmap of its current size: first its
     * background, or white when it has none, then the view itself on top. A view with zero width
     * or height makes Bitmap.createBitmap throw IllegalArgumentException, which shareImage's outer
     * catch absorbs.
     */
    public static Bitmap captureView(View view) {
        //Create a bitmap with same dimensions as the view you want to capture
        Bitmap bitmap = null;
        bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);

        //Create a canvas with the specified bitmap to draw into
        Canvas canvas = new Canvas(bitmap);

        //Render this view (and all of its children) to the given Canvas
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        } else {
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Status bar styling is best-effort: any failure here is only printed and the screen still
        // loads.
        try {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(ExerciseFinishActivity.this, R.color.exercise_status));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_exercise_finish);

        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        // When no "pack_name" was sent, getStringExtra returns null and the header keeps its
        // layout text.
        packName = getIntent().getStringExtra("pack_name");
        TextView textViewPack = findViewById(R.id.textViewPack);
        if (packName != null) textViewPack.setText(packName);


        // Updates the per-pack completion history. Example: stored
        // [{"finishCatName":"Abs","finishDay":2}] with dateClicked 3 removes that entry and
        // appends {Abs, 3}, leaving one record. With dateClicked 2 the old entry stays and a
        // second {Abs, 2} is appended. A JSON error, or a null packName (contains(null) throws
        // NullPointerException), lands in the catch and nothing is saved.
        try {
            JSONArray finishedDataArray;
            String finishedData = prefs.getString("finishedData", "");
            JSONObject finishedObjectToAdd = new JSONObject();

            if (!finishedData.equals("")) finishedDataArray = new JSONArray(finishedData);
            else finishedDataArray = new JSONArray();

            // Because of the break, only the first record whose name contains packName is
            // examined. contains also matches longer stored names, such as "Abs Advanced" for pack
            // "Abs".
            for (int i = 0; i < finishedDataArray.length(); i++) {
                if (finishedDataArray.getJSONObject(i).has("finishCatName") && finishedDataArray.getJSONObject(i).getString("finishCatName").contains(packName)) {
                    // This comparison falls back to 555 when dateClicked is missing, while the new
                    // record below falls back to 0.
                    if (finishedDataArray.getJSONObject(i).getInt("finishDay") < prefs.getInt("dateClicked", 555)) {
                        finishedDataArray.remove(i);
                    }
                    break;
                }
            }

            finishedObjectToAdd.put("finishCatName", packName);
            finishedObjectToAdd.put("finishDay", prefs.getInt("dateClicked", 0));

            // Putting at index length() appends at the end of the array.
            finishedDataArray.put(finishedDataArray.length(), finishedObjectToAdd);

            // apply writes to disk asynchronously, but the in-memory prefs return the new string
            // at once, so the day-tick block below reads the updated array.
            prefs.edit().putString("finishedData", finishedDataArray.toString()).apply();

        } catch (Exception e) {
            Log.d("finishedData", "error: " + e.getMessage());
            e.printStackTrace();
        }

        Log.d("dataMetVa", "total met value: " + prefs.getFloat("metValueSum", 0.0f) + " , total workout time: " + prefs.getLong("totalWorkoutTime", 0));

        TextView caloriesBurned = findViewById(R.id.caloriesBurned);
        TextView minTotal = findViewById(R.id.minTotal);
        TextView totalWorkoutTime = findViewById(R.id.totalWorkoutTime);

        finishLayout = findViewById(R.id.finishLayout);
        doneCardView = findViewById(R.id.doneCardView);
        shareCardView = findViewById(R.id.shareCardView);

        LinearLayout calorieLayout = findViewById(R.id.totalCalorieLayout);
        LinearLayout timeLayout = findViewById(R.id.totalTimeLayout);

        // Totals are shown only when the device language is English. Every other language hides
        // both rows, though their text is still filled in below.
        if (!Locale.getDefault().getLanguage().equals("en")) {
            calorieLayout.setVisibility(View.GONE);
            timeLayout.setVisibility(View.GONE);
        }

        doneCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ExerciseFinishActivity.this, MainActivity.class);
                i.putExtra("fromNotification", true);

                // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity in the task to the
                // front and finishes the activities above it. It then delivers this intent, with
                // its fromNotification extra, to that instance instead of creating a new one.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
            }
        });

        shareCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Storage permission exists only up to Android 9 (API 28); later the app's own
                // cache folder needs none.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(ExerciseFinishActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 12 identifies this storage request; its grant shares in
                    // onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(ExerciseFinishActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);
                } else {
                    shareImage();
                }
            }
        });

        try {
            // totalWorkoutTime counts seconds. Under 60 it is shown as seconds; otherwise it is
            // shown as whole minutes with the remainder dropped, e.g. 150 seconds shows "2" with
            // the "Min" label.
            if (prefs.getLong("totalWorkoutTime", 0) < 60) {
                totalWorkoutTime.setText(prefs.getLong("totalWorkoutTime", 0) + "");
                minTotal.setText("Sec " + getResources().getString(R.string.total));
            } else {
                long secondsTotal = prefs.getLong("totalWorkoutTime", 0);

                long min = secondsTotal / 60;

                totalWorkoutTime.setText(min + "");
                minTotal.setText("Min " + getResources().getString(R.string.total));
            }
            // The stored MET sum is shown as the calorie figure, rounded to the nearest whole
            // number, e.g. 12.5 shows 13.
            caloriesBurned.setText(Math.round(prefs.getFloat("metValueSum", 0.0f)) + "");
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        konfettiView = findViewById(R.id.viewKonfetti);

        // The engine initialises asynchronously. In onInit the voice language is set from the
        // device language before the status is checked, and the progress listener is attached only
        // on SUCCESS.
        textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {

                // Example: device language "it" is at index 3 of languageCodes, so locales[3],
                // Locale.ITALIAN, is set.
                if (Arrays.asList(languageCodes).contains(Locale.getDefault().getLanguage())) {
                    textToSpeech.setLanguage(locales[Arrays.asList(languageCodes).indexOf(Locale.getDefault().getLanguage())]);
                } else {
                    textToSpeech.setLanguage(Locale.UK);
                }

                Log.d("", "status id : " + status + " success id : " + TextToSpeech.SUCCESS);

                if (status == TextToSpeech.SUCCESS) {

                    textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String utteranceId) {
                        }

                        @Override
                        public void onDone(String utteranceId) {
                        }

                        @Override
                        public void onError(String utteranceId) {
                        }
                    });
                }
            }
        });

        //show mark as done days

        try {
            View dayOneText = findViewById(R.id.dayOneText);
            View dayTwoText = findViewById(R.id.dayTwoText);
            View dayThreeText = findViewById(R.id.dayThreeText);
            View dayFourText = findViewById(R.id.dayFourText);
            View dayFiveText = findViewById(R.id.dayFiveText);
            View daySixText = findViewById(R.id.daySixText);
            View daySevenText = findViewById(R.id.daySevenText);

            ImageView dayOneTick = findViewById(R.id.dayOneTick);
            ImageView dayTwoTick = findViewById(R.id.dayTwoTick);
            ImageView dayThreeTick = findViewById(R.id.dayThreeTick);
            ImageView dayFourTick = findViewById(R.id.dayFourTick);
            ImageView dayFiveTick = findViewById(R.id.dayFiveTick);
            ImageView daySixTick = findViewById(R.id.daySixTick);
            ImageView daySevenTick = findViewById(R.id.daySevenTick);

            // Finds this pack's highest finishDay and shows its position in a seven-day week.
            // maxNumber starts at 1, so no matching record or only day 0 gives one tick and "week
            // 1". Example: finishDay 9 gives 9 % 7 = 2, ticking days one and two, and week 9 / 7 +
            // 1 = 2. Unlike the update above, names here must equal packName exactly.
            if (!prefs.getString("finishedData", "").equals("")) {
                JSONArray finishedDataArray = new JSONArray(prefs.getString("finishedData", ""));
                int maxNumber = 1;
                for (int i = 0; i < finishedDataArray.length(); i++) {
                    // getString throws JSONException for a record without finishCatName. That ends
                    // this whole block in the catch, with no ticks and no week label.
                    if (finishedDataArray.getJSONObject(i).getString("finishCatName").equals(packName)) {
                        // finishDay + 1 > maxNumber is the same test as finishDay >= maxNumber.
                        if (finishedDataArray.getJSONObject(i).getInt("finishDay") + 1 > maxNumber) {
                            maxNumber = finishedDataArray.getJSONObject(i).getInt("finishDay");
                        }
                    }
                }

                int dayIn = maxNumber % 7;

                // Case k replaces the number with a tick for the first k days. Remainder 0
                // (finishDay 7, 14, ...) ticks all seven, while the label for day 7 reads week 2.
                switch (dayIn) {
                    case 0:

                        dayOneText.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);

                        dayTwoText.setVisibility(View.GONE);
                        dayTwoTick.setVisibility(View.VISIBLE);

                        dayThreeText.setVisibility(View.GONE);
                        dayThreeTick.setVisibility(View.VISIBLE);

                        dayFourText.setVisibility(View.GONE);
                        dayFourTick.setVisibility(View.VISIBLE);

                        dayFiveText.setVisibility(View.GONE);
                        dayFiveTick.setVisibility(View.VISIBLE);

                        daySixText.setVisibility(View.GONE);
                        daySixTick.setVisibility(View.VISIBLE);

                        daySevenText.setVisibility(View.GONE);
                        daySevenTick.setVisibility(View.VISIBLE);

                        break;
                    case 1:

                        dayOneText.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);
                        break;
                    case 2:

                        dayOneText.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);

                        dayTwoText.setVisibility(View.GONE);
                        dayTwoTick.setVisibility(View.VISIBLE);

                        break;
                    case 3:

                        dayOneText.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);

                        dayTwoText.setVisibility(View.GONE);
                        dayTwoTick.setVisibility(View.VISIBLE);

                        dayThreeText.setVisibility(View.GONE);
                        dayThreeTick.setVisibility(View.VISIBLE);
                        break;
                    case 4:

                        dayOneText.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);

                        dayTwoText.setVisibility(View.GONE);
                        dayTwoTick.setVisibility(View.VISIBLE);

                        dayThreeText.setVisibility(View.GONE);
                        dayThreeTick.setVisibility(View.VISIBLE);

                        dayFourText.setVisibility(View.GONE);
                        dayFourTick.setVisibility(View.VISIBLE);
                        break;
                    case 5:

                        dayOneText.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);

                        dayTwoText.setVisibility(View.GONE);
                        dayTwoTick.setVisibility(View.VISIBLE);

                        dayThreeText.setVisibility(View.GONE);
                        dayThreeTick.setVisibility(View.VISIBLE);

                        dayFourText.setVisibility(View.GONE);
                        dayFourTick.setVisibility(View.VISIBLE);

                        dayFiveText.setVisibility(View.GONE);
                        dayFiveTick.setVisibility(View.VISIBLE);
                        break;
                    case 6:

                        dayOneText.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);

                        dayTwoText.setVisibility(View.GONE);
                        dayTwoTick.setVisibility(View.VISIBLE);

                        dayThreeText.setVisibility(View.GONE);
                        dayThreeTick.setVisibility(View.VISIBLE);

                        dayFourText.setVisibility(View.GONE);
                        dayFourTick.setVisibility(View.VISIBLE);

                        dayFiveText.setVisibility(View.GONE);
                        dayFiveTick.setVisibility(View.VISIBLE);

                        daySixText.setVisibility(View.GONE);
                        daySixTick.setVisibility(View.VISIBLE);

                        break;
                }

                // Replaces the plain pack name set earlier with the name plus the week number.
                if (packName != null) {
                    textViewPack.setText(packName + " week " + (maxNumber / 7 + 1));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        List<Integer> colors = Arrays.asList(ContextCompat.getColor(this, R.color.pop_up_color_one),
                ContextCompat.getColor(this, R.color.pop_up_color_two), ContextCompat.getColor(this, R.color.pop_up_color_three));

        // Emits 50 particles per second for 5 seconds, about 250 in all, each living 2 seconds.
        EmitterConfig emitterConfig = new Emitter(5L, TimeUnit.SECONDS)
                .perSecond(50);
        // The relative position spans (0,0) to (1,0), the whole top edge. Particles shoot toward
        // Angle.TOP with a 90-degree spread, in the three pop-up colours and as squares and
        // circles.
        Party party = new PartyFactory(emitterConfig)
                .colors(colors)
                .angle(Angle.TOP)
                .spread(90)
                .setSpeedBetween(1f, 5f)
                .timeToLive(2000L)
                .shapes(Arrays.asList(new Shape[]{Shape.Square.INSTANCE, Shape.Circle.INSTANCE}))
                .sizes(new Size(12, 5f, 0.2f))
                .position(0.0, 0.0, 1.0, 0.0)
                .build();
        konfettiView.start(party);
        // The applause has its own player, released in onDestroy; mediaPlayer is the day-end clip.
        applausePlayer = MediaPlayer.create(ExerciseFinishActivity.this, R.raw.applause);
        applausePlayer.start();

        // nextInt(3) yields 0, 1 or 2. Values 1 and 2 pick day_end2 and day_end3, and 0 falls to
        // the default, day_end1, so each clip has an equal chance.
        Random r = new Random();
        switch (r.nextInt(3)) {
            case 1:
                mediaPlayer = MediaPlayer.create(ExerciseFinishActivity.this, R.raw.day_end2);
                break;
            case 2:
                mediaPlayer = MediaPlayer.create(ExerciseFinishActivity.this, R.raw.day_end3);
                break;
            default:
                mediaPlayer = MediaPlayer.create(ExerciseFinishActivity.this, R.raw.day_end1);
                break;
        }

        // Handler() binds to the looper of the thread running onCreate, the main one, so the clip
        // starts on the UI thread 6.3 seconds after creation. The callback is not removed
        // anywhere, hence the null check.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) mediaPlayer.start();
            }
        }, 6300);
    }

    @Override
    protected void onDestroy() {

        // stop sits in its own try, so a failing stop still lets the releases and the speech
        // shutdown below run.
        try {
            if (mediaPlayer != null) mediaPlayer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Frees the players and the speech engine; the pending day-end start finds no player.
            if (mediaPlayer != null) mediaPlayer.release();
            mediaPlayer = null;
            if (applausePlayer != null) applausePlayer.release();
            if (textToSpeech != null) textToSpeech.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Only the day-end clip is stopped when the screen leaves view; the applause player is left
     * alone until onDestroy releases it.
     */
    @Override
    protected void onStop() {
        try {
            if (mediaPlayer != null) mediaPlayer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Acts only on request code 12 from the share button. A denial, or an empty result from an
        // interrupted dialog, does nothing.
        if (requestCode == 12 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            shareImage();
        }
    }

    /**
     * Called from the share button, either directly or after storage permission is granted. Hiding
     * the cards works because captureView draws synchronously before they are made visible again
     * at the end. The restore runs even when capture or sharing fails, since the work between has
     * its own catch.
     */
    public void shareImage() {
        try {
            doneCardView.setVisibility(View.INVISIBLE);
            shareCardView.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Bitmap bitmap = null;
            bitmap = captureView(finishLayout);

            // Files go under the app's external cache in my_images/, and mkdirs does nothing when
            // the folder already exists. The folder has to be covered by the paths configured for
            // the FileProvider authority used below.
            File imageFolder = new File(getExternalCacheDir(), "my_images/");
            imageFolder.mkdirs();
            // Fixed file name, so each share overwrites the previous image.
            String filename = "Image_123.png";

            File file = new File(imageFolder, filename);
            FileOutputStream fOut = new FileOutputStream(file);

            try {
                // PNG is lossless, so the quality argument of 100 is ignored.
                if (bitmap != null)
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
                fOut.close();
                file.setReadable(true, false);
                Log.d("shareimage", "bitmap set");
            } catch (Exception e) {
                Log.d("shareimage", "bitmap error " + e.getMessage());
                e.printStackTrace();
                // On a write failure the stream is still closed, and the share goes ahead with
                // whatever the file holds.
                fOut.close();
            }

            try {
                // Builds "<take_a_look_at> <app_name> <link_start><package name>"; the package
                // name is joined to link_start with no space between.
                String shareText = getResources().getString(R.string.take_a_look_at) + " " + getResources().getString(R.string.app_name);

                shareText = shareText.concat(" " + getResources().getString(R.string.link_start));

                shareText = shareText + getPackageName();

                // The authority must match a provider declared in the manifest, or getUriForFile
                // throws IllegalArgumentException. The outer catch absorbs that exception, so no
                // chooser opens.
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".my.package.name.provider", file);

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                // Lets the receiving app read this content URI without needing any storage
                // permission of its own.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);

                startActivity(Intent.createChooser(intent, "Share via"));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // startActivity returns at once, so the cards reappear on this screen while the chooser
        // opens over it.
        try {
            doneCardView.setVisibility(View.VISIBLE);
            shareCardView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
