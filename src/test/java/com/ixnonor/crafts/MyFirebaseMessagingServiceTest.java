/*
 * Feeds RemoteMessages built from string bundles into MyFirebaseMessagingService.onMessageReceived
 * and reads back what the shadow NotificationManager holds. setUp grants the notification
 * permission before each test, so posting is possible unless a test takes it away. push creates a
 * fresh service for every message, and posted returns every notification recorded so far. The
 * tests cover channel choice and the SplashScreen intent that carries the link, the cases that
 * post nothing, and big-picture images fetched from the test ContentServer. A last test covers the
 * token callback.
 */
package com.ixnonor.crafts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.ixnonor.crafts.activity.SplashScreen;

import contentserver.ContentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import host.AppStart;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private Application app;
    private NotificationManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * Expects alternating keys and values in an even count, because index i + 1 is read for every
     * even i. Each call sets up a new service instance, so no service state carries over from one
     * push to the next.
     */
    private void push(String... keyValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) bundle.putString(keyValues[i], keyValues[i + 1]);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(bundle));
    }

    private List<Notification> posted() {
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void linkPostsOnItsChannelAndOpensSplashWithTheLink() {
        // The id extra of 42 is the id the notification is found under. For this push the test
        // expects the BeautyTips channel and a tap intent that opens SplashScreen with the link
        // unchanged.
        push("title", "Soup", "body", "Hot soups", "link", "https://app.example/article/12", "id", "42");
        Notification n = shadowOf(manager).getNotification(42);
        assertNotNull(n);
        assertEquals("BeautyTips", n.getChannelId());
        assertEquals("Soup", n.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), open.getComponent().getClassName());
        assertEquals("https://app.example/article/12", open.getStringExtra("link"));

        // This push has no id and a percent-encoded link. The test expects it on the Others
        // channel, with the link decoded before it is put into the intent.
        push("title", "Tags", "link", "https%3A%2F%2Flinks.example%2Ftags%2Fsoups");
        assertEquals(2, posted().size());
        // The order of the shadow's list is not relied on, so the Others notification is picked
        // out by its channel.
        Notification other = posted().get(0).getChannelId().equals("Others") ? posted().get(0) : posted().get(1);
        assertEquals("Others", other.getChannelId());
        assertEquals("https://links.example/tags/soups", shadowOf(other.contentIntent).getSavedIntent().getStringExtra("link"));
    }

    @Test
    public void nothingWithoutLinkWithThePrefOffOrWithoutPermission() {
        // All three pushes must post nothing. The first has no link. The second comes while the
        // notification preference in the package-named prefs is false. The third comes after the
        // permission is denied, with the preference turned back on.
        push("title", "No link", "id", "5");
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("notification", false).apply();
        push("title", "Pref off", "link", "https://app.example/article/1", "id", "6");
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("notification", true).apply();
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        push("title", "No permission", "link", "https://app.example/article/1", "id", "7");
        assertTrue(posted().isEmpty());
    }

    @Test
    public void imageIsShownBigAndAFailedImageFallsBackToPlain() throws Exception {
        // The image URLs are served by the test ContentServer. The second image is expected to
        // fail, and its notification falls back to a plain one.
        ContentServer.start();
        push("title", "Picture", "link", "https://app.example/article/3", "id", "11", "image", "https://app.example/push/pic.png?w=1");
        push("title", "Broken", "link", "https://app.example/article/4", "id", "12", "image", "https://app.example/push/missing.txt");
        // The notifications appear only after the images have been fetched. This loop waits for
        // both: up to 600 rounds of a 50 ms sleep plus AppStart.idle(50), roughly 30 to 60 seconds
        // at most.
        for (int i = 0; i < 600 && posted().size() < 2; i++) {
            Thread.sleep(50);
            AppStart.idle(50);
        }
        Notification big = shadowOf(manager).getNotification(11);
        assertNotNull(big);
        // The loaded image gives the BigPictureStyle template with a picture extra. The failed
        // image still posts under id 12, keeps its title and has no picture.
        assertEquals(Notification.BigPictureStyle.class.getName(), big.extras.getString(Notification.EXTRA_TEMPLATE));
        assertNotNull(big.extras.get(Notification.EXTRA_PICTURE));
        Notification plain = shadowOf(manager).getNotification(12);
        assertNotNull(plain);
        assertEquals("Broken", plain.extras.getString(Notification.EXTRA_TITLE));
        assertNull(plain.extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void newTokenRuns() {
        // The only checks are that onNewToken runs without throwing and posts no notification.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-1");
        assertTrue(posted().isEmpty());
    }
}
