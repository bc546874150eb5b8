/*
 * Checks the served splash dialog and the served languages across repeated starts in one test
 * process. start drains the previous activity's started intents, resets the static splashShown
 * flag and starts MainActivity again, as a new process would. splash waits for main.splashDialog
 * to show and returns null if it never does. Which message appears depends on the start count and
 * on messageSplash, where a message is recorded only when its button or image is used, never when
 * it is closed.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;
import java.util.function.BooleanSupplier;

import healthy.recipes.mealplans.R;
import host.AppStart;

@RunWith(RobolectricTestRunner.class)
public class SplashDialogTest {
    private static final String ONE_PAN = "New this week: quick one-pan dinners";
    private static final String PLANS = "Plan your week with the new meal plans";
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);

    /**
     * Up to 120 rounds, about three seconds plus idle time. It returns the final state instead of
     * failing, so callers can also assert that something never happened.
     */
    static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 120 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            AppStart.idle(50);
        }
        return done.getAsBoolean();
    }

    /** A new start of the app (a new process: the splash may come again), with what was started before cleared. */
    static MainActivity start(Activity before) throws Exception {
        // Draining empties the old activity's started-activity queue, so later reads see only what
        // the new start causes.
        if (before != null) {
            while (shadowOf(before).getNextStartedActivity() != null) ;
        }
        // Without this reset, the static flag would keep the splash from showing again within the
        // same process.
        MainActivity.splashShown = false;
        return MainScreenTest.start(null);
    }

    static Dialog splash(MainActivity main) throws InterruptedException {
        waitFor(() -> main.splashDialog != null && main.splashDialog.isShowing());
        // Returns null when no splash is showing after the wait, which lets a test assert a start
        // without a splash.
        return main.splashDialog != null && main.splashDialog.isShowing() ? main.splashDialog : null;
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void servedSplashShownUntilItsButtonIsUsed() throws Exception {
        // Stores the opposite of the expected values, so the checks below prove that the splash
        // start overwrote them: showAds and showAssistant become false and showNewAndHot becomes
        // true.
        prefs.edit().putBoolean("showAds", true).putBoolean("showAssistant", true).putBoolean("showNewAndHot", false).commit();
        MainActivity main = start(null);
        Dialog d = splash(main);
        assertNotNull(d);
        assertEquals(ONE_PAN, text(d, R.id.textFlash));
        assertEquals("Take a look", text(d, R.id.buttonText));
        assertNotNull(((ImageView) d.findViewById(R.id.imageFlash)).getDrawable());
        assertFalse(prefs.getBoolean("showAds", true));
        assertFalse(prefs.getBoolean("showAssistant", true));
        assertTrue(prefs.getBoolean("showNewAndHot", false));
        // close: cancelled, the message not recorded
        d.findViewById(R.id.flashClose).performClick();
        assertFalse(d.isShowing());
        // Closing dismisses the dialog without adding the message to messageSplash, which is why
        // the third start shows the same message again.
        assertFalse(prefs.getString("messageSplash", "").contains(ONE_PAN));

        main = start(main); // the second start shows no splash (the code skips appOpenedtime 2)
        assertNull(splash(main));
        main = start(main);
        d = splash(main);
        assertEquals(ONE_PAN, text(d, R.id.textFlash));
        d.findViewById(R.id.flashButton).performClick(); // "display": closes, recorded
        assertFalse(d.isShowing());
        // Using the button both closes the dialog and records the message, so the next splash
        // moves on to the other message.
        assertTrue(prefs.getString("messageSplash", "").contains(ONE_PAN));

        // the next served splash, not shown before: "inapp" hands its link to handleDeepLink
        main = start(main);
        d = splash(main);
        assertEquals(PLANS, text(d, R.id.textFlash));
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // The queue is drained just before, so the intent read next comes from the image click. It
        // must reopen MainActivity with the webview fragment and the link inside the args bundle.
        d.findViewById(R.id.imageFlash).performClick();
        assertFalse(d.isShowing());
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("webview", web.getStringExtra("fragment"));
        assertEquals("https://app.example/plans/index.php", web.getBundleExtra("args").getString("url"));
        assertTrue(prefs.getString("messageSplash", "").contains(PLANS));

        main = start(main); // both shown before: none
        assertNull(splash(main));
    }

    @Test
    public void servedLanguagesChosenInSettingsRestartTheAppInIt() throws Exception {
        MainActivity main = start(null);
        // Waits until the served config sets multiplelanguages. appLanguages holds JSON text,
        // hence the quoted "es".
        assertTrue(waitFor(() -> prefs.getBoolean("multiplelanguages", false)));
        assertTrue(prefs.getString("appLanguages", "").contains("\"es\""));
        main.bottomNav.setSelectedItemId(R.id.settingsFragment2);
        AppStart.idle(500);
        View card = main.findViewById(R.id.changelanguage);
        assertEquals(View.VISIBLE, card.getVisibility());
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // The settings language card must be visible and, when clicked, must start
        // LanguageActivity.
        card.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(LanguageActivity.class.getName(), open.getComponent().getClassName());

        LanguageActivity languages = Robolectric.buildActivity(LanguageActivity.class, open).setup().get();
        ListView list = languages.findViewById(R.id.languageList);
        AppStart.idle(100);
        // Three languages are listed with Español at index 1. Clicking that position stores "es"
        // in languageset, starts SplashScreen and finishes LanguageActivity.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Español", list.getAdapter().getItem(1));
        shadowOf(list).performItemClick(1);
        assertEquals("es", prefs.getString("languageset", ""));
        Intent restart = shadowOf(languages).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), restart.getComponent().getClassName());
        assertTrue(languages.isFinishing());

        main = start(languages);
        // Checks both the resources configuration and the JVM default locale after the restart.
        assertEquals("es", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("es", Locale.getDefault().getLanguage()); // the splash switched it before its layout
    }
}
