/*
 * Shows the privacy policy or the terms of use in a full-screen WebView, chosen by which intent
 * extra is present. Each URL joins a base address, ApiClient's parameters and the app title, and
 * falls back to the title alone if that throws. loadPageOrShowError checks connectivity first;
 * when offline it shows a blocking dialog whose retry checks again and whose cancel finishes the
 * activity.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import helpers.ApiClient;
import healthy.recipes.mealplans.R;

public class PrivacyAndTerms extends AppCompatActivity {

    /**
     * Returns null if building fails; the exception that show() then throws is caught by the
     * caller's try.
     */
    private AlertDialog buildNoConnectionDialog(final Context context, final String url, final WebView webView) {

        AlertDialog alertDialog = null;

        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Retry loading, or show this dialog again while still offline
                            try {
                                if (isNetworkAvailable(context)) {
                                    webView.loadUrl(url);
                                } else {
                                    // Each offline retry builds and shows a new dialog, because
                                    // the pressed one closes after its click.
                                    buildNoConnectionDialog(context, url, webView).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            try {
                                ((Activity) context).finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

            alertDialog = alertDialogBuilder.create();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return alertDialog;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature is requested before setContentView, because window features cannot be
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_privacy_and_terms);
        final WebView webView_privacy_and_terms = (WebView) findViewById(R.id.privacyandtermsWebview);

        Intent intent=getIntent();

        WebSettings webSettings = webView_privacy_and_terms.getSettings();
        webSettings.setJavaScriptEnabled(true);

        String pocketFmTerms;
        String pocketFmPrivacy;
        try {

            ApiClient apiClient=new ApiClient(this,null,null);
            // The app title is added with "&", joining whatever query text getUrlParams returns.
            pocketFmTerms="https://legal.example/wellness/terms.php"+apiClient.getUrlParams(this)+"&apptitle="+getResources().getString(R.string.app_name2);
            pocketFmPrivacy="https://legal.example/wellness/privacy.php"+apiClient.getUrlParams(this)+"&apptitle="+getResources().getString(R.string.app_name2);

        }catch (Exception e){
            // The fallback starts its own query with "?", since no parameters come before the
            // title.
            pocketFmTerms="https://legal.example/wellness/terms.php?apptitle="+getResources().getString(R.string.app_name2);
            pocketFmPrivacy="https://legal.example/wellness/privacy.php?apptitle="+getResources().getString(R.string.app_name2);
            e.printStackTrace();
        }

        // With both extras present the terms load is issued second and replaces the privacy page;
        // with neither, the WebView stays empty.
        if (intent.getStringExtra("privacy") != null) {
            loadPageOrShowError(webView_privacy_and_terms,pocketFmPrivacy,this);
        }

        if (intent.getStringExtra("termsofuse") != null) {
            loadPageOrShowError(webView_privacy_and_terms,pocketFmTerms,this );
        }
    }


    public boolean isNetworkAvailable(Context context) {
        // This starts as true, so a page load is still tried if the connectivity check throws.
        boolean networkConnection = true;

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // No active network, or one not yet connected, counts as offline.
            if (activeNetwork == null || !activeNetwork.isConnected()) {
                networkConnection = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return networkConnection;
    }

    public void loadPageOrShowError(WebView webView, String url, Context context) {

        try {
           Log.d("theur",url);
            if (isNetworkAvailable(context)) {
                webView.loadUrl(url);
            } else {
                buildNoConnectionDialog(context, url, webView).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
