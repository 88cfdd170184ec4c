/*
 * Calls PermissionMgr.checkPermissionJni on a fully set-up MainActivity and reads the Unity
 * message each call sends, with Dexter asking for storage read access. When the permission is
 * missing, Dexter starts DexterActivity for a result; Robolectric does not launch it, so dexter()
 * builds it from the recorded intent and the test answers it directly. A denial shows a dialog
 * that leads to the app's settings screen, and the result of that screen triggers the final
 * answer. tearDown destroys the NorvofenUnity state so each test starts from a new init.
 */
package com.dallatro.plugins;

import static com.norvofen.union.SdkTestSupport.nextResult;
import static com.norvofen.union.SdkTestSupport.sentCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;

import com.karumi.dexter.DexterActivity;
import com.norvofen.union.NorvofenUnity;
import com.norvofen.union.SdkTestSupport;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * PermissionMgr.checkPermissionJni as the game calls it on the started MainActivity, with Dexter
 * asking for storage access.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionMgrTest {
    /**
     * The only permission these tests grant, request or deny.
     */
    private static final String STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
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

    /**
     * Runs the tasks posted to the main looper, such as dialog shows and button handlers.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The count is taken before the call, so only the result of this check is returned.
     */
    private JSONObject check() throws Exception {
        int before = sentCount();
        PermissionMgr.checkPermissionJni();
        return nextResult(before);
    }

    /** Builds the activity Dexter started, which asks the system for the permission. */
    private ActivityController<DexterActivity> dexter() {
        // Fails the test if the next activity started for a result is not Dexter's own.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DexterActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<DexterActivity> dexter = Robolectric.buildActivity(DexterActivity.class, started).setup();
        // Taken off the queue so the next started-for-result call in the test returns the settings
        // screen and not this prompt.
        shadowOf(activity).getNextStartedActivityForResult(); // the system's permission prompt
        return dexter;
    }

    @Test
    public void grantedAnswersAtOnce() throws Exception {
        // Granted before the check, so the answer comes at once with code 0 and nothing is
        // started.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        assertEquals("{\"code\":0}", check().toString());
        // The latest message goes to PermissionMgr.PermissionCallback.
        String[] sent = UnityPlayer.received().get(sentCount() - 1);
        assertEquals("PermissionMgr.PermissionCallback", sent[0] + "." + sent[1]);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deniedLeadsToTheSettingsAndBack() throws Exception {
        // Kept for the final result, which arrives only after the return from settings.
        int before = sentCount();
        PermissionMgr.checkPermissionJni();
        ActivityController<DexterActivity> dexter = dexter();
        DexterActivity asking = dexter.get();
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        assertEquals(STORAGE, request.requestedPermissions[0]);
        // The denial goes straight into DexterActivity's permission callback, as the system would
        // deliver it.
        asking.onRequestPermissionsResult(request.requestCode, new String[]{STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        dexter.destroy(); // Dexter's activity finishes itself once answered
        idle();
        // A denial sends nothing to the game yet; it shows the settings dialog instead.
        assertEquals(before, sentCount());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("游戏需要读取存储权限，请在设置中开启", shadowOf(dialog).getMessage().toString());
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("去设置", ok.getText().toString());

        // The positive button starts the app-details settings screen for a result, with a package:
        // URI for this app's package.
        ok.performClick();
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(17895699, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.dallatro.plugins", settings.intent.getDataString());

        // Granted before the result arrives, so the check on return answers 0 even though the
        // screen returns RESULT_CANCELED.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, nextResult(before).getInt("code"));
    }

    @Test
    public void dexterErrorToastsAndAnswersError() throws Exception {
        // Left open on purpose: its Dexter activity is never answered.
        PermissionMgr.checkPermissionJni();
        // a second check while the first request is still open is refused by Dexter
        assertEquals(2, check().getInt("code"));
        // The refusal also shows a toast naming Dexter's error.
        assertEquals("Permission request error REQUEST_ONGOING", ShadowToast.getTextOfLatestToast());
        // Builds and destroys the first request's activity, which also checks that it was started.
        dexter().destroy();
    }
}
