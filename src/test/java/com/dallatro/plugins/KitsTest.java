/*
 * Robolectric tests call the static `Kits` methods with no context argument, relying on the app
 * having been started by setting up `MainActivity` after `SdkTestSupport.server()`.
 * `NorvofenUnity.destroy()` runs after each test. The tests check device info, clipboard, storage
 * size, notification permission and settings, and restarting the app.
 */
package com.dallatro.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;

import com.norvofen.union.NorvofenUnity;
import com.norvofen.union.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

/**
 * The game's static Kits calls, made on the started app.
 */
@RunWith(RobolectricTestRunner.class)
public class KitsTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.server();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        NorvofenUnity.destroy();
    }

    @Test
    public void deviceInfoAndClipboard() throws Exception {
        Locale old = Locale.getDefault();
        // The locale is reported as language, underscore, country: "zh_CN".
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        try {
            assertEquals("zh_CN", Kits.GetLocalInfo());
        } finally {
            Locale.setDefault(old);
        }
        ShadowBuild.setModel("Pixel 9");
        assertEquals("Pixel 9", Kits.GetMT());

        String memTotal = Files.readAllLines(Paths.get("/proc/meminfo")).stream()
                .filter(l -> l.startsWith("MemTotal:")).findFirst().get();
        // MemTotal in /proc/meminfo is in kB, so dividing by 1024 gives MB. This test reads the
        // host's own file.
        assertEquals(Long.parseLong(memTotal.split("\\s+")[1]) / 1024, Kits.GetTotalMemory());

        Kits.SetTextToClip("邀请码 A1B2");
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码 A1B2", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // the total size of the data partition, not what is free on it
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 10, 10);
        // Registering 1,000,000 blocks of Robolectric's 4096-byte block size gives 4,096,000,000
        // bytes. Divided by 1000³ that is 4.096, shown as "4.10 GB". Only 10 blocks are free, so a
        // free-space figure would differ.
        assertEquals("4.10 GB", Kits.GetInternalToatalSpace(activity));
    }

    @Test
    public void notificationPermissionAndSettings() {
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        // Toggling the shadow between calls shows the permission is read afresh each time.
        shadowOf(notifications).setNotificationsEnabled(false);
        assertFalse(Kits.hasNotificationPermission());
        shadowOf(notifications).setNotificationsEnabled(true);
        assertTrue(Kits.hasNotificationPermission());

        Kits.openNotificationSettings();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        // The settings intent names this app's own package.
        assertEquals("com.dallatro.plugins", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void restartFinishesTheActivitiesAndRelaunches() {
        Kits.RestartApp();
        // Restarting finishes the current activity and starts MainActivity again from the
        // application context with CLEAR_TOP.
        assertTrue(activity.isFinishing());
        Intent relaunch = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(new ComponentName(activity, MainActivity.class), relaunch.getComponent());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // the relaunched activity is tracked, so the next restart finishes it too
        MainActivity relaunched = Robolectric.buildActivity(MainActivity.class, relaunch).setup().get();
        Kits.RestartApp();
        assertTrue(relaunched.isFinishing());
    }
}
