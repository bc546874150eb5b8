/*
 * Shows a local HTML page from the app's assets in a WebView, with query parameters appended, once
 * a network connection is found. onCreate sets up preferences and an ApiClient, then
 * checkConnectionAndLoad either loads the page or shows a dialog that cannot be cancelled. The
 * dialog's retry button checks again and its cancel button finishes the activity. The page URL
 * carries the client's URL parameters, the "appName" intent extra and, in night mode, a "&dark"
 * flag. An AppsWebViewClient is given the WebView.
 */
package com.ixnonor.crafts.fragment.grouping;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import appgroups.AppsWebViewClient;

import healthy.recipes.mealplans.R;

import helpers.ApiClient;

public class OtherAppsActivity extends AppCompatActivity {

    /**
     * loadWebPage builds the final URL by appending to this field itself.
     */
    String url="file:///android_asset/onboarding/newhome.html";
    WebView webView;
    ApiClient appHelper;
    SharedPreferences prefs=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_apps);
        prefs=getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        try{
            // If construction throws, appHelper stays null, the getUrlParams call in loadWebPage
            // throws and is caught there, and no page loads.
            appHelper=new ApiClient(OtherAppsActivity.this,null,null);
        }catch (Exception e){
            e.printStackTrace();
        }
        webView=(WebView)findViewById(R.id.newHome_webView);
        checkConnectionAndLoad(OtherAppsActivity.this);
    }

    public void loadWebPage(){
        try{
            // A missing extra gives null, which string concatenation appends as the text "null".
            String appName=getIntent().getStringExtra("appName");
            AppsWebViewClient webViewClient=new AppsWebViewClient(OtherAppsActivity.this,OtherAppsActivity.this,prefs,appName);
            url=url+appHelper.getUrlParams(OtherAppsActivity.this);
            url=url+"&appname="+appName;
            try{
                // Masking uiMode keeps only the night-mode bits, so the switch compares against
                // the three night constants alone.
                int nightModeFlags =
                        getResources().getConfiguration().uiMode &
                                Configuration.UI_MODE_NIGHT_MASK;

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

            Log.d("fafewa",url);
            WebSettings webSettings=webView.getSettings();
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            // Cache first: a cached copy is used when present, and the network only when it is
            // not.
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webSettings.setAllowContentAccess(true);
            webView.loadUrl(url);
            webView.setWebViewClient(webViewClient);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true when reading the connectivity state throws, so an error leads to a load attempt
     * instead of the dialog.
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }catch (Exception e){
            e.printStackTrace();
            return true;
        }

    }
    public void checkConnectionAndLoad(Context context){
        try{
            if (isNetworkAvailable(context)) {
                loadWebPage();
            } else {
                // buildRetryDialog returns null when building fails; show() then throws and the
                // catch below logs it.
                AlertDialog alertDialog=buildRetryDialog(context);
                alertDialog.show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private AlertDialog buildRetryDialog(Context context){
        AlertDialog alertDialog=null;
        try{
            // Not cancelable, so back or an outside tap cannot close it; the user must pick retry
            // or cancel.
            alertDialog=new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try{
                                // If still offline, a new dialog is built and shown, because the
                                // button has already dismissed the one clicked.
                                if (isNetworkAvailable(context)) {
                                    loadWebPage();
                                } else {
                                    AlertDialog alertDialog=buildRetryDialog(context);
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

                            // Closes this screen; context must be an Activity, as it is when
                            // onCreate passes this activity in.
                            try{
                                ((Activity)context).finish();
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
}
