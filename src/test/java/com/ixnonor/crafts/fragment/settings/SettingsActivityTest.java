/*
 * Builds SettingsActivity with the notification permission granted or denied, and checks what each
 * card shows and does based on flags in the package-named preferences. The theme card stores a
 * night mode in themeOfApp and applies it through AppCompatDelegate, whose default night mode is
 * static. The @After therefore resets it to follow-system so later tests start from the same mode.
 */
package com.ixnonor.crafts.fragment.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import healthy.recipes.mealplans.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);

    /**
     * The POST_NOTIFICATIONS state is set on the application shadow before setup() so the activity
     * sees it on creation.
     */
    private SettingsActivity open(boolean granted) {
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        else shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private String text(SettingsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @After
    public void resetNightMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void freeUserCardsAndPremiumGateOnTheme() {
        // notification is stored as true but the permission is denied, so the card shows off and
        // the stored flag is rewritten to false.
        prefs.edit().putBoolean("notification", true).apply();
        SettingsActivity a = open(false);
        assertEquals("Version 3.0", text(a, R.id.version));
        assertNotEquals(app.getString(R.string.premium_user), text(a, R.id.RemoveAdsText));
        assertEquals(View.VISIBLE, a.findViewById(R.id.RemoveAdsarrow).getVisibility());
        assertTrue(a.findViewById(R.id.RemoveAds).isEnabled());
        assertEquals(app.getString(R.string.off), text(a, R.id.autoMayarrow));
        assertFalse(prefs.getBoolean("notification", true));
        // With no themeOfApp stored the theme card reads "Auto", and the language card stays
        // hidden without multiplelanguages.
        assertEquals("Auto", text(a, R.id.darkThemearrow));
        assertEquals(View.GONE, a.findViewById(R.id.changelanguage).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.newCategory).getVisibility());

        a.findViewById(R.id.darkTheme).performClick();
        // For a free user the theme tap stores nothing (the -1 default comes back) and opens a
        // dialog instead; its positive button starts onboarding tagged fromCardView.
        assertEquals(-1, prefs.getInt("themeOfApp", -1));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OnBoardingMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("fromCardView", next.getStringExtra("fromCardView"));
    }

    @Test
    public void premiumUserCardsAndThemeCycle() {
        // monthlySubscribed marks a premium user, whose remove-ads card is disabled with no arrow;
        // themeOfApp 2 reads "Dark".
        prefs.edit().putBoolean("monthlySubscribed", true).putBoolean("multiplelanguages", true)
                .putBoolean("notification", false).putInt("themeOfApp", 2).apply();
        SettingsActivity a = open(true);
        assertEquals(app.getString(R.string.premium_user), text(a, R.id.RemoveAdsText));
        assertEquals(View.GONE, a.findViewById(R.id.RemoveAdsarrow).getVisibility());
        assertFalse(a.findViewById(R.id.RemoveAds).isEnabled());
        assertEquals(app.getString(R.string.notify_off), text(a, R.id.autoMayarrow));
        assertEquals(View.VISIBLE, a.findViewById(R.id.changelanguage).getVisibility());
        assertEquals("Dark", text(a, R.id.darkThemearrow));

        TextView label = a.findViewById(R.id.darkThemearrow);
        View theme = a.findViewById(R.id.darkTheme);
        String[] labels = {"Light", "Auto", "Dark"};
        // Each tap steps Dark to Light to Auto and back to Dark; the stored value equals
        // AppCompat's mode, MODE_NIGHT_NO 1, MODE_NIGHT_FOLLOW_SYSTEM -1 and MODE_NIGHT_YES 2.
        int[] modes = {1, -1, 2};
        for (int i = 0; i < 3; i++) {
            theme.performClick();
            assertEquals(labels[i], label.getText().toString());
            assertEquals(modes[i], prefs.getInt("themeOfApp", 0));
            assertEquals(modes[i], AppCompatDelegate.getDefaultNightMode());
        }
    }

    @Test
    public void notificationToggleAndPermissionReset() {
        SettingsActivity a = open(true);
        TextView label = a.findViewById(R.id.autoMayarrow);
        // With the permission granted and no stored flag, notifications read as on, and each tap
        // flips both the label and the stored flag.
        assertEquals(app.getString(R.string.notify_on), label.getText().toString());
        a.findViewById(R.id.autoMay).performClick();
        assertEquals(app.getString(R.string.notify_off), label.getText().toString());
        assertFalse(prefs.getBoolean("notification", true));
        a.findViewById(R.id.autoMay).performClick();
        assertEquals(app.getString(R.string.notify_on), label.getText().toString());
        assertTrue(prefs.getBoolean("notification", false));

        prefs.edit().putBoolean("NotifyPermissionAsked", true).apply();
        // With the permission denied and NotifyPermissionAsked set, a tap still turns notification
        // on and clears the asked flag.
        SettingsActivity b = open(false);
        b.findViewById(R.id.autoMay).performClick();
        assertTrue(prefs.getBoolean("notification", false));
        assertFalse(prefs.getBoolean("NotifyPermissionAsked", true));
    }

    @Test
    public void cardsHandOn() {
        SettingsActivity a = open(true);
        a.findViewById(R.id.changePrefs).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(OnBoardingMainActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("changePrefs", i.getStringExtra("changePrefs"));
        a.findViewById(R.id.TermsOfUse).performClick();
        assertEquals("termsofuse", shadowOf(a).getNextStartedActivity().getStringExtra("termsofuse"));
        a.findViewById(R.id.RateApp).performClick();
        // Rate app opens the market details URI for the package.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(a).getNextStartedActivity().getDataString());
    }
}
