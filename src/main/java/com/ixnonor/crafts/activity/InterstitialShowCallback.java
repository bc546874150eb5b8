/*
 * Holds the page request (code, name, tag flag, dialog flag) captured when the ad is shown, and
 * passes it to MainActivity.openVideoPage from the ad's callbacks.
 */
package com.ixnonor.crafts.activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Full-screen callback of the interstitial shown before a page: once the ad is closed, or could
 * not be shown, the page the user asked for opens, as MainActivity.showInterstitialThen opens it
 * when no ad is shown.
 */
public class InterstitialShowCallback extends FullScreenContentCallback {

    private final MainActivity activity;
    private final String code;
    private final String name;
    private final boolean isTag;
    private final boolean isFromDialog;

    public InterstitialShowCallback(MainActivity activity, String code, String name, boolean isTag, boolean isFromDialog) {
        this.activity = activity;
        this.code = code;
        this.name = name;
        this.isTag = isTag;
        this.isFromDialog = isFromDialog;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        activity.openVideoPage(code, name, isTag, isFromDialog);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        // The same page opens when the ad fails to show, so a broken ad never keeps the user from
        // the page they chose.
        activity.openVideoPage(code, name, isTag, isFromDialog);
    }
}
