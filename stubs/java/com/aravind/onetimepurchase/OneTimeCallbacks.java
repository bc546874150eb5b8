// Stand-in for the one-time purchase offer library (not served): the callbacks it calls back through.
package com.aravind.onetimepurchase;

import android.content.Context;

public final class OneTimeCallbacks {
    private OneTimeCallbacks() {
    }

    public interface LaunchListener {
        void onLaunch(Context context);
    }
}
