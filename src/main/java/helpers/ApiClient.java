/*
 * Gathers process-wide facts about the app and the user into public static fields, which the
 * constructor and initialize fill from the package manager, telephony and the app's shared
 * preferences. params turns those fields into a query string, and getUrlParams and
 * buildQueryParams prefix it with "?" or "&". Each instance also owns a lazily built HTTP client
 * and a FavoritesDatabase, while logEvent and isNetworkAvailable are static and need no instance.
 * Because the fields are static, the latest constructor or initialize call decides what every
 * later query string reports.
 */
package helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpClient;

import java.util.Locale;

/**
 * The app's shared client: who the app and the user are (package, version, language, country, premium),
 * the query strings that tell the content hosts so, the HTTP client, analytics, and the favourites store.
 */
public class ApiClient {

    /**
     * Static and shared by every instance; only initialize sets it here, and params reads it for
     * the premium flag.
     */
    public static boolean isPremium = false;
    public static String premiumId = "";
    public static String premiumPrice = "";
    public static String priceMacro = "";
    public static String country = "";
    public static String appName = "";
    public static int versionCode = 0;
    public static String extraTopic = "";

    /**
     * Static, so logEvent works without an instance; a later constructor replaces it only when it
     * is passed a non-null FirebaseAnalytics.
     */
    private static FirebaseAnalytics analytics;

    public String appVersion = "";
    public FavoritesDatabase db;

    private final Context context;
    private AsyncHttpClient httpClient;

    public ApiClient(Context context, Tracker tracker, FirebaseAnalytics firebaseAnalytics) {
        // Keeps the application context when there is one, so a client built from an activity does
        // not hold on to that activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (firebaseAnalytics != null) {
            analytics = firebaseAnalytics;
        }
        db = new FavoritesDatabase(this.context);
        readAppInfo();
    }

    /** Reads the app's version, name, the user's country and the stored premium state. */
    public void initialize() {
        readAppInfo();
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // "premiumapp" or any purchase key checked by hasPremium makes the user premium; with none
        // stored, the flag goes back to false.
        isPremium = prefs.getBoolean("premiumapp", false) || hasPremium(prefs);
        // For versionCode 12 and package "pkg", the topic is "pkg_v12".
        extraTopic = context.getPackageName() + "_v" + versionCode;
    }

    /** True when a stored purchase makes the user premium, by the keys the app's premium gates read. */
    public static boolean hasPremium(SharedPreferences prefs) {
        return prefs.getBoolean("purchased", false) || prefs.getBoolean("monthlySubscribed", false)
                || prefs.getBoolean("sixMonthSubscribed", false) || prefs.getBoolean("ConsumablePremiumFullApp", false);
    }

    private void readAppInfo() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName;
            versionCode = info.versionCode;
            appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This call sits outside the try, so the country is refreshed even when the package lookup
        // fails and the other fields keep their earlier values.
        country = readCountry();
    }

    private String readCountry() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String simCountry = tm == null ? null : tm.getSimCountryIso();
            if (simCountry != null && !simCountry.isEmpty()) {
                // A SIM code such as "us" becomes "US"; an empty or missing code falls through to
                // the default locale's country, which may itself be empty.
                return simCountry.toUpperCase(Locale.US);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Locale.getDefault().getCountry();
    }

    public AsyncHttpClient getHttpClient() {
        if (httpClient == null) {
            // Created once per ApiClient on first use and reused for every later request.
            httpClient = new AsyncHttpClient();
        }
        return httpClient;
    }

    /** Starts a query string ("?...") that tells the content hosts about the app and the user. */
    public String getUrlParams(Context context) {
        return "?" + params(context);
    }

    /** The same parameters, continuing a query string that has begun ("&..."). */
    public String buildQueryParams(Context context) {
        return "&" + params(context);
    }

    private String params(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Each text value is URI-encoded. For example, a missing language preference sends
        // lang=en, and a non-premium user sends premium=0.
        return "appname=" + Uri.encode(context.getPackageName())
                + "&versionCode=" + versionCode
                + "&lang=" + Uri.encode(prefs.getString("languageset", "en"))
                + "&country=" + Uri.encode(country)
                + "&premium=" + (isPremium ? "1" : "0")
                + "&device=" + Uri.encode(Build.MODEL == null ? "" : Build.MODEL)
                + "&os=" + Build.VERSION.SDK_INT;
    }

    /** True when a network is connected; when the check itself fails, the caller's fallback answers. */
    public static boolean isNetworkAvailable(Context context, boolean whenUnknown) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the check throws, for instance on a null context; a null active
        // network returns false, not the fallback.
        return whenUnknown;
    }

    /** Logs an event to analytics; a non-interaction event is marked as such. */
    public static void logEvent(String category, String action, String label, boolean nonInteraction) {
        try {
            Bundle params = new Bundle();
            params.putString("action", action);
            params.putString("label", label);
            params.putBoolean("non_interaction", nonInteraction);
            if (analytics != null) {
                // Characters other than letters, digits and underscore become underscores, so
                // "Course Click" is logged as "Course_Click".
                analytics.logEvent(category.replaceAll("[^A-Za-z0-9_]", "_"), params);
            } else {
                // Without analytics, the event is only written to the debug log.
                Log.d("ApiClient", category + " " + params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
