/*
 * Covers MainActivity's billing, premium and interstitial paths, and PurchaseHelper, with no store
 * present. The real billing client finds no store, so prices stay empty and purchase attempts end
 * in a try-later toast. Purchases are fed directly into onPurchasesUpdated as Purchase objects
 * built from JSON. The outcome is read from the static ApiClient fields, the package-named
 * preferences, dialogs, toasts and recorded activity starts. reset clears those statics before
 * each test because they outlive each activity. Later tests cover the seven-day pass, whose
 * purchase date is kept in preferences, the premium offer on later opens, and the one-time offer's
 * daily reminder alarm.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.aravind.onetimepurchase.PremiumOneTime;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.oneTime.sendNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import billing.PurchaseHelper;
import healthy.recipes.mealplans.R;
import helpers.ApiClient;
import host.AppStart;

@RunWith(RobolectricTestRunner.class)
public class PurchasePremiumAdsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    /**
     * A result with the OK response code, which lets onPurchasesUpdated act on the list. The
     * USER_CANCELED case below shows a non-OK result granting nothing.
     */
    private static final BillingResult OK = BillingResult.newBuilder()
            .setResponseCode(BillingClient.BillingResponseCode.OK).build();

    @Before
    public void reset() {
        // The ApiClient fields and oneTimeOfferAllowed are static. Resetting them means each test
        // starts from a free user with no known price or product, and with the one-time offer
        // allowed.
        ApiClient.isPremium = false;
        ApiClient.premiumPrice = "";
        ApiClient.premiumId = "";
        MainActivity.oneTimeOfferAllowed = true;
    }

    /**
     * Builds the JSON that the Purchase constructor parses: product, purchaseState, the
     * acknowledged flag, and a token derived from the product, plus a fixed signature string. In
     * these tests, state 0 is handled as bought and state 4 as pending.
     */
    private static Purchase purchase(String product, int jsonState, boolean acknowledged) throws Exception {
        return new Purchase("{\"productId\":\"" + product + "\",\"purchaseState\":" + jsonState
                + ",\"acknowledged\":" + acknowledged + ",\"purchaseToken\":\"tok-" + product + "\"}", "sig");
    }

    private MainActivity start() throws Exception {
        // Fails at once if the launch ends on any activity other than MainActivity.
        Activity a = AppStart.launch(null);
        assertTrue(a instanceof MainActivity);
        return (MainActivity) a;
    }

    private static String message(AlertDialog d) {
        // Reads the dialog's message view through the platform message id. This works for alert
        // dialogs that show a plain message.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static Intent nextOf(Activity a, Class<?> cls) {
        // Pops recorded starts until one names the class, dropping any starts in between. It
        // returns null once the queue is empty, so a start consumed by an earlier call cannot be
        // found again.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        return null;
    }

    @Test
    public void noStoreStaysFreeNoAdOpensPageAtOncePriceRuleForDialog() throws Exception {
        MainActivity main = start();
        AppStart.idle(500);
        // the real billing client finds no store: nothing restored, no price, the user stays free
        assertFalse(ApiClient.isPremium);
        assertFalse(prefs.getBoolean("premiumapp", false));
        assertEquals("", ApiClient.premiumPrice);
        // A first open with no store shows no alert, counts one open and starts no onboarding.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, prefs.getInt("appOpenedtime", 0));
        assertNull(nextOf(main, OnBoardingMainActivity.class));

        // no interstitial loaded: the page opens at once
        main.showInterstitialThen("Soups", "soups", false, true);
        AppStart.idle(200);
        Intent page = nextOf(main, SecondMainActivity.class);
        assertNotNull(page);
        assertEquals("Soups", page.getStringExtra("code"));
        // an ad that fails to show / is closed hands on to the same page
        new InterstitialShowCallback(main, "Salads", "salads", false, true).onAdFailedToShowFullScreenContent(null);
        AppStart.idle(200);
        assertEquals("Salads", nextOf(main, SecondMainActivity.class).getStringExtra("code"));
        new InterstitialShowCallback(main, "Keto", "keto", false, true).onAdDismissedFullScreenContent();
        AppStart.idle(200);
        assertEquals("Keto", nextOf(main, SecondMainActivity.class).getStringExtra("code"));

        // premium dialog: only with a known price and a free user
        main.showPremiumDialog();
        assertNull(ShadowDialog.getLatestDialog());
        ApiClient.premiumPrice = "0";
        main.showPremiumDialog();
        assertNull(ShadowDialog.getLatestDialog());
        ApiClient.isPremium = true;
        ApiClient.premiumPrice = "$4.99";
        main.showPremiumDialog();
        assertNull(ShadowDialog.getLatestDialog());
        ApiClient.isPremium = false;
        main.showPremiumDialog();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        // its card starts the seven-day purchase: no store, so "try later", and nobody is premium
        offer.findViewById(R.id.premiumcardview).performClick();
        AppStart.idle(500);
        assertFalse(offer.isShowing());
        assertEquals(app.getString(R.string.purchase_try_later), ShadowToast.getTextOfLatestToast());
        assertFalse(ApiClient.isPremium);
        assertFalse(prefs.getBoolean("premiumapp", false));
        assertEquals("", prefs.getString("fullAppConsumablePurchaseDate", ""));
    }

    @Test
    public void handlePurchasePremiumArticlePending() throws Exception {
        MainActivity main = start();
        // an article purchase unlocks the articles, not premium
        main.onPurchasesUpdated(OK, Collections.singletonList(purchase("article_unlock_iap", 0, false)));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.all_articles_unlocked), message(d));
        assertFalse(ApiClient.isPremium);
        assertFalse(prefs.getBoolean("premiumapp", false));
        d.dismiss();
        // a pending one: the pending dialog, still free
        main.onPurchasesUpdated(OK, Collections.singletonList(purchase("rstream_premium__iap_ios3", 4, false)));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().contains("pending"));
        assertFalse(ApiClient.isPremium);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // a failed result hands nothing on
        main.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build(),
                Collections.singletonList(purchase("rstream_premium__iap_ios3", 0, false)));
        // A non-OK response leaves premium off, even though the listed item is purchased.
        assertFalse(ApiClient.isPremium);
        // a purchased premium product: premium with the welcome dialog
        main.onPurchasesUpdated(OK, Collections.singletonList(purchase("rstream_premium__iap_ios3", 0, true)));
        assertTrue(ApiClient.isPremium);
        assertTrue(prefs.getBoolean("premiumapp", false));
        assertEquals(app.getString(R.string.welcome_premium_message), message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void aPremiumPurchaseMakesTheNextStartPremium() throws Exception {
        MainActivity main = start();
        main.onPurchasesUpdated(OK, Collections.singletonList(purchase("rstream_premium__iap_ios3", 0, true)));
        // Besides premiumapp, the purchase also stores purchased, and the next start reads that
        // flag.
        assertTrue(prefs.getBoolean("purchased", false));
        // the fourth open: a free user would get the premium offer
        prefs.edit().putInt("appOpenedtime", 3).apply();
        main = start();
        assertTrue(ApiClient.isPremium);
        assertEquals(R.id.nav_view_keto, main.bottomNav.getId());
        assertFalse(AppStart.describe(main), AppStart.describe(main).contains("[Premium]"));
        assertNull(nextOf(main, OnBoardingMainActivity.class));
        MainScreenTest.tap(main, R.id.settingsFragment2);
        // Settings shows the premium_user text in RemoveAdsText. Tapping darkTheme stores 2 under
        // themeOfApp.
        assertEquals(app.getString(R.string.premium_user), ((TextView) main.findViewById(R.id.RemoveAdsText)).getText().toString());
        main.findViewById(R.id.darkTheme).performClick();
        assertEquals(2, prefs.getInt("themeOfApp", -1));
        // The default night mode is a process-wide static, so it is put back to follow-system for
        // the tests that come later.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void purchaseHelperNoStoreAndHandOver() throws Exception {
        // OnBoardingMainActivity has no handling of its own: the helper grants by MainActivity's rules
        Intent i = new Intent(app, OnBoardingMainActivity.class).putExtra("fromCardView", "fromCardView");
        // The price is set before the onboarding screen is built, so the screen shows it. The buy
        // button then ends in the try-later toast, because there is no store.
        ApiClient.premiumPrice = "$4.99";
        OnBoardingMainActivity onboarding = Robolectric.buildActivity(OnBoardingMainActivity.class, i).setup().get();
        TextView price = onboarding.findViewById(R.id.onboardingOfferPrice);
        assertTrue(price.getText().toString().contains("$4.99"));
        onboarding.findViewById(R.id.onboardingBuyButton).performClick();
        AppStart.idle(500);
        assertEquals(app.getString(R.string.purchase_try_later), ShadowToast.getTextOfLatestToast());
        assertFalse(ApiClient.isPremium);

        // A helper bound to the onboarding activity applies the rules itself. Article purchases
        // and pending premium grant nothing. A purchased premium product, even unacknowledged,
        // grants premium, hides the buy button and sets purchased.
        PurchaseHelper helper = new PurchaseHelper(onboarding, onboarding);
        helper.onPurchasesUpdated(OK, Collections.singletonList(purchase("article_unlock_iap", 0, false)));
        assertFalse(ApiClient.isPremium);
        assertFalse(prefs.getBoolean("premiumapp", false));
        helper.onPurchasesUpdated(OK, Collections.singletonList(purchase("rstream_premium__iap_ios3", 4, false)));
        assertFalse(ApiClient.isPremium);
        helper.onPurchasesUpdated(OK, Collections.singletonList(purchase("rstream_premium__iap_ios3", 0, false)));
        AppStart.idle(100);
        assertTrue(ApiClient.isPremium);
        assertTrue(prefs.getBoolean("premiumapp", false));
        assertEquals(View.GONE, onboarding.findViewById(R.id.onboardingBuyButton).getVisibility());
        assertTrue(prefs.getBoolean("purchased", false));

        // MainActivity handles them itself: an article purchase through the helper stays an article one
        prefs.edit().putBoolean("premiumapp", false).putBoolean("purchased", false).apply();
        // The flags are cleared first, so the MainActivity part starts from a free user.
        MainActivity main = start();
        // When bound to MainActivity, the helper hands updates on to MainActivity's own handling,
        // which is why the article dialog appears here.
        PurchaseHelper fromMain = new PurchaseHelper(main, main);
        fromMain.onPurchasesUpdated(OK, Collections.singletonList(purchase("article_unlock_iap", 0, false)));
        assertEquals(app.getString(R.string.all_articles_unlocked), message(ShadowAlertDialog.getLatestAlertDialog()));
        assertFalse(ApiClient.isPremium);
        assertFalse(prefs.getBoolean("premiumapp", false));
        // the seven-day pass it launched keeps its date and goes to MainActivity's handling
        fromMain.startPurchase("unlockappfull_7_iap_ios4", PurchaseHelper.TYPE_FULL_APP_CONSUMABLE);
        AppStart.idle(300);
        fromMain.onPurchasesUpdated(OK, Collections.singletonList(purchase("unlockappfull_7_iap_ios4", 0, false)));
        assertTrue(ApiClient.isPremium);
        assertTrue(prefs.getBoolean("ConsumablePremiumFullApp", false));
        assertFalse(prefs.getString("fullAppConsumablePurchaseDate", "").isEmpty());
        assertEquals(app.getString(R.string.welcome_premium_message), message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    /**
     * Formats a local time the given number of days back, in the pattern the purchase date uses.
     * The 24L widens the product to long before it grows: 2 gives 172,800,000 ms, and counts above
     * 24 stay correct instead of overflowing int.
     */
    private static String daysAgo(int days) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - days * 24L * 3600 * 1000));
    }

    @Test
    public void sevenDayPassAndPremiumOfferOnEvenOpens() throws Exception {
        // A date two days back is still within the pass. The start turns premium on, marks the
        // consumable and starts no offer.
        prefs.edit().putString("fullAppConsumablePurchaseDate", daysAgo(2)).apply();
        MainActivity main = start();
        assertTrue(prefs.getBoolean("premiumapp", false));
        assertTrue(prefs.getBoolean("ConsumablePremiumFullApp", false));
        assertNull(nextOf(main, OnBoardingMainActivity.class));

        // eight days on: the pass is over, unpaid again; the fourth open of a free user shows the premium offer
        prefs.edit().putString("fullAppConsumablePurchaseDate", daysAgo(8)).putInt("appOpenedtime", 3).apply();
        // A date eight days back is past the pass. A fresh MainActivity is built directly, not
        // through AppStart. After idling, both flags are cleared, and as the fourth open it starts
        // the offer with fromCardView and a PremiumBuyFrom source.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppStart.idle(500);
        assertFalse(prefs.getBoolean("premiumapp", false));
        assertFalse(prefs.getBoolean("ConsumablePremiumFullApp", false));
        Intent offer = nextOf(again, OnBoardingMainActivity.class);
        assertNotNull(offer);
        assertNotNull(offer.getStringExtra("fromCardView"));
        assertTrue(prefs.getString("PremiumBuyFrom", "").startsWith("PremiumBuyFrom"));
        assertFalse(ApiClient.isPremium);
    }

    @Test
    public void oneTimeOfferOnFirstOpensSchedulesItsDailyNotification() throws Exception {
        // introductoryshow together with the notification permission make this first open start
        // PremiumOneTime.
        prefs.edit().putBoolean("introductoryshow", true).apply();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity main = start();
        Intent offer = nextOf(main, PremiumOneTime.class);
        assertNotNull(offer);
        assertFalse(ApiClient.isPremium);

        // the offer screen asks for its reminder: a daily alarm for the offer notification
        Robolectric.buildActivity(PremiumOneTime.class, offer).setup();
        // Building the offer screen from its own intent is what schedules the alarm. The shadow's
        // next alarm must repeat daily, and its PendingIntent must target sendNotification.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(sendNotification.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
