/*
 * Hosts the app's main screen. It picks one of several bottom-bar or drawer menu layouts, wires it
 * to a NavController, and sends deep links and push payloads to tabs, article and video screens or
 * share targets. It also decides which promotional surfaces to show on each launch. Most launch
 * state lives in the package-named SharedPreferences file: the network and billing callbacks here
 * write counters, date seeds and remote flags there, and later launches read them back to shape
 * menus and prompts. onCreate starts Play Billing, Play in-app updates, WorkManager jobs, Firebase
 * messaging and the Mobile Ads SDK, and its order matters because later blocks read fields that
 * earlier blocks assign. New purchases flow from the billing listener into handlePurchase, and the
 * remote splash config arrives through SplashTask, which both shows a promo dialog and stores
 * feature flags used on the next launch.
 */
package com.ixnonor.crafts.activity;

import com.google.android.gms.ads.LoadAdError;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;
import androidx.work.Constraints;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import billing.PurchaseHelper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.aravind.onetimepurchase.OneTimeCallbacks;
import com.aravind.onetimepurchase.OneTimeOffer;
import com.aravind.onetimepurchase.PremiumOneTime;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.common.collect.ImmutableList;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.AnalyticsApplication;
import com.ixnonor.crafts.fragment.community.CommunityActivity;
import com.ixnonor.crafts.fragment.grouping.GroupingFragment;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.oneTime.sendNotification;
import com.ixnonor.crafts.others.VideoItem;
import com.ixnonor.crafts.work_manager.WmPremiumNewNotify;
import com.ixnonor.crafts.work_manager.WmPremiumlNotify;
import com.ixnonor.crafts.work_manager.WmStreakNotify;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import dialogs.StreakDialog;

import healthy.recipes.mealplans.R;

import helpers.ApiClient;
import helpers.LinkPatterns;

import localization.LocaleHelper;

import paging.PageState;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements PurchasesUpdatedListener so the BillingClient built in onCreate reports new purchases
 * straight to onPurchasesUpdated. Almost every step sits in its own try/catch that only prints the
 * stack trace. A step that throws is skipped and the next one still runs, so any field that an
 * earlier block should have set may still be null when a later block reads it.
 */
public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * Shared click counter for the ad cadence in openVideoPage and openArticle. Starting at 2, the
     * first click sees 2 % 3 != 0 and sets showAdFlag, the second sees 3 and clears it, and the
     * third and fourth (4, 5) set it again: one click in every three skips the flag. It is static,
     * so the cadence carries on across MainActivity instances in the same process.
     */
    public static int adCounter = 2;
    /**
     * Static guard for loadInterstitialAd. While it is true no new load is requested. It becomes
     * true only in onAdLoaded and returns to false when a load fails.
     */
    private static boolean adLoaded = false;
    private static boolean firstAdShown = false;
    /**
     * Static gate for the one-time premium offer in onCreate. The fromOneTimeNotifiacation and
     * fromOneTimeArticle intent extras reopen it. onCreate closes it whenever the stored
     * introductoryshow flag is true, so within one process the offer normally runs at most once
     * unless such an intent arrives.
     */
    public static boolean oneTimeOfferAllowed = true;
    /**
     * Result of the ad cadence, written by openVideoPage and openArticle: false on every third
     * click counted by adCounter, true otherwise. openArticle leaves it as it was for premium
     * users.
     */
    public static boolean showAdFlag = false;
    /**
     * Static, so the remote splash request in onCreate runs at most once per process, even when
     * MainActivity is recreated by one of the restart intents built in the purchase dialogs.
     */
    static boolean splashShown = false;
    public boolean canRefresh = true;
    public boolean networkChecked = true;
    public boolean loadingDone = false;
    public static ArrayList<String> pendingTopics = new ArrayList<>();
    public ApiClient appManager = null;
    public JsonObject remoteConfig = null;
    /**
     * Holds the "link" extra of the launch intent, read in onCreate. A non-empty value drives the
     * large deep-link branch there and suppresses the launch-time premium dialog, splash and
     * paywall prompts. It starts as an empty string so substring tests work when the extra is
     * absent.
     */
    public String deepLink = "";
    /**
     * A new Dialog is created for each remote splash in SplashTask, and this field keeps the
     * latest one. onPause dismisses it if it is showing, so a splash does not stay on screen
     * behind a paused activity.
     */
    public Dialog splashDialog;
    /**
     * NavController of main_content_fragment, looked up in onCreate. onBackPressed, onResume and
     * the deep-link branches all navigate through it, so it must be assigned before any of them
     * runs.
     */
    public NavController navigator;
    /**
     * Package-named preferences, assigned in onCreate just before the BillingClient is built. The
     * order matters because the billing callbacks, the splash callbacks and onResume write through
     * this field, not through a fresh getSharedPreferences call.
     */
    SharedPreferences prefs;
    /**
     * Holds the last Runnable posted to a Handler for delayed navigation or for the exit dialog.
     * Each new post overwrites the field, and nothing here removes a runnable that was already
     * posted.
     */
    Runnable pendingRunnable;
    /**
     * Activity-level copy of the chosen splash's "unlimited" value. Only the exact string "true"
     * lets a splash whose message is already in the click history be shown again.
     */
    String splashUnlimited = "false";
    BottomNavigationView bottomNav;
    String currentPackage = "";
    boolean destroyed = false;
    String splashTitle = "";
    String shareUrl = "";
    String referralCode = "";
    String languageTag = "";
    String courseTag = "";
    String categoryTag = "";
    String streakCount = "0";
    /**
     * Read from the is_phone boolean resource. True selects the bottom bar and hides the drawer
     * menu; false does the reverse. Every menu edit below goes to whichever of the two views is in
     * use.
     */
    boolean isPhone = true;
    /**
     * Set by the first back press on the home tab and never cleared here. Later home-tab back
     * presses therefore reach the branch that shows the exit dialog directly instead of posting
     * it.
     */
    boolean exitAttempted = false;
    private InterstitialAd interstitialAd;
    private FirebaseAnalytics analytics;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView navigationView;
    /**
     * Null until onCreate builds and connects it. loadPremiumPrice skips its query while it is
     * null; restorePurchases and handlePurchase reach it inside try blocks.
     */
    private BillingClient billingClient = null;
    AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

        }
    };
    /**
     * True from onPause until the next onResume. The splash image callback checks it so the dialog
     * is not shown after the user has left the screen.
     */
    private boolean paused = false;
    /**
     * Created in onCreate only when the stored updateVersionCode differs from the installed
     * version code. When it is non-null, onResume uses it to resume an immediate update that is
     * already running.
     */
    AppUpdateManager appUpdateManager = null;
    private ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), MainActivity::onPermissionResult);

    private static void onPermissionResult(Boolean isGranted) {
        if (isGranted) {
        } else {
        }
    }

    /**
     * Asks Play Billing for owned in-app purchases. For each PURCHASED one whose first product id
     * contains "premium", it stores premiumapp and purchased and sets ApiClient.isPremium. Results
     * arrive asynchronously, usually after onCreate has built the menus from older stored values,
     * so the new state shows on the next launch or after the restart dialog below.
     */
    private void restorePurchases() {

        try {
            final boolean[] isSubscriptionActive = {false};
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> queryPurchasesList) {
                    // Only the first product of each purchase is examined. An empty result changes
                    // nothing, because this method only ever sets premium flags to true and never
                    // clears them.
                    for (Purchase purchase : queryPurchasesList) {

                        String currentSubscriptionID = purchase.getProducts().get(0);


                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            if (currentSubscriptionID != null && !currentSubscriptionID.isEmpty() && currentSubscriptionID.contains("premium")) {
                                try {
                                    isSubscriptionActive[0] = true;
                                    prefs.edit().putBoolean("premiumapp", true).apply();
                                    prefs.edit().putBoolean("purchased", true).apply();
                                    // The welcome-back dialog needs both a change from not-premium
                                    // to premium in this process and a premiumrestart flag already
                                    // stored as true. Its OK button restarts the app at
                                    // SplashScreen with CLEAR_TOP and NEW_TASK and target=none, so
                                    // menus and theme are rebuilt from the stored premium flags.
                                    if (ApiClient.isPremium == false){
                                        ApiClient.isPremium = true;
                                        if(prefs.getBoolean("premiumrestart",false)){
                                            try {
                                                prefs.edit().putBoolean("premiumrestart", true).apply();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            AlertDialog alert11 = new AlertDialog.Builder(MainActivity.this).setCancelable(true).setTitle(R.string.welcome_premium_back)
                                                    .setMessage(R.string.welcome_premium_message).setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            try {
                                                                Intent courseIntent = new Intent(MainActivity.this, SplashScreen.class);
                                                                courseIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                courseIntent.putExtra("target", "none");
                                                                finish();
                                                                startActivity(courseIntent);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }).create();
                                            alert11.show();
                                        }

                                    }
                                    ApiClient.isPremium = true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                        // Runs for every returned purchase, whatever its state or product, so one
                        // event is logged per purchase in the list.
                        try {
                            ApiClient.logEvent("Premium user open the app", ApiClient.country, "PREMIUM", false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers two notification channels on Android O and later, where a notification posted to
     * an unregistered channel id is not shown; earlier versions skip both blocks. Creating a
     * channel id that already exists only updates its name and description, so running this on
     * every launch is harmless. Each channel sits in its own try, so a failure in the first does
     * not stop the second.
     */
    private void createNotificationChannels() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String id = "BeautyTips";
                CharSequence name = "Tips and Suggestions";
                String description = "Weekely Tips";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel = new NotificationChannel(id, name, importance);

                mChannel.setDescription(description);
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(mChannel);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String id = "Others";
                CharSequence name = "Others";
                String description = "All other notifications";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel = new NotificationChannel(id, name, importance);
                mChannel.setDescription(description);
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(mChannel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Downloads a language list for a fixed package key and caches it under aerobicLangs. It
     * caches only when the response has a languages array with at least two entries, so a
     * single-language reply, malformed JSON or a failed request leaves any earlier cached list in
     * place. onCreate calls it only for one package name and only when a network is connected.
     */
    private void fetchLanguageConfig() {
        try {
            String url = getString(R.string.language_url) + "aerobics.workout.weightloss";
            Log.d("thelangval", "success url: " + url);
            appManager.getHttpClient().get(this, url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String result = new String(responseBody);
                        Log.d("thelangval", "success val: " + result);
                        JSONObject json = new JSONObject(result);
                        if (json.has("languages")) {
                            JSONArray languages = json.getJSONArray("languages");
                            if (languages.length() > 1) {
                                Log.d("thelangval", "success languages: " + languages.toString());
                                prefs.edit().putString("aerobicLangs", languages.toString()).apply();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the language list for the running package. Except for four package names that skip
     * this, it caches the whole JSON under appLanguages. The multiplelanguages flag is only ever
     * set to true here, once more than one language is listed, and a later response listing fewer
     * languages does not clear it.
     */
    private void fetchAppLanguages() {
        try {
            String JSON_URL = getString(R.string.language_url) + getPackageName() + appManager.getUrlParams(this);

            Ion.with(this).load(JSON_URL).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {
                    try {
                        if (result != null) {
                            if (!getPackageName().equals("academy.learn.piano") && !getPackageName().equals("learn.crafts.diy.arts") && !getPackageName().equals("meditate.sleep.relax.app") && !getPackageName().equals("animedrawing.tutorial.stepbystep"))
                            {
                                prefs.edit().putString("appLanguages", result.toString()).apply();
                                JSONObject object = new JSONObject(result.toString());
                                JSONArray langs = object.getJSONArray("languages");
                                if (langs.length() > 1)
                                    prefs.edit().putBoolean("multiplelanguages", true).apply();
                            }
                        }
                    } catch (Exception ex) {
                        try {
                            ex.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception exc) {
            exc.printStackTrace();
        }

    }

    /**
     * Returns the primary locale of a configuration: the first entry of the locale list from API
     * 24, or the deprecated single locale field before that. It returns null if reading throws,
     * and applyLocale treats null as a reason to leave the configuration unchanged.
     */
    private Locale getCurrentLocale(Configuration config) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return config.getLocales().get(0);
            } else {
                return config.locale;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Starts the Play immediate-update flow when an update is available and then stores the
     * installed version code, so onCreate does not ask again until the version changes. The code
     * is stored even when starting the flow throws. Nothing is stored when no update is available,
     * so that case is checked again on the next launch.
     */
    private void handleUpdateAvailable(int currentVersionCode, AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            try {
                appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        AppUpdateType.IMMEDIATE,
                        this,
                        167
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                prefs.edit().putInt("updateVersionCode", currentVersionCode).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Called from onResume. When Play reports that an immediate update the app started is still in
     * progress, it restarts the full-screen update flow so the user returns to it rather than to
     * the app.
     */
    private void resumeUpdateInProgress(AppUpdateInfo appUpdateInfo) {

        try {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        AppUpdateType.IMMEDIATE,
                        this,
                        167
                );
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }

    }

    /**
     * Schedules the WmPremiumNewNotify worker once per install, due at the next 10:00 local time.
     * At 09:30 the delay is 30 minutes. At 11:00 today's 10:00 has passed, so tomorrow's is used
     * and the delay is 23 hours, or 1380 minutes. The newPremiumNotify flag is cleared before
     * enqueueing, so it is never scheduled twice, even if enqueue throws.
     */
    private void schedulePremiumNotify() {
        Calendar opentime = Calendar.getInstance();
        opentime.set(Calendar.HOUR_OF_DAY, 10);
        opentime.set(Calendar.MINUTE, 0);
        opentime.set(Calendar.SECOND, 0);

        Calendar opentimetomorrow = Calendar.getInstance();
        opentimetomorrow.set(Calendar.HOUR_OF_DAY, 10);
        opentimetomorrow.set(Calendar.MINUTE, 0);
        opentimetomorrow.set(Calendar.SECOND, 0);
        opentimetomorrow.add(Calendar.DATE, 1);


        long diffopen = opentime.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
        if (diffopen <= 0) {
            opentime = opentimetomorrow;
        }

        // Converted to whole minutes by two integer divisions that drop leftover seconds and
        // milliseconds, so the delay is rounded down and the work is due up to a minute before
        // 10:00.
        long delayMinutes = (opentime.getTimeInMillis() - Calendar.getInstance().getTimeInMillis()) / 1000;
        delayMinutes = delayMinutes / 60;


        SharedPreferences prefs = this.getSharedPreferences(
                this.getPackageName(), Context.MODE_PRIVATE);


        if (prefs.getBoolean("newPremiumNotify", true)) {
            prefs.edit().putBoolean("newPremiumNotify", false).apply();
            OneTimeWorkRequest premiumRequest = new OneTimeWorkRequest.Builder(WmPremiumNewNotify.class)
                    .setInitialDelay(delayMinutes, TimeUnit.MINUTES)
                    .setConstraints(Constraints.NONE)
                    .addTag("newPremiumNotify")
                    .build();
            WorkManager.getInstance(this).enqueue(premiumRequest);
        }
    }

    /**
     * Opens a URL in whichever app handles ACTION_VIEW. URLs that still contain the app's custom
     * scheme are ignored; handleDeepLink rewrites that scheme to the link host before it falls
     * back to this method. FLAG_ACTIVITY_NEW_TASK lets callers pass a non-Activity context. A bad
     * URI or a missing handler is caught and nothing opens, but a null URL throws before the try.
     */
    public static void openExternalUrl(String murl, Context context) {
        if (murl.contains("linkscheme://app") == true) {

        } else {
            try {
                Uri url = Uri.parse(murl);

                Intent mIntent = new Intent(Intent.ACTION_VIEW, url);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(mIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Enqueues, once per install, a periodic WmPremiumlNotify worker that first runs after two
     * days and then every three days. This is a plain enqueue rather than unique work, so only the
     * premiumNotifyEvening preference keeps it from being added again on later launches.
     */
    private void scheduleEveningPremiumNotify() {
        try {
            SharedPreferences prefs = this.getSharedPreferences(
                    this.getPackageName(), Context.MODE_PRIVATE);
            if (prefs.getBoolean("premiumNotifyEvening", true)) {
                prefs.edit().putBoolean("premiumNotifyEvening", false).apply();
                PeriodicWorkRequest premiumEveningRequest =
                        new PeriodicWorkRequest.Builder(WmPremiumlNotify.class, 3, TimeUnit.DAYS)
                                .setInitialDelay(2, TimeUnit.DAYS)
                                .setConstraints(Constraints.NONE)
                                .addTag("premiumNotifyEvening")
                                .build();
                WorkManager.getInstance(this).enqueue(premiumEveningRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends plain text with ACTION_SEND either to one named package or, for the special name
     * "share", through the system chooser. When the target app is not installed, startActivity
     * throws ActivityNotFoundException, which is caught, and nothing is shown.
     */
    public static void shareToPackage(Context context, String packageName, String text) {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            sendIntent.setType("text/plain");
            try {
                if (packageName.equals("share")) {
                    context.startActivity(Intent.createChooser(sendIntent, "Share Lune"));
                } else {
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sendIntent.setPackage(packageName);
                    context.startActivity(sendIntent);
                }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a custom share sheet. Every activity that answers a text ACTION_SEND, except packages
     * whose name contains any of three excluded substrings, gets its own explicit LabeledIntent.
     * Mail apps matched by package name get the message/rfc822 type and a fixed subject line; all
     * others get plain text. The list puts a Bluetooth target first and known messaging apps right
     * after it. The first entry then becomes the chooser's main intent and the rest become
     * EXTRA_INITIAL_INTENTS.
     */
    public static void shareWithChooser(Context context, String text) {
        try {
            Resources resources = context.getResources();
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(sendIntent, 0);
            List<LabeledIntent> shareIntents = new ArrayList<>();
            for (int i = 0; i < resolveInfos.size(); i++) {
                ResolveInfo info = resolveInfos.get(i);
                String packageName = info.activityInfo.packageName;
                if (!packageName.contains("riatech") && !packageName.contains("translate")
                        && !packageName.contains("nfc")) {
                    Intent targetIntent = new Intent();
                    targetIntent.setComponent(new ComponentName(packageName, info.activityInfo.name));
                    targetIntent.setAction(Intent.ACTION_SEND);
                    if (!packageName.contains("facebook") && !packageName.contains("twitter")) {
                        if (packageName.contains("android.apps.inbox") || packageName.contains("android.gm")) {
                            targetIntent.setAction(Intent.ACTION_SEND);
                            targetIntent.putExtra(Intent.EXTRA_TEXT, text);
                            targetIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out this app");
                            targetIntent.setType("message/rfc822");
                        } else {
                            try {
                                targetIntent.setType("text/plain");
                            } catch (Exception e) {
                                targetIntent.setType("text/plain");
                                e.printStackTrace();
                            }
                            targetIntent.putExtra(Intent.EXTRA_TEXT, text);
                        }
                    } else {
                        targetIntent.setType("text/plain");
                        targetIntent.putExtra(Intent.EXTRA_TEXT, text);
                    }
                    // Bluetooth goes first, messaging apps right after it
                    if (packageName.contains("bluetooth")) {
                        // Inserting at index 0 pushes every earlier entry down one place. A
                        // messaging app found later then lands at index 1, just after it.
                        shareIntents.add(0, new LabeledIntent(targetIntent, packageName, info.loadLabel(packageManager), info.icon));
                    } else if (shareIntents.size() > 0 && (packageName.contains("messaging") || packageName.contains("whatsapp")
                            || packageName.contains("android.talk") || packageName.contains("com.facebook.orca")
                            || packageName.contains("telegram.messenger") || packageName.contains("com.bsb.hike")
                            || packageName.contains("viber.voip") || packageName.contains("com.tencent.mm")
                            || packageName.contains("line.android") || packageName.contains(".android.talk"))) {
                        // Index 1 is valid because the size check guarantees at least one entry;
                        // with exactly one entry this is the same as appending.
                        shareIntents.add(1, new LabeledIntent(targetIntent, packageName, info.loadLabel(packageManager), info.icon));
                    } else {
                        shareIntents.add(new LabeledIntent(targetIntent, packageName, info.loadLabel(packageManager), info.icon));
                    }
                }
            }
            // If no target passed the filter, get(0) throws IndexOutOfBoundsException, the catch
            // swallows it and no share sheet appears. The first entry is removed from the list so
            // it does not appear twice, once as the main intent and once as an initial intent.
            Intent chooser = Intent.createChooser(shareIntents.get(0),
                    resources.getString(R.string.share_with_friends));
            shareIntents.remove(0);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    shareIntents.toArray(new LabeledIntent[shareIntents.size()]));
            context.startActivity(chooser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a short app key taken from a share link to a fixed package name and shares the text
     * there. Keys are case-sensitive, and any key not listed falls back to the full custom
     * chooser. A null key makes the switch throw, the outer catch absorbs it, and nothing is
     * shared or logged. The referral event is logged after the share attempt, whether or not the
     * target app exists.
     */
    public static void shareToSocialApp(Context context, String app, String text) {
        try {
            switch (app) {
                case "whatsapp":
                    shareToPackage(context, "com.whatsapp", text);
                    break;
                case "facebook":
                    shareToPackage(context, "com.facebook.katana", text);
                    break;
                case "instagram":
                    shareToPackage(context, "com.instagram.android", text);
                    break;
                case "messenger":
                    shareToPackage(context, "com.facebook.orca", text);
                    break;
                case "line":
                    shareToPackage(context, "jp.naver.line.android", text);
                    break;
                case "wechat":
                    shareToPackage(context, "com.tencent.mm", text);
                    break;
                case "telegram":
                    shareToPackage(context, "org.telegram.messenger", text);
                    break;
                case "viber":
                    shareToPackage(context, "com.viber.voip", text);
                    break;
                case "imo":
                    shareToPackage(context, "com.imo.android.imoim", text);
                    break;
                case "snapchat":
                    shareToPackage(context, "com.snapchat.android", text);
                    break;
                case "hangout":
                    shareToPackage(context, "com.google.android.talk", text);
                    break;
                case "skype":
                    shareToPackage(context, "com.skype.raider", text);
                    break;
                case "BBM":
                    shareToPackage(context, "com.bbm", text);
                    break;
                case "tumbler":
                    shareToPackage(context, "com.tumblr", text);
                    break;
                case "twitter":
                    shareToPackage(context, "com.twitter.android", text);
                    break;
                case "kick":
                    shareToPackage(context, "kik.android", text);
                    break;
                case "pinterest":
                    shareToPackage(context, "com.pinterest", text);
                    break;
                case "vk":
                    shareToPackage(context, "com.vkontakte.android", text);
                    break;
                case "flicker":
                    shareToPackage(context, "com.yahoo.mobile.client.android.flickr", text);
                    break;
                case "plus":
                    shareToPackage(context, "com.google.android.apps.plus", text);
                    break;
                case "gmail":
                    shareToPackage(context, "com.google.android.gm", text);
                    break;
                default:
                    shareWithChooser(context, text);
                    break;
            }
            try {
                ApiClient.logEvent("Referral", "User shared referal url", app, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps one pending WmStreakNotify job, due 24 hours after the first launch of each calendar
     * day. Today's date, formatted in the device locale, is stored as a seed. On the first launch
     * of a new day the old StreakNotify work is cancelled and a fresh job is enqueued; later
     * launches that day change nothing. Opened at 08:00 and again at 20:00, the job is due at
     * 08:00 the next day. A change of device locale changes the date text and so reschedules once
     * more.
     */
    private void scheduleStreakNotify() {
        try {
            Date date = Calendar.getInstance().getTime();
            String today = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(date);
            SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            if (!prefs.getString("streakNotifySeed", "").equals(today)) {
                prefs.edit().putString("streakNotifySeed", today).apply();
                WorkManager.getInstance(this).cancelAllWorkByTag("StreakNotify");
                OneTimeWorkRequest streakRequest = new OneTimeWorkRequest.Builder(WmStreakNotify.class)
                        .setInitialDelay(24, TimeUnit.HOURS)
                        .setConstraints(Constraints.NONE)
                        .addTag("StreakNotify")
                        .build();
                WorkManager.getInstance(this).enqueue(streakRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the onboarding paywall after recording BuyPremiumIntentMainActivity as the purchase
     * source in PremiumBuyFrom. The fromCardView extra is the same one used by the launch-time
     * paywall prompts in onCreate.
     */
    void openPremiumPurchase(String id) {
        try {
            SharedPreferences prefs = this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
            prefs.edit().putString("PremiumBuyFrom", "BuyPremiumIntentMainActivity").apply();
            Intent premium = new Intent(this, OnBoardingMainActivity.class);
            premium.putExtra("fromCardView", "fromCardView");
            startActivity(premium);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Advances the ad cadence, then opens SecondMainActivity on its video list for a category or
     * tag code. The start is posted with a 10 ms delay on a Handler bound to the calling thread's
     * Looper, so it runs after the current click or callback has finished.
     */
    public void openVideoPage(final String code, final String name, final boolean tag, boolean isFromDialog) {
        try {

            Log.d("itemopen", "the code is: " + code);
            Log.d("itemopen", "the effect_name is: " + name);

            try {
                // Unlike openArticle, this counts clicks and sets the flag for premium users too.
                // Each call moves adCounter forward by exactly one.
                if (adCounter % 3 == 0) {
                    showAdFlag = false;
                } else {
                    try {
                        showAdFlag = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                adCounter++;

            } catch (Exception e) {
                e.printStackTrace();
            }

            pendingRunnable = new Runnable() {
                public void run() {
                    Log.d("showads", "on going to video list page ");
                    try {
                        Intent intent = new Intent(MainActivity.this, SecondMainActivity.class);
                        // "tag" is true for the tags deep link and false for category links, so
                        // the target can tell the two kinds of code apart. "sliding" is passed as
                        // the string "true", not as a boolean.
                        intent.putExtra("videofragment", true);
                        intent.putExtra("code", code);
                        intent.putExtra("name", name);
                        intent.putExtra("sliding", "true");
                        intent.putExtra("tag", tag);

                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            new Handler().postDelayed(pendingRunnable, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the given context's resources to the chosen locale, but only when the current
     * primary language is English and differs from the target. A device in French with Spanish
     * chosen is left as it is. Locale.setDefault also changes the process default, which affects
     * date formatting such as the day seeds written later in onCreate.
     */
    public void applyLocale(Context context, Locale locale) {
        try {
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            Locale currentLocale = null;

            currentLocale = getCurrentLocale(configuration);

            if (currentLocale != null && !currentLocale.equals(locale) && currentLocale.getLanguage().equals(new Locale("en").getLanguage())) {
                Locale.setDefault(locale);
                configuration = new Configuration(configuration);
                configuration.setLocale(locale);
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the lifetime premium product, whose id comes from preferences with a built-in
     * fallback, and caches its formatted price and micro-unit amount in ApiClient and in
     * preferences. Response code 0 is the billing library's OK code; any other code leaves earlier
     * values in place. showPremiumDialog depends on premiumPrice set here, because it shows
     * nothing until the price is non-empty and not "0".
     */
    public void loadPremiumPrice() {

        try {

            ApiClient.premiumId = prefs.getString("lifeTime_premiumId", "rstream_premium__iap_ios3");

            ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                    QueryProductDetailsParams.Product.newBuilder().setProductId(ApiClient.premiumId).setProductType("inapp").build());

            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();

            if (this.billingClient != null)
                this.billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                        if (billingResult.getResponseCode() == 0) {

                            for (ProductDetails productDetails : list) {

                                if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                                    String productID = productDetails.getProductId();
                                    String price = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                    // Micros are the price times one million, so a price of 4.99
                                    // gives "4990000". It is kept as a string in both
                                    // ApiClient.priceMacro and the price_macro preference.
                                    String macro = String.valueOf(productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                                    if (productID.equals(ApiClient.premiumId)) {
                                        ApiClient.premiumPrice = price;
                                        prefs.edit()
                                                .putString("monthlyPrice", price)
                                                .apply();
                                        ApiClient.priceMacro = macro;
                                        prefs.edit()
                                                .putString("price_macro", macro)
                                                .apply();
                                    }
                                }


                            }
                        }
                    }
                });


        } catch (Exception e) {

            e.printStackTrace();
        }


    }

    /**
     * Fetches course visibility data and stores the raw response body under courseVisibility.
     * AsyncHttpResponseHandler sends non-2xx replies and network errors to onFailure, which keeps
     * whatever was stored before. onCreate calls it on every online launch while nothing is
     * stored, and after that at most once per calendar day.
     */
    public void fetchCourseVisibility() {

        try {
            String urlGetCourses = "https://console.app.example/app-console/get-learn-series-apps-list-api.php?appname=list" + appManager.buildQueryParams(this);
            urlGetCourses += "&appname=list";

            Log.d("afwefawe", "courses: " + urlGetCourses);

            appManager.getHttpClient().get(this, urlGetCourses, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String result = new String(responseBody);
                        getSharedPreferences(getPackageName(), MODE_PRIVATE).edit()
                                .putString("courseVisibility", result).apply();
                        Log.d("afwefawe", "data is: " + result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles one purchase from the billing listener. For the PURCHASED state it first
     * acknowledges the purchase if needed and then branches on the first product id. Premium ids,
     * excluding article and assistant ones, show a one-time welcome dialog and restart
     * MainActivity. Article ids show an unlock dialog that restarts at SplashScreen with a
     * PageArticle link. Ids containing unlockappfull go to OnBoardingMainActivity. PENDING
     * purchases only get an explanatory dialog and grant nothing.
     */
    void handlePurchase(Purchase purchase) {
        try {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    // Play refunds in-app purchases that stay unacknowledged for three days, so
                    // acknowledgement is sent as soon as an unacknowledged purchase is seen;
                    // acknowledgeListener receives the result.
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
                }

                String currentSubscriptionID = purchase.getProducts().get(0);

                // An id that contains "premium" together with "article" or "assistant" falls to
                // the else branch, where only the "article" and "unlockappfull" checks can still
                // match.
                if (currentSubscriptionID != null && currentSubscriptionID.contains("premium") && currentSubscriptionID.contains("article") == false && currentSubscriptionID.contains("assistant") == false) {

                    try {
                        // The dialog appears only for the first premium purchase seen in this
                        // process. A repeated callback for the same purchase just sets the same
                        // flags without showing anything.
                        if (ApiClient.isPremium == false) {
                            ApiClient.isPremium = true;
                            // Not cancelable, so the user must tap OK. That restarts MainActivity
                            // with CLEAR_TOP, NEW_TASK and target=none, and the new instance picks
                            // the premium theme and menus from the stored premiumapp flag.
                            AlertDialog alert11 = new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.welcome_premium)
                                    .setMessage(R.string.welcome_premium_message).setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                ApiClient.isPremium = true;
                                                prefs.edit().putBoolean("premiumapp", true).apply();
                                                Intent addBarcode = new Intent(MainActivity.this, MainActivity.class);
                                                addBarcode.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                addBarcode.putExtra("target", "none");
                                                finish();
                                                startActivity(addBarcode);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).create();
                            alert11.show();
                        }

                        ApiClient.isPremium = true;
                        prefs.edit().putBoolean("premiumapp", true).apply();
                        prefs.edit().putBoolean("purchased", true).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Reached for article ids and for any other non-premium id. Only ids
                    // containing "article" or "unlockappfull" get a dialog; other ids get no
                    // dialog but are still granted premium by the block below.
                    if (currentSubscriptionID != null && currentSubscriptionID.contains("article")) {
                        AlertDialog alert11 = new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.congrats)
                                .setMessage(getString(R.string.all_articles_unlocked)).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            Intent addBarcode = new Intent(MainActivity.this, SplashScreen.class);
                                            addBarcode.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                            addBarcode.putExtra("target", "none");
                                            // The PageArticle link is handed to SplashScreen, so
                                            // after the restart the articles tab can be reached
                                            // through the deep-link path.
                                            addBarcode.putExtra("link", "links.example/PageArticle");
                                            finish();
                                            startActivity(addBarcode);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).create();
                        alert11.show();
                    } else if (currentSubscriptionID != null && currentSubscriptionID.contains("unlockappfull")) {
                        AlertDialog alert11 = new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.welcome_premium)
                                .setMessage(getString(R.string.welcome_premium_message)).setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            Intent addBarcode = new Intent(MainActivity.this, OnBoardingMainActivity.class);
                                            addBarcode.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                            addBarcode.putExtra("target", "none");
                                            finish();
                                            startActivity(addBarcode);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).create();
                        alert11.show();
                    }
                }
                // Every non-empty id without "article", including unlockappfull and assistant ids,
                // grants premium and logs a purchase event. Article purchases only get the dialog
                // and restart above.
                if (currentSubscriptionID != null && !currentSubscriptionID.isEmpty() && !currentSubscriptionID.contains("article")) {
                    try {
                        ApiClient.isPremium = true;
                        prefs.edit().putBoolean("premiumapp", true).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        ApiClient.logEvent("Premium purchased", ApiClient.country, "PREMIUM", false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                // Pending purchases get no entitlement and no acknowledgement here. The dialog
                // only asks the user to wait or finish the payment steps.
                AlertDialog alert11 = new AlertDialog.Builder(this).setCancelable(false).setTitle("Sorry, Your purchase is still pending")
                        .setMessage("Please complete the steps mentioned by Google Play or wait for some time, Your purchase will get activated once its marked as complete by Google play. Please contact Google Play team for further support.")
                        .setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();
                alert11.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether the active network is connected, using the deprecated NetworkInfo API. If
     * the lookup itself throws, it returns true, so callers go ahead as if online.
     */
    public boolean isNetworkConnected(Context mContext) {
        boolean isFine = true;
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null &&
                    activeNetwork.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isFine;
    }

    /**
     * Requests one interstitial from the Mobile Ads SDK unless one is already loaded, and keeps it
     * in interstitialAd for showInterstitialThen. Load callbacks arrive asynchronously, so a
     * second call made before the first completes starts another request.
     */
    public void loadInterstitialAd() {
        try {
            if (!adLoaded) {
                AdRequest adRequest = new AdRequest.Builder().build();

                InterstitialAd.load(MainActivity.this, getResources().getString(R.string.interstitial_ad_id), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d("showads", loadAdError.toString());
                        interstitialAd = null;
                        adLoaded = false;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        adLoaded = true;
                        Log.i("showads", "onAdLoaded");

                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Central router for in-app links, shared by push payloads, splash buttons and share flows. It
     * rewrites a fixed web prefix and the custom app scheme to the link-host form, reads an
     * optional catdisplayname value as the screen title, logs the link, and then tests the known
     * path prefixes in order, returning after the first match. Links that match none of them fall
     * through to openExternalUrl. When a recognised prefix's pattern split gives fewer than two
     * pieces, the code throws on purpose so the outer catch ends the call without opening
     * anything.
     */
    public void handleDeepLink(String murl, String mTitle, Context mContext) {

        try {
            String category = mTitle;
            Log.d("shareitems", murl + " -url " + mTitle);

            if (murl.contains("http://recipes.example/")) {
                murl = murl.replace("http://recipes.example/", "links.example/");
            }
            if (murl.contains("linkscheme://app") == true)
                murl = murl.replace("linkscheme://app", "links.example");
            try {
                if (murl.contains("catdisplayname="))
                    category = URLDecoder.decode(murl.split("catdisplayname=")[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                ApiClient.logEvent("Deeplink", murl, ApiClient.country, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (murl.contains("links.example")) {
                if (murl.contains("links.example/referralurl/")) {
                    // The pattern split leaves the target address as the second piece. The
                    // referral page opens in a new MainActivity instance on its webview route,
                    // which onCreate turns into a navigation to articleRead with these args.
                    String[] mSplitString = LinkPatterns.referralUrl.split(murl);
                    if (mSplitString != null && mSplitString.length > 1) {
                        String shareLink = mSplitString[1];

                        Intent i = new Intent(mContext, MainActivity.class);
                        i.putExtra("fragment", "webview");
                        Bundle b = new Bundle();
                        b.putString("url", shareLink);


                        try {
                            b.putString("title", mContext.getString(R.string.referFriendsTitle));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A "#noparams" marker anywhere in the target stores params=false; every
                        // other target gets params=true.
                        if (mSplitString[1].contains("#noparams")) {
                            b.putBoolean("params", false);
                        } else {
                            b.putBoolean("params", true);
                        }

                        b.putBoolean("referal", true);

                        // The title falls back to ApiClient.appName when no catdisplayname was
                        // given or the caller passed an empty title.
                        if (category != null && !category.isEmpty()) {
                        } else {
                            category = ApiClient.appName;
                        }

                        b.putString("title", category);
                        i.putExtra("args", b);
                        mContext.startActivity(i);
                    } else {
                        throw new Exception();
                    }
                    return;
                } else if (murl.contains("links.example/share/")) {

                    // The part after the share prefix is split on "/": the first segment is the
                    // app key and the remainder is the text. "share/other/Try this" gives key
                    // "other" and text "Try this", which reaches the chooser through
                    // shareToSocialApp's default case. A link with no text after the key has only
                    // one segment and does nothing.
                    String[] mSplitString = LinkPatterns.share.split(murl);
                    if (mSplitString != null && mSplitString.length > 1) {
                        String[] pathParts = mSplitString[1].split("/");
                        if (pathParts != null && pathParts.length > 1) {
                            shareToSocialApp(mContext, pathParts[0], mSplitString[1].replace(pathParts[0] + "/", ""));
                        }
                    } else {
                        throw new Exception();
                    }
                    return;
                } else if (murl.contains("links.example/category/")) {

                    // Needs at least two segments after the category prefix. String.split drops
                    // trailing empty strings, so "category/Knitting/" yields one segment and opens
                    // nothing, while "category/Knitting/x" opens the Knitting category.
                    String[] mSplitString = LinkPatterns.category.split(murl);
                    if (mSplitString != null && mSplitString.length > 1) {

                        String[] pathParts = mSplitString[1].split("/");


                        if (pathParts != null && pathParts.length > 1) {
                            String categoryName = pathParts[0];
                            // Goes through the interstitial gate, which either shows an ad or
                            // opens the video list directly. isTag=false marks the code as a
                            // category.
                            showInterstitialThen(categoryName, categoryName, false, true);
                        }
                    } else {
                        throw new Exception();
                    }
                    return;
                } else if (murl.contains("links.example/article/")) {

                    // Same two-segment rule as the category branch. The first segment is passed as
                    // the article id, and isPushNotification=false lets the ad cadence apply.
                    String[] mSplitString = LinkPatterns.article.split(murl);
                    if (mSplitString != null && mSplitString.length > 1) {
                        String[] pathParts = mSplitString[1].split("/");
                        if (pathParts != null && pathParts.length > 1) {
                            openArticle(pathParts[0], false);
                        }
                    } else {
                        throw new Exception();
                    }
                    return;
                } else if (murl.contains("links.example/articles")) {
                    // Only reached when the link has no "article/" segment, because that branch is
                    // tested first. A "/articles" link opens the article screen with an empty id.
                    try {
                        openArticle("", false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                } else if (murl.contains("links.example/fullAppConsumable")) {
                    try {
                        // Starts the full-app consumable purchase through PurchaseHelper, with the
                        // product id taken from preferences and a built-in fallback. If the flow
                        // cannot start, a short "Try again later" toast is shown. The analytics
                        // event below is logged either way.
                        PurchaseHelper googleIAP =
                                new PurchaseHelper(this, MainActivity.this);
                        String premiumId = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("fullAppConsumable_premiumId", "unlockappfull_7_iap_ios4");
                        googleIAP.startPurchase(premiumId, "fullAppConsumable");
                    } catch (Exception e) {
                        Toast.makeText(MainActivity.this, "Try again later", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    try {
                        Bundle params = new Bundle();
                        FirebaseAnalytics analytics;
                        analytics = FirebaseAnalytics.getInstance(MainActivity.this);
                        params.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                        analytics.logEvent("fullAppConsumableDeeplinkSplash", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                } else if (murl.contains("links.example/buypremium") || murl.contains("links.example/premium")) {
                    try {
                        openPremiumPurchase(ApiClient.premiumId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                } else if (murl.contains("links.example/openurl/")) {

                    // Opens the target inside a new MainActivity on its webview route, with the
                    // same "#noparams" rule and title fallback as the referral branch but without
                    // the referral flag.
                    String[] mSplitString = LinkPatterns.openUrl.split(murl);
                    if (mSplitString != null && mSplitString.length > 1) {
                        Intent i = new Intent(mContext, MainActivity.class);
                        i.putExtra("fragment", "webview");
                        Bundle b = new Bundle();
                        b.putString("url", mSplitString[1]);
                        if (mSplitString[1].contains("#noparams"))
                            b.putBoolean("params", false);
                        else
                            b.putBoolean("params", true);

                        if (category != null && !category.isEmpty())
                            b.putString("title", category);
                        else
                            b.putString("title", ApiClient.appName);

                        i.putExtra("args", b);
                        mContext.startActivity(i);
                    } else {
                        throw new Exception();
                    }
                    return;
                } else if (murl.contains("links.example/openurl2/")) {

                    // The second open-URL form behaves like the first. The web-address variant of
                    // this form also lands here after the prefix rewrite at the top of the method.
                    String[] mSplitString = LinkPatterns.openUrl2.split(murl);
                    if (mSplitString != null && mSplitString.length > 1) {
                        Log.d("shareitems", " mSplitString: " + mSplitString[1]);
                        Intent i = new Intent(mContext, MainActivity.class);
                        i.putExtra("fragment", "webview");
                        Bundle b = new Bundle();
                        b.putString("url", mSplitString[1]);
                        if (mSplitString[1].contains("#noparams"))
                            b.putBoolean("params", false);
                        else
                            b.putBoolean("params", true);

                        if (category != null && !category.isEmpty())
                            b.putString("title", category);
                        else
                            b.putString("title", ApiClient.appName);

                        i.putExtra("args", b);
                        mContext.startActivity(i);
                    } else {
                        throw new Exception();
                    }
                    return;
                } else if (murl.contains("links.example/openurlexternally/")) {
                    // Hands the target to the system viewer instead of the in-app webview.
                    String[] mSplitString = LinkPatterns.openUrlExternally.split(murl);
                    if (mSplitString != null && mSplitString.length > 1) {
                        openExternalUrl(mSplitString[1], mContext);
                    } else {
                        throw new Exception();
                    }
                    return;
                } else if (murl.contains("links.example/review")) {
                    Intent goToMarket;
                    try {
                        // The market scheme opens this package's store listing in the Play Store
                        // app. If no app handles it, startActivity throws and the empty catch
                        // drops it, after the toast has already been shown.
                        Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
                        goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        Toast.makeText(mContext, mContext.getString(R.string.review_on_play), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    try {
                        mContext.startActivity(goToMarket);
                    } catch (Exception e) {
                    }
                    return;

                } else if (murl.contains("links.example/feedback")) {
                    // Opens the webview route in feedback mode with an empty url and a fixed
                    // "Feedback" title.
                    Intent i = new Intent(mContext, MainActivity.class);
                    i.putExtra("fragment", "webview");
                    Bundle b = new Bundle();
                    b.putBoolean("feedback", true);
                    b.putString("url", "");
                    b.putString("title", "Feedback");
                    i.putExtra("args", b);
                    mContext.startActivity(i);
                    return;
                } else if (murl.contains("links.example/goback")) {
                    try {
                        // Works only when the context is an Activity; any other context throws
                        // ClassCastException, which is caught, and nothing happens.
                        Activity mActivity = (Activity) mContext;
                        mActivity.onBackPressed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }
            // Anything not matched above, including link-host URLs with an unknown path, is handed
            // to the system as an ordinary URL.
            openExternalUrl(murl, mContext);

        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Opens SecondMainActivity's article screen for an id after a 10 ms Handler delay; the general
     * articles link passes an empty id. For non-premium users it advances the same ad cadence as
     * openVideoPage, except that push-opened articles always set showAdFlag. Premium users leave
     * the flag unchanged but still advance adCounter. Every call logs an article-open event with
     * the id.
     */
    public void openArticle(final String articleId, boolean isPushNotification) {
        try {
            if (ApiClient.isPremium == false) {
                if (!isPushNotification && adCounter % 3 == 0) {
                    showAdFlag = false;
                } else {
                    try {
                        showAdFlag = true;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            adCounter++;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            pendingRunnable = new Runnable() {
                public void run() {
                    try {
                        Log.d("articlePageClick", "5");
                        Intent articleShow = new Intent(MainActivity.this, SecondMainActivity.class);
                        articleShow.putExtra("articlefragment", true);
                        articleShow.putExtra("id", articleId);
                        // "push" tells the article screen whether it was reached from a
                        // notification; onCreate passes true for its deep-link routes and
                        // handleDeepLink passes false.
                        articleShow.putExtra("push", isPushNotification);
                        startActivity(articleShow);

                    } catch (Exception e) {
                        Log.d("articlePageClick", "7: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            };
            new Handler().postDelayed(pendingRunnable, 10);
        } catch (Exception e) {
            Log.d("articlePageClick", "6: " + e.getMessage());
            e.printStackTrace();
        }
        try {
            ApiClient.logEvent("Article page opened", articleId, "category page", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onCourseClick(String courseName, String code, VideoItem course) {

    }

    /**
     * Shows the loaded interstitial before opening a video list, but only when every gate passes.
     * An ad must be loaded, firstAdShown must be false, the remote showAds flag must be true, and
     * none of the five purchase, subscription or remove-ads flags may be set. When the ad is shown
     * it gets an InterstitialShowCallback holding the same four arguments; otherwise openVideoPage
     * runs at once.
     */
    public void showInterstitialThen(String code, String name, boolean isTag, boolean isFromDialog) {
        SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        if (interstitialAd != null)
            Log.d("showads", "mInterstitialAd not null");
        else Log.d("showads", "mInterstitialAd is null");

        Log.d("showads", "firstTimeAdsShown: " + !firstAdShown);
        Log.d("showads", "showAds: " + prefs.getBoolean("showAds", false));

        if (interstitialAd != null && !firstAdShown && prefs.getBoolean("showAds", false) && !prefs.getBoolean("purchased", false) && !prefs.getBoolean("monthlySubscribed", false) && !prefs.getBoolean("sixMonthSubscribed", false) && !prefs.getBoolean("ConsumablePremiumFullApp", false) && !prefs.getBoolean("removeAdsPurchased", false)) {
            Log.d("showads", "interstetial listeners ");
            interstitialAd.setFullScreenContentCallback(new InterstitialShowCallback(this, code, name, isTag, isFromDialog));
            interstitialAd.show(this);
        } else {
            Log.d("showads", "else case");
            openVideoPage(code, name, isTag, isFromDialog);
        }

    }

    /**
     * Wraps the base context in the stored language, defaulting to "en", before any resources are
     * read. attachBaseContext runs before onCreate, so strings resolve in that language from the
     * first inflation.
     */
    @Override
    protected void attachBaseContext(Context base) {
        try {
            String mLanguage = base.getSharedPreferences(base.getPackageName(), MODE_PRIVATE).getString("languageset", "en");
            super.attachBaseContext(LocaleHelper.wrap(base, new Locale(mLanguage)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the Roboto regular face from assets on each call. createFromAsset throws a
     * RuntimeException when the asset is missing, which is why the splash dialog wraps its calls
     * in a try.
     */
    public Typeface getAppTypeface(Context context) {

        return Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
    }

    /**
     * Binds both the bottom bar and the drawer menu chosen in onCreate to the NavHostFragment's
     * controller, so selecting an item navigates to the destination with the same id, then hides
     * whichever view this form factor does not use. It must run after bottomNav and navigationView
     * are assigned. A null view throws inside the try and leaves navigation unbound.
     */
    public void setupNavigation() {
        try {
            NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
            NavigationUI.setupWithNavController(bottomNav, navHostFragment.getNavController());
            NavigationUI.setupWithNavController(navigationView, navHostFragment.getNavController());
            if (isPhone) {
                navigationView.setVisibility(View.GONE);
            } else {
                bottomNav.setVisibility(View.GONE);
                Log.d("fwefwea", "set up navigation");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Modal exit confirmation. Exit calls finishAffinity, which closes every activity in this
     * task, and falls back to finish if that throws. Cancel only closes the dialog.
     */
    public void showExitDialog() {
        try {
            AlertDialog alert11 = new AlertDialog.Builder(MainActivity.this).setCancelable(false).setMessage(R.string.sure_to_exit)
                    .setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                finishAffinity();
                            } catch (Exception e) {
                                finish();
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.cancel();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).create();
            alert11.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the full-app consumable offer to non-premium users and logs that it was offered.
     * Tapping either card starts the purchase and closes the dialog. The dialog is only shown once
     * loadPremiumPrice has filled a real price, and a dismissal without a purchase tap is logged
     * separately.
     */
    public void showPremiumDialog() {
        Log.e("secondmain", "showing premium options");
        if (!ApiClient.isPremium) {
            try {
                // One-element array so the click listener can record that a buy card was tapped
                // and the dismiss listener can read that afterwards.
                final boolean[] optionClicked = {false};
                try {
                    Bundle params = new Bundle();
                    params.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(this).logEvent("premiumDialogMainActivity", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    ApiClient.logEvent("premium_iap", "premium dialog shown", " Country- " + ApiClient.country, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Dialog premiumDialog = new Dialog(this);
                premiumDialog.setCancelable(true);
                try {
                    premiumDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                premiumDialog.setContentView(R.layout.flash_dialog_premium);
                CardView premiumCard = (CardView) premiumDialog.findViewById(R.id.premiumcardview);
                CardView premiumCardImage = (CardView) premiumDialog.findViewById(R.id.premiumcardImage);
                CardView mainCard = (CardView) premiumDialog.findViewById(R.id.maincardview);
                ((TextView) premiumDialog.findViewById(R.id.textFlash)).setTypeface(getAppTypeface(this));
                TextView textFlash2 = (TextView) premiumDialog.findViewById(R.id.textFlash2);
                textFlash2.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf"));
                textFlash2.setText(getResources().getString(R.string.and_all_other_premium_features) + "\n"
                        + getResources().getString(R.string.for_seven_days));
                TextView goldText = (TextView) premiumDialog.findViewById(R.id.textView);
                goldText.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));
                goldText.setText(getResources().getString(R.string.get_gold) + " "
                        + getResources().getString(R.string.for_seven_days));
                ((TextView) premiumDialog.findViewById(R.id.topchiptext)).setTypeface(getAppTypeface(this));
                ((TextView) premiumDialog.findViewById(R.id.textPrice))
                        .setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Black_2.ttf"));
                TextView textPriceOff = (TextView) premiumDialog.findViewById(R.id.textPriceOFF);
                textPriceOff.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf"));
                // Adds the strike-through paint flag to whatever flags the view already has, so
                // its other text styling is kept.
                textPriceOff.setPaintFlags(textPriceOff.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                ((TextView) premiumDialog.findViewById(R.id.textPriceOFFpercentage))
                        .setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));

                View.OnClickListener buyListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            optionClicked[0] = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            Bundle params = new Bundle();
                            params.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                            FirebaseAnalytics.getInstance(MainActivity.this).logEvent("FullAppConsumableDoneClicked", params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // The product id comes from preferences with a built-in fallback and
                            // matches the one the fullAppConsumable deep link uses. If the flow
                            // cannot start, a "Try again later" toast is shown.
                            PurchaseHelper googleIAP = new PurchaseHelper(MainActivity.this, MainActivity.this);
                            googleIAP.startPurchase(getSharedPreferences(getPackageName(), MODE_PRIVATE)
                                    .getString("fullAppConsumable_premiumId", "unlockappfull_7_iap_ios4"), "fullAppConsumable");
                        } catch (Exception e) {
                            Toast.makeText(MainActivity.this, "Try again later", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        try {
                            premiumDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                premiumCard.setOnClickListener(buyListener);
                mainCard.setOnClickListener(buyListener);

                // ApiClient.premiumPrice is filled asynchronously by loadPremiumPrice. On a launch
                // where the price has not arrived yet, the dialog is fully built but never
                // appears.
                String price = ApiClient.premiumPrice;
                if (price != null && !price.isEmpty() && !ApiClient.premiumPrice.equals("0")) {
                    premiumDialog.show();
                }
                // setCancelable(true) means back presses and outside taps also dismiss the dialog.
                // Those dismissals, like any without a buy tap, log fullAppPopupDismissed.
                premiumDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        try {
                            if (!optionClicked[0]) {
                                Bundle params = new Bundle();
                                params.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                                FirebaseAnalytics.getInstance(MainActivity.this).logEvent("fullAppPopupDismissed", params);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back handling depends on which menu item is checked in either nav view. For four package
     * names dietListFragment is home. The first back press there posts showExitDialog after 1 ms
     * and sets exitAttempted, the other main tabs return to dietListFragment, and unlisted screens
     * use the default back. Other packages treat newTrackHomeFragment as home and send the
     * secondary tabs back to it. Any throw, for example from findItem returning null for a removed
     * item, ends in super.onBackPressed.
     */
    @Override
    public void onBackPressed() {
        try {
            Log.d("backitem", "inside top exitAttempeted : "+exitAttempted);


            if (getPackageName().equals("academy.learn.piano") || getPackageName().equals("learn.crafts.diy.arts") || getPackageName().equals("meditate.sleep.relax.app") || getPackageName().equals("animedrawing.tutorial.stepbystep")) {

                // Both views are checked because only one is visible on a given form factor; the
                // item being checked in either one counts.
                if (((bottomNav.getSelectedItemId() == R.id.dietListFragment) || (navigationView.getMenu().findItem(R.id.dietListFragment).isChecked())) && (exitAttempted == false)) {
                    Log.d("backitem", "inside first");
                    exitAttempted = true;
                    pendingRunnable = new Runnable() {
                        public void run() {

                            try {
                                showExitDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    try {
                        // A posted runnable runs after the current back event has been fully
                        // handled. Later home presses find exitAttempted set and take the direct
                        // branch below.
                        new Handler().postDelayed(pendingRunnable, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    if ((bottomNav.getSelectedItemId() == R.id.articleRead) || (bottomNav.getSelectedItemId() == R.id.communityFragment) || (bottomNav.getSelectedItemId() == R.id.newHome) || (bottomNav.getSelectedItemId() == R.id.settingsFragment2) || (navigationView.getMenu().findItem(R.id.articleRead).isChecked()) || (navigationView.getMenu().findItem(R.id.communityFragment).isChecked()) || (navigationView.getMenu().findItem(R.id.newHome).isChecked()) || (navigationView.getMenu().findItem(R.id.settingsFragment2).isChecked())) {
                        Log.d("backitem", "inside second");
                        bottomNav.setSelectedItemId(R.id.dietListFragment);
                        navigationView.getMenu().findItem(R.id.dietListFragment).setChecked(true);

                        navigator.navigate(R.id.dietListFragment, null);

                    } else if ((bottomNav.getSelectedItemId() == R.id.dietListFragment) || (navigationView.getMenu().findItem(R.id.dietListFragment).isChecked())) {
                        Log.d("backitem", "inside fourth");
                        try {
                            showExitDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.d("backitem", "inside third");
                        // Any screen that is not one of the main tabs gets the default back
                        // behaviour, which pops the back stack or finishes.
                        super.onBackPressed();
                    }


                }

            }

            // First back press on the home tab schedules the exit dialog
            else if (((bottomNav.getSelectedItemId() == R.id.newTrackHomeFragment) || (navigationView.getMenu().findItem(R.id.newTrackHomeFragment).isChecked())) && (exitAttempted == false)) {
                Log.d("backitem", "inside first");
                exitAttempted = true;
                pendingRunnable = new Runnable() {
                    public void run() {

                        try {
                            showExitDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                try {
                    new Handler().postDelayed(pendingRunnable, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            else if ((getPackageName().equals("baby.led.weaning.cookbook")) && ((bottomNav.getSelectedItemId() == R.id.newHome) || (bottomNav.getSelectedItemId() == R.id.dietListFragment) || (bottomNav.getSelectedItemId() == R.id.babyLed) || (navigationView.getMenu().findItem(R.id.newHome).isChecked()) || (navigationView.getMenu().findItem(R.id.dietListFragment).isChecked()) || (navigationView.getMenu().findItem(R.id.babyLed).isChecked()))) {
                Log.d("backitem", "inside second baby");
                bottomNav.setSelectedItemId(R.id.newTrackHomeFragment);
                navigationView.getMenu().findItem(R.id.newTrackHomeFragment).setChecked(true);
                navigator.navigate(R.id.newTrackHomeFragment, null);
            }

            else if ((navigationView.getMenu().findItem(R.id.onBoardingMainActivity) != null) && ((bottomNav.getSelectedItemId() == R.id.newHome) || (bottomNav.getSelectedItemId() == R.id.dietListFragment) || (bottomNav.getSelectedItemId() == R.id.onBoardingMainActivity) || (navigationView.getMenu().findItem(R.id.newHome).isChecked()) || (navigationView.getMenu().findItem(R.id.dietListFragment).isChecked() || (navigationView.getMenu().findItem(R.id.onBoardingMainActivity).isChecked())))) {
                Log.d("backitem", "inside second");
                bottomNav.setSelectedItemId(R.id.newTrackHomeFragment);
                navigationView.getMenu().findItem(R.id.newTrackHomeFragment).setChecked(true);

                navigator.navigate(R.id.newTrackHomeFragment, null);

            }

            else if ((bottomNav.getSelectedItemId() == R.id.newHome) || (bottomNav.getSelectedItemId() == R.id.dietListFragment) || (navigationView.getMenu().findItem(R.id.newHome).isChecked()) || (navigationView.getMenu().findItem(R.id.dietListFragment).isChecked())) {
                Log.d("backitem", "inside second");
                bottomNav.setSelectedItemId(R.id.newTrackHomeFragment);
                navigationView.getMenu().findItem(R.id.newTrackHomeFragment).setChecked(true);

                navigator.navigate(R.id.newTrackHomeFragment, null);
            } else if ((bottomNav.getSelectedItemId() == R.id.newTrackHomeFragment) || (navigationView.getMenu().findItem(R.id.newTrackHomeFragment).isChecked())) {
                Log.d("backitem", "inside fourth");
                try {
                    showExitDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.d("backitem", "inside third");
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("backitem", "inside catch: "+e.getMessage());
            super.onBackPressed();
        }

    }

    /**
     * Runs only for configuration changes the activity handles itself instead of being recreated.
     * It re-inflates activity_main_fragmented so resources for the new configuration apply, and
     * re-reads is_phone.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            setContentView(R.layout.activity_main_fragmented);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            isPhone = getResources().getBoolean(R.bool.is_phone);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the main screen in a fixed order. It sets theme and locale before super.onCreate,
     * checks for updates and expired consumables, and schedules reminder jobs. It then picks and
     * prunes the nav menus, which must happen before any navigate call. After that come one-time
     * offers, billing, network fetches and push topics, then deep-link routing and finally the
     * launch-time prompts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {

            // setTheme takes effect only when called before super.onCreate and setContentView, so
            // the premium theme is chosen from the stored flag first.
            if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("premiumapp", false) == true) {
                setTheme(R.style.Base_Theme_JuneDesignPremium);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String mLanguage = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en");
            Locale locale = new Locale(mLanguage);

            // English is the default configuration language, so no change is attempted for it.
            // applyLocale itself also ignores devices whose current language is not English.
            if (!mLanguage.equals("en")) {
                applyLocale(MainActivity.this, locale);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_fragmented);

        try {

            // versionCode is deprecated from API 28 in favour of getLongVersionCode but still
            // returns the low 32 bits. Until handleUpdateAvailable stores the current code, every
            // launch asks Play for update info again.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int currentVersionCode = packageInfo.versionCode;
            SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            if (prefs.getInt("updateVersionCode", 0) != currentVersionCode) {
                appUpdateManager = AppUpdateManagerFactory.create(MainActivity.this);
                appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> handleUpdateAvailable(currentVersionCode, appUpdateInfo));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            // Cleared on every launch so a value set in an earlier session does not carry into
            // this one.
            prefs.edit().putBoolean("premiumFromSettings", false).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // One-time migration flag. The first launch that sees it records whether the user already
        // held any of the four purchase flags, storing assistantNewPremium if so and
        // newAssistantParameter otherwise. Later launches skip the whole block.
        if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("makeOldUserPurchaseCheck", true)) {
            SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            prefs.edit().putBoolean("makeOldUserPurchaseCheck", false).apply();
            if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("purchased", false) || getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("monthlySubscribed", false) || getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("sixMonthSubscribed", false) || getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("ConsumablePremiumFullApp", false)) {
                prefs.edit().putBoolean("assistantNewPremium", true).apply();
            } else {
                prefs.edit().putBoolean("newAssistantParameter", true).apply();
            }
        }

        try {
            isPhone = getResources().getBoolean(R.bool.is_phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {


            // The completion callback is ignored. The interstitial load is requested straight
            // after initialisation starts rather than after it finishes.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            loadInterstitialAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Log.d("notifyreceive", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("notifyreceive", "abc"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The stored purchase time is parsed as "yyyy-MM-dd HH:mm:ss". The difference is
            // divided by the milliseconds in a day, so the value named seconds holds whole elapsed
            // days. Under 7 keeps both premium flags on, and 7 or more turns them off: bought 6
            // days 23 hours ago gives 6 and stays premium, while exactly 7 days ago expires. An
            // unparsable date throws and leaves the flags unchanged. An empty value skips the
            // block.
            String oldpurchaseDate = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("fullAppConsumablePurchaseDate", "");
            if (oldpurchaseDate.equals("") == false) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date oldDate = format.parse(oldpurchaseDate);
                Date currentDate = new Date(System.currentTimeMillis());

                long diff = currentDate.getTime() - (oldDate != null ? oldDate.getTime() : 0);
                long seconds = diff / (24 * 60 * 60 * 1000);
                long minutes = diff / (60 * 1000);
                if (seconds < 7) {
                    getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("ConsumablePremiumFullApp", true).apply();
                    getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("premiumapp", true).apply();
                } else {
                    getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("ConsumablePremiumFullApp", false).apply();
                    getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("premiumapp", false).apply();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Each scheduler guards itself with its own preference or day seed, so calling all
            // three on every launch adds no duplicate jobs.
            schedulePremiumNotify();
            scheduleEveningPremiumNotify();
            scheduleStreakNotify();

            // premiumTaken is recomputed on every launch to mirror whether any of the four
            // purchase flags is set. Purchases restored later, asynchronously, show up in it only
            // on the next launch.
            if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("purchased", false) || getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("monthlySubscribed", false) || getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("sixMonthSubscribed", false) || getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("ConsumablePremiumFullApp", false)) {
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("premiumTaken", true).apply();
            } else {
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("premiumTaken", false).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // appOpened is recorded only when the launch came through the free onboarding path
            // that sets this extra.
            if (getIntent().getBooleanExtra("enterFreeOnboarding", false)) {
                SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                prefs.edit().putBoolean("appOpened", true).apply();
            }
            if (getIntent().getBooleanExtra("fromEnterPremiumIntro", false)) {

                try {

                    Bundle params = new Bundle();
                    params.putString("language", Locale.getDefault().getLanguage());
                    params.putString("fromEnterPremium", "Intro");

                    FirebaseAnalytics analytics;
                    analytics = FirebaseAnalytics.getInstance(this);
                    analytics.logEvent("NotificationfromPremium", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("enterintroPage", "fromEnterPremiumIntro");
            }
            if (getIntent().getBooleanExtra("fromEnterPremiumHome", false)) {
                try {

                    Bundle params = new Bundle();
                    params.putString("language", Locale.getDefault().getLanguage());
                    params.putString("fromEnterPremium", "Home");

                    FirebaseAnalytics analytics;
                    analytics = FirebaseAnalytics.getInstance(this);
                    analytics.logEvent("NotificationfromPremium", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("enterintroPage", "fromEnterPremiumHome");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Cancels any pending work with these three tags each time the main screen is created;
            // cancelling a tag that has no work does nothing.
            WorkManager.getInstance(this).cancelAllWorkByTag("NotBuyLastPageIntro");
            WorkManager.getInstance(this).cancelAllWorkByTag("NotBuyLastPageHome");
            WorkManager.getInstance(this).cancelAllWorkByTag("notEnterLastPage");


        } catch (Exception e) {
            e.printStackTrace();
        }


        try {

            // Uses the content view set above. If the lookup throws, navigator stays null and
            // every later navigate call in this method is caught by its own try, or stops the
            // method if it sits outside one.
            navigator = Navigation.findNavController(this, R.id.main_content_fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("isphone", getResources().getBoolean(R.bool.is_phone) + "");
        // On tablets a DrawerLayout hosts the navigation view. syncState aligns the toggle's
        // indicator with whether the drawer is currently open.
        if (!isPhone) {

            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

            drawerLayout.addDrawerListener(drawerToggle);
            drawerToggle.syncState();

        }
        try {
            // randValue stays 0 for the five listed packages, so they never get the premium nav
            // variant. Elsewhere nextInt(3) gives 0, 1 or 2, so non-paying users see the premium
            // variant when the roll is 1 or 2, two launches in three on average.
            int randValue = 0;

            if (!getPackageName().equals("academy.learn.piano") && !getPackageName().equals("learn.crafts.diy.arts") && !getPackageName().equals("meditate.sleep.relax.app") && !getPackageName().equals("animedrawing.tutorial.stepbystep")&& !getPackageName().equals("baby.led.weaning.cookbook")) {
                Random rand = new Random();
                randValue = rand.nextInt(3);
            }


            if ((!getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("purchased", false) && !getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("monthlySubscribed", false) && !getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("sixMonthSubscribed", false) && !getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("ConsumablePremiumFullApp", false)) && (randValue != 0)) {
                // Premium nav variant: the view for this form factor is made visible, and the keto
                // and default variants are hidden so only one menu remains.
                bottomNav = (BottomNavigationView) findViewById(R.id.nav_view_premium);
                navigationView = (NavigationView) findViewById(R.id.navigation_view_premium);
                Log.d("fwefwea", "when premium isPhone: " + isPhone);

                ((isPhone) ? bottomNav : navigationView).setVisibility(View.VISIBLE);
                try {
                    if (isPhone) {
                        ((BottomNavigationView) findViewById(R.id.nav_view_keto)).setVisibility(View.GONE);
                    } else {
                        ((NavigationView) findViewById(R.id.navigation_view_keto)).setVisibility(View.GONE);
                    }
                    if (isPhone == true) {
                        ((BottomNavigationView) findViewById(R.id.nav_view)).setVisibility(View.GONE);
                    } else {
                        ((NavigationView) findViewById(R.id.navigation_view)).setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {

                // Paying users, a roll of 0 and the listed packages get a package-specific
                // variant. Four packages share one layout, one package has its own, and every
                // other package uses the keto views. Here a missing showNewAndHot preference reads
                // as false, so the community item is removed until SplashTask has stored the flag.
                if (getPackageName().equals("academy.learn.piano") || getPackageName().equals("learn.crafts.diy.arts") || getPackageName().equals("meditate.sleep.relax.app")|| getPackageName().equals("animedrawing.tutorial.stepbystep")) {

                    try {
                        bottomNav = (BottomNavigationView) findViewById(R.id.nav_view_athul);
                        navigationView = (NavigationView) findViewById(R.id.navigation_view_athul);
                        ((isPhone) ? bottomNav : navigationView).setVisibility(View.VISIBLE);
                        if (!getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("showNewAndHot", false)) {
                            ((isPhone) ? bottomNav.getMenu() : navigationView.getMenu()).removeItem(R.id.communityFragment);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (getPackageName().equals("baby.led.weaning.cookbook"))
                {
                    bottomNav = (BottomNavigationView) findViewById(R.id.nav_view_baby);
                    navigationView = (NavigationView) findViewById(R.id.navigation_view_baby);
                    ((isPhone) ? bottomNav : navigationView).setVisibility(View.VISIBLE);

                    // The babyLed tab is kept only when the app language is English; any other
                    // stored language removes it.
                    if (!getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset","en").equals("en")) {
                        ((isPhone) ? bottomNav.getMenu() : navigationView.getMenu()).removeItem(R.id.babyLed);
                    }

                    if (!getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("showNewAndHot", false)) {
                        ((isPhone) ? bottomNav.getMenu() : navigationView.getMenu()).removeItem(R.id.communityFragment);
                    }
                    Log.d("fwefwea", "babyled view");
                } else {
                    bottomNav = (BottomNavigationView) findViewById(R.id.nav_view_keto);
                    navigationView = (NavigationView) findViewById(R.id.navigation_view_keto);
                    ((isPhone) ? bottomNav : navigationView).setVisibility(View.VISIBLE);

                    if (!getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("showNewAndHot", false)) {
                        ((isPhone) ? bottomNav.getMenu() : navigationView.getMenu()).removeItem(R.id.communityFragment);
                    }
                    Log.d("fwefwea", "keto view");
                }
                try {
                    if (isPhone == true) {
                        ((BottomNavigationView) findViewById(R.id.nav_view)).setVisibility(View.GONE);
                    } else {
                        ((NavigationView) findViewById(R.id.navigation_view)).setVisibility(View.GONE);
                    }

                    // Repeats the community removal for every variant in this branch. removeItem
                    // on an id that is already gone does nothing, so applying it twice is
                    // harmless.
                    if (!getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("showNewAndHot", false)) {
                        ((isPhone) ? bottomNav.getMenu() : navigationView.getMenu()).removeItem(R.id.communityFragment);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Runs once bottomNav and navigationView point at the chosen variant. An exception
            // earlier in this try skips it, leaving both menus unbound.
            setupNavigation();

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Only three package names keep the search tab; every other package loses it here.
            if (!getPackageName().equals("com.ixnonor.beautyvideos") && !getPackageName().equals("com.ixnonor.crafts") && !getPackageName().equals("com.ixnonor.hairstyles")) {

                ((isPhone) ? bottomNav.getMenu() : navigationView.getMenu()).removeItem(R.id.searchFragment2);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Picks the start tab. The four listed packages open on dietListFragment and lose
            // newTrackHomeFragment entirely, and the baby.led package opens on babyLed. All other
            // packages lose dietListFragment unless courseLangs, stored by SplashTask, contains
            // the current language code. That is a plain substring test on the stored string, and
            // it reads an empty string until SplashTask has run once.
            if (getPackageName().equals("academy.learn.piano") || getPackageName().equals("learn.crafts.diy.arts") || getPackageName().equals("meditate.sleep.relax.app") || getPackageName().equals("animedrawing.tutorial.stepbystep")) {
                bottomNav.setSelectedItemId(R.id.dietListFragment);
                navigationView.getMenu().findItem(R.id.dietListFragment).setChecked(true);

                ((isPhone) ? bottomNav.getMenu() : navigationView.getMenu()).removeItem(R.id.newTrackHomeFragment);


                navigator.navigate(R.id.dietListFragment, null);
            } else if(getPackageName().equals("baby.led.weaning.cookbook"))
            {
                Log.d("fwefwea", "babyled");
                bottomNav.setSelectedItemId(R.id.babyLed);
                navigationView.getMenu().findItem(R.id.babyLed).setChecked(true);
                navigator.navigate(R.id.babyLed, null);
            }
            else {
                if (!getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("courseLangs", "").contains(getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"))) {
                    ((isPhone) ? bottomNav.getMenu() : navigationView.getMenu()).removeItem(R.id.dietListFragment);
                }
            }




        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


            mFirebaseAnalytics.logEvent("Reached_Mainactivity", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Entered for any non-English language, and always for the listed package names. Search is
        // removed, and articleRead survives only for two packages in a few languages. For example,
        // the keto package in "fr" keeps articleRead, in "de" loses it, and in English never
        // enters this block, so it keeps the tab. The two switch cases name packages missing from
        // the list, so they only run when the language is not English.
        if (!getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("en") || getPackageName().equals("com.recipes.cookingvideos") || getPackageName().equals("learn.instruments.free") || getPackageName().equals("korean.skin.care.face.routine") || getPackageName().equals("rstream.scarf.hijabs") || getPackageName().equals("learn.languages.free") || getPackageName().equals("songs.music.videos.stream") || getPackageName().equals("live.stream.games.esports") || getPackageName().equals("couples.relationship.coach.advice") || getPackageName().equals("gameplay.guides.reviews.tips") || getPackageName().equals("sing.songs.learn.singing") || getPackageName().equals("violin.learning.lessons.beginners") || getPackageName().equals("comics.manga.reviews.toon") || getPackageName().equals("manga.comics.music.toon") || getPackageName().equals("speak.spanish.learning.apps") || getPackageName().equals("learn.drawing.tattoos") || getPackageName().equals("outfit.planner.ideas.fashion") || getPackageName().equals("short.hairstyles.steps") || getPackageName().equals("diy.recycled.craft.ideas") || getPackageName().equals("cocktails.mixed.drinks") || getPackageName().equals("com.ixnonor.travel") || getPackageName().equals("watch.memes.funny.videos") || getPackageName().equals("book.summaries.read.novel") || getPackageName().equals("draw.anime.girl.ideas") || getPackageName().equals("car.racing.videos.bike") || getPackageName().equals("learn.draw.princess.step") || getPackageName().equals("speak.learn.french.apps")   || getPackageName().equals ("guided.meditation.for.work")  || getPackageName().equals ("app.guided.meditation.focus")     || getPackageName().equals ("com.ixnonor.booksummaries")          || getPackageName().equals("speak.learn.korean.apps") || getPackageName().equals("ketorecipes.vegetarian") || getPackageName().equals("learn.magic.tricks") || getPackageName().equals("learn.japanese.language.speak") || getPackageName().equals("salad.recipes.weightloss") || getPackageName().equals("yoga.weightloss.workout") || getPackageName().equals("funny.animal.videos") || getPackageName().equals("healthy.recipes.mealplans") || getPackageName().equals("jump.rope.training") || getPackageName().equals("kitty.funny.cat.videos") ||getPackageName().equals("dance.weightloss.workout") || getPackageName().equals("learn.english.speaking.today") || getPackageName().equals("tasty.cake.recipe.book") || getPackageName().equals("dance.workouts.cardio.aerobic") || getPackageName().equals("low.carb.weightloss.plan") || getPackageName().equals("aerobics.workout.weightloss") || getPackageName().equals("workout.for.women.female.fitness") || getPackageName().equals("com.ixnonor.crockpotrecipes") || getPackageName().equals("home.diy.idea") || getPackageName().equals("easyworkout.workoutforwomen.homegym.beginnerexercise") || getPackageName().equals("summaries.self.help.books") || getPackageName().equals("comics.toon.superheros.daily") || getPackageName().equals("draw.glow.mandalas") || getPackageName().equals("learn.crafts.diy.arts")|| getPackageName().equals("com.ixnonor.lifehacks")) {
            try {
                ((isPhone) ? bottomNav.getMenu() : navigationView.getMenu()).removeItem(R.id.searchFragment2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                switch (getPackageName()) {
                    case "com.ixnonor.ketorecipes": {
                        if (!(getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("ar") || getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("ru") || getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("fr") || getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("es") || getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("pl"))) {
                            ((isPhone) ? bottomNav.getMenu() : navigationView.getMenu()).removeItem(R.id.articleRead);
                        }
                        break;
                    }
                    case "learn.all.anime.drawing": {
                        if (!(getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("ar") || getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("th") || getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("fr"))) {
                            ((isPhone) ? bottomNav.getMenu() : navigationView.getMenu()).removeItem(R.id.articleRead);
                        }
                        break;
                    }
                    default: {
                        ((isPhone) ? bottomNav.getMenu() : navigationView.getMenu()).removeItem(R.id.articleRead);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {

            // The grouping tab is kept only when groupingDatas holds a "home" object whose
            // "groups" array has at least one entry. An empty string or any missing level removes
            // it. Text that is not valid JSON makes the constructor throw, and the catch leaves
            // the tab in place.
            if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("groupingDatas", "").equals("")) {
                ((isPhone) ? bottomNav.getMenu() : navigationView.getMenu()).removeItem(R.id.groupingFragment);
            } else {
                JSONObject groupings = new JSONObject(getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("groupingDatas", ""));
                if (groupings.has("home")) {
                    JSONObject home = groupings.getJSONObject("home");
                    if (home.has("groups")) {
                        JSONArray groups = home.getJSONArray("groups");
                        if (groups.length() <= 0) {
                            ((isPhone) ? bottomNav.getMenu() : navigationView.getMenu()).removeItem(R.id.groupingFragment);
                        }
                    } else {
                        ((isPhone) ? bottomNav.getMenu() : navigationView.getMenu()).removeItem(R.id.groupingFragment);
                    }
                } else {
                    ((isPhone) ? bottomNav.getMenu() : navigationView.getMenu()).removeItem(R.id.groupingFragment);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Opens straight on dietListFragment when the launch intent carries fromCourseSelect. This
        // runs outside a try, so a null navigator or a missing menu item here would stop onCreate.
        if (getIntent().getBooleanExtra("fromCourseSelect", false)) {
            bottomNav.setSelectedItemId(R.id.dietListFragment);
            navigator.navigate(R.id.dietListFragment, null);
            navigationView.getMenu().findItem(R.id.dietListFragment).setChecked(true);

            navigator.navigate(R.id.dietListFragment, null);
            Log.d("afawefaw", "inside bottom");
        }
        try {
            if (getIntent().getBooleanExtra("fromOneTimeNotifiacation", false)) {
                oneTimeOfferAllowed = true;
            }
            if (getIntent().getBooleanExtra("fromOneTimeArticle", false)) {
                oneTimeOfferAllowed = true;
            }


            // appOpenedtime counts onCreate calls, including the restarts started by purchase
            // dialogs. It is read again below for the one-time offer, the splash and the paywall
            // prompt.
            int appopenedtime = getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("appOpenedtime", 0);
            appopenedtime = appopenedtime + 1;
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putInt("appOpenedtime", appopenedtime).apply();
            // The one-time offer needs four things: the static gate open, a connection, the remote
            // introductoryshow flag, and no premiumapp flag.
            if (oneTimeOfferAllowed && isNetworkConnected(MainActivity.this) && getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("introductoryshow", false) && !getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("premiumapp", false)) {
                Log.d("calendartime", "morning data is " + getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("appOpenedtime", 0) + " the data : " + getString(R.string.premium_discount));
                OneTimeCallbacks.LaunchListener launchMainactivity = new OneTimeCallbacks.LaunchListener() {
                    @Override
                    public void onLaunch(Context mContext) {
                        try {
                            Intent intent = new Intent(mContext, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            finish();
                        }
                    }
                };

                PremiumOneTime.NotificationListener sendOneTimeNotification = new PremiumOneTime.NotificationListener() {
                    @Override
                    public void onSendNotification() {
                        try {
                            Log.d("calendartime", "sendOneTimeNotification is inside listener ");
                            // On Android 13 and later the alarm is set only if POST_NOTIFICATIONS
                            // has been granted; earlier versions need no runtime permission.
                            // setRepeating is inexact from API 19 and here first fires right away,
                            // then about daily. The fixed request code with FLAG_UPDATE_CURRENT
                            // makes each registration replace the previous alarm rather than add
                            // another.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                                Calendar now = Calendar.getInstance();
                                Log.d("calendartime", "morning " + now.getTimeInMillis() + " , " + now.getTime());
                                Intent notifyIntent = new Intent(MainActivity.this, sendNotification.class);
                                notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                PendingIntent notifyPendingIntent = PendingIntent.getBroadcast(MainActivity.this, 106, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, now.getTimeInMillis(), AlarmManager.INTERVAL_DAY, notifyPendingIntent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };


                try {
                    // Shown only on launch counts 1, 2 and 5, because the counter was already
                    // incremented above. Counts 3, 4 and 6 onward skip the offer.
                    if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("appOpenedtime", 0) < 3 || getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("appOpenedtime", 0) == 5) {
                        OneTimeOffer oneTimeOffer = new OneTimeOffer();

                        oneTimeOffer.register(MainActivity.this.getPackageName(), sendOneTimeNotification, this, launchMainactivity);
                        Intent offerIntent = new Intent(this, PremiumOneTime.class);
                        offerIntent.putExtra("packageId", "keto.weightloss.diet.plan");
                        if (getIntent().getBooleanExtra("fromOneTimeNotifiacation", false)) {
                            offerIntent.putExtra("fromOneTimeNotifiacation", true);
                        }
                        if (getIntent().getBooleanExtra("fromOneTimeArticle", false)) {
                            offerIntent.putExtra("fromOneTimeArticle", true);
                        }
                        startActivity(offerIntent);

                        try {

                            Bundle params = new Bundle();
                            FirebaseAnalytics analytics;
                            analytics = FirebaseAnalytics.getInstance(this);
                            params.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                            analytics.logEvent("oneTimeNotificationOpened", params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Closes the static gate whenever introductoryshow is on, so recreating the activity
            // in the same process does not show the offer again unless a notification intent
            // reopens it.
            if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("introductoryshow", false)) {
                oneTimeOfferAllowed = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }




        currentPackage = getPackageName();

        try {
            // Extra names are case-sensitive, so only "link" populates deepLink; without it
            // deepLink keeps its initial empty string.
            if (getIntent().hasExtra("link"))
                deepLink = getIntent().getStringExtra("link");
            Log.d("shareitems", deepLink + " is link ");


        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (getIntent().hasExtra("tag"))
                getIntent().getStringExtra("tag");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Must run before the BillingClient is built, because restorePurchases and
            // loadPremiumPrice write through this field from the setup callback.
            prefs = this.getSharedPreferences(
                    getPackageName(), Context.MODE_PRIVATE);
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        try {
            // Pending purchases must be enabled or build() throws. Passing this activity as the
            // listener routes new purchases to onPurchasesUpdated.
            billingClient = BillingClient.newBuilder(this)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // Restore and price lookup need a connected client, so they run from the setup
                    // callback. Response code 0 is the billing library's OK code; any other setup
                    // result skips both calls.
                    if (billingResult.getResponseCode() == 0) {
                        try {
                            restorePurchases();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            loadPremiumPrice();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            createNotificationChannels();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Tracker mTracker = null;
        try {
            mTracker = ((AnalyticsApplication) getApplication()).getTracker();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            analytics = FirebaseAnalytics.getInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // ApiClient is built from the tracker and the Firebase instance obtained just above;
            // either may still be null if its own lookup threw. The null check stops a second
            // client being made if onCreate's field is already set.
            if (appManager == null)
                appManager = new ApiClient(this, mTracker, analytics);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // appManager is used below by the language, grouping and course fetches and by
            // SplashTask, so it is initialised before any of them.
            appManager.initialize();

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            fetchAppLanguages();

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Refreshes groupingDatas for later launches; this launch has already pruned the
            // grouping tab from the stored copy.
            GroupingFragment.fetchGroupings(this, appManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Course visibility is fetched on every online launch while nothing is stored. After
            // that it is fetched only when the stored day seed differs from today's date text,
            // which is formatted in the device locale.
            if (isNetworkConnected(this)) {
                if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("courseVisibility", "").equals("") == false) {
                    Date date = Calendar.getInstance().getTime();
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                    String strDate = sdf.format(date);
                    SharedPreferences prefsSeed = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                    if (prefsSeed.getString("CourseVisibleSeed", "").equals(strDate) == false) {
                        prefsSeed.edit().putString("CourseVisibleSeed", strDate).apply();
                        fetchCourseVisibility();
                    }
                } else {
                    fetchCourseVisibility();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (isNetworkConnected(this)) {
                if (getPackageName().equals("learn.dance.move.step")) {
                    fetchLanguageConfig();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Topic subscriptions run once per install, guarded by the subscribed flag. They cover
            // two general topics, one topic per package and language, one per SIM country from
            // ApiClient.country, and ApiClient.extraTopic. The package-only topic is unsubscribed.
            // The language used is the one stored at this moment, and the guard keeps later
            // launches from changing the subscriptions.
            if (prefs.getBoolean("subscribed", false) == false) {
                FirebaseMessaging.getInstance().subscribeToTopic("all");
                FirebaseMessaging.getInstance().subscribeToTopic("apppromotion");
                FirebaseMessaging.getInstance().subscribeToTopic(getPackageName() + "_" + prefs.getString("languageset", "en"));
                prefs.edit().putString("subscribedTopic", getPackageName() + "_" + prefs.getString("languageset", "en")).apply();
                FirebaseMessaging.getInstance().unsubscribeFromTopic(this.getPackageName());

                String simTopic = "sim_" + ApiClient.country;
                FirebaseMessaging.getInstance().subscribeToTopic(simTopic);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("subscribed", true);
                editor.apply();
                FirebaseMessaging.getInstance().subscribeToTopic(ApiClient.extraTopic);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }






        try {
            restorePurchases();

        } catch (Exception e) {
            e.printStackTrace();
        }



        try {

            ApiClient.logEvent("Main Activity", "started", "", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            getIntent().getStringExtra("home");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A launch built by handleDeepLink's webview routes arrives with fragment=webview and
            // an args Bundle, which is passed unchanged to the articleRead destination.
            if ("webview".equals(getIntent().getStringExtra("fragment")))
                navigator.navigate(R.id.articleRead, getIntent().getBundleExtra("args"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String categoryName = "";
        try {
            // Routes push and link payloads by substring, testing markers in order: "/articles",
            // "/courses/", "/homePage", "/PageArticle", "/fullAppConsumable", "/article/" and
            // "/hotAndNew". Then any link-host link is split into tags, category, video or
            // handleDeepLink, and finally the web openurl2 form is tested. The first marker that
            // matches decides, so a link carrying two markers follows the earlier one.
            if (deepLink != null && deepLink.contains("/articles")) {

                openArticle("", true);

                try {
                    Bundle params = new Bundle();
                    FirebaseAnalytics analytics;
                    analytics = FirebaseAnalytics.getInstance(this);
                    params.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                    analytics.logEvent("notificationArticlesOpened", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (deepLink != null && deepLink.contains("/courses/")) {

                // Course links open dietListFragment only when courseLangs contains the current
                // language; otherwise the user lands on newTrackHomeFragment and a home-page event
                // is logged instead.
                if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("courseLangs", "").contains(getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"))) {
                    bottomNav.setSelectedItemId(R.id.dietListFragment);
                    navigationView.getMenu().findItem(R.id.dietListFragment).setChecked(true);

                    navigator.navigate(R.id.dietListFragment, null);

                    try {
                        Bundle params = new Bundle();
                        FirebaseAnalytics analytics;
                        analytics = FirebaseAnalytics.getInstance(this);
                        params.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                        analytics.logEvent("notificationCourseOpened", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    bottomNav.setSelectedItemId(R.id.newTrackHomeFragment);
                    navigationView.getMenu().findItem(R.id.newTrackHomeFragment).setChecked(true);
                    navigator.navigate(R.id.newTrackHomeFragment, null);
                    try {
                        Bundle params = new Bundle();
                        FirebaseAnalytics analytics;
                        analytics = FirebaseAnalytics.getInstance(this);
                        params.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                        analytics.logEvent("notificationHomePageOpened", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (deepLink != null && deepLink.contains("/homePage")) {
                bottomNav.setSelectedItemId(R.id.newTrackHomeFragment);
                navigationView.getMenu().findItem(R.id.newTrackHomeFragment).setChecked(true);
                navigator.navigate(R.id.newTrackHomeFragment, null);
                try {
                    Bundle params = new Bundle();
                    FirebaseAnalytics analytics;
                    analytics = FirebaseAnalytics.getInstance(this);
                    params.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                    analytics.logEvent("notificationHomePageOpened", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (deepLink != null && deepLink.contains("/PageArticle")) {
                bottomNav.setSelectedItemId(R.id.articleRead);
                navigationView.getMenu().findItem(R.id.articleRead).setChecked(true);

                navigator.navigate(R.id.articleRead, null);
                try {
                    Bundle params = new Bundle();
                    FirebaseAnalytics analytics;
                    analytics = FirebaseAnalytics.getInstance(this);
                    params.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                    analytics.logEvent("notificationArticlPageOpened", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (deepLink != null && deepLink.contains("/fullAppConsumable")) {

                // The premium dialog shows only if loadPremiumPrice has already supplied a price.
                // On a cold start that reply may not have arrived yet, and then nothing is shown.
                showPremiumDialog();
                try {
                    Bundle params = new Bundle();
                    FirebaseAnalytics analytics;
                    analytics = FirebaseAnalytics.getInstance(this);
                    params.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                    analytics.logEvent("fullAppConsumableDeeplink", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (deepLink != null && deepLink.contains("/article/")) {
                String id = "";
                try {
                    // Everything after the first "article/" is the id, including any further
                    // slashes or query: ".../article/123" gives "123". A missing or empty id opens
                    // the article screen with an empty id.
                    id = deepLink.split("article/")[1];
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (id != null && !id.isEmpty()) {
                    openArticle(id, true);
                } else
                    openArticle("", true);

                try {
                    Bundle params = new Bundle();
                    FirebaseAnalytics analytics;
                    analytics = FirebaseAnalytics.getInstance(this);
                    params.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                    analytics.logEvent("notificationArticleOpened", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (deepLink != null && deepLink.contains("/hotAndNew")) {

                Intent hotNewIntent = new Intent(this, CommunityActivity.class);
                startActivity(hotNewIntent);


            } else if (deepLink != null && !deepLink.isEmpty() && deepLink.contains("links.example")) {

                if (deepLink.contains("/tags")) {

                    // The text after "/tags/" is URL-decoded and used as both code and name:
                    // "/tags/Easy%20Knits" becomes "Easy Knits". A link with "/tags" but no
                    // following slash makes the split index throw, the outer catch absorbs it, and
                    // no screen opens.
                    String id = URLDecoder.decode(deepLink.split("/tags/")[1]);

                    showInterstitialThen(id, id, true, true);


                    try {
                        Bundle params = new Bundle();
                        FirebaseAnalytics analytics;
                        analytics = FirebaseAnalytics.getInstance(this);
                        params.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                        analytics.logEvent("notificationTagsOpened", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (deepLink.contains("/category")) {

                    // Decoded the same way as tags, and the value is also kept in categoryName.
                    // isTag=false marks it as a category for the video list.
                    categoryName = URLDecoder.decode(deepLink.split("/category/")[1]);
                    showInterstitialThen(categoryName, categoryName, false, true);
                    try {
                        Bundle params = new Bundle();
                        FirebaseAnalytics analytics;
                        analytics = FirebaseAnalytics.getInstance(this);
                        params.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                        analytics.logEvent("notificationCategoryOpened", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (deepLink.contains("/video")) {

                    // Only the code is set on the VideoItem, so the title and channel extras carry
                    // whatever its getters return for an otherwise unset item.
                    String id = URLDecoder.decode(deepLink.split("/video/")[1]);
                    try {
                        VideoItem video = new VideoItem();
                        video.setCode(id);
                        Intent mIntent = new Intent(MainActivity.this, SecondMainActivity.class);
                        mIntent.putExtra("playerfragment", true);
                        mIntent.putExtra("code", video.getCode());
                        mIntent.putExtra("title", video.getTitle());
                        mIntent.putExtra("channel", video.getChannel());
                        startActivity(mIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {
                    // Any other link-host path is handed to handleDeepLink with "push" as the
                    // fallback title.
                    handleDeepLink(deepLink, "push", this);

                    try {
                        Bundle params = new Bundle();
                        FirebaseAnalytics analytics;
                        analytics = FirebaseAnalytics.getInstance(this);
                        params.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                        analytics.logEvent("notificationDeeplinkOpened", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else if (deepLink != null && deepLink.contains("http://recipes.example/openurl2/")) {

                // The web-address form of openurl2 does not contain the link host, so it reaches
                // this branch. handleDeepLink rewrites its prefix and routes it to the openurl2
                // webview branch.
                handleDeepLink(deepLink, "", this);
                try {
                    Bundle params = new Bundle();
                    FirebaseAnalytics analytics;
                    analytics = FirebaseAnalytics.getInstance(this);
                    params.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                    analytics.logEvent("notificationDeeplinkOpened", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (categoryName != null && !categoryName.isEmpty()) {
        }
        try {
            Log.d("total_appload", "" + prefs.getInt("total_appload", 1));
            // Launch prompts run only for plain launches: not from the one-time notification, not
            // on the second open, and with no deep link.
            if (getIntent().getBooleanExtra("fromOneTimeNotifiacation", false) == false && getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("appOpenedtime", 0) != 2 && (deepLink == null || deepLink.isEmpty() == true)) {
                // Non-paying users see the premium dialog when total_appload is a multiple of 3
                // and showSevenDayFullAppConsumable allows it. Counts 3, 6 and 9 qualify, 4 and 5
                // do not. total_appload is only read here and defaults to 1.
                if (!getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("purchased", false) && !getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("monthlySubscribed", false) && !getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("sixMonthSubscribed", false) && !getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("ConsumablePremiumFullApp", false) && (getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("total_appload", 1) % 3) == 0 && getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("showSevenDayFullAppConsumable", true)) {
                    try {
                        Bundle params = new Bundle();
                        FirebaseAnalytics analytics;
                        analytics = FirebaseAnalytics.getInstance(this);
                        params.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                        analytics.logEvent("fullAppPopupShowed", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showPremiumDialog();
                } else {
                    if (getPackageName().equals("academy.learn.piano") || getPackageName().equals("learn.crafts.diy.arts") || getPackageName().equals("meditate.sleep.relax.app") || getPackageName().equals("animedrawing.tutorial.stepbystep")) {
                        // Otherwise the remote splash is requested once per process, and only
                        // while a home-type tab is selected. Which tabs count depends on the
                        // package, matching the checks the splash callback repeats before showing
                        // the dialog.
                        if (splashShown == false && (bottomNav.getSelectedItemId() == R.id.newHome || bottomNav.getSelectedItemId() == R.id.dietListFragment || navigationView.getMenu().findItem(R.id.newHome).isChecked() || navigationView.getMenu().findItem(R.id.dietListFragment).isChecked())) {
                            new SplashTask().execute();
                            splashShown = true;
                        }
                    } else if(getPackageName().equals("baby.led.weaning.cookbook"))
                    {
                        if (splashShown == false && (bottomNav.getSelectedItemId() == R.id.newHome || bottomNav.getSelectedItemId() == R.id.babyLed || navigationView.getMenu().findItem(R.id.newHome).isChecked() || navigationView.getMenu().findItem(R.id.babyLed).isChecked())) {
                            new SplashTask().execute();
                            splashShown = true;
                        }
                    }else if (splashShown == false && (bottomNav.getSelectedItemId() == R.id.newHome || navigationView.getMenu().findItem(R.id.newHome).isChecked())) {
                        new SplashTask().execute();
                        splashShown = true;
                    }
                }
            } else {
                Log.d("notshowingsplash", "true " + getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("appOpenedtime", 0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String fromCardIntent = "";
            if (getIntent().getStringExtra("fromCardView") != null) {
                fromCardIntent = getIntent().getStringExtra("fromCardView");
            }
            // From the fourth open on, every even count (4, 6, 8…) sends non-paying users to the
            // paywall, as does a fromCardNotifyPremium extra, unless the deep link targets
            // PageArticle. The "> 2" test excludes count 2, which the block above also treats
            // specially.
            if ((getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("appOpenedtime", 0) > 2 && getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("appOpenedtime", 0) % 2 == 0 || (fromCardIntent.equals("fromCardNotifyPremium") == true)) && !getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("purchased", false) && !getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("monthlySubscribed", false) && !getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("sixMonthSubscribed", false) && !getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("ConsumablePremiumFullApp", false) && (deepLink.contains("/PageArticle") == false)) {



                // The SIM country code is tested with contains against one comma-separated string,
                // so this is a substring match.
                String country = ((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
                Intent premium = new Intent(this, OnBoardingMainActivity.class);
                // Matching countries draw one of three variants, each one time in three. Others
                // draw from five values: 0 and 1 each pick a variant one time in five, and 2 to 4
                // pick the third variant three times in five. The stored PremiumBuyFrom label and
                // the fromCardView extra are paired differently in the two groups.
                if ("us, fr, de, gb, pl, it, nl, ch, ca, au, be, in, es, br, mx, jp, ro".contains(country)) {


                    int randomint = new Random().nextInt(3);
                    if (randomint == 0) {
                        this.getSharedPreferences(this.getPackageName(),
                                Context.MODE_PRIVATE).edit().putString("PremiumBuyFrom", "PremiumBuyFromOpenApp").apply();
                        premium.putExtra("fromCardView", "fromCardOffer");
                    } else if (randomint == 1) {
                        this.getSharedPreferences(this.getPackageName(),
                                Context.MODE_PRIVATE).edit().putString("PremiumBuyFrom", "PremiumBuyFromNotifyPremium").apply();
                        premium.putExtra("fromCardView", "fromCardNotifyPremium");
                    } else {
                        this.getSharedPreferences(this.getPackageName(),
                                Context.MODE_PRIVATE).edit().putString("PremiumBuyFrom", "PremiumBuyFromOffer").apply();
                        premium.putExtra("fromCardView", "fromCardView");
                    }
                } else {
                    int randomint = new Random().nextInt(5);
                    if (randomint == 0) {
                        this.getSharedPreferences(this.getPackageName(),
                                Context.MODE_PRIVATE).edit().putString("PremiumBuyFrom", "PremiumBuyFromOffer").apply();
                        premium.putExtra("fromCardView", "fromCardOffer");
                    } else if (randomint == 1) {
                        this.getSharedPreferences(this.getPackageName(),
                                Context.MODE_PRIVATE).edit().putString("PremiumBuyFrom", "PremiumBuyFromNotifyPremium").apply();
                        premium.putExtra("fromCardView", "fromCardView");
                    } else {
                        this.getSharedPreferences(this.getPackageName(),
                                Context.MODE_PRIVATE).edit().putString("PremiumBuyFrom", "PremiumBuyFromOpenApp").apply();
                        premium.putExtra("fromCardView", "fromCardNotifyPremium");
                    }


                }
                startActivity(premium);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the activity destroyed, closes appManager's database, and resets the static
     * PageState.currentPage to 1 so the next instance starts from the first page. Each step has
     * its own try, so super.onDestroy always runs.
     */
    @Override
    protected void onDestroy() {
        try {
            destroyed = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            appManager.db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            PageState.currentPage = 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Sets paused so a splash image that finishes loading later is not shown, and dismisses a
     * splash already on screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            paused = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (splashDialog != null && splashDialog.isShowing()) {
                splashDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles several one-shot checks on each return to the screen: a streak milestone dialog,
     * leaving the paywall tab, a requested paywall, and resuming an in-progress update.
     * super.onResume is called after the preference work but before the update check.
     */
    @Override
    protected void onResume() {
        try {
            // streakIncreased is a one-shot flag, cleared before the dialog is built, so each
            // increase is looked at once. The four listed packages skip milestones entirely.
            if (!getPackageName().equals("academy.learn.piano") && !getPackageName().equals("learn.crafts.diy.arts") && !getPackageName().equals("meditate.sleep.relax.app") && !getPackageName().equals("animedrawing.tutorial.stepbystep") && getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("streakIncreased", false)) {
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("streakIncreased", false).apply();
                int count = getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("VideoStreakCount", 0);
                // Only these exact day counts trigger a dialog. Any other count, such as 4 or 8,
                // does nothing beyond clearing the flag.
                List<Integer> milestones = Arrays.asList(1, 2, 3, 5, 7, 10, 30, 45, 60, 90, 120, 180, 250, 300, 365);
                if (milestones.contains(count)) {
                    int milestoneIndex = milestones.indexOf(count);
                    List<String> titles = Arrays.asList(
                            "Radiant Beginnings",
                            "Joyful Success Duet",
                            "Triumphant Harmony",
                            "Ascending Bliss",
                            "Lucky Streak Symphony",
                            "Perfect Ten Euphoria",
                            "Marvelous Month Milestone",
                            "Fortune Flourish Fiesta",
                            "Endurance Odyssey of Joy",
                            "Quarter Quest Jubilation",
                            "Century of Cheerful Dedication",
                            "Half-Year Heroic Highs",
                            "Tenacious Trail of Happiness",
                            "Triple Century Jubilance",
                            "Yearlong Victory Voyage"
                    );

                    String title = titles.get(milestoneIndex);
                    // The title and image use the milestone's position. Count 7 is at index 4,
                    // which gives the title "Lucky Streak Symphony" and the image name "5.png",
                    // since the number is the 1-based position.
                    StreakDialog streakDialog = new StreakDialog(MainActivity.this, MainActivity.this, title, count, (milestoneIndex + 1) + ".png");
                    streakDialog.create();
                    streakDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Re-read on each resume because onConfigurationChanged may have re-inflated the
            // layout for a different form factor.
            isPhone = getResources().getBoolean(R.bool.is_phone);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // If the paywall menu item is still checked when the user comes back, newHome is
            // reselected so returning from the paywall lands on the home tab. The null check must
            // come first, since findItem returns null once the item is removed.
            if ((navigationView.getMenu().findItem(R.id.onBoardingMainActivity) != null) && ((bottomNav.getSelectedItemId() == R.id.onBoardingMainActivity) || (navigationView.getMenu().findItem(R.id.onBoardingMainActivity).isChecked()))) {


                bottomNav.setSelectedItemId(R.id.newHome);
                navigationView.getMenu().findItem(R.id.newHome).setChecked(true);

                navigator.navigate(R.id.newHome, null);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // showPremium is a one-shot request: it is cleared before opening the paywall, so one
            // request opens it once.
            if (prefs.getBoolean("showPremium", false)) {
                prefs.edit().putBoolean("showPremium", false).apply();

                openPremiumPurchase(ApiClient.premiumId);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            paused = false;
        } catch (Exception e) {
            e.printStackTrace();
        }


        super.onResume();
        try {
            if (appUpdateManager != null) {
                // appUpdateManager exists only if onCreate found a version mismatch, so the
                // in-progress check is skipped once the current version has been recorded.
                appUpdateManager.getAppUpdateInfo().addOnSuccessListener(this::resumeUpdateInProgress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Only an OK result with a non-null list is processed, and each purchase goes through
     * handlePurchase. User cancellations and errors are ignored.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        try {
            if (billingResult.getResponseCode() == 0
                    && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else {
                billingResult.getResponseCode();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * AsyncTask whose background step only builds the splash URL. The network call itself is made
     * by Ion from onPostExecute and completes asynchronously. The response selects one splash
     * entry, stores several remote feature flags, and builds a dialog that appears only after its
     * image loads. AsyncTask is deprecated from API 30 but still runs.
     */
    public class SplashTask extends AsyncTask<Void, Void, Void> {

        String splashUrl;
        String splashMessage = "";
        String splashType = "";
        String splashLink = "";
        String splashButton = "";
        String splashCount = "0";
        Boolean showSplash = false;
        String splashFragment = "";

        String splashImageUrl = "";

        SplashTask() {
        }

        @Override
        protected void onPreExecute() {
        }


        @Override
        protected Void doInBackground(Void... unused) {
            try {

                splashUrl = "https://app.example/splash.php";
                splashUrl += appManager.getUrlParams(getApplicationContext());
                splashUrl += "&apppage=home";
                // "&pass=1" is added only on the first run. The flag is cleared as soon as the URL
                // is built, before any reply, so a failed first request never sends it again.
                if (prefs.getBoolean("firstAppLaunch", true)) {
                    splashUrl = splashUrl + "&pass=1";
                    prefs.edit().putBoolean("firstAppLaunch", false).apply();
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            try {
                Log.e("notshowingsplash", "url : " + splashUrl);
                Log.e("showads splash", "url : " + splashUrl);

                // 60-second timeout. The "bolton" header carries the value of the colour string
                // resource.
                Ion.with(getApplicationContext()).load(splashUrl).setTimeout(60000).setHeader("bolton", getString(R.string.colour)).asJsonObject()
                        .setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception error, JsonObject result) {
                                try {
                                    Log.e("splash_url", "result : " + result);
                                    JsonObject splash = null;
                                    JsonArray allsplash = null;
                                    try {
                                        // Picks the first entry whose message has not been clicked
                                        // before, or else the first clicked one marked unlimited.
                                        // With history "empty | Sale" and entries Sale (limited)
                                        // then Tips, Tips is chosen; if Sale were unlimited, Sale
                                        // would be chosen. A missing "splashes" array makes size()
                                        // throw, and the catch falls back to a single "splash"
                                        // object.
                                        allsplash = result.getAsJsonArray("splashes");
                                        for (int i = 0; i < allsplash.size(); i++) {
                                            String messageCheck = null;
                                            try {
                                                messageCheck = allsplash.get(i).getAsJsonObject().get("message").getAsString();
                                            } catch (Exception ex) {

                                                ex.printStackTrace();
                                            }
                                            String unlimitedCheck = null;
                                            try {
                                                unlimitedCheck = allsplash.get(i).getAsJsonObject().get("unlimited").getAsString();
                                            } catch (Exception ee) {
                                            }
                                            // An entry without a message counts as already seen,
                                            // so it is picked only when its unlimited value is
                                            // "true". The seen test is a substring match on the
                                            // growing history string.
                                            if (messageCheck == null || prefs.getString("messageSplash", "empty").contains(messageCheck)) {
                                                if (unlimitedCheck != null && unlimitedCheck.equals("true")) {
                                                    splash = allsplash.get(i).getAsJsonObject();
                                                    break;
                                                }
                                            } else {
                                                splash = allsplash.get(i).getAsJsonObject();
                                                break;
                                            }
                                        }
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                        // A null result, when the request failed, also throws here
                                        // inside the catch. The outer try absorbs it, so no splash
                                        // or flags are processed.
                                        splash = result.getAsJsonObject("splash");
                                    }

                                    try {
                                        if (splash != null) {
                                            // Message, image, button and type are all required. A
                                            // missing one throws and skips the rest of this block,
                                            // including the flag updates below.
                                            splashMessage = splash.get("message").getAsString();
                                            splashImageUrl = splash.get("image").getAsString();
                                            splashButton = splash.get("button").getAsString();

                                            splashCount = "0";
                                            splashType = splash.get("type").getAsString();


                                            // Remote flags are stored only when a splash entry was
                                            // chosen, so a reply with no eligible entry leaves
                                            // earlier flags untouched. showAds defaults to false
                                            // when absent, and a remove-ads purchase always forces
                                            // it back to false.
                                            try {
                                                boolean showAds = false;
                                                JSONObject confObj = new JSONObject(result.toString());
                                                if (confObj.has("showAds")) {
                                                    showAds = confObj.getBoolean("showAds");
                                                }
                                                getSharedPreferences(getPackageName(),
                                                        MODE_PRIVATE).edit().putBoolean("showAds", showAds).apply();

                                                if (getSharedPreferences(getPackageName(),
                                                        MODE_PRIVATE).getBoolean("removeAdsPurchased", false)) {
                                                    getSharedPreferences(getPackageName(),
                                                            MODE_PRIVATE).edit().putBoolean("showAds", false).apply();
                                                }
                                                Log.d("remoteCon", "3 showads: " + showAds);

                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                            try {
                                                boolean showAssistant = false;
                                                JSONObject confObj = new JSONObject(result.toString());
                                                if (confObj.has("showAssistant")) {
                                                    showAssistant = confObj.getBoolean("showAssistant");
                                                }
                                                getSharedPreferences(getPackageName(),
                                                        MODE_PRIVATE).edit().putBoolean("showAssistant", showAssistant).apply();

                                                Log.d("remoteCon", "3 showAssistant: " + showAssistant);

                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }

                                            try {
                                                // showNewAndHot defaults to true when the reply
                                                // lacks it, whereas onCreate reads a missing
                                                // preference as false.
                                                boolean showNewAndHot = true;
                                                JSONObject confObj = new JSONObject(result.toString());
                                                if (confObj.has("showNewAndHot")) {
                                                    showNewAndHot = confObj.getBoolean("showNewAndHot");
                                                }
                                                getSharedPreferences(getPackageName(),
                                                        MODE_PRIVATE).edit().putBoolean("showNewAndHot", showNewAndHot).apply();
                                                Log.d("remoteCon", "3 showNewAndHot: " + showNewAndHot);

                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                            try {
                                                // courseLangs, introductoryshow and showCommunity
                                                // are written together, with empty or false defaults
                                                // for missing keys. onCreate reads them on the next
                                                // launch to prune menus and gate the one-time offer.
                                                JSONObject confObj = new JSONObject(result.toString());
                                                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit()
                                                        .putString("courseLangs", confObj.optString("courseLangs", ""))
                                                        .putBoolean("introductoryshow", confObj.optBoolean("introductoryshow", false))
                                                        .putBoolean("showCommunity", confObj.optBoolean("showCommunity", false)).apply();
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                        }


                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        // Applies the same web-prefix rewrite as handleDeepLink,
                                        // here to the type field.
                                        if (splashType.contains("http://recipes.example/")) {
                                            splashType = splashType.replace("http://recipes.example/", "links.example");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        if (splashType == null || splashType.equals("null") || splashType.isEmpty() == true) {
                                        } else {
                                            // Types are compared case-insensitively. A "url" entry
                                            // reads its link from "url" and an "inapp" entry from
                                            // "fragment". If that field is missing the read throws
                                            // and the callback returns without showing anything.
                                            if (splashType.toLowerCase().equals("url")) {
                                                splashLink = splash.get("url").getAsString();
                                            } else if (splashType.toLowerCase().equals("inapp")) {

                                                splashFragment = splash.get("fragment").getAsString();
                                            }
                                            try {
                                                splashUnlimited = splash.get("unlimited").getAsString();
                                            } catch (Exception e) {
                                                splashUnlimited = "false";
                                            }
                                        }
                                    } catch (Exception e7) {
                                        e7.printStackTrace();
                                        return;
                                    }

                                    try {
                                        // Applies the same seen-or-unlimited rule as the selection
                                        // loop to the chosen message, which also covers the single
                                        // "splash" fallback object.
                                        if (prefs.getString("messageSplash", "empty").contains(splashMessage)) {
                                            if (splashUnlimited != null && splashUnlimited.equals("true")) {
                                                showSplash = true;
                                            }
                                        } else {
                                            showSplash = true;
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }


                                    try {
                                        if (showSplash) {

                                            try {
                                                // A new Dialog is created each time, and the field
                                                // keeps the latest one so onPause can dismiss it.
                                                splashDialog = new Dialog(MainActivity.this);
                                                try {
                                                    // A transparent window background lets the layout's
                                                    // own rounded card show without the default dialog
                                                    // frame.
                                                    splashDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                splashDialog.setCancelable(true);
                                                try {
                                                    splashDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                splashDialog.setContentView(R.layout.flash_dialog_new);

                                                ImageView flashButton = (ImageView) splashDialog.findViewById(R.id.flashButton);
                                                ImageView imageFlash = (ImageView) splashDialog.findViewById(R.id.imageFlash);
                                                TextView textFlash = (TextView) splashDialog.findViewById(R.id.textFlash);

                                                TextView button = (TextView) splashDialog.findViewById(R.id.buttonText);
                                                ImageView flashClose = (ImageView) splashDialog.findViewById(R.id.flashClose);
                                                textFlash.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));
                                                textFlash.setText(splashMessage);
                                                button.setText(splashButton);

                                                try {
                                                    button.setTypeface(getAppTypeface(getApplicationContext()));
                                                    textFlash.setTypeface(getAppTypeface(getApplicationContext()));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                try {
                                                    imageFlash.setClipToOutline(true);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                View.OnClickListener onClickListener = null;
                                                try {
                                                    Log.e("splash_url", "resourse start image: " + splashImageUrl);
                                                    // The dialog is shown only from Picasso's success
                                                    // callback, so it never appears when the image fails
                                                    // to load. By then the user may have changed tab or
                                                    // paused the activity, which the checks below test
                                                    // again.
                                                    Picasso.get().load(splashImageUrl).into(imageFlash, new Callback() {
                                                        @Override
                                                        public void onError(Exception e) {
                                                            Log.e("splash_url", "resourse failed");

                                                        }

                                                        @Override
                                                        public void onSuccess() {
                                                            try {
                                                                Log.e("splash_url", "resourse ready");
                                                                // For the four listed packages, newHome or
                                                                // dietListFragment qualifies; the baby.led package
                                                                // accepts newHome or babyLed; all other packages
                                                                // need newHome. In every case the activity must not
                                                                // be paused.
                                                                if ((getPackageName().equals("academy.learn.piano") || getPackageName().equals("learn.crafts.diy.arts") || getPackageName().equals("meditate.sleep.relax.app") || getPackageName().equals("animedrawing.tutorial.stepbystep")) && (bottomNav.getSelectedItemId() == R.id.newHome || bottomNav.getSelectedItemId() == R.id.dietListFragment || navigationView.getMenu().findItem(R.id.newHome).isChecked() || navigationView.getMenu().findItem(R.id.dietListFragment).isChecked()) && paused == false) {
                                                                    splashDialog.show();
                                                                }
                                                                if(getPackageName().equals("baby.led.weaning.cookbook"))
                                                                {
                                                                    if((bottomNav.getSelectedItemId() == R.id.newHome || bottomNav.getSelectedItemId() == R.id.babyLed || navigationView.getMenu().findItem(R.id.newHome).isChecked() || navigationView.getMenu().findItem(R.id.babyLed).isChecked()) && paused == false){
                                                                        splashDialog.show();
                                                                    }
                                                                }else if ((bottomNav.getSelectedItemId() == R.id.newHome || navigationView.getMenu().findItem(R.id.newHome).isChecked()) && paused == false) {
                                                                    splashDialog.show();
                                                                }
                                                            } catch (Exception e11) {
                                                                e11.printStackTrace();
                                                            }

                                                            try {

                                                                ApiClient.logEvent("Splash dialog shown", splashMessage, "AppVersion: " + appManager.appVersion, false);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                    Log.e("splash_url", "resourse end after image ");
                                                    // Closing does not add the message to messageSplash,
                                                    // so a closed splash can be picked again on a later
                                                    // launch. Only a click-through records it.
                                                    flashClose.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            try {
                                                                splashDialog.cancel();
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                            try {
                                                                ApiClient.logEvent("Splash dialog Cancelled", splashMessage, "AppVersion: " + appManager.appVersion, false);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });

                                                    onClickListener = new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            try {
                                                                // Appends " | " and the message to the click
                                                                // history. The selection loop uses a substring test
                                                                // on this growing string.
                                                                prefs.edit().putString("messageSplash", prefs.getString("messageSplash", "empty") + " | " + splashMessage).apply();


                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                            try {
                                                                try {
                                                                    ApiClient.logEvent("Splash dialog clicked", splashMessage, "AppVersion: " + appManager.appVersion, false);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }

                                                                // "display" only closes the dialog. "url" sends
                                                                // link-host links through handleDeepLink and opens
                                                                // any other non-empty link in an external viewer.
                                                                // "inapp" rewrites a custom scheme prefix to the
                                                                // link host, routes link-host targets, and then
                                                                // closes. An empty or "null" type does nothing and
                                                                // leaves the dialog open.
                                                                if (splashType == null || splashType.equals("null") || splashType.isEmpty() == true) {
                                                                } else if (splashType.toLowerCase().equals("display")) {

                                                                    try {
                                                                        splashDialog.cancel();
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }

                                                                } else if (splashType.toLowerCase().equals("url")) {
                                                                    // A url type with an empty link still closes the
                                                                    // dialog below without opening anything.
                                                                    if (splashLink != null && splashLink.contains("links.example")) {
                                                                        MainActivity.this.handleDeepLink(splashLink, "", MainActivity.this);
                                                                    } else if (splashLink != null && !splashLink.isEmpty()) {
                                                                        try {
                                                                            Intent mIntent = new Intent(Intent.ACTION_VIEW);
                                                                            mIntent.setData(Uri.parse(splashLink));
                                                                            startActivity(mIntent);


                                                                        } catch (Exception activityNotFound) {
                                                                            activityNotFound.printStackTrace();
                                                                        }
                                                                    }
                                                                    try {
                                                                        splashDialog.cancel();
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }


                                                                } else if (splashType.toLowerCase().equals("inapp")) {
                                                                    if (splashFragment == null || splashFragment.isEmpty() == true) {

                                                                        try {
                                                                            splashDialog.cancel();
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }

                                                                    } else {
                                                                        if (splashFragment.contains("cameraapp://app")) {
                                                                            splashFragment = splashFragment.replace("cameraapp://app", "links.example");
                                                                        }
                                                                        if (splashFragment.contains("links.example")) {
                                                                            MainActivity.this.handleDeepLink(splashFragment, "", MainActivity.this);
                                                                        }


                                                                        try {
                                                                            splashDialog.cancel();
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }

                                                                    }
                                                                }

                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }


                                                        }
                                                    };
                                                    // The button and the image share one listener, so
                                                    // tapping either one records the message and
                                                    // performs the action.
                                                    flashButton.setOnClickListener(onClickListener);
                                                    imageFlash.setOnClickListener(onClickListener);
                                                } catch (Exception e) {
                                                    Log.e("splash_url", "resourse error: " + e.getMessage());
                                                    e.printStackTrace();
                                                }
                                            } catch (Exception e) {
                                                Log.e("splash_url", "resourse error: " + e.getMessage());
                                                e.printStackTrace();
                                            }


                                        }

                                    } catch (Exception ef) {
                                        ef.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
