/*
 * Hosts a single web page inside a WebView, building its final URL from fragment arguments, stored
 * preferences and fixed query fragments before loading it. onViewCreated reads the arguments,
 * appends extra query text, updates a daily video streak in shared preferences, then turns on
 * JavaScript and attaches a PageLoadWebViewClient. The page loads only when ApiClient reports a
 * connection; otherwise a retry dialog loops until the network returns or the user backs out. Back
 * presses go through a dispatcher callback that first tries in-page history and then pops the
 * navigation graph or finishes the activity. Public methods let the host activity call the page's
 * JavaScript stop, speechComplete and shortLinkCreated functions.
 */
package com.ixnonor.crafts.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.ixnonor.crafts.activity.SecondMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Calendar;

import healthy.recipes.mealplans.R;
import helpers.ApiClient;
import wb.PageLoadWebViewClient;

public class CookbookWebViewFragment extends Fragment {



    WebView webView;
    ProgressWheel progressWheel;
    /**
     * Set only when the final URL contains "backstack=true"; when true, back presses first step
     * back through the WebView's own history.
     */
    public boolean backStackEnabled = false;
    public boolean cookingMode = false;
    /**
     * The first, second and fourth flags come from "saveinstance=true", "hidetoolbar=true" and
     * "bannerad=true" in the URL; allowOffline lets a page load, or a retry succeed, without a
     * network check passing.
     */
    boolean saveInstanceEnabled = false,hideToolbarEnabled = false,allowOffline = false,bannerAdEnabled = false;
    /**
     * Boxed Booleans, read from the "video" and "tabbed" arguments only when those keys are
     * present, so they stay false otherwise.
     */
    Boolean   videoMode = false,tabbedMode = false ;
    /**
     * Cleared at the start of every back press handled by this fragment.
     */
    public boolean backPressEnabled = true;

    String url,title;

    private SharedPreferences prefs;
    /**
     * Taken from the SecondMainActivity host when there is one, so its URL parameters match the
     * activity's; otherwise a local ApiClient is built.
     */
    ApiClient urlHelper;

    /**
     * Runs for every system back press while the fragment is started. It leaves the screen only
     * when tryWebViewGoBack returns true, meaning no in-page back step was taken.
     */
    private void handleBackPress() {
        try {
            Log.e("webviewbackpress", "backpress start");
            backPressEnabled = false;
            if (tryWebViewGoBack()) {
                Log.e("webviewbackpress", "backpress 1");
                try {
                    NavHostFragment fragment = (NavHostFragment) getActivity()
                            .getSupportFragmentManager()
                            .findFragmentById(R.id.main_content_fragment2);
                    try {
                        ((SecondMainActivity) getActivity()).speechPlayer.stop();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // A non-empty child back stack in the NavHostFragment means there is an
                    // earlier destination to pop to; with none left, the whole activity is closed.
                    if (fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                        ((SecondMainActivity) getActivity()).navigationHelper.navigateBack();
                    } else {
                        getActivity().finish();
                    }
                } catch (Exception ex) {
                    // fall back to closing the activity when navigation fails
                    ex.printStackTrace();
                    getActivity().finish();
                }
            }
        } catch (Exception e) {
            Log.e("webviewbackpress", "error is : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * DOM storage, file and content access are enabled, and the cache follows the normal HTTP
     * rules; any failure is swallowed so the page still loads.
     */
    private void configureWebSettings(WebView webView) {
        try {
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAllowFileAccess(true);

            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);  // Use default caching behavior
            webView.getSettings().setAllowContentAccess(true);

        } catch (Exception ignored) {
        }
    }

    /**
     * Returns true when both times fall on the same calendar day (same year and day of year).
     */
    private boolean isSameDay(long lastTimeMillis) {
        Calendar calendar = Calendar.getInstance();
        int currentDay = calendar.get(Calendar.DAY_OF_YEAR);
        int currentYear = calendar.get(Calendar.YEAR);

        // The current day and year are read before this line, because setTimeInMillis overwrites
        // the same Calendar. A stored time of 0 falls in 1970, so a first-ever call never counts
        // as the same day.
        calendar.setTimeInMillis(lastTimeMillis);
        int lastDay = calendar.get(Calendar.DAY_OF_YEAR);

        return currentDay == lastDay && currentYear == calendar.get(Calendar.YEAR);
    }

    /**
     * The dialog cannot be dismissed by tapping outside it, so the user must pick retry or cancel.
     */
    private AlertDialog createRetryDialog(String reason) {
        return new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(getString(R.string.no_connection))
                .setMessage(reason)
                .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            boolean online = ApiClient.isNetworkAvailable(getActivity(), true);

                            // Retry re-checks the network each time it is pressed; while still
                            // offline it opens a new dialog, so the loop ends only when the check
                            // passes or the user cancels.
                            if (online || allowOffline) {
                                webView.setVisibility(View.VISIBLE);
                                webView.loadUrl(url);
                            } else {
                                createRetryDialog(getString(R.string.no_internet)).show();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Cancel goes through the activity's back dispatcher, which reaches
                            // this fragment's handleBackPress.
                            getActivity().onBackPressed();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                })
                .create();
    }

    /**
     * Turns on the drawing cache, copies the cached image into a new bitmap, then turns the cache
     * off again. The result is null when the view yields no cache, for example before it has been
     * laid out.
     */
    private Bitmap captureWebViewBitmap(WebView view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        Bitmap cache = view.getDrawingCache();
        Bitmap bitmap = cache == null ? null : Bitmap.createBitmap(cache);
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater
                .inflate(R.layout.webview_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        try {

            ((SecondMainActivity)getActivity()).onFragmentPaused();
            // Speech is stopped at once, before the WebView is destroyed and its field cleared.
            webView.evaluateJavascript("javascript:stop()", null);
        } catch (Exception e ){e.printStackTrace();}
        try {
            // Destroying the WebView frees its native resources; clearing the field makes
            // stopSpeech skip its work afterwards.
            webView.destroy();
            webView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }





    @Override
    public void onPause() {
        try {
            ((SecondMainActivity)getActivity()).onFragmentPaused();
            stopSpeech();
        } catch (Exception e ){e.printStackTrace();}
        try {
            // Pauses the WebView's timers and media after the page has been asked to stop speech.
            webView.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        try {

            webView.onResume();

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Restores this page's title each time it comes back to the front, since another
            // screen may have changed the activity title.
            getActivity().setTitle(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (videoMode) {

        }
        super.onResume();
        try {
            Log.e("onResume","webviewfragment");
        }catch (Exception e ){e.printStackTrace();}
    }

    @SuppressLint("SetWorldReadable")
    public void shareWebViewImage() {
        // This first capture only decides whether sharing goes ahead; a second capture below
        // supplies the pixels that are written.
        Bitmap bitmap = captureWebViewBitmap(webView);


        if(bitmap != null) {
            try {
                Bitmap capturedBitmap = captureWebViewBitmap(webView);

                OutputStream fOut;
                // The image goes to the app's external cache under my_images with a fixed name, so
                // each share overwrites the previous file.
                File imageFolder = new File(getContext().getExternalCacheDir(), "my_images/");
                imageFolder.mkdirs(); // Ensure the directory structure exists
                File imageFile;
                imageFile = new File(imageFolder, "Image_123.png");

                fOut = new FileOutputStream(imageFile);

                try {
                    if (capturedBitmap != null) {
                        capturedBitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
                    }

                    fOut.flush();
                } finally {
                    fOut.close();
                }
                // Set read-only for everyone
                imageFile.setReadable(true, false);

                // The authority is the package name plus a fixed suffix; FileProvider throws
                // IllegalArgumentException when no provider declared with that authority covers
                // this path, and the catch below then logs it.
                Uri imageUri = FileProvider.getUriForFile(
                        getContext(),
                        getContext().getPackageName() + ".my.package.name.provider", imageFile);
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the content URI
                // without storage permission.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("image/*"); // offer all apps that accept images
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

                startActivity(Intent.createChooser(shareIntent, "Share via"));
            } catch (Exception e) {
                Log.d("aewfca", "errorshare : " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public void notifyShortLinkCreated(Uri uri) {
        try {
            // post runs the script on the WebView's UI thread, so this can be called from a
            // background callback.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        webView.evaluateJavascript("javascript:shortLinkCreated()", null);
                    } catch (Exception e) {
                        Log.d("fewafew", "webview error:" + e.getMessage());
                        e.printStackTrace();
                    }

                }
             });
        }catch (Exception e ){e.printStackTrace();}
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            ((SecondMainActivity)getActivity()).onFragmentShown();

        } catch (Exception e ){e.printStackTrace();}

        try {
            // An instanceof check picks the activity's client; if reading it throws, the fallback
            // builds a new ApiClient.
            urlHelper = getActivity() instanceof SecondMainActivity ? ((SecondMainActivity) getActivity()).apiClient : new ApiClient(getActivity(), null, null);
        } catch (Exception e) {
            urlHelper = new ApiClient(getActivity(), null, null);
        }

        // A missing argument bundle leaves url null; the later url.contains calls then throw and
        // are caught in their own blocks.
        try{ url = getArguments().getString("url"); }catch (Exception e ){e.printStackTrace();}



        try{
            cookingMode = getArguments().getBoolean("cookingmode");
        } catch (Exception e ){e.printStackTrace();}
        try {

            boolean shouldAddParams = getArguments().getBoolean("params");
            // Parameters are added only when the "params" argument is true and the package name
            // does not contain "thaiRecipesNew".
            if(!getContext().getPackageName().contains("thaiRecipesNew")){
            if(shouldAddParams) {
                // A URL that already has a query string gets buildQueryParams appended; a bare URL
                // gets getUrlParams instead.
                if (url.contains("?")) {
                    url += urlHelper.buildQueryParams(getActivity());
                } else {
                    url += urlHelper.getUrlParams(getActivity());
                }
            }}

            try {
                // Each marker check appends an "&appname=" value, so a URL matching several
                // markers gets several appname parameters in this order.
                if (url.contains("&aerobicdanceforlearn")) {
                    url += "&appname=" + "aerobics.workout.weightloss";

                }

                if (url.contains("&babyLedRecipeVideo")) {
                    url += "&appname=" + "baby.led.weaning.cookbook_ingredients";

                }

                if (url.contains("fromVideoPlan")) {
                    url += "&appname=" + getActivity().getSharedPreferences(getActivity().getPackageName(),Context.MODE_PRIVATE).getString("currentAppName","");

                }

                if(url.contains("fromLessonModule")){
                    // The course id is appended only when one has been stored; an empty stored
                    // value adds nothing.
                    if(!getActivity().getSharedPreferences(getActivity().getPackageName(),Context.MODE_PRIVATE).getString("currentCourseId","").equals("")) {
                        url += "&appname=" + getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("currentCourseId", "");

                    }
                }

                // video pages count toward the daily streak; the count grows once per new day
                if( url.contains("playVertical.html") ||  url.contains("playUnified.html") ||  url.contains("playRstream.html")){
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(),Context.MODE_PRIVATE);
                    int streakCount = sharedPreferences.getInt("VideoStreakCount",0);
                    // A missing timestamp defaults to 0, so the first video page ever opened
                    // raises the count from 0 to 1.
                    long lastTime = sharedPreferences.getLong("StreakLastClickTime",0);

                    // Calendar days in the default time zone are compared. Opening again on the
                    // same day keeps the count, while the last-click time is refreshed on every
                    // open.
                    if(!isSameDay(lastTime)){
                        streakCount++;
                        // The flag is written through its own editor, so it is saved even apart
                        // from the count; for example a last click yesterday at 23:50 and an open
                        // today at 08:00 moves the count from 4 to 5 and sets it true.
                        sharedPreferences.edit().putBoolean("streakIncreased",true).apply();
                    }

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("VideoStreakCount",streakCount);
                    editor.putLong("StreakLastClickTime",System.currentTimeMillis());
                    editor.apply();

                }
                // Vertical video pages also get the package name with "_shorts" as their appname,
                // after the streak update above.
                if( url.contains("playVertical.html")){
                        url += "&appname=" + getActivity().getPackageName()+"_shorts";

                }
            }catch (Exception e ){e.printStackTrace();}

            Log.d("afewfawaw", "url_passed: " + url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView = view.findViewById(R.id.webView_main);

        try {
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            // Night covers 19:00 through 05:59; at hour 22 or 3 the dark background is used, at
            // hour 6 or 18 the layout's own background stays.
            if (hour >= 19 || hour < 6) {
                webView.setBackgroundColor(getResources().getColor(R.color.night_webview_bg));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressWheel = view.findViewById(R.id.progress_wheel);

        try {
            prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try{
            webView.getSettings().setJavaScriptEnabled(true);

            // Progress updates are ignored here, and console messages are reported as handled by
            // returning true.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                }

                @Override
                public boolean onConsoleMessage(ConsoleMessage cm) {
                    return true;
                }
            });

            configureWebSettings(webView);

        } catch (Exception e ){e.printStackTrace();}

        try
        {

            if( getArguments().containsKey("title") ){
               title = getArguments().getString("title");
            }else{
               title = getString(R.string.app_name);
            }
        } catch (Exception e ){e.printStackTrace();}

        try
        {

            if( getArguments().containsKey("video") ){
                videoMode = getArguments().getBoolean("video");
            }
        } catch (Exception e ){e.printStackTrace();}
        try
        {
            if( getArguments().containsKey("tabbed") ){
                tabbedMode = getArguments().getBoolean("tabbed");
            }
        } catch (Exception e ){e.printStackTrace();}


        try{

            if(url.contains("saveinstance=true") ){
                saveInstanceEnabled = true;
            }
        }catch (Exception e ){e.printStackTrace();}

        try{

            try{

                if(url.contains("hidetoolbar=true") ){
                    hideToolbarEnabled = true;
                }
            }catch (Exception e ){e.printStackTrace();}
            try{
                if(url.contains("backstack=true") ){
                    backStackEnabled = true;
                }
            }catch (Exception e ){e.printStackTrace();}

            try{
                if(url.contains("bannerad=true") ){
                    bannerAdEnabled = true;
                }
            }catch (Exception e ){e.printStackTrace();}

            // The client receives the URL as it is at this point, before "&nameinapp" is appended
            // further down.
            webView.setWebViewClient(new PageLoadWebViewClient(getActivity(), getActivity(), url, webView, progressWheel,allowOffline, urlHelper));

            try {



                // This WebChromeClient replaces the one set earlier, so only console handling
                // remains active on the view.
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public boolean onConsoleMessage(ConsoleMessage cm) {
                        return true;
                    }
                });
                // Lets page media such as video or speech start playing without a tap first.
                webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

            } catch (Exception e ){e.printStackTrace();}

            try {
                // The title is URL-encoded and appended only when the URL already holds an "&".
                // For example "page.html?a=1&b=2" gains "&nameinapp=My+Title", while
                // "page.html?a=1" stays as it is.
                String args = "&nameinapp=" + URLEncoder.encode(title);
                if (url.contains("&")) {
                    url += args;
                }
            } catch (Exception e ){e.printStackTrace();}

            // When the check fails and offline use is not allowed, the page is not loaded and the
            // user sees the retry dialog instead.
            if (ApiClient.isNetworkAvailable(getActivity(), true) || allowOffline) {
                webView.setVisibility(View.VISIBLE);

                webView.loadUrl(url);

            } else {
                // In tabbed mode no dialog is shown when offline; the view stays empty and the
                // progress wheel keeps its state.
                if(tabbedMode){
                    return;
                }
                progressWheel.setVisibility(View.INVISIBLE);
                createRetryDialog(getString(R.string.no_internet)).show();
            }

        }catch (Exception e ){

            // Any failure while setting up or loading the page leaves the screen through the
            // normal back path.
            try{
                getActivity().onBackPressed();
            }catch (Exception ee ){ee.printStackTrace();}

            e.printStackTrace();
        }



    }

    public void notifySpeechComplete() {
        try{
            // Tells the page that speech playback has ended by calling its speechComplete function
            // on the UI thread.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        webView.evaluateJavascript("javascript:speechComplete()", null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }catch (Exception e){e.printStackTrace();}
    }

    public void stopSpeech(){
        try {
            // The null check skips the call after onDestroyView has cleared the WebView.
            if(webView != null){
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            webView.evaluateJavascript("javascript:stop()", null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        } catch (Exception e ){e.printStackTrace();}
    }

    /**
     * Returns false when it stepped back in the page's history, so the caller stays on this
     * screen. It returns true when history is off, the view is hidden or there is no earlier page.
     */
    public boolean tryWebViewGoBack() {
        try {
            if(backStackEnabled) {
                if (webView != null && webView.isShown() && webView.canGoBack()) {
                    webView.goBack();
                    return false;
                }
            }
        } catch (Exception e ){e.printStackTrace();}
        return true;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The callback is created already enabled, so every back press reaches handleBackPress
            // while the fragment is registered.
            OnBackPressedCallback backPressCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        handleBackPress();
                    } catch (Exception e ){e.printStackTrace();}
                }
            };
            try {
                // Registering with the fragment as lifecycle owner keeps the callback active only
                // while the fragment is started and removes it when the fragment is destroyed.
                requireActivity().getOnBackPressedDispatcher().addCallback(this, backPressCallback);
            } catch (Exception e ){e.printStackTrace();}

        } catch (Exception e ){e.printStackTrace();}
    }


}
