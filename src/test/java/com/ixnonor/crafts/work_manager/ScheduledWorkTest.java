/*
 * Runs the app's WorkManager workers in Robolectric, each test against a fresh WorkManager. The
 * tests check what app start schedules and cancels, and what each reminder posts, on which
 * channel, and which activity its tap opens. They also check the cases that post nothing. setUp
 * resets the statics and rebuilds WorkManager. runToEnd enqueues requests and polls until all
 * succeed. spec reads the stored WorkSpec for details that WorkInfo lacks. step moves the
 * background threads and the main looper forward.
 */
package com.ixnonor.crafts.work_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.fragment.newHome.CategoryNotification;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import contentserver.ContentServer;
import host.AppStart;

@RunWith(RobolectricTestRunner.class)
public class ScheduledWorkTest {

    private Application app;
    private NotificationManager manager;
    private WorkManager wm;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The shadow of this manager records every notification posted, read back through
        // shadowOf(manager).
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Granted by default; single cases deny it to test the silent path.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Statics outlive a test's application: drop the WorkManager (and androidx.startup's record of it)
        // an earlier test made, then initialize it as the app's start does, through the manifest's provider.
        setStatic(WorkManagerImpl.class, "sDelegatedInstance");
        setStatic(WorkManagerImpl.class, "sDefaultInstance");
        setStatic(AppInitializer.class, "sInstance");
        Robolectric.setupContentProvider(InitializationProvider.class, "healthy.recipes.mealplans.androidx-startup");
        // Comes after the provider step, so it returns the instance that step created.
        wm = WorkManager.getInstance(app);
    }

    /**
     * Clears a private static field; a missing field name throws NoSuchFieldException and fails
     * setUp.
     */
    private static void setStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * The real 50 ms sleep lets WorkManager's background threads move on; idle then runs what they
     * posted to the main looper.
     */
    private static void step() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Enqueues every request, then checks up to 200 rounds, at least 10 s of sleeps at 50 ms each.
     * A request that fails or is cancelled never reaches SUCCEEDED, so the loop runs out and the
     * test fails.
     */
    private void runToEnd(WorkRequest... requests) throws Exception {
        for (WorkRequest request : requests) wm.enqueue(request);
        for (int i = 0; i < 200; i++) {
            boolean done = true;
            for (WorkRequest request : requests) {
                WorkInfo info = wm.getWorkInfoById(request.getId()).get();
                // Info that is still null counts as not done.
                done &= info != null && info.getState() == WorkInfo.State.SUCCEEDED;
            }
            if (done) return;
            step();
        }
        fail("work did not succeed");
    }

    private List<WorkInfo> byTag(String tag) throws Exception {
        return wm.getWorkInfosByTag(tag).get();
    }

    /**
     * The WorkSpec gives the periodic flag, interval, initial delay, worker class and input data.
     */
    private WorkSpec spec(WorkInfo info) throws Exception {
        // Room refuses queries on the main thread
        return Executors.newSingleThreadExecutor().submit(() -> WorkManagerImpl.getInstance(app).getWorkDatabase()
                .workSpecDao().getWorkSpec(info.getId().toString())).get();
    }

    /**
     * The one-day delay keeps the request ENQUEUED, so the test can see whether app start cancels
     * it.
     */
    private OneTimeWorkRequest later(String tag) {
        return new OneTimeWorkRequest.Builder(WmStreakNotify.class).setInitialDelay(1, TimeUnit.DAYS).addTag(tag).build();
    }

    @Test
    public void appStartCreatesChannelsSchedulesRemindersAndCancelsLastPageWork() throws Exception {
        String[] lastPage = {"NotBuyLastPageIntro", "NotBuyLastPageHome", "notEnterLastPage"};
        OneTimeWorkRequest earlierStreak = later("StreakNotify");
        // Waiting on getResult makes each enqueue stored before the launch looks for it.
        wm.enqueue(earlierStreak).getResult().get();
        for (String tag : lastPage) wm.enqueue(later(tag)).getResult().get();

        AppStart.launch(null);

        assertNotNull(manager.getNotificationChannel("BeautyTips"));
        assertNotNull(manager.getNotificationChannel("Others"));
        List<WorkInfo> premiumNew = byTag("newPremiumNotify");
        assertEquals(1, premiumNew.size());
        assertEquals(WorkInfo.State.ENQUEUED, premiumNew.get(0).getState());
        // The new-premium reminder is scheduled once, not as repeating work.
        assertFalse(spec(premiumNew.get(0)).isPeriodic());
        List<WorkInfo> evening = byTag("premiumNotifyEvening");
        assertEquals(1, evening.size());
        WorkSpec eveningSpec = spec(evening.get(0));
        assertTrue(eveningSpec.isPeriodic());
        // The evening premium reminder repeats every 3 days through WmPremiumlNotify.
        assertEquals(TimeUnit.DAYS.toMillis(3), eveningSpec.intervalDuration);
        assertEquals(WmPremiumlNotify.class.getName(), eveningSpec.workerClassName);
        // App start cancels the streak request enqueued earlier and adds its own with a 24-hour
        // delay, so the tag holds two entries: the earlier one CANCELLED and the new one ENQUEUED.
        for (WorkInfo streak : byTag("StreakNotify")) {
            boolean earlier = streak.getId().equals(earlierStreak.getId());
            assertEquals(earlier ? WorkInfo.State.CANCELLED : WorkInfo.State.ENQUEUED, streak.getState());
            if (!earlier) assertEquals(TimeUnit.HOURS.toMillis(24), spec(streak).initialDelay);
        }
        assertEquals(2, byTag("StreakNotify").size());
        // Each last-page tag had one request from the test, so index 0 is that request.
        for (String tag : lastPage) assertEquals(WorkInfo.State.CANCELLED, byTag(tag).get(0).getState());
    }

    @Test
    public void remindersPostOnOthersOpeningMainActivity() throws Exception {
        // The stored count of 4 appears in the streak title as "4-day".
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putInt("VideoStreakCount", 4).apply();
        runToEnd(new OneTimeWorkRequest.Builder(WmStreakNotify.class).build(),
                new OneTimeWorkRequest.Builder(WmPremiumlNotify.class).build(),
                new OneTimeWorkRequest.Builder(WmPremiumNewNotify.class).build());
        // One notification per worker, so three distinct IDs.
        assertEquals(3, shadowOf(manager).size());

        Notification streak = shadowOf(manager).getNotification(WmStreakNotify.NOTIFICATION_ID);
        assertEquals("Others", streak.getChannelId());
        assertEquals("Keep your 4-day streak going", streak.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(), shadowOf(streak.contentIntent).getSavedIntent().getComponent().getClassName());

        // Each pair holds a notification ID as text and the boolean extra that its tap intent must
        // carry.
        String[][] premium = {{"" + WmPremiumlNotify.NOTIFICATION_ID, "fromEnterPremiumHome"},
                {"" + WmPremiumNewNotify.NOTIFICATION_ID, "fromEnterPremiumIntro"}};
        for (String[] p : premium) {
            Notification n = shadowOf(manager).getNotification(Integer.parseInt(p[0]));
            assertEquals("Others", n.getChannelId());
            Intent open = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
            assertEquals("fromCardNotifyPremium", open.getStringExtra("fromCardView"));
            // The default of false makes this pass only if the extra is present and true.
            assertTrue(open.getBooleanExtra(p[1], false));
        }
    }

    @Test
    public void remindersPostNothingWithThePrefOffWithoutPermissionOrToABuyer() throws Exception {
        // Three silent cases run in turn: the "notification" preference off, then the permission
        // denied, then "purchased" set. Every run must still succeed, and nothing may be posted.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("notification", false).apply();
        runToEnd(new OneTimeWorkRequest.Builder(WmStreakNotify.class).build(),
                new OneTimeWorkRequest.Builder(WmPremiumNewNotify.class).build());
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("notification", true).apply();
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        runToEnd(new OneTimeWorkRequest.Builder(WmPremiumlNotify.class).build());
        // The permission is granted again, so the last round tests the purchase alone.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("purchased", true).apply();
        runToEnd(new OneTimeWorkRequest.Builder(WmPremiumlNotify.class).build(),
                new OneTimeWorkRequest.Builder(WmPremiumNewNotify.class).build());
        assertEquals(0, shadowOf(manager).size());
    }

    /**
     * With null the "imgurl" key is left out; any other value, the empty string included, is
     * stored as given.
     */
    private OneTimeWorkRequest category(String imgurl) {
        Data.Builder data = new Data.Builder().putString("category", "Soups").putString("short_description", "Warm bowls");
        if (imgurl != null) data.putString("imgurl", imgurl);
        return new OneTimeWorkRequest.Builder(CategoryNotification.class).setInputData(data.build()).build();
    }

    @Test
    public void categoryNotificationPostsOnceTheImageHasLoaded() throws Exception {
        // Starts the local ContentServer so the image request gets an answer.
        ContentServer.start();
        runToEnd(category("https://app.example/category/soups.png"));
        // The worker succeeds before the image has loaded, so the test polls up to 600 steps, at
        // least 30 s, for notification 169.
        for (int i = 0; i < 600 && shadowOf(manager).getNotification(169) == null; i++) step();
        Notification n = shadowOf(manager).getNotification(169);
        assertNotNull(n);
        assertEquals("16969", n.getChannelId());
        assertEquals("Soups", n.extras.getString(Notification.EXTRA_TITLE));
        // A picture in the extras shows the loaded image was attached.
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The tap link is built from the category name.
        assertEquals("https://links.example/category/Soups", open.getStringExtra("link"));
    }

    @Test
    public void theHomePageSchedulesThePickedCategorysReminderWhoseTapOpensItsVideos() throws Exception {
        // The home page picks a category, stores it under "randomCategory" and enqueues unique
        // work named "CategoryNotification"; the test polls up to 100 steps for it to appear.
        AppStart.launch(null);
        List<WorkInfo> work = wm.getWorkInfosForUniqueWork("CategoryNotification").get();
        for (int i = 0; i < 100 && work.isEmpty(); i++) {
            step();
            work = wm.getWorkInfosForUniqueWork("CategoryNotification").get();
        }
        assertEquals(1, work.size());
        WorkSpec spec = spec(work.get(0));
        assertEquals(CategoryNotification.class.getName(), spec.workerClassName);
        assertEquals(TimeUnit.HOURS.toMillis(24), spec.initialDelay);
        String picked = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString("randomCategory", "");
        // The path is relative to the working directory and points at the categories list the stub
        // server serves; the picked entry's three fields must match the work's input.
        JSONArray served = new JSONArray(new String(Files.readAllBytes(Paths.get(
                "stubs/server/data/app.example/app-console/categories.php.json")), StandardCharsets.UTF_8));
        JSONObject category = null;
        for (int i = 0; i < served.length(); i++) {
            if (served.getJSONObject(i).getString("category").equals(picked)) category = served.getJSONObject(i);
        }
        // The picked name is the failure message when no served entry matches it.
        assertNotNull(picked, category);
        for (String field : new String[]{"category", "short_description", "imgurl"}) {
            assertEquals(category.getString(field), spec.input.getString(field));
        }

        // Runs the same input at once instead of waiting out the 24-hour delay.
        runToEnd(new OneTimeWorkRequest.Builder(CategoryNotification.class).setInputData(spec.input).build());
        for (int i = 0; i < 600 && shadowOf(manager).getNotification(169) == null; i++) step();
        Intent tap = shadowOf(shadowOf(manager).getNotification(169).contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // AppStart.idle is given time for MainActivity to act on the tap's intent.
        AppStart.idle(300);
        Intent videos = shadowOf(main).getNextStartedActivity();
        // Skips any other activities the launch started until it reaches SecondMainActivity.
        while (videos != null && !videos.getComponent().getClassName().equals(SecondMainActivity.class.getName())) {
            videos = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(picked, videos.getStringExtra("code"));
    }

    @Test
    public void categoryNotificationWithoutImageOrPermissionPostsNothing() throws Exception {
        // A missing image URL and an empty one both succeed without posting.
        runToEnd(category(null), category(""));
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ContentServer.start();
        runToEnd(category("https://app.example/category/soups.png"));
        // Twenty steps give a late image load time to post, had the denied permission not stopped
        // it.
        for (int i = 0; i < 20; i++) step();
        assertNull(shadowOf(manager).getNotification(169));
    }
}
