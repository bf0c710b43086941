package com.daltetia.aware;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import com.daltetia.aware.testing.AppDriver;
import com.daltetia.aware.testing.Screens;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import standin.api.AppApiServer;

/**
 * Starts the app as a device would: the stand-in API server, then the manifest's LAUNCHER activity
 * (Robolectric creates the Application first). Prints the shown view tree and writes a screenshot
 * (target/screenshots/launch.png, or -Dscreenshot=...). Surefire's default pattern skips this class:
 *   mvn -q test -Dtest=LaunchApp [-Dlaunch.account=ann@example.com]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    /**
     * Starts the back-end stand-ins, creates the manifest's Picasso provider as a device does at
     * start-up, and lets MediaPlayer "play" any file, as a device would.
     */
    public static void startBackEnd() {
        AppApiServer.start();
        Robolectric.setupContentProvider(PicassoProvider.class, "com.daltetia.aware.com.squareup.picasso");
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(120_000, 0);
            }
        });
    }

    /** Launches the LAUNCHER activity and runs the main looper until the screen settles. */
    public static Activity startLauncher() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        assertNotNull("no LAUNCHER activity in the manifest", ri);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(ri.activityInfo.name);
        main.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
        Activity activity = Robolectric.buildActivity(cls, main).setup().get();
        settle();
        return activity;
    }

    /**
     * Runs the main looper through the next three seconds of the app's clock, giving the stand-ins'
     * worker threads time to answer.
     */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * -Dlaunch.account=email starts the app as that returning user: the account is first made through
     * the app's own sign-up form and onboarding, then the app is started again.
     */
    @Test
    public void launch() throws Exception {
        startBackEnd();
        try {
            String account = System.getProperty("launch.account");
            Activity activity;
            if (account == null || account.isEmpty()) {
                activity = startLauncher();
            } else {
                AppDriver.signedInMain(account.substring(0, account.indexOf('@')), account, "secret12");
                activity = AppDriver.follow(startLauncher());
            }
            show(activity);
        } finally {
            AppApiServer.stop();
        }
    }

    static void show(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        File png = new File(System.getProperty("screenshot", "target/screenshots/launch.png"));
        Screens.screenshot(decor, png);
        System.out.println("=== shown: " + activity.getClass().getName() + " (title: " + activity.getTitle() + ")");
        System.out.print(Screens.dump(decor.findViewById(android.R.id.content)));
        System.out.println("=== screenshot: " + png.getAbsolutePath());
    }

    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(LaunchApp.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
