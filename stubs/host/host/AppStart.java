/*
 * Stand-in for the host (an Android device) at the app's start. Robolectric is the app's host here; this does
 * what the device does when the user taps the app's icon: it starts the content server that stands in for the
 * content hosts, creates the manifest's content providers (Robolectric creates the application, not these),
 * launches the manifest's launcher activity and, when it hands on, the activity it starts. Run as
 * `mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false`: it prints what the screen holds and
 * writes a PNG of it to target/screen.png. Tests start the app through launch() the same way.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity main = launch(null);
        System.out.println(describe(main));
        File png = new File("target/screen.png");
        writePng(main, png);
        System.out.println("screen: " + png.getAbsolutePath());
    }

    /** Starts the host's part and the launcher activity (with the given extras), and returns the activity it hands on to. */
    public static Activity launch(Intent extras) throws Exception {
        ContentServer.start();
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric has already run the application's onCreate before this test, so these
        // providers are created after it, whereas a device creates them before
        // Application.onCreate.
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                    .create(provider);
        }
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what earlier starts in this run opened is not this start's
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (extras != null) {
            launcher.putExtras(extras);
        }
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup();
        // The launcher activity hands on from a thread of its own after a while: wait for it, as a device would.
        Intent next = null;
        // Gives up after 100 rounds of 50 ms, about 5 s, and then returns the launcher activity
        // itself; a device sets no such limit and keeps showing it.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            idle(50);
            next = shadowOf(splash.get()).getNextStartedActivity();
        }
        if (next == null) {
            return splash.get();
        }
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        idle(1000);
        return main;
    }

    /** Runs the main looper for about this long, in small steps so that posted and delayed work runs. */
    public static void idle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            // idleFor moves Robolectric's clock for the main looper on and runs what falls due
            // without waiting; on a device, posted and delayed work runs as real time passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The title, the items of the bar or drawer the screen holds, and the pages loaded. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("screen: " + activity.getClass().getSimpleName()
                + "\ntitle: " + activity.getTitle());
        for (View view : views(activity.getWindow().getDecorView())) {
            Menu menu = view instanceof BottomNavigationView ? ((BottomNavigationView) view).getMenu()
                    : view instanceof NavigationView ? ((NavigationView) view).getMenu() : null;
            if (menu != null && notGone(view)) {
                out.append(view instanceof NavigationView ? "\ndrawer " : "\nbar ")
                        .append(activity.getResources().getResourceEntryName(view.getId())).append(':');
                for (int i = 0; i < menu.size(); i++) {
                    if (menu.getItem(i).isVisible()) {
                        out.append(" [").append(menu.getItem(i).getTitle()).append(']');
                    }
                }
            }
            if (view instanceof WebView) {
                out.append("\npage: ").append(shadowOf((WebView) view).getLastLoadedUrl());
            }
        }
        return out.toString();
    }

    /** Shown, or in a closed drawer (which the drawer layout keeps invisible until it opens). */
    static boolean notGone(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() == View.GONE) {
                return false;
            }
        }
        return true;
    }

    static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all.addAll(views(((ViewGroup) root).getChildAt(i)));
            }
        }
        return all;
    }

    static void writePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
