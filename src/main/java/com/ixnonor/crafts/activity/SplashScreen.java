/*
 * Shows a branded splash screen, prepares stored state and language before any layout is inflated,
 * then hands off to MainActivity. onCreate applies the premium theme when its preference flag is
 * set, removes the stored current-course keys, switches the locale for a saved non-English
 * language, and keeps any "link" extra. A background thread waits about a second, starts
 * MainActivity with that link, then starts a two-second timer that finishes the splash. A separate
 * permission path shows a delayed dialog that requests storage access with code 224;
 * onRequestPermissionsResult then either prompts again or starts the same thread, and attemptCount
 * is the state the two share.
 */
package com.ixnonor.crafts.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import healthy.recipes.mealplans.R;

import java.util.Locale;

public class SplashScreen extends Activity {

    /**
     * Created and started in onCreate; onRequestPermissionsResult also calls start on this same
     * object.
     */
    Thread splashThread;
    /**
     * Incremented each time showPermissionDialog runs; the result handler prompts again only once
     * it has reached 2.
     */
    int attemptCount=0;
    /**
     * An empty value means there is no link to forward to MainActivity.
     */
    String deepLink="";

    /**
     * API 24 and above read the first entry of the locale list, older versions the single locale
     * field; any exception leaves the result null.
     */
    private Locale getLocale(Configuration config) {
        Locale locale = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = config.getLocales().get(0);
            } else {
                locale = config.locale;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return locale;
    }
    /**
     * Returns false as soon as one permission is not granted; it returns true when all are
     * granted, when context or permissions is null, and when a check throws before any denial is
     * found.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            try {
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return true;
    }

    // Only switches the locale while the device is still on English.
    public void setAppLocale(Context ctxt, Locale locale) {

        try{

            final Resources resources = ctxt.getResources();

            final Configuration configuration = resources.getConfiguration();
            // Nothing changes when the current locale cannot be read (null) or already equals the
            // target. Example: a device on en-US with target "fr" switches to French resources,
            // while a device on "de" stays as it is.
            Locale deviceLocale= getLocale(configuration);
            if(deviceLocale !=null){
                if(!deviceLocale.equals(locale)){
                    if(deviceLocale.getLanguage().equals(new Locale("en").getLanguage())){
                        // The JVM default is set as well so that locale-sensitive formatting
                        // matches the updated resources of ctxt.
                        Locale.setDefault(locale);
                        final Configuration newConfiguration = new Configuration(configuration);
                        newConfiguration.setLocale(locale);
                        resources.updateConfiguration(newConfiguration, resources.getDisplayMetrics());
                    }
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public Typeface loadTypeface(Context ctxt) {
        // Creates a new Typeface from the asset on every call; the callers wrap it in try so a
        // missing font only skips the styling.
        return Typeface.createFromAsset(ctxt.getAssets(), "Roboto-Regular.ttf");
    }

    void showPermissionDialog() {


        try {


            attemptCount++;
            // With a total of 800 ms and an interval of 1000 ms no tick fires before the end, so
            // this is a single 800 ms delay before the dialog appears.
            new CountDownTimer(800, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {


                    try {
                        // The dialog cannot be cancelled, so the only way out is OK, which
                        // triggers the system permission request.
                        new AlertDialog.Builder(SplashScreen.this)
                                .setCancelable(false)
                                .setMessage(R.string.promt_permissions2)
                                .setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // The request code 224 must match the case handled in
                                            // onRequestPermissionsResult.
                                            ActivityCompat.requestPermissions(SplashScreen.this, permissions, 224);
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                })
                                .create()
                                .show();
                    }catch (Exception e){
                        e.printStackTrace();
                    }


                }
            }.start();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Shared by the permission request and by the hasPermissions checks in the result handler.
     */
    String permissions[] = {"android.permission.WRITE_EXTERNAL_STORAGE"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{

            // Mode 0 is MODE_PRIVATE; the theme is set before super.onCreate and setContentView so
            // that it applies to this screen.
            if(getSharedPreferences(getPackageName(), 0).getBoolean("premiumapp", false)){
                setTheme(R.style.Base_Theme_JuneDesignPremium);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            Log.d("afawefaw", "id: dietListJson_"+getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("currentCourseId",""));
            Log.d("afawefaw", "dietListJson_ : "+getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("dietListJson_"+getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("currentCourseId",""),""));
            // The diet key is built from the stored course id, so it has to be removed before the
            // id itself; in the other order the id would read as "" and only "dietListJson_" would
            // be removed.
            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().remove("dietListJson_"+getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("currentCourseId","")).apply();
            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().remove("currentCourseIdPos").apply();
            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().remove("currentCourseId").apply();
            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().remove("currentCourseName").apply();
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            // Defaults to "en", which needs no change; any other language is applied before
            // super.onCreate so the layout is inflated with the translated resources.
            String languageCode = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
            Locale myLocale=new Locale(languageCode);
            if(!languageCode.equals("en")){
                setAppLocale(this,myLocale);
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        super.onCreate(savedInstanceState);


        // requestWindowFeature has to come before setContentView, which fixes the window decor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);


        try{

            // Premium mode recolours the background and relabels textView3; the theme alone does
            // not change these views.
            if(getSharedPreferences(getPackageName(), 0).getBoolean("premiumapp", false)) {
                findViewById(R.id.main_layout).setBackgroundColor(Color.parseColor("#D6B47D"));
                ((TextView) findViewById(R.id.textView3)).setText("PREMIUM");
            }

        }catch (Exception e){
            e.printStackTrace();
        }


        try{
            // Kept so the splash thread can pass the same link on to MainActivity.
            if(getIntent().hasExtra("link")){
                deepLink=getIntent().getStringExtra("link");
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            TextView t=(TextView)findViewById(R.id.textView3);
            TextView t2=(TextView)findViewById(R.id.textView);
            ImageView i1= (ImageView) findViewById(R.id.imageView4);
            ImageView i2= (ImageView) findViewById(R.id.imageView);
            t.setTypeface(loadTypeface(getApplicationContext()));
            t2.setTypeface(loadTypeface(getApplicationContext()));

            t.setVisibility(View.VISIBLE);
            i1.setImageResource(R.drawable.ic_launcher1);
            i2.setVisibility(View.GONE);

        }catch (Exception e){
            e.printStackTrace();
        }


        // Built here on the main thread rather than inside splashThread, which has no looper; the
        // thread only starts it, after MainActivity has been launched, so the splash closes two
        // seconds later.
        final CountDownTimer finishActivity = new CountDownTimer(2000, 1000) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {

                try {

                    finish();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };

        splashThread = new Thread() {
            @Override
            public void run() {
                try {
                    // Keeps the splash visible for at least about a second; an interruption is
                    // only logged.
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }finally {

                    // Inside finally, so MainActivity is started even if the sleep was
                    // interrupted.
                    final Intent intent = new Intent(SplashScreen.this,
                            MainActivity.class);

                    try {
                        if(!deepLink.isEmpty()) {
                            intent.putExtra("link", deepLink);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    startActivity(intent);





                    try {
                        finishActivity.start();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

            }
        };


        splashThread.start();

        try {
            // Set to true on every launch that reaches this point.
            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("changeLogShown", true).apply();


        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only the request code used by showPermissionDialog is handled; any other code is
            // ignored.
            case 224: {

                try {

                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        // The granted and denied branches behave the same: show the dialog again
                        // only while the permission is still missing and at least two dialogs have
                        // already been shown, and otherwise carry on by starting splashThread.
                        if(!hasPermissions(this,this.permissions) && attemptCount>=2){
                            showPermissionDialog();
                        }else {

                            splashThread.start();
                        }
                    } else {

                        if(!hasPermissions(this,this.permissions) && attemptCount>=2){
                            showPermissionDialog();
                        }else {

                            splashThread.start();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }
    }
}
