package com.ixnonor.crafts.work_manager;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TmpGlideProbeTest {
    @Test
    public void probe() throws Exception {
        contentserver.ContentServer.start();


        final String[] r = {null};
        Glide.with(RuntimeEnvironment.getApplication()).asBitmap().load("https://app.example/push/pic.png").into(new CustomTarget<Bitmap>() {
            public void onResourceReady(Bitmap b, Transition<? super Bitmap> t) { r[0] = "ready " + b.getWidth(); }
            public void onLoadFailed(Drawable d) { r[0] = "failed"; }
            public void onLoadCleared(Drawable d) {}
        });
        for (int i = 0; i < 100 && r[0] == null; i++) host.AppStart.idle(100);
        System.out.println("PROBE glide " + r[0]);
    }
}
