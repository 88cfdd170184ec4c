/*
 * Runs the SDK's two activities under Robolectric. With access_platform set to "spy",
 * GameMainActivity's lifecycle calls, key, result and finish calls are recorded in order in
 * NorvofenSpy.calls, and the test compares the whole list. CoreTestActivity's first row of buttons
 * drives login, pay and quit on the demo platform against the SDK server, with dialogs answered
 * through NorvofenUnityDemoTest's helpers. tearDown destroys the NorvofenUnity state and forgets
 * config.
 */
package com.norvofen.union;

import static com.norvofen.union.NorvofenUnityDemoTest.answerLogin;
import static com.norvofen.union.NorvofenUnityDemoTest.latestDialog;
import static com.norvofen.union.SdkTestSupport.config;
import static com.norvofen.union.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norvofen.union.demo.CoreTestActivity;
import com.norvofen.union.platform.NorvofenDemo;
import com.norvofen.union.platform.NorvofenSpy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * The SDK's two activities: GameMainActivity's lifecycle forwarding and the demo screen's buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class HostScreensTest {
    @After
    public void tearDown() throws Exception {
        NorvofenUnity.destroy();
        SdkTestSupport.forgetConfig();
    }

    @Test
    public void gameActivityForwardsItsLifecycle() throws Exception {
        // Chooses the adapter that init creates, so it must be set before init.
        config("access_platform", "spy");
        // The list is static and keeps entries from earlier tests unless it is cleared.
        NorvofenSpy.calls.clear();
        // Only create runs before init, so onCreate is not in the recorded list.
        ActivityController<GameMainActivity> controller = Robolectric.buildActivity(GameMainActivity.class).create();
        GameMainActivity activity = controller.get();
        NorvofenUnity.init(activity, true, false, "SDKLinkUI", "SDKInitCallback");
        // restart is followed by its own start, which is why "start" appears twice.
        controller.start().resume().pause().stop().restart();
        controller.newIntent(new Intent()).saveInstanceState(new Bundle());
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        // The back key is forwarded as "back".
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent request = new Intent("request");
        // Request code 7 shows up as "result7".
        activity.startActivityForResult(request, 7);
        shadowOf(activity).receiveResult(request, 0, null);
        activity.finish();
        controller.destroy();
        assertEquals(List.of("start", "resume", "pause", "stop", "restart", "start", "newIntent", "save", "config",
                "back", "result7", "finish", "destroy"), NorvofenSpy.calls);
        // After destroy no adapter remains.
        assertNull(NorvofenUnity.getAdapter());
    }

    @Test
    public void demoScreenButtonsDriveLoginPayAndQuit() throws Exception {
        SdkTestSupport.server();
        CoreTestActivity activity = Robolectric.buildActivity(CoreTestActivity.class).setup().get();
        // The buttons sit in the first child of the content view, in order: login, pay, quit.
        LinearLayout row = (LinearLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(Looper.getMainLooper()).idle();

        row.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        answerLogin("admin5");
        // The login finishes asynchronously, so the test polls until the demo adapter holds a user
        // id.
        waitFor(() -> ((NorvofenDemo) NorvofenUnity.getAdapter()).mLtUserId != null);

        AlertDialog before = latestDialog();
        row.getChildAt(1).performClick();
        waitFor(() -> latestDialog() != before && latestDialog().isShowing());
        EditText amount = (EditText) ((LinearLayout) shadowOf(latestDialog()).getView()).getChildAt(1);
        assertEquals("1000", amount.getText().toString());
        // Cancels the pay dialog so it does not stay open into the quit step.
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        row.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Quit opens the exit-result chooser.
        assertEquals("选择退出结果：", shadowOf(latestDialog()).getTitle().toString());
    }
}
