// Stand-in for the Google Mobile Ads SDK: the start-up status it hands over (no ad networks here).
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {
}
