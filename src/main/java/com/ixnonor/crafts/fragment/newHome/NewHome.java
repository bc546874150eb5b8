/*
 * Hosts the home screen: a WebView showing a bundled HTML page, plus a search button and an
 * optional assistant image that hide while the page scrolls down. onViewCreated reads the app's
 * private preferences and binds the views. loadHomeContent then either calls setupWebView or, when
 * offline, shows a non-cancelable dialog whose Retry repeats the check. setupWebView chooses the
 * ApiClient, builds the page URL, configures and loads the WebView, and then fetches the category
 * list. One entry from that list is saved as randomCategory and scheduled as a delayed
 * CategoryNotification. prefs and assistantImageView are assigned in onViewCreated before any of
 * this runs, and both the scroll listener and the web client read them.
 */
package com.ixnonor.crafts.fragment.newHome;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import cz.msebera.android.httpclient.Header;

import healthy.recipes.mealplans.R;

import assistant.AssistantWebViewClient;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import helpers.ApiClient;

public class NewHome extends Fragment {

    /**
     * Taken from MainActivity.appManager when present, otherwise built here. It is set inside
     * setupWebView before fetchRandomCategory uses it.
     */
    ApiClient serverApi;
    /**
     * Recreated on every setupWebView call from the current activity and prefs.
     */
    AssistantWebViewClient webViewClient;
    /**
     * Base asset page. Each setupWebView loads it with the client parameters, the dark flag and the
     * saved plan appended.
     */
    String homeUrl = "file:///android_asset/onboarding/newhome.html";
    /**
     * Assigned in onViewCreated and null until then.
     */
    SharedPreferences prefs = null;
    /**
     * Null until onViewCreated binds it; the scroll listener checks for that.
     */
    public FloatingActionButton voiceFab;
    ImageView assistantImageView;
    WebView webView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_new_home, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Picks one category at random from the JSON array returned by url. It stores that entry's
     * "category" field under "randomCategory" in the app's private preferences. Any failure,
     * including a network error, leaves the stored value untouched.
     */
    void fetchRandomCategory(String url) {
        try {
            // The request is asynchronous, so the handler runs after setupWebView has returned.
            // Non-2xx responses go to the empty onFailure, so nothing is stored or scheduled.
            serverApi.getHttpClient().get(getContext(), url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        // getActivity() is null once the fragment is detached. The resulting
                        // exception is caught below, and the response is then dropped.
                        SharedPreferences pref = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                        // The body is decoded with the platform default charset. It must be a JSON
                        // array of objects, each carrying a "category" field.
                        String response = new String(responseBody);

                        JSONArray categoryArray = new JSONArray(response);
                        // MainActivity.pendingTopics is rebuilt from scratch with every category
                        // name, in server order. An entry without "category" stops the loop there,
                        // leaving the list partly filled and skipping the pick below.
                        MainActivity.pendingTopics.clear();
                        for (int i = 0; i < categoryArray.length(); i++)
                            MainActivity.pendingTopics.add(categoryArray.getJSONObject(i).getString("category"));

                        try {
                            int categoryCount = categoryArray.length();
                            Random rand = new Random();
                            // nextInt(n) yields 0 to n-1; for example, 5 categories give an index
                            // from 0 to 4.
                            int randNum = rand.nextInt(categoryCount);
                            JSONObject jsonObject = categoryArray.getJSONObject(randNum);

                            // apply() updates the in-memory value at once and writes it to disk in
                            // the background.
                            pref.edit()
                                    .putString("randomCategory", jsonObject.getString("category"))
                                    .apply();
                            // The chosen entry's name, description and image URL become the
                            // worker's input.
                            scheduleCategoryNotification(getActivity(), jsonObject);

                        } catch (Exception exe) {
                            pref.edit()
                                    .putString("randomCategory", categoryArray.getJSONObject(0).getString("category"))
                                    .apply();
                            scheduleCategoryNotification(getActivity(), categoryArray.getJSONObject(0));
                            exe.printStackTrace();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** The picked category's reminder (CategoryNotification), a day from now; the next pick replaces it. */
    static void scheduleCategoryNotification(Context context, JSONObject category) {
        try {
            // getString throws when "category" is absent, so nothing is enqueued. optString turns
            // a missing description or image URL into an empty string rather than null.
            Data input = new Data.Builder()
                    .putString("category", category.getString("category"))
                    .putString("short_description", category.optString("short_description"))
                    .putString("imgurl", category.optString("imgurl"))
                    .build();
            // Under one unique name with REPLACE, only a single reminder request waits at a time,
            // and each replacement starts its own 24-hour delay.
            WorkManager.getInstance(context).enqueueUniqueWork("CategoryNotification", ExistingWorkPolicy.REPLACE,
                    new OneTimeWorkRequest.Builder(CategoryNotification.class)
                            .setInitialDelay(24, TimeUnit.HOURS)
                            .setInputData(input)
                            .build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns whether an active network is connected. If the lookup throws, the method answers
     * true, so callers try loading instead of showing the offline dialog.
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            // No active network gives null, which counts as offline.
            return (networkInfo != null && networkInfo.isConnected());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }

    /**
     * When online, opens the onboarding screen with the fromCardView extra. Otherwise it shows the
     * offline dialog, whose Retry runs the same check.
     */
    public void openAssistant(Context context) {
        try {
            if (isNetworkAvailable(context)) {
                try {

                    Intent intent = new Intent(getActivity(), OnBoardingMainActivity.class);
                    intent.putExtra("fromCardView", "fromRemyAssistant");
                    startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                AlertDialog loader = buildNoConnectionDialog(context);
                loader.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Back presses and outside taps cannot close this dialog, so only its buttons do. Pressing a
     * button dismisses the dialog. If Retry still finds no network, it therefore builds and shows
     * a fresh copy. Returns null if building fails.
     */
    private AlertDialog buildNoConnectionDialog(Context context) {
        try {
            AlertDialog myalert = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))

                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if (isNetworkAvailable(context)) {
                                    try {
                                        Intent intent = new Intent(getActivity(), OnBoardingMainActivity.class);
                                        intent.putExtra("fromCardView", "fromRemyAssistant");
                                        startActivity(intent);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }


                                } else {
                                    AlertDialog loader = buildNoConnectionDialog(context);
                                    loader.show();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Handle discard action
                            try {
                                dialog.dismiss();

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    })
                    .create();
            return myalert;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Same offline dialog, but tied to the home page. Retry runs setupWebView on the given view
     * once a network is found. Cancel leaves for the newTrackHomeFragment destination.
     */
    private AlertDialog buildNoConnectionDialogWithView(Context context, View view) {
        try {
            AlertDialog myalert = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))

                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if (isNetworkAvailable(context)) {
                                    setupWebView(view);
                                } else {
                                    AlertDialog loader = buildNoConnectionDialogWithView(context, view);
                                    loader.show();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Handle discard action
                            try {
                                dialog.dismiss();

                                try {

                                    ((MainActivity) getActivity()).navigator.navigate(R.id.newTrackHomeFragment, null);
                                    // The bottom bar is set to the same destination so that its
                                    // highlighted tab matches the screen now shown.
                                    BottomNavigationView navView = (BottomNavigationView) getActivity().findViewById(R.id.nav_view_keto);
                                    navView.setSelectedItemId(R.id.newTrackHomeFragment);
                                } catch (Exception ex) {
                                    ex.printStackTrace();

                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    })
                    .create();
            return myalert;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Runs once from loadHomeContent and again after each successful Retry on the offline dialog.
     * Each run re-reads the preferences, rebuilds the URL from the base, reloads the page and
     * fetches a new category pick.
     */
    private void setupWebView(View view) {
        try {
            webView = view.findViewById(R.id.newHome_webView);
            try {
                webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        // A downward scroll hides the search button and the assistant image. An
                        // upward scroll shows the button again (never in kids builds), and shows
                        // the image only while "showAssistant" is still set.
                        if (scrollY > oldScrollY) {
                            // Scrolling down, hide the FAB with exit transition
                            try {
                                if (voiceFab != null) {
                                    voiceFab.hide();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            try {
                                // Only a visible image is animated out, so repeated downward
                                // scroll events do not replay the animation.
                                if (assistantImageView.getVisibility() == View.VISIBLE) {
                                    Animation slideDownAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_down_out);

                                    assistantImageView.startAnimation(slideDownAnimation);

                                    try {
                                        assistantImageView.setVisibility(View.GONE);

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else if (scrollY < oldScrollY) {
                            // Scrolling up, show the FAB with enter transition
                            try {
                                if (voiceFab != null && !v.getContext().getPackageName().contains("kids")) {
                                    voiceFab.show();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            try {
                                if (prefs.getBoolean("showAssistant", false)) {
                                    assistantImageView.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }

             try {
                 // A host that is not MainActivity throws ClassCastException here. The catch then
                 // builds a standalone client as well.
                 if (((MainActivity) getActivity()).appManager == null) {
                     serverApi = new ApiClient(getActivity(), null, null);
                 } else {
                     serverApi = ((MainActivity) getActivity()).appManager;
                 }
             } catch (Exception ex) {
                 serverApi = new ApiClient(getActivity(), null, null);
             }

            // The local variable shadows the field, so the parameters, dark flag and plan appended
            // below never alter the base URL kept for the next call.
            String homeUrl = this.homeUrl + serverApi.getUrlParams(getActivity());

           try {
               // Masking uiMode keeps only the night bits, and NIGHT_YES means the system is in
               // dark theme.
               if ((getResources().getConfiguration().uiMode &
                       Configuration.UI_MODE_NIGHT_MASK) ==
                       Configuration.UI_MODE_NIGHT_YES) {
                   homeUrl = homeUrl + "&dark";
               }
           }
           catch (Exception ex){
               ex.printStackTrace();
           }

            webViewClient = new AssistantWebViewClient(
                    getActivity(), getActivity(), prefs);

            WebSettings webSettings = webView.getSettings();

            try {
                // These are set before loadUrl below, so the first load already runs scripts and
                // can use DOM storage.
                webSettings.setDomStorageEnabled(true);
                webSettings.setJavaScriptEnabled(true);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

           try {
               // networkChecked works as a one-shot flag. The first load after MainActivity sets
               // it follows normal cache rules and clears it. Later loads use cached content and
               // go to the network only when nothing is cached. A failed cast also falls back to
               // the cached mode.
               if (((MainActivity) getActivity()).networkChecked) {
                   webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                   ((MainActivity) getActivity()).networkChecked = false;
               } else {
                   // Use cached content
                   webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
               }
           }
           catch (Exception ex){
               webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
               ex.printStackTrace();
           }

            // The plan is appended only when it is non-blank after trimming. The stored value,
            // untrimmed, is what goes into the URL.
            if (!prefs.getString("prefsPlan", "").trim().equals("")) {
                homeUrl = homeUrl + "&prefs=" +
                        prefs.getString("prefsPlan", "");
            }


            Log.d("newhomeopen", "url: " + homeUrl);


            webSettings.setAllowContentAccess(true);

            webView.loadUrl(homeUrl);
            webView.setWebViewClient(webViewClient);

            // The list URL joins the homeurl string resource, the app version code and the
            // client's query parameters. Every setupWebView call repeats this, so each reload
            // makes a new pick and reschedules the reminder.
            fetchRandomCategory(getString(R.string.homeurl) + "?versionCode=" + ApiClient.versionCode + serverApi.buildQueryParams(getActivity()));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // This has its own try block, so the event is logged even when the WebView setup above
        // failed.
        try {

            Bundle extras = new Bundle();
            // languageset falls back to "en" when it was never saved.
            extras.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
            FirebaseAnalytics.getInstance(getActivity()).logEvent("newHomeopened", extras);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setStatusBarColor takes effect only while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        getActivity().getWindow().setStatusBarColor(Color.BLUE);

        // Must be assigned before loadHomeContent, because the visibility check here, the scroll
        // listener and the web client all read it.
        prefs = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);

        assistantImageView = view.findViewById(R.id.assistantImageView);

        try {
            if (prefs.getBoolean("showAssistant", false)) {
                assistantImageView.setVisibility(View.VISIBLE);
            } else {
                assistantImageView.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        assistantImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    openAssistant(getActivity());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        try {

            voiceFab = view.findViewById(R.id.main_fab_voice);

            // Packages whose name contains "kids" never show the search button, either here or on
            // later upward scrolls.
            if (getActivity().getPackageName().contains("kids")) {
                voiceFab.hide();
            } else {
                voiceFab.show();
            }
            // Add a click listener for the voice button
            voiceFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Analytics and navigation sit in separate try blocks, so a logging failure
                    // does not stop the search screen from opening.
                    try {
                        // Respond to the click on the voice button
                        Bundle extras = new Bundle();
                        extras.putString("language", getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        extras.putString("app_id", getContext().getPackageName());
                        FirebaseAnalytics.getInstance(getContext()).logEvent("searchButtonClickHome", extras);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    try {
                        // Respond to the click on the voice button
                        Intent intent = new Intent(getActivity(), SecondMainActivity.class);
                        intent.putExtra("searchFragment", true);
                        getActivity().startActivity(intent);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs last, after prefs, the assistant image and the search button are bound, because
        // setupWebView and its scroll listener use them.
        loadHomeContent(getContext(), view);
    }

    /**
     * When online this goes straight to setupWebView. When offline it shows the dialog that can
     * call setupWebView later.
     */
    public void loadHomeContent(Context context, View view) {
        try {

            // Check network connectivity
            if (isNetworkAvailable(context)) {
                setupWebView(view);
            } else {
                AlertDialog loader = buildNoConnectionDialogWithView(context, view);
                loader.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


}
