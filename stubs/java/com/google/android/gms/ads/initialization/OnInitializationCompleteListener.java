// Stand-in for the Google Mobile Ads SDK: told when the (stand-in) SDK has started.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
