package zzsmoke;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.exercise_activity.ExerciseFinishActivity;
import com.ixnonor.crafts.fragment.streak.StreakActivity;
import com.ixnonor.crafts.keto.you.PackListActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.oneTime.sendNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Arrays;

import dialogs.StreakDialog;
import healthy.recipes.mealplans.R;
import models.PackModel;

@RunWith(RobolectricTestRunner.class)
public class SmokeTmpTest {
    Context app() { return RuntimeEnvironment.getApplication(); }

    @Test public void finish() {
        for (int id : new int[]{R.raw.applause, R.raw.day_end1, R.raw.day_end2, R.raw.day_end3})
            org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource("android.resource://healthy.recipes.mealplans/" + id), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        app().getSharedPreferences(app().getPackageName(), 0).edit().putInt("dateClicked", 9).putLong("totalWorkoutTime", 125).apply();
        ExerciseFinishActivity a = Robolectric.buildActivity(ExerciseFinishActivity.class, new Intent().putExtra("pack_name", "Abs")).setup().get();
        assertEquals("Abs week 2", ((TextView) a.findViewById(R.id.textViewPack)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.dayTwoTick).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.dayThreeTick).getVisibility());
        System.out.println("finishedData " + app().getSharedPreferences(app().getPackageName(), 0).getString("finishedData", ""));
    }
    @Test public void pack() {
        PackModel p = new PackModel("Keto", null, new ArrayList<>(Arrays.asList("a", "b")));
        PackListActivity a = Robolectric.buildActivity(PackListActivity.class, new Intent().putExtra("pack_extra", p).putExtra("itemPremium", "true")).setup().get();
        RecyclerView rv = a.findViewById(R.id.exercisesRecyclerView);
        rv.measure(1000, 1000); rv.layout(0, 0, 1000, 1000);
        assertEquals(2, rv.getAdapter().getItemCount());
        View b = a.findViewById(R.id.startButton); b.setVisibility(View.VISIBLE); b.performClick();
        assertEquals(OnBoardingMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
    @Test public void streak() {
        app().getSharedPreferences(app().getPackageName(), 0).edit().putInt("VideoStreakCount", 4).apply();
        StreakActivity a = Robolectric.buildActivity(StreakActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4 days", ((TextView) a.findViewById(R.id.streakCountText)).getText().toString());
        System.out.println(((TextView) a.findViewById(R.id.streakNextMilestone)).getText());
        StreakDialog d = new StreakDialog(a, a, "Ascending Bliss", 5, "4.png"); d.create(); d.show();
        assertTrue(d.isShowing());
    }
    @Test public void onboarding() {
        OnBoardingMainActivity a = Robolectric.buildActivity(OnBoardingMainActivity.class, new Intent().putExtra("changePrefs", "changePrefs")).setup().get();
        android.widget.RadioGroup g = a.findViewById(R.id.onboardingPlanGroup);
        ((android.widget.RadioButton) g.getChildAt(3)).setChecked(true);
        a.findViewById(R.id.onboardingPlanSave).performClick();
        assertEquals("keto", app().getSharedPreferences(app().getPackageName(), 0).getString("prefsPlan", ""));
        helpers.ApiClient.premiumId = "x"; helpers.ApiClient.premiumPrice = "$3";
        OnBoardingMainActivity b = Robolectric.buildActivity(OnBoardingMainActivity.class, new Intent().putExtra("fromCardView", "fromCardOffer")).setup().get();
        assertEquals("Only $3", ((TextView) b.findViewById(R.id.onboardingOfferPrice)).getText().toString());
        b.findViewById(R.id.onboardingBuyButton).performClick();
        for (int i = 0; i < 40; i++) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        System.out.println("toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
    @Test public void receiver() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        new sendNotification().onReceive(app(), new Intent());
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
    }
}
