/*
 * Shows a list of diet plans parsed from a JSON payload kept in SharedPreferences, and refreshes
 * that payload from a remote endpoint when the cache is empty or on the first load of a new
 * calendar day. onViewCreated sets up preferences, the API client and the row lists, starts an
 * interstitial ad load, then calls loadDataIfConnected. That method fetches, reads the cache, or
 * shows a no-connection dialog whose retry repeats the same choice. The cache key is
 * "dietListJson_<id>" when "currentCourseId" is set and "dietListJson" otherwise. Parsed plans go
 * into dietPlans with matching entries in viewTypes and itemPositions, and showCourses passes all
 * three to a list adapter on phones or to a two-column grid adapter otherwise.
 */
package com.ixnonor.crafts.diet_list;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import courses.CourseGridAdapter;
import courses.CourseListAdapter;
import courses.DietPlan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.activity.MainActivity;

import cz.msebera.android.httpclient.Header;

import healthy.recipes.mealplans.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import helpers.ApiClient;

public class DietListFragment extends Fragment {
    /**
     * Row kinds handed to the adapter. Index 0 is the "coursesSelect" header added in
     * onViewCreated, and each parsed plan adds one "newDietData" entry after it.
     */
    ArrayList<String> viewTypes;
    /**
     * Grows in step with viewTypes. Entry 0 belongs to the header, and each later entry is the
     * plan's index i within the JSON "plans" array. With three plans the two lists become
     * [coursesSelect, newDietData, newDietData, newDietData] and [0, 0, 1, 2].
     */
    ArrayList<Integer> itemPositions;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    /**
     * Taken from MainActivity's appManager when there is one, otherwise built here. It supplies
     * the query parameters and the HTTP client for the fetch, and it is passed on to the adapters.
     */
    ApiClient apiClient;
    /**
     * Assigned in onViewCreated from the activity's package-named private preferences. Every load
     * method and both course getters read it, so none of them may run before that assignment.
     */
    SharedPreferences preferences;
    /**
     * Plans in the order they were parsed. onViewCreated replaces it with a new list, and each
     * parse adds to it.
     */
    ArrayList<DietPlan> dietPlans = new ArrayList<>();
    /**
     * Kept so that an interstitial ad arriving late can be handed to whichever adapter showCourses
     * built last. It stays null until a phone layout has been drawn.
     */
    CourseListAdapter courseListAdapter;
    /**
     * The grid counterpart of courseListAdapter. It stays null until a non-phone layout has been
     * drawn.
     */
    CourseGridAdapter courseGridAdapter;
    /**
     * Scratch field reassigned by both course getters. Each call stores a new list here and
     * returns it.
     */
    ArrayList<String> courseNames = null;
    /**
     * Set by the ad load callback, and cleared when a load fails.
     */
    private InterstitialAd interstitialAd;
    /**
     * Stops loadInterstitialAd from sending another request while an ad is held.
     */
    public boolean adLoaded = false;
    /**
     * Chooses between the list layout and the grid layout in showCourses. It is read from the
     * is_phone boolean resource and stays true if that lookup throws.
     */
    boolean isPhone = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_diet_list, container, false);
    }

    /**
     * Reads the JSON array stored under "courseVisibility" and returns the "name" of each object,
     * in array order. It returns null when the value is absent, empty or "[]". It also returns
     * null when parsing fails or when any element lacks "name", because getString then throws and
     * the catch drops the partial list. Example: [{"name":"A","package_name":"a.b"}] gives ["A"].
     */
    public ArrayList<String> getCourseNames() {
        try {
            String courseSelectJson = preferences.getString("courseVisibility", "");
            if (!courseSelectJson.equals("") && !courseSelectJson.equals("[]")) {
                JSONArray jsonArray = new JSONArray(courseSelectJson);
                courseNames = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    courseNames.add(i, jsonArray.getJSONObject(i).getString("name"));
                }
                return courseNames;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Does the same parse as getCourseNames but collects "package_name". showCourses calls both
     * getters back to back. Each call builds a fresh list before assigning courseNames, so the
     * names list already returned is not changed by this call.
     */
    public ArrayList<String> getCoursePackageNames() {
        try {
            String courseSelectJson = preferences.getString("courseVisibility", "");
            if (!courseSelectJson.equals("") && !courseSelectJson.equals("[]")) {
                JSONArray jsonArray = new JSONArray(courseSelectJson);
                courseNames = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    courseNames.add(i, jsonArray.getJSONObject(i).getString("package_name"));
                }
                return courseNames;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Starts an asynchronous GET for the home plans and, without waiting, draws whatever is cached
     * through loadCachedDietList, so cached content appears first. The response handler draws only
     * when the cache for the active key was still empty. When a different payload is already
     * cached, the handler just overwrites the stored JSON, and the new content appears on a later
     * cached load.
     */
    public void loadDietList() {
        try {
            // The query string built by apiClient is appended to the fixed endpoint. The outer
            // catch covers both the request and the cached draw, so an exception while building
            // the URL skips both.
            String url = "https://console.example/app-console/get-learn-series-api.php?page=home&type=home" + apiClient.buildQueryParams(getActivity());
            // With a course selected, the request is narrowed by an appname parameter holding that
            // course's id.
            if (!preferences.getString("currentCourseId", "").equals("")) {
                url = url + "&appname=" + preferences.getString("currentCourseId", "");
            }
            Log.d("newbasevalues", "url: " + url);
            try {
                // This inner try keeps a failure to start the request from preventing the cached
                // draw further down.
                apiClient.getHttpClient().get(url, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        try {
                            // Decoded with the platform default charset. A null body throws here
                            // and ends in the handler's outer catch.
                            String complete_data = new String(response);
                            // The course branch works on the per-course key; the else branch below
                            // works on the global "dietListJson" key.
                            if (!preferences.getString("currentCourseId", "").equals("")) {
                                // Empty or "[]" responses are ignored, so they never replace
                                // cached data.
                                if (complete_data.equals("") || complete_data.equals("[]")) {
                                    return;
                                }
                                // An identical payload means nothing changed, so no write and no
                                // redraw happen.
                                if (complete_data.equals(preferences.getString("dietListJson_" + preferences.getString("currentCourseId", ""), "")))
                                    return;
                                try {
                                    Log.d("afawefaw", "before dietListJson top");
                                    Log.d("afawefaw", "before dietListJson id: dietListJson_" + preferences.getString("currentCourseId", ""));
                                    // Only the first download for this course is drawn at once.
                                    // Otherwise the new payload is just stored, in the else
                                    // branch.
                                    if (preferences.getString("dietListJson_" + preferences.getString("currentCourseId", ""), "").equals("")) {
                                        Log.d("afawefaw", "before dietListJson_ item top: " + preferences.getString("dietListJson_" + preferences.getString("currentCourseId", ""), ""));
                                        // The payload is stored first and then read back to be
                                        // parsed, so what is drawn equals what is cached. apply()
                                        // updates the in-memory map at once, which lets the read
                                        // on the following lines see the new value.
                                        preferences.edit().putString("dietListJson_" + preferences.getString("currentCourseId", ""), complete_data).apply();
                                        Log.d("afawefaw", "before dietListJson_ item bottom: " + preferences.getString("dietListJson_" + preferences.getString("currentCourseId", ""), ""));
                                        JSONObject jsonObject = new JSONObject(preferences.getString("dietListJson_" + preferences.getString("currentCourseId", ""), ""));
                                        // Expects an object whose "home" holds a "plans" array.
                                        // Any other shape throws a JSONException, which is caught
                                        // below, and nothing is drawn.
                                        JSONArray jsonArray = jsonObject.getJSONObject("home").getJSONArray("plans");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            // Each plan has its own try, so a malformed plan is
                                            // skipped and the remaining plans still load.
                                            try {
                                                ArrayList<String> goals = new ArrayList<>();
                                                // A missing text field becomes an empty string
                                                // instead of failing the plan.
                                                String home_name = jsonArray.getJSONObject(i).has("name") ? jsonArray.getJSONObject(i).getString("name") : "";
                                                String home_pckg = jsonArray.getJSONObject(i).has("package_name") ? jsonArray.getJSONObject(i).getString("package_name") : "";
                                                String home_cover_image = jsonArray.getJSONObject(i).has("coverImage") ? jsonArray.getJSONObject(i).getString("coverImage") : "";
                                                String home_description = jsonArray.getJSONObject(i).has("description") ? jsonArray.getJSONObject(i).getString("description") : "";
                                                String home_author = jsonArray.getJSONObject(i).has("author") ? jsonArray.getJSONObject(i).getString("author") : "";
                                                String home_quote = jsonArray.getJSONObject(i).has("quote") ? jsonArray.getJSONObject(i).getString("quote") : "";
                                                // When the plan has a "goals" array, its goals are
                                                // copied in array order. A plan without one gets an
                                                // empty list.
                                                if (jsonArray.getJSONObject(i).has("goals")) {
                                                    JSONArray goalsArray = jsonArray.getJSONObject(i).getJSONArray("goals");
                                                    for (int j = 0; j < goalsArray.length(); j++) {
                                                        try {
                                                            goals.add(j, goalsArray.getString(j));
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                                String grid_heading = "";
                                                try {
                                                    // nextInt(6) yields 0 to 5. Values 1 to 4 each pick
                                                    // a named heading, and both 0 and 5 fall to the
                                                    // default. So "trending" comes up about one time in
                                                    // three, and each other heading about one time in
                                                    // six. A heading is picked per plan on every parse,
                                                    // so the same plan can show a different heading on
                                                    // each load.
                                                    Random random = new Random();
                                                    int rad_int = random.nextInt(6);
                                                    switch (rad_int) {
                                                        case 1:
                                                            grid_heading = getActivity().getResources().getString(R.string.featured);
                                                            break;
                                                        case 2:
                                                            grid_heading = getActivity().getResources().getString(R.string.our_favorites);
                                                            break;
                                                        case 3:
                                                            grid_heading = getActivity().getResources().getString(R.string.try_something_new);
                                                            break;
                                                        case 4:
                                                            grid_heading = getActivity().getResources().getString(R.string.newly_added);
                                                            break;
                                                        default:
                                                            grid_heading = getActivity().getResources().getString(R.string.trending);
                                                            break;

                                                    }
                                                } catch (Exception e) {
                                                    Log.d("grher", "error: " + e.getMessage());
                                                    e.printStackTrace();
                                                }
                                                // Each plan adds a "newDietData" row and its index
                                                // i. The plan's raw JSON is kept as the last
                                                // DietPlan argument.
                                                viewTypes.add("newDietData");
                                                itemPositions.add(i);
                                                dietPlans.add(new DietPlan(home_name, home_pckg, home_cover_image, home_description, grid_heading, home_author, home_quote, goals, jsonArray.getJSONObject(i).toString()));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // Hidden only after parsing, so the spinner keeps showing
                                        // while a first download is awaited.
                                        progressBar.setVisibility(View.GONE);
                                        showCourses(dietPlans);
                                    } else {
                                        // A different payload is already cached, so it is replaced
                                        // without a redraw, and the list on screen stays as
                                        // loadCachedDietList drew it.
                                        if (!preferences.getString("currentCourseId", "").equals("")) {
                                            preferences.edit().putString("dietListJson_" + preferences.getString("currentCourseId", ""), complete_data).apply();
                                        } else {
                                            preferences.edit().putString("dietListJson", complete_data).apply();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // With no course selected, the same empty and unchanged filters
                                // apply against the global key.
                                if (complete_data.equals("") || complete_data.equals("[]")) {
                                    return;
                                }

                                if (complete_data.equals(preferences.getString("dietListJson", ""))) {
                                    return;
                                }
                                try {
                                    // As in the course branch, only a first download for the
                                    // global key is drawn at once.
                                    if (preferences.getString("dietListJson", "").equals("")) {
                                        if (!preferences.getString("currentCourseId", "").equals("") && !preferences.getString("dietListJson_" + preferences.getString("currentCourseId", ""), "").equals("")) {
                                            preferences.edit().putString("dietListJson_" + preferences.getString("currentCourseId", ""), complete_data).apply();
                                        } else {
                                            preferences.edit().putString("dietListJson", complete_data).apply();
                                        }
                                        // The JSON is read back from preferences rather than taken
                                        // from complete_data, so the draw matches what was saved.
                                        JSONObject jsonObject;
                                        if (!preferences.getString("currentCourseId", "").equals("")) {
                                            jsonObject = new JSONObject(preferences.getString("dietListJson_" + preferences.getString("currentCourseId", ""), ""));
                                        } else {
                                            jsonObject = new JSONObject(preferences.getString("dietListJson", ""));
                                        }
                                        JSONArray jsonArray = jsonObject.getJSONObject("home").getJSONArray("plans");
                                        // This loop has no per-plan try, unlike the course branch.
                                        // A malformed plan throws to the catch below, which ends
                                        // the loop and skips the redraw.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            ArrayList<String> goals = new ArrayList<>();
                                            String home_name = jsonArray.getJSONObject(i).has("name") ? jsonArray.getJSONObject(i).getString("name") : "";
                                            String home_pckg = jsonArray.getJSONObject(i).has("package_name") ? jsonArray.getJSONObject(i).getString("package_name") : "";
                                            String home_cover_image = jsonArray.getJSONObject(i).has("coverImage") ? jsonArray.getJSONObject(i).getString("coverImage") : "";
                                            String home_description = jsonArray.getJSONObject(i).has("description") ? jsonArray.getJSONObject(i).getString("description") : "";
                                            String home_author = jsonArray.getJSONObject(i).has("author") ? jsonArray.getJSONObject(i).getString("author") : "";
                                            String home_quote = jsonArray.getJSONObject(i).has("quote") ? jsonArray.getJSONObject(i).getString("quote") : "";
                                            if (jsonArray.getJSONObject(i).has("goals")) {
                                                JSONArray goalsArray = jsonArray.getJSONObject(i).getJSONArray("goals");
                                                for (int j = 0; j < goalsArray.length(); j++) {
                                                    try {
                                                        goals.add(j, goalsArray.getString(j));
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                            String grid_heading = "";
                                            try {

                                                Random random = new Random();
                                                int rad_int = random.nextInt(6);
                                                switch (rad_int) {
                                                    case 1:
                                                        // This branch uses getContext(). A null context is
                                                        // caught below and leaves the heading empty.
                                                        grid_heading = getContext().getResources().getString(R.string.featured);
                                                        break;
                                                    case 2:
                                                        grid_heading = getContext().getResources().getString(R.string.our_favorites);
                                                        break;
                                                    case 3:
                                                        grid_heading = getContext().getResources().getString(R.string.try_something_new);
                                                        break;
                                                    case 4:
                                                        grid_heading = getContext().getResources().getString(R.string.newly_added);
                                                        break;
                                                    default:
                                                        grid_heading = getContext().getResources().getString(R.string.trending);
                                                        break;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            viewTypes.add("newDietData");
                                            itemPositions.add(i);
                                            dietPlans.add(new DietPlan(home_name, home_pckg, home_cover_image, home_description, grid_heading, home_author, home_quote, goals, jsonArray.getJSONObject(i).toString()));
                                        }
                                        // Reached only when every plan parsed without a throw.
                                        progressBar.setVisibility(View.GONE);
                                        showCourses(dietPlans);
                                    } else {
                                        // data is already cached, only refresh the stored copy
                                        if (!preferences.getString("currentCourseId", "").equals("")) {
                                            preferences.edit().putString("dietListJson_" + preferences.getString("currentCourseId", ""), complete_data).apply();
                                        } else {
                                            preferences.edit().putString("dietListJson", complete_data).apply();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }


                        } catch (Exception e) {
                            Log.d("artilceitem", "error in async: " + e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs right after the request is queued, before any response arrives, so a stored
            // payload is drawn at once. With an empty cache it draws nothing.
            loadCachedDietList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether the active network is connected. Any exception, such as one from a null
     * context, returns true, so a fetch is tried instead of showing the offline dialog.
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Builds a non-cancelable dialog, so back or an outside tap cannot dismiss it and the user
     * must choose retry or cancel. It returns null if building throws, for instance with a null
     * context.
     */
    private AlertDialog buildNoConnectionDialog(Context context) {
        try {
            AlertDialog noConnectionAlert = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(context.getString(R.string.no_connection))
                    .setMessage(context.getString(R.string.no_internet))
                    .setPositiveButton(context.getString(R.string.retry), new DialogInterface.OnClickListener() {
                        // Repeats the choice that loadDataIfConnected makes. It fetches when the
                        // active cache key is empty, fetches and records today's date when the
                        // stored date differs, and otherwise draws from the cache. If still
                        // offline it shows a new dialog, so the user can keep retrying.
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                if (isNetworkAvailable(context)) {
                                    if (!preferences.getString("currentCourseId", "").equals("")) {
                                        if (preferences.getString("dietListJson_" + preferences.getString("currentCourseId", ""), "").equals("")) {
                                            loadDietList();
                                        } else {
                                            try {


                                                Date c = Calendar.getInstance().getTime();

                                                // The date is formatted in the default locale, so a
                                                // locale change also changes the month text and
                                                // forces one extra fetch.
                                                SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                                                String formattedDate = df.format(c);

                                                // courseDataSeed is one key shared by all courses.
                                                // Once any course has refreshed today, another
                                                // course that already has a cache loads from that
                                                // cache until the date changes.
                                                if (!(preferences.getString("courseDataSeed", "").equals(formattedDate))) {
                                                    preferences.edit().putString("courseDataSeed", formattedDate).apply();
                                                    loadDietList();
                                                } else {
                                                    loadCachedDietList();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        if (preferences.getString("dietListJson", "").equals("")) {
                                            loadDietList();
                                        } else {
                                            try {

                                                Date c = Calendar.getInstance().getTime();

                                                SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                                                String formattedDate = df.format(c);

                                                if (!(preferences.getString("courseDataSeed", "").equals(formattedDate))) {
                                                    preferences.edit().putString("courseDataSeed", formattedDate).apply();
                                                    loadDietList();
                                                } else {
                                                    loadCachedDietList();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } else {
                                    buildNoConnectionDialog(context).show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Dismisses the dialog, then goes to newTrackHomeFragment and
                                // selects the matching bottom navigation item so the tab bar
                                // matches the screen shown. This needs the host to be
                                // MainActivity; a failed cast or a missing view is only logged.
                                dialog.dismiss();
                                try {
                                    ((MainActivity) getActivity()).navigator.navigate(R.id.newTrackHomeFragment, null);
                                    ((BottomNavigationView) getActivity().findViewById(R.id.nav_view_keto)).setSelectedItemId(R.id.newTrackHomeFragment);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .create();
            return noConnectionAlert;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            // Read again in onConfigurationChanged. It decides list or grid in showCourses.
            isPhone = getResources().getBoolean(R.bool.is_phone);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must be set before the steps below, since the load path and the course getters read it.
        preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        try {
            Bundle params = new Bundle();
            params.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
            params.putString("app_id", getActivity().getPackageName());
            // Logs an open event with the stored language ("en" by default) and the package name.
            // A failure here does not stop the rest of setup.
            FirebaseAnalytics.getInstance(getActivity()).logEvent("CourseFragmentOpened", params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fresh lists on each view creation. The header row sits at index 0, ahead of any plan,
        // which is the position the grid makes span both columns.
        viewTypes = new ArrayList<>();
        itemPositions = new ArrayList<>();
        dietPlans = new ArrayList<>();
        viewTypes.add("coursesSelect");
        itemPositions.add(0);

        progressBar = (ProgressBar) view.findViewById(R.id.dietListProgress);
        recyclerView = (RecyclerView) view.findViewById(R.id.dietListRv);

        try {
            // Reuses the activity's shared client when it exists. A null appManager or a failed
            // cast falls back to a new ApiClient built with two null arguments.
            if (((MainActivity) getActivity()).appManager != null) {
                apiClient = ((MainActivity) getActivity()).appManager;
            } else {
                apiClient = new ApiClient(getActivity(), null, null);
            }
        } catch (Exception e) {
            apiClient = new ApiClient(getActivity(), null, null);
        }

        // The ad load and the data load run independently. Whichever finishes first, the ad
        // reaches the adapter either through showCourses or through onAdLoaded.
        loadInterstitialAd();
        loadDataIfConnected(getActivity());
    }

    /**
     * Sends an interstitial request only while adLoaded is false.
     */
    public void loadInterstitialAd() {
        try {
            if (!adLoaded) {
                AdRequest adRequest = new AdRequest.Builder().build();
                String interstitialAdId = getResources().getString(R.string.interstitial_ad_id);
                InterstitialAd.load(getActivity(), interstitialAdId, adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                // Clears the held ad and resets adLoaded, so a later call sends a
                                // new request.
                                Log.d("learnads", loadAdError.toString());
                                interstitialAd = null;
                                adLoaded = false;
                            }

                            @Override
                            public void onAdLoaded(InterstitialAd ad) {
                                // Stores the ad for adapters built later, and pushes it into any
                                // adapter that already exists, since showCourses may have run
                                // first.
                                interstitialAd = ad;
                                if (courseListAdapter != null) {
                                    courseListAdapter.setInterstitialAd(ad);
                                }

                                if (courseGridAdapter != null) {
                                    courseGridAdapter.setInterstitialAd(ad);
                                }

                                adLoaded = true;
                                Log.i("learnads", "onAdLoaded");
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses between a network fetch, a cached draw and the offline dialog. The dialog's retry
     * repeats this same logic.
     */
    public void loadDataIfConnected(Context context) {
        try {
            if (isNetworkAvailable(context)) {
                // without cached data fetch right away, otherwise refresh once per day
                if (!preferences.getString("currentCourseId", "").equals("")) {
                    if (preferences.getString("dietListJson_" + preferences.getString("currentCourseId", ""), "").equals("")) {
                        loadDietList();
                    } else {
                        try {

                            Date c = Calendar.getInstance().getTime();

                            SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                            String formattedDate = df.format(c);

                            // Example: if the stored seed holds yesterday's formatted date, it is
                            // replaced with today's and loadDietList runs, which also draws the
                            // cache. A second open on the same day finds a match and only reads
                            // the cache.
                            if (!(preferences.getString("courseDataSeed", "").equals(formattedDate))) {
                                preferences.edit().putString("courseDataSeed", formattedDate).apply();
                                loadDietList();
                            } else {
                                loadCachedDietList();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Makes the same choice for the global "dietListJson" key when no course is
                    // selected.
                    if (preferences.getString("dietListJson", "").equals("")) {
                        loadDietList();
                    } else {
                        try {
                            Date c = Calendar.getInstance().getTime();

                            SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                            String formattedDate = df.format(c);

                            if (!(preferences.getString("courseDataSeed", "").equals(formattedDate))) {
                                preferences.edit().putString("courseDataSeed", formattedDate).apply();
                                loadDietList();
                            } else {
                                loadCachedDietList();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // If building the dialog failed, it returns null, so this call throws and the
                // catch below handles it.
                buildNoConnectionDialog(context).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the cached JSON for the active key, adds each plan to dietPlans and its row to
     * viewTypes and itemPositions, then redraws. Each call adds to whatever the lists already
     * hold.
     */
    public void loadCachedDietList() {
        // With no course selected, nothing is drawn unless the global "dietListJson" key is
        // non-empty. A selected course is drawn from its own "dietListJson_<id>" key below.
        if (preferences.getString("currentCourseId", "").equals("") && preferences.getString("dietListJson", "").equals("")) {
            Log.d("dietitem", " empty ");
            return;
        }
        try {
            JSONObject jsonObject;
            if (!preferences.getString("currentCourseId", "").equals("")) {
                // An empty per-course cache draws nothing and leaves the progress bar showing.
                // This is the case while loadDietList waits for a first download.
                if (!preferences.getString("dietListJson_" + preferences.getString("currentCourseId", ""), "").equals("")) {
                    jsonObject = new JSONObject(preferences.getString("dietListJson_" + preferences.getString("currentCourseId", ""), ""));
                    JSONArray jsonArray = jsonObject.getJSONObject("home").getJSONArray("plans");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        ArrayList<String> goals = new ArrayList<>();
                        String home_name = jsonArray.getJSONObject(i).has("name") ? jsonArray.getJSONObject(i).getString("name") : "";
                        String home_pckg = jsonArray.getJSONObject(i).has("package_name") ? jsonArray.getJSONObject(i).getString("package_name") : "";
                        String home_cover_image = jsonArray.getJSONObject(i).has("coverImage") ? jsonArray.getJSONObject(i).getString("coverImage") : "";
                        String home_description = jsonArray.getJSONObject(i).has("description") ? jsonArray.getJSONObject(i).getString("description") : "";
                        String home_author = jsonArray.getJSONObject(i).has("author") ? jsonArray.getJSONObject(i).getString("author") : "";
                        String home_quote = jsonArray.getJSONObject(i).has("quote") ? jsonArray.getJSONObject(i).getString("quote") : "";
                        if (jsonArray.getJSONObject(i).has("goals")) {
                            JSONArray goalsArray = jsonArray.getJSONObject(i).getJSONArray("goals");
                            for (int j = 0; j < goalsArray.length(); j++) {
                                try {
                                    goals.add(j, goalsArray.getString(j));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        String grid_heading = "";
                        try {
                            Random random = new Random();
                            int rad_int = random.nextInt(6);
                            switch (rad_int) {
                                case 1:
                                    grid_heading = getContext().getResources().getString(R.string.featured);
                                    break;
                                case 2:
                                    grid_heading = getContext().getResources().getString(R.string.our_favorites);
                                    break;
                                case 3:
                                    grid_heading = getContext().getResources().getString(R.string.try_something_new);
                                    break;
                                case 4:
                                    grid_heading = getContext().getResources().getString(R.string.newly_added);
                                    break;
                                default:
                                    grid_heading = getContext().getResources().getString(R.string.trending);
                                    break;

                            }
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }
                        viewTypes.add("newDietData");
                        itemPositions.add(i);
                        // add(i, ...) puts the plan at index i. On an empty list that is the same
                        // as appending. On a list that already holds plans, the new plans go ahead
                        // of the earlier ones, in their own order.
                        dietPlans.add(i, new DietPlan(home_name, home_pckg, home_cover_image, home_description, grid_heading, home_author, home_quote, goals, jsonArray.getJSONObject(i).toString()));
                    }
                    // Reached only after every plan parsed. Any throw above skips it and leaves
                    // the spinner showing.
                    progressBar.setVisibility(View.GONE);
                    showCourses(dietPlans);
                }
            } else {
                // Reached only with no course selected, where the early return has already ensured
                // the global cache is not empty.
                jsonObject = new JSONObject(preferences.getString("dietListJson", ""));
                JSONArray jsonArray = jsonObject.getJSONObject("home").getJSONArray("plans");

                for (int i = 0; i < jsonArray.length(); i++) {
                    ArrayList<String> goals = new ArrayList<>();
                    String home_name = jsonArray.getJSONObject(i).has("name") ? jsonArray.getJSONObject(i).getString("name") : "";
                    String home_pckg = jsonArray.getJSONObject(i).has("package_name") ? jsonArray.getJSONObject(i).getString("package_name") : "";
                    String home_cover_image = jsonArray.getJSONObject(i).has("coverImage") ? jsonArray.getJSONObject(i).getString("coverImage") : "";
                    String home_description = jsonArray.getJSONObject(i).has("description") ? jsonArray.getJSONObject(i).getString("description") : "";
                    String home_author = jsonArray.getJSONObject(i).has("author") ? jsonArray.getJSONObject(i).getString("author") : "";
                    String home_quote = jsonArray.getJSONObject(i).has("quote") ? jsonArray.getJSONObject(i).getString("quote") : "";
                    if (jsonArray.getJSONObject(i).has("goals")) {
                        JSONArray goalsArray = jsonArray.getJSONObject(i).getJSONArray("goals");
                        for (int j = 0; j < goalsArray.length(); j++) {
                            try {
                                goals.add(j, goalsArray.getString(j));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    String grid_heading = "";
                    try {
                        Random random = new Random();
                        int rad_int = random.nextInt(6);
                        switch (rad_int) {
                            case 1:
                                grid_heading = getContext().getResources().getString(R.string.featured);
                                break;
                            case 2:
                                grid_heading = getContext().getResources().getString(R.string.our_favorites);
                                break;
                            case 3:
                                grid_heading = getContext().getResources().getString(R.string.try_something_new);
                                break;
                            case 4:
                                grid_heading = getContext().getResources().getString(R.string.newly_added);
                                break;
                            default:
                                grid_heading = getContext().getResources().getString(R.string.trending);
                                break;
                        }
                    } catch (Resources.NotFoundException e) {
                        // As in the course branch, only a missing resource is absorbed here. Other
                        // errors end the parse without a redraw.
                        e.printStackTrace();
                    }

                    viewTypes.add("newDietData");
                    itemPositions.add(i);
                    dietPlans.add(i, new DietPlan(home_name, home_pckg, home_cover_image, home_description, grid_heading, home_author, home_quote, goals, jsonArray.getJSONObject(i).toString()));
                }
                progressBar.setVisibility(View.GONE);
                showCourses(dietPlans);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new adapter on each call over the shared lists and replaces the RecyclerView's
     * adapter. It passes the current ad, which may be null, and both course lists.
     */
    public void showCourses(ArrayList<DietPlan> dietPlans) {
        // Keeps up to 20 off-screen rows ready, so they can come back without being bound again.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        RecyclerView.Adapter courseAdapter;
        if (isPhone) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            courseAdapter = new CourseListAdapter(getActivity(), getActivity(), dietPlans, interstitialAd, apiClient, getCourseNames(), getCoursePackageNames(), this, viewTypes, itemPositions);
            courseListAdapter = (CourseListAdapter) courseAdapter;
        } else {
            // Non-phone layouts get two columns. The header takes a full row, and plans then fill
            // the rows two at a time.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            // the first row spans both columns
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Example: position 0 returns 2 and fills the whole row, while positions 1 and
                    // 2 return 1 each and share the next row.
                    if (position == 0) {
                        return 2;
                    } else {
                        return 1;
                    }
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);
            courseAdapter = new CourseGridAdapter(getActivity(), getActivity(), dietPlans, interstitialAd, apiClient, getCourseNames(), getCoursePackageNames(), this, viewTypes, itemPositions);
            courseGridAdapter = (CourseGridAdapter) courseAdapter;
        }
        recyclerView.setAdapter(courseAdapter);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            isPhone = getResources().getBoolean(R.bool.is_phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
