// Stand-in for the one-time purchase offer library (not served): the offer screen. It shows the offer,
// asks the app to schedule its reminder notification, and closes back to the app.
// Nothing can be bought here: the offer answers unpaid.
package com.aravind.onetimepurchase;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PremiumOneTime extends Activity {

    public interface NotificationListener {
        void onSendNotification();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView offer = new TextView(this);
        offer.setText("One-time offer: purchases are not available on this device.");
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> finish());
        layout.addView(offer);
        layout.addView(close);
        setContentView(layout);
        if (OneTimeOffer.notificationListener != null) {
            OneTimeOffer.notificationListener.onSendNotification();
        }
    }
}
