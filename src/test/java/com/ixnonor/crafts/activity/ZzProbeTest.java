package com.ixnonor.crafts.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppStart;

@RunWith(RobolectricTestRunner.class)
public class ZzProbeTest {
    @Test
    public void probe() throws Exception {
        Activity main = AppStart.launch(new Intent().putExtra("link", "https://links.example/tags/soups"));
        System.out.println("MAIN " + main.getClass() + " " + AppStart.describe(main));
        AppStart.idle(500);
        Intent next;
        while ((next = shadowOf(main).getNextStartedActivity()) != null) {
            System.out.println("NEXT " + next + " " + next.getExtras());
        }
        System.out.println("TOPICS " + ((MainActivity) main).pendingTopics);
    }
}
