/*
 * Checks the Java API on the Norvofen singleton rather than the Unity bridge: a listener gets the
 * same result JSON strings, in order, that the game would get. It also runs the logo flow through
 * a LogoCallBack and advances main-looper time to reach its end. tearDown destroys the singleton
 * and forgets config.
 */
package com.norvofen.union;

import static com.norvofen.union.NorvofenUnityDemoTest.answerLogin;
import static com.norvofen.union.SdkTestSupport.config;
import static com.norvofen.union.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dallatro.plugins.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The Java API: results through a NorvofenListener, and the logo screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NorvofenTest {
    /**
     * JUnit makes a new test object for each test, so each test gets its own set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() throws Exception {
        Norvofen.getInstance().destroy();
        SdkTestSupport.forgetConfig();
    }

    @Test
    public void listenerGetsTheSameCodes() throws Exception {
        SdkTestSupport.server();
        List<String> results = new ArrayList<>();
        // The listener collects the result strings in arrival order; the first one is the init
        // result.
        Norvofen.getInstance().init(activity, results::add, true, false);
        // Results arrive asynchronously, so the test polls for the count instead of reading at
        // once.
        waitFor(() -> results.size() == 1);
        Norvofen.getInstance().login();
        shadowOf(Looper.getMainLooper()).idle();
        answerLogin("admin4");
        waitFor(() -> results.size() == 2);
        // Read right after the call with no wait, so the logout result with code 150 is delivered
        // synchronously.
        Norvofen.getInstance().logout();
        assertEquals(100, new JSONObject(results.get(0)).getInt("code"));
        assertEquals(110, new JSONObject(results.get(1)).getInt("code"));
        assertEquals(150, new JSONObject(results.get(2)).getInt("code"));
    }

    @Test
    public void logoShowsForTheConfiguredTime() throws Exception {
        List<String> seen = new ArrayList<>();
        LogoCallBack logo = new LogoCallBack() {
            @Override
            public void showLogo(int drawableResId, int argbColor) {
                // Records the resource id and the color in hex; for example 0xff1e3a5f gives
                // "ff1e3a5f".
                seen.add("show " + drawableResId + " " + Integer.toHexString(argbColor));
            }

            @Override
            public void endLogo() {
                seen.add("end");
            }
        };
        Norvofen.getInstance().startLogo(activity, logo);
        // After idle only the show call has happened; the end needs looper time to pass.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("show " + R.drawable.norvofen_logo + " ff1e3a5f"), seen);
        // Advancing the looper clock by 3000 ms fires endLogo.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals("end", seen.get(1));

        seen.clear();
        // With an image that does not exist, startLogo calls endLogo at once and never shows a
        // logo.
        config("platform_logo_img", "missing.png");
        Norvofen.getInstance().startLogo(activity, logo);
        assertEquals(List.of("end"), seen);
    }
}
