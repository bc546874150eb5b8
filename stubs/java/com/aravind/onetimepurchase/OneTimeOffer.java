// Stand-in for the one-time purchase offer library (not served): registers the app's listeners for the
// offer screen (PremiumOneTime). It sells nothing: the offer always stays unpaid.
package com.aravind.onetimepurchase;

import android.content.Context;

public class OneTimeOffer {
    static PremiumOneTime.NotificationListener notificationListener;

    public void register(String packageName, PremiumOneTime.NotificationListener notificationListener,
                         Context context, OneTimeCallbacks.LaunchListener launchListener) {
        OneTimeOffer.notificationListener = notificationListener;
    }
}
