/*
 * Robolectric tests that drive each SDK helper against a real Robolectric activity and check what
 * it shows, sends or returns. The dialog test runs the main looper before it reads views. The
 * Unity test counts messages from the size the received list had before, so messages sent earlier
 * do not matter. The device test rewrites ANDROID_ID between reads without calling init again,
 * which shows the ids are derived on each call.
 */
package com.norvofen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.dallatro.plugins.R;
import com.norvofen.idtool.cipher.Device;
import com.norvofen.union.util.SignTool;
import com.norvofen.union.util.Tools;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's helpers: the two-button dialog, queued Unity messages, device info and ids, the
 * signature tool.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    /**
     * The activity is taken through setup, so it can host the dialog and supply a content
     * resolver.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void commonDialogShowsItsTextsAndReportsTheButton() {
        // Collects the flag each button press reports: true for the sure button and false for
        // cancel.
        List<Boolean> clicks = new ArrayList<>();
        CommomDialog dialog = new CommomDialog(activity).setTitle("提示").setTips("内容").setSureText("确定")
                .setListener((d, submit) -> clicks.add(submit));
        dialog.show();
        // Runs pending main-looper work so the dialog's views are in place before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("内容", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        dialog.findViewById(R.id.submit).performClick();
        assertEquals(List.of(true), clicks);
        // A button press both reports to the listener and dismisses the dialog.
        assertFalse(dialog.isShowing());
        // no cancel text was set: the layout's label stays, and the button still closes the dialog
        dialog.show();
        TextView cancel = dialog.findViewById(R.id.cancel);
        assertEquals("取消", cancel.getText().toString());
        cancel.performClick();
        assertEquals(List.of(true, false), clicks);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void queuedMessagesGoToUnityInOneBatch() {
        int before = UnityPlayer.received().size();
        PluginMsg.getInstance().pushMessage("Game", "OnPay", "140", "ok");
        // A null method name: only two messages arrive below, so this one is not delivered.
        PluginMsg.getInstance().pushMessage("Game", null, "dropped");
        PluginMsg.getInstance().pushMessage("Game", "OnQuit");
        // Pushing only queues; nothing reaches Unity until dispatchMessage runs.
        assertEquals(before, UnityPlayer.received().size());
        PluginMsg.dispatchMessage();
        // The second dispatch finds the queue empty and sends nothing more.
        PluginMsg.dispatchMessage();
        List<String[]> sent = UnityPlayer.received().subList(before, UnityPlayer.received().size());
        assertEquals(2, sent.size());
        // The arguments after the method name are joined with "|", so "140" and "ok" become
        // "140|ok". With no arguments, an empty string is sent.
        assertEquals("OnPay 140|ok", sent.get(0)[1] + " " + sent.get(0)[2]);
        assertEquals("OnQuit ", sent.get(1)[1] + " " + sent.get(1)[2]);
    }

    @Test
    public void deviceIdsFollowTheAndroidId() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        DeviceInfo.init(activity);
        String id = DeviceInfo.getUUID();
        assertEquals(Device.getid(activity), id);
        // The result is a 16-character alphanumeric id, the same one Device.getid gives.
        assertTrue(id.matches("[0-9A-Za-z]{16}"));
        assertEquals("a1b2c3d4e5f60718", DeviceInfo.getDeviceId());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60719");
        assertNotEquals(id, DeviceInfo.getUUID());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        // With no Android id, getDeviceId falls back to "unknow" and getUUID to an empty string.
        assertEquals("unknow", DeviceInfo.getDeviceId());
        assertEquals("", DeviceInfo.getUUID());
    }

    @Test
    public void signToolHashesAndKeepsLogsOffForAnUnknownSignature() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SignTool.MD5("abc"));
        assertEquals("", SignTool.getSign(activity, "com.example.not.installed"));
        Tools.ShowLog = true;
        // With an unknown signature, CheckLog turns logging off even when it was on.
        SignTool.CheckLog(activity);
        assertFalse(Tools.ShowLog);
        assertNull(SignTool.MD5((String) null));
    }
}
