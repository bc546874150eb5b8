/*
 * Shows a bundled HTML page in a WebView and picks between the community home page and the
 * category page by the stored showCommunity flag. onViewCreated chooses the base URL and hands off
 * to loadPageIfConnected, which either calls initWebView at once or shows a no-connection dialog.
 * That dialog's Retry button checks again and calls initWebView once the network is back.
 * initWebView appends query parameters and an optional dark-mode marker, loads the page, may show
 * a promo, bumps an open counter, logs an analytics event and attaches the matching WebViewClient.
 * prefs is set in onViewCreated and must be in place before initWebView runs.
 */
package com.ixnonor.crafts.fragment.community;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.MainActivity;

import community.CommunityWebViewClient;

import assistant.AssistantWebViewClient;

import promo.PromoDialog;

import helpers.ApiClient;

import healthy.recipes.mealplans.R;

public class CommunityFragment extends Fragment{

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without attaching it; initWebView later looks up the WebView inside
        // it.
        View view = inflater.inflate(R.layout.fragment_community, container, false);
        return view;
    }

    WebView webView;
    ApiClient urlBuilder;
    /**
     * Base page URL ending in '?'. onViewCreated overwrites it before each load and initWebView
     * appends to it, so after loading it holds the full URL.
     */
    String url = "file:///android_asset/onboarding/home.html?";

    /**
     * Set to the package-named preferences in onViewCreated; initWebView reads its flags and open
     * counter, so it must not run before that.
     */
    SharedPreferences prefs = null;

    /**
     * Reports connectivity of the active network; if the lookup throws it returns true, so the
     * page load is attempted rather than the dialog shown.
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Builds a non-cancelable dialog, so the user must pick Retry or Cancel. It returns null if
     * building throws, and callers invoke show() inside try blocks.
     */
    private AlertDialog createNoInternetDialog(Context context, View view) {
        AlertDialog alertDialog = null;
        try {
            alertDialog = new AlertDialog.Builder(context).setCancelable(false).setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet)).setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Retry loading the page
                            try {
                                if(isNetworkAvailable(context)){
                                    initWebView(view);
                                }else{
                                    // Still offline: a fresh dialog is built and shown, so Retry
                                    // can be pressed any number of times until the network
                                    // returns.
                                    createNoInternetDialog(context,view).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                dialogInterface.dismiss();
                                try {
                                    // Leaves the screen through the back action; if the fragment
                                    // is detached, getActivity() is null and the call lands in the
                                    // catch.
                                    getActivity().onBackPressed();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alertDialog;
    }

    public void loadPageIfConnected(Context context, View view) {
        try {
            if (isNetworkAvailable(context)) {
                // Load the initial page only if the network is available
                initWebView(view);
            } else {

                createNoInternetDialog(context,view).show();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The preferences file is named after the package, the same file that supplies the
        // language setting in initWebView.
        prefs = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
        if (prefs.getBoolean("showCommunity",false)) {
            url = "file:///android_asset/onboarding/home.html?";
        } else {
            url = "file:///android_asset/milanCategory/index.html?";
        }
        loadPageIfConnected(getContext(), view);
    }

    private void initWebView(View view){
        try {
            // The WebView is looked up in the view passed in, which is the root from onViewCreated
            // or the one captured by the retry dialog.
            webView = (WebView) view.findViewById(R.id.community_webView);

            try {
                // Reuses the host's shared client. If the host is not MainActivity the cast
                // throws, and if its client is null a new one is built, so urlBuilder is set
                // before the URL is extended.
                urlBuilder = ((MainActivity)getActivity()).appManager;
                if(urlBuilder==null){
                    urlBuilder = new ApiClient(getActivity(),null,null);
                }
            } catch (Exception e) {
                urlBuilder = new ApiClient(getActivity(),null,null);
            }
            // Query parameters follow the '?' that ends the base URL.
            url = url + urlBuilder.buildQueryParams(getActivity());
            //if device dark mode is on, add &android&dark at the end of url
            try {
                // Masks the night-mode bits of uiMode; only UI_MODE_NIGHT_YES adds the marker,
                // while NO or UNDEFINED leave the URL as is. Example: 'home.html?' plus params
                // becomes 'home.html?<params>&android&dark' in dark mode.
                int nightModeFlags = getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;
                switch (nightModeFlags) {
                    case Configuration.UI_MODE_NIGHT_YES:
                        // Device is in dark mode
                        url = url + "&android&dark";
                        break;
                }
            }catch (Exception e){
                e.printStackTrace();
            }


            WebSettings webSettings = webView.getSettings();

            // Enable DOM storage and Javascript
            try {
                webSettings.setDomStorageEnabled(true);
                webSettings.setJavaScriptEnabled(true);
            }catch (Exception e){
                e.printStackTrace();
            }

            try {
                // Cached copies are served whenever present, even if stale, and the network is
                // used only on a cache miss.
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }catch (Exception e){
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                e.printStackTrace();
            }

            Log.d("communityurl", "url: " + url);


            webSettings.setAllowContentAccess(true);
            webView.loadUrl(url);

            //increase count of hotandnew opening


            int hotandnewopencount = prefs.getInt("hotAndNewOpenCount",0);
            // The promo shows only when none of the four purchase or subscription flags is set and
            // the stored count is a multiple of three: counts 0, 3 and 6 show it, while 1, 2 and 4
            // do not.
            if(!prefs.getBoolean("purchased",false) && !prefs.getBoolean("monthlySubscribed",false)
                    && !prefs.getBoolean("sixMonthSubscribed",false)
                    && !prefs.getBoolean("ConsumablePremiumFullApp",false)) {
                if (hotandnewopencount % 3 == 0) {
                    try {
                        // The screen width in pixels is measured and passed to the promo dialog.
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        int displayWidth = displayMetrics.widthPixels;
                        Dialog promoDialog = new PromoDialog(getContext(),getActivity(),displayWidth);
                        promoDialog.create();
                        promoDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            // The counter is saved after the check and on every load, paid or not, so the first
            // load reads 0, shows the promo and stores 1.
            hotandnewopencount = hotandnewopencount+1;
            prefs.edit().putInt("hotAndNewOpenCount",hotandnewopencount).apply();

            // The same flag that chose the base URL in onViewCreated picks the analytics event and
            // the WebViewClient, keeping page and client paired.
            if(prefs.getBoolean("showCommunity",false)) {
                try {
                    Bundle params = new Bundle();
                    // The language defaults to "en" when no languageset value is stored.
                    params.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(getActivity()).logEvent("communityfragmentopened", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                webView.setWebViewClient(new CommunityWebViewClient(getActivity(), getActivity(), prefs));
            }else{
                try {
                    Bundle params = new Bundle();
                    params.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(getActivity()).logEvent("MilanCategoryPageOpened", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                webView.setWebViewClient(new AssistantWebViewClient(getActivity(), getActivity(), prefs));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
