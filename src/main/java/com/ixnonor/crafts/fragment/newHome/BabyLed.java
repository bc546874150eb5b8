/*
 * Hosts a home screen built from a local HTML page in a WebView, with a floating assistant image
 * and a voice-search button over it. onViewCreated colours the status bar and sets up both
 * buttons, then loadWebViewOrDialog either loads the page or shows a retry dialog. Loading also
 * attaches a scroll listener that hides and reveals the assistant image, fetches a category list
 * and stores one random entry, and logs an analytics event. The "showAssistant" preference decides
 * whether the assistant image may show, and the networkChecked flag on MainActivity picks the
 * WebView cache mode for one load.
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
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import cz.msebera.android.httpclient.Header;

import assistant.AssistantWebViewClient;

import healthy.recipes.mealplans.R;

import java.util.Random;

import org.json.JSONArray;

import helpers.ApiClient;

public class BabyLed extends Fragment {

    WebView webView;
    AssistantWebViewClient webClient;
    /**
     * loadWebView copies this into a local variable before adding parameters, so the field keeps
     * the bare page path.
     */
    String url="file:///android_asset/babyled/index.html";
    ApiClient appHelper;
    SharedPreferences prefs=null;
    ImageView assistantImage;
    /**
     * Public and assigned in onViewCreated; it is null before that.
     */
    public FloatingActionButton voiceFab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.fragment_new_home,container,false);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Asynchronous GET of a JSON array of objects that each hold a "category" string. On success
     * one entry is chosen at random and saved as "randomCategory" in the app's preferences; on
     * failure nothing is changed.
     */
    void fetchRandomCategory(String url){
        try{
            appHelper.getHttpClient().get(getContext(), url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        // getActivity() is called when the response arrives. If the fragment is
                        // detached by then, this throws, the outer catch logs it, and nothing is
                        // saved.
                        SharedPreferences prefs=getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                        String result=new String(response);
                        JSONArray jsonArray=new JSONArray(result);
                        try{
                            int categoryCount=jsonArray.length();
                            Random rand= new Random();
                            // Yields 0 to categoryCount-1; for 5 items, one of indices 0 to 4.
                            int random=rand.nextInt(categoryCount);
                            String randomCategory=jsonArray.getJSONObject(random).getString("category");
                            prefs.edit().putString("randomCategory",randomCategory).apply();
                        }catch (Exception e){
                            // Falls back to the first category, for example when nextInt throws
                            // because the array is empty. For an empty array this line also
                            // throws, and the outer catch leaves the stored value as it was.
                            prefs.edit().putString("randomCategory",jsonArray.getJSONObject(0).getString("category")).apply();
                            e.printStackTrace();
                        }
                    }catch(Exception e) {

                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public boolean isNetworkAvailable(Context context) {
        try{
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Reached only after an exception, so an error in the check counts as connected.
        return true;

    }
    /**
     * When online, opens the onboarding activity with "fromCardView" set to "fromRemyAssistant".
     * When offline, shows a dialog whose cancel button only dismisses it.
     */
    public void openAssistant(Context context){
        try{
            if (isNetworkAvailable(context)) {
                try{

                    Intent openOnBoarding=new Intent(getActivity(),OnBoardingMainActivity.class);
                    openOnBoarding.putExtra("fromCardView","fromRemyAssistant");
                    startActivity(openOnBoarding);

                }catch (Exception e){
                    e.printStackTrace();
                }
            } else {
                // buildNoConnectionDialog returns null when building fails; show() then throws and
                // the outer catch logs it.
                AlertDialog alertDialog=buildNoConnectionDialog(context);
                alertDialog.show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Retry repeats the check and launch from openAssistant; while still offline it builds and
     * shows a new dialog, since the clicked one has been dismissed.
     */
    private AlertDialog buildNoConnectionDialog(Context context){
        AlertDialog alertDialog=null;
        try{
            alertDialog=new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try{
                                if (isNetworkAvailable(context)) {
                                    try{

                                            Intent openOnBoarding=new Intent(getActivity(),OnBoardingMainActivity.class);
                                            openOnBoarding.putExtra("fromCardView","fromRemyAssistant");
                                            startActivity(openOnBoarding);

                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                } else {
                                    AlertDialog alertDialog=buildNoConnectionDialog(context);
                                    alertDialog.show();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    })

                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            try{
                                dialog.dismiss();
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    })
                    .create();
        }catch (Exception e){
            alertDialog=null;
            e.printStackTrace();
        }

        return alertDialog;
    }
    /**
     * Dialog for the page itself: retry calls loadWebView on the same view, and cancel leaves this
     * screen.
     */
    private AlertDialog buildRetryDialog(Context context,View view){
        AlertDialog alertDialog=null;
        try{
            alertDialog=new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try{
                                if (isNetworkAvailable(context)) {
                                    loadWebView(view);
                                } else {
                                    AlertDialog alertDialog=buildRetryDialog(context,view);
                                    alertDialog.show();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    })

                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            try{
                                dialog.dismiss();
                                // Navigates to the track home destination and selects the same
                                // bottom-navigation item so the bar matches the screen shown. This
                                // needs a MainActivity host; otherwise the cast throws and is
                                // logged after the dialog is already dismissed.
                                try{
                                    ((MainActivity)getActivity()).navigator.navigate(R.id.newTrackHomeFragment,null);
                                    ((BottomNavigationView)getActivity().findViewById(R.id.nav_view_keto)).setSelectedItemId(R.id.newTrackHomeFragment);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    })
                    .create();
        }catch (Exception e){
            alertDialog=null;
            e.printStackTrace();
        }

        return alertDialog;
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Window window = getActivity().getWindow();
        // System bar backgrounds must be drawn by the window for setStatusBarColor to take effect,
        // so the flag is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.BLUE);
        prefs=getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
        assistantImage=(ImageView)view.findViewById(R.id.assistantImageView);
        try{
            // The default is false, so the image shows only when the preference has been set to
            // true.
            if(prefs.getBoolean("showAssistant",false)){
                assistantImage.setVisibility(View.VISIBLE);
            }else {
                assistantImage.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        assistantImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{

                    openAssistant(getActivity());

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        try{
            voiceFab=(FloatingActionButton)view.findViewById(R.id.main_fab_voice);
            // Hidden for package names that contain "kids" and for one named package; shown for
            // all others.
            if(getActivity().getPackageName().contains("kids")||getActivity().getPackageName().equals("baby.led.weaning.cookbook")){
                voiceFab.hide();
            }else {
                voiceFab.show();
            }
            voiceFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // Opens SecondMainActivity with "searchFragment" set to true.
                        Intent openSearch=new Intent(getActivity(),SecondMainActivity.class);
                        openSearch.putExtra("searchFragment",true);
                        getActivity().startActivity(openSearch);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

        // Runs last, after both buttons are set up, so the scroll listener added during loading
        // finds assistantImage already assigned.
        loadWebViewOrDialog(getContext(),view);
    }
    public void loadWebViewOrDialog(Context context,View view){
        try{
            // Offline, the retry dialog is shown in place of the page, and the page loads only
            // once a retry finds a connection.
            if (isNetworkAvailable(context)) {
                loadWebView(view);
            } else {
                AlertDialog alertDialog=buildRetryDialog(context,view);
                alertDialog.show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void loadWebView(View view){
        try{
            webView=(WebView)view.findViewById(R.id.newHome_webView);
            try{
                // Hide the assistant button while scrolling down, show it again when scrolling up
                webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                        // A larger scrollY than before means the content moved further down the
                        // page.
                        if (scrollY > oldScrollY) {
                            try{
                                if(assistantImage.getVisibility()==View.VISIBLE){
                                    Animation slideDownAnimation= AnimationUtils.loadAnimation(getContext(),R.anim.push_down_out);
                                    // The slide-out animation starts before the view is set to
                                    // GONE; prefs is not checked on this path, because an image
                                    // that is already hidden is skipped.
                                    assistantImage.startAnimation(slideDownAnimation);
                                    try{
                                        assistantImage.setVisibility(View.GONE);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        else {
                            try{
                                // Equal scroll values change nothing. The image comes back without
                                // animation, and only when "showAssistant" is true.
                                if(scrollY<oldScrollY&&prefs.getBoolean("showAssistant",false)){
                                    assistantImage.setVisibility(View.VISIBLE);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }


                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }

            try{
                // Same client choice as at the host: reuse the activity's client, or build a new
                // ApiClient when it is null or the cast fails.
                appHelper=((MainActivity)getActivity()).appManager;
                if(appHelper==null){
                    appHelper=new ApiClient(getActivity(),null,null);
                }
            }catch (Exception e){
                appHelper=new ApiClient(getActivity(),null,null);
            }
            // Built from the field's base page on each call, so a retry loads one query.
            String url=this.url+appHelper.getUrlParams(getActivity());
            try{
                int nightModeFlags =
                        getResources().getConfiguration().uiMode &
                                Configuration.UI_MODE_NIGHT_MASK;

                // Only the night-mode bits of uiMode are compared, so "&dark" is added just when
                // the system reports night mode.
                switch (nightModeFlags) {
                    case Configuration.UI_MODE_NIGHT_YES:
                        url=url+"&dark";
                        break;
                    case Configuration.UI_MODE_NIGHT_NO:
                        break;
                    case Configuration.UI_MODE_NIGHT_UNDEFINED:
                        break;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Built on each load from the current activity and prefs, and set on the WebView only
            // after loadUrl.
            webClient=new AssistantWebViewClient(getActivity(),getActivity(),prefs);
            WebSettings webSettings=webView.getSettings();
            try{
                webSettings.setDomStorageEnabled(true);
                webSettings.setJavaScriptEnabled(true);
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                // A true networkChecked makes this load follow normal HTTP cache rules and resets
                // the flag, so only the first load after the flag is set does this. Later loads,
                // and any host that is not MainActivity, read from the cache first.
                if(((MainActivity)getActivity()).networkChecked){
                    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                    ((MainActivity)getActivity()).networkChecked=false;
                }else {
                    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }
            }catch (Exception e){
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                e.printStackTrace();
            }
            Log.d("newhomeopen", "url: "+url);
            // Content-provider access is turned on in addition to DOM storage and JavaScript.
            webSettings.setAllowContentAccess(true);
            webView.loadUrl(url);
            webView.setWebViewClient(webClient);
            // The category URL is the homeurl string resource, then versionCode, then the client's
            // query parameters. It runs only if nothing above it in this try threw.
            fetchRandomCategory(getString(R.string.homeurl)+"?versionCode="+ApiClient.versionCode+appHelper.buildQueryParams(getActivity()));
        }catch (Exception e){
           e.printStackTrace();
        }
        // Sits outside the load's try, so the event is logged even when loading failed; language
        // defaults to "en".
        try{
            Bundle bundle=new Bundle();
            // Shadows the prefs field with a new lookup of the same preferences file.
            SharedPreferences prefs = getActivity().getSharedPreferences(
                    getActivity().getPackageName(), Context.MODE_PRIVATE);
            String language=prefs.getString("languageset","en");
            bundle.putString("language",language);
            FirebaseAnalytics.getInstance(getActivity()).logEvent("newHomeopened",bundle);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
