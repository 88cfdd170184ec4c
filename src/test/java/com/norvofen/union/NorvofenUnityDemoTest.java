/*
 * Runs the game's NorvofenUnity calls on the default demo platform against SdkServer, answering
 * the demo's dialogs and reading each result by message count. Its public static PAY_JSON,
 * latestDialog and answerLogin are also used by the other test classes. The usual order inside a
 * test is init, then a login answered through its dialog, then pay, logout, switch or quit; pay
 * before any login fails. tearDown destroys the NorvofenUnity state and forgets config.
 */
package com.norvofen.union;

import static com.norvofen.union.SdkTestSupport.config;
import static com.norvofen.union.SdkTestSupport.nextResult;
import static com.norvofen.union.SdkTestSupport.sentCount;
import static com.norvofen.union.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norvofen.server.SdkServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/**
 * The game's calls through NorvofenUnity on the demo platform, against the SDK server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NorvofenUnityDemoTest {
    /**
     * Written as key=value pairs, not JSON; the Aptoide test swaps its ProductId=5.
     * MoneyAmount=1000 fills the amount field as 1000 and is shown as ￥10.00 in the confirm
     * dialog, that is 1000 / 100.
     */
    public static final String PAY_JSON = "{LtInstantId=222, MoneyAmount=1000, ProductDescript=商品描述, LtReserve=元宝100, RoleLevel=5, ProductId=5, LtAppId=5, RoleId=1024514841, RoleName=游戏角色名, LtInstantAlias=天下归心, AppExt2=备注2, LtJoyId=1024514841, AppName=应用名称, ProductName=商品名称, AppExt1=备注1}";

    private SdkServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        NorvofenUnity.destroy();
        SdkTestSupport.forgetConfig();
    }

    private JSONObject init() throws Exception {
        int before = sentCount();
        NorvofenUnity.init(activity, true, false, "SDKLinkUI", "SDKInitCallback");
        return nextResult(before);
    }

    public static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Answers the demo's login dialog with name, or cancels it when name is null. */
    public static void answerLogin(String name) {
        AlertDialog dialog = latestDialog();
        assertEquals("用户登录：", shadowOf(dialog).getTitle().toString());
        if (name == null) {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            return;
        }
        LinearLayout view = (LinearLayout) shadowOf(dialog).getView();
        ((EditText) view.getChildAt(1)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private JSONObject login(String name) throws Exception {
        int before = sentCount();
        NorvofenUnity.login();
        // The login dialog is posted to the main looper, so idle() must run before answerLogin.
        shadowOf(activity.getMainLooper()).idle();
        answerLogin(name);
        return nextResult(before);
    }

    /**
     * The previous dialog is remembered because pay first sends an order to the server and shows
     * its dialog later.
     */
    private AlertDialog payDialog(String json) throws Exception {
        AlertDialog loginDialog = latestDialog();
        NorvofenUnity.pay(json);
        waitFor(() -> latestDialog() != loginDialog && latestDialog().isShowing());
        return latestDialog();
    }

    @Test
    public void initAndLogin() throws Exception {
        JSONObject init = init();
        assertEquals(100, init.getInt("code"));
        String[] first = UnityPlayer.received().get(sentCount() - 1);
        assertEquals("SDKLinkUI", first[0]);
        assertEquals("SDKInitCallback", first[1]);

        JSONObject ok = login("admin3");
        assertEquals(110, ok.getInt("code"));
        JSONObject content = ok.getJSONObject("data").getJSONObject("content");
        // Logging in twice with the same name gives the same uid.
        assertEquals(3, content.getInt("user_type"));
        assertEquals("admin3", ok.getJSONObject("data").getJSONObject("platform_data").getString("platform_uid"));
        assertEquals(content.getString("uid"), login("admin3").getJSONObject("data").getJSONObject("content").getString("uid"));

        // A name such as guest gives 111, and cancelling gives 112.
        assertEquals(111, login("guest").getInt("code"));
        assertEquals(112, login(null).getInt("code"));
    }

    @Test
    public void payThroughTheAmountDialog() throws Exception {
        init();
        login("admin1");
        AlertDialog dialog = payDialog(PAY_JSON);
        EditText amount = (EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(1);
        assertEquals("1000", amount.getText().toString());
        List<Map<String, String>> orders = server.received("/order/allplat");
        Map<String, String> order = orders.get(orders.size() - 1);
        // The order carries LtInstantId as instantid and LtReserve as reserve.
        assertEquals("222", order.get("instantid"));
        assertEquals("元宝100", order.get("reserve"));

        int before = sentCount();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(140, nextResult(before).getInt("code"));
        List<Map<String, String>> notes = server.received("/charge_demo/notify");
        // The notify's lt_orderid is an order the server has marked paid.
        assertTrue(server.isPaid(notes.get(notes.size() - 1).get("lt_orderid")));

        // an empty amount is refused in place, with no result for the game
        dialog = payDialog(PAY_JSON);
        ((EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(1)).setText("");
        before = sentCount();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // The refusal shows a message dialog and leaves the game without any result.
        assertEquals("支付金额不正确", shadowOf(latestDialog()).getMessage().toString());
        assertEquals(before, sentCount());

        dialog = payDialog(PAY_JSON);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The refused attempt sent nothing, so the first message after before is this cancel's
        // 142.
        assertEquals(142, nextResult(before).getInt("code"));
    }

    @Test
    public void payBeforeLoginFailsAndConfirmShowsYuan() throws Exception {
        init();
        int before = sentCount();
        NorvofenUnity.pay(PAY_JSON);
        // No login yet, so pay fails at once with 141.
        assertEquals(141, nextResult(before).getInt("code"));

        config("norvofen_showpayconfirm", "true");
        NorvofenUnity.pay(PAY_JSON);
        shadowOf(activity.getMainLooper()).idle();
        // The confirm shows MoneyAmount 1000 as 10.00.
        assertEquals("花费￥10.00元购买“商品名称”？", shadowOf(latestDialog()).getMessage().toString());
    }

    @Test
    public void logoutSwitchQuitToolbarAndDestroy() throws Exception {
        init();
        login("admin2");
        int before = sentCount();
        NorvofenUnity.logout();
        assertEquals(150, nextResult(before).getInt("code"));

        AlertDialog old = latestDialog();
        NorvofenUnity.switchAccount();
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(old == latestDialog());
        answerLogin("admin2");
        // Index before holds the logout's 150, so the switch's login result is the next one.
        assertEquals(110, nextResult(before + 1).getInt("code"));

        int[] codes = {130, 131, 132, 133};
        // Items are clicked from 3 down to 0, each giving codes[item]; after all four, the
        // activity is finishing.
        for (int item = 3; item >= 0; item--) {
            before = sentCount();
            NorvofenUnity.quit();
            shadowOf(activity.getMainLooper()).idle();
            assertEquals("选择退出结果：", shadowOf(latestDialog()).getTitle().toString());
            shadowOf(latestDialog()).clickOnItem(item);
            assertEquals(codes[item], nextResult(before).getInt("code"));
        }
        assertTrue(activity.isFinishing());

        NorvofenUnity.showToolbar();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("显示工具条", ShadowToast.getTextOfLatestToast());
        NorvofenUnity.hideToolbar();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("隐藏工具条", ShadowToast.getTextOfLatestToast());

        // After destroy, login, logout and quit send nothing and show no new dialog.
        NorvofenUnity.destroy();
        before = sentCount();
        old = latestDialog();
        NorvofenUnity.login();
        NorvofenUnity.logout();
        NorvofenUnity.quit();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(before, sentCount());
        assertSame(old, latestDialog());
    }

    @Test
    public void errorReportsReachTheServer() throws Exception {
        init();
        NorvoFenUtils.setErrorPostUrl("http://netuser.sdk.example/error/post");
        int posts = server.received("/error/post").size();
        NorvoFenUtils.PostErrorMsgToServer("boom");
        waitFor(() -> server.received("/error/post").size() > posts);
        Map<String, String> post = server.received("/error/post").get(posts);
        assertEquals("boom", post.get("Message"));
        // userid falls back to getUuid until setCommon provides an LtJoyId, here 777.
        assertEquals(NorvoFenUtils.getUuid(), post.get("userid"));

        NorvofenUnity.setCommon("{\"LtJoyId\":\"777\"}");
        NorvoFenUtils.PostErrorMsgToServer("again");
        waitFor(() -> server.received("/error/post").size() > posts + 1);
        assertEquals("777", server.received("/error/post").get(posts + 1).get("userid"));
    }

    @Test
    public void lowMemoryShowsTheExitDialog() throws Exception {
        // With the threshold at 1, sendBasicParams returns false; with Integer.MAX_VALUE it
        // returns true and shows the exit dialog with the configured message.
        config("mobile_memory_num", "1");
        assertFalse(NorvofenUnity.sendBasicParams(activity));

        config("mobile_memory_num", String.valueOf(Integer.MAX_VALUE));
        config("mobile_memory_msg", "内存不足");
        assertTrue(NorvofenUnity.sendBasicParams(activity));
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(SplashActivity.isShowExitPage);
        assertEquals("内存不足", shadowOf(latestDialog()).getMessage().toString());
    }
}
