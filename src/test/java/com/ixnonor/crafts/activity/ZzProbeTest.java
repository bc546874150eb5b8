package com.ixnonor.crafts.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.AppStart;

@RunWith(RobolectricTestRunner.class)
public class ZzProbeTest {
    @Test
    public void probe() throws Exception {
        Activity main = AppStart.launch(null);
        for (int i = 0; i < 40 && !(main instanceof MainActivity); i++) {
            Thread.sleep(100);
            Intent n = shadowOf(main).getNextStartedActivity();
            if (n != null) { main = Robolectric.buildActivity(MainActivity.class, n).setup().get(); AppStart.idle(1000); }
        }
        for (int i = 0; i < 50; i++) { Thread.sleep(100); AppStart.idle(50); }
        System.out.println("TOPICS " + ((MainActivity) main).pendingTopics + main.getSharedPreferences(main.getPackageName(), 0).getAll());
        Bundle b = new Bundle(); b.putString("url", "https://app.example/x.php?a=1"); b.putBoolean("params", true); b.putString("title", "T");
        Intent w = new Intent(main, MainActivity.class).putExtra("fragment", "webview").putExtra("args", b);
        Activity m2 = Robolectric.buildActivity(MainActivity.class, w).setup().get();
        AppStart.idle(1000);
        System.out.println("M2 " + AppStart.describe(m2));
        Activity s = Robolectric.buildActivity(SecondMainActivity.class, new Intent().putExtra("searchFragment", true)).setup().get();
        AppStart.idle(500);
        System.out.println("S " + AppStart.describe(s));
    }
}
