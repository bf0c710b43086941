/*
 * Checks the first start of a fresh install. It resets the back end, launches the LAUNCHER
 * activity, and expects an open SplashActivity with the welcome buttons visible.
 */
package com.daltetia.aware.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.daltetia.aware.LaunchApp;
import com.daltetia.aware.R;
import com.daltetia.aware.testing.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        AppDriver.freshBackEnd();
    }

    @After
    public void tearDown() {
        AppDriver.stopBackEnd();
    }

    @Test
    public void aFreshInstallPassesTheVersionGateAndShowsTheWelcomeScreen() throws Exception {
        // startLauncher has already run three seconds of the main looper, so the version check has
        // answered by the time the assertions run.
        Activity activity = LaunchApp.startLauncher();

        assertTrue(activity instanceof SplashActivity);
        assertTrue(!activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash_welcome_buttons).getVisibility());
        assertTrue(activity.findViewById(R.id.splash_btnSingup).isShown());
        assertTrue(activity.findViewById(R.id.splash_sign_in).isShown());
    }
}
