/*
 * Starts MainActivity under Robolectric against the SDK test server and checks what it sends to
 * the game and to the Google and Firebase libraries. setUp starts the server, sets the Google
 * client id, records how many Unity messages exist, and then fully sets up the activity, so every
 * test begins after the SDK init. Tests read results by count: they take sentCount() before an
 * action and then read nextResult from that index, which skips the earlier messages. tearDown
 * destroys the NorvofenUnity state and forgets config, so no login, adapter or setting carries
 * over into the next test.
 */
package com.dallatro.plugins;

import static com.norvofen.union.NorvofenUnityDemoTest.PAY_JSON;
import static com.norvofen.union.NorvofenUnityDemoTest.answerLogin;
import static com.norvofen.union.NorvofenUnityDemoTest.latestDialog;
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
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.firebase.messaging.MessageForwardingService;
import com.norvofen.union.NorvofenUnity;
import com.norvofen.union.SdkTestSupport;
import com.norvofen.union.platform.NorvofenAdapter;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

/**
 * The app's start as Android runs it (NetGameApp from the manifest, then MainActivity) and
 * MainActivity's jobs: Google sign-in and sign-out, intent forwarding, the device id, and keeping
 * the game through a rotation.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept so tests can push new intents and configuration changes into the same activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Index of the first message sent by this activity's start, which lets startsAsTheAppsLauncher
     * find the init callback among messages from earlier tests.
     */
    private int started;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.server();
        // Set before setup because the activity reads it when it builds its Google sign-in client,
        // and startsAsTheAppsLauncher checks that exact id on the client.
        config("GoogleIdToken", "client-77.apps.example");
        started = sentCount();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        // Destroy first, then clear config, so the next test's init does not see this test's
        // settings.
        NorvofenUnity.destroy();
        SdkTestSupport.forgetConfig();
    }

    /**
     * True only when some log line under tag equals msg exactly; a substring does not match.
     */
    static boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(msg));
    }

    @Test
    public void startsAsTheAppsLauncher() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof NetGameApp);
        assertSame(RuntimeEnvironment.getApplication(), NetGameApp.getInstance());
        assertSame(activity, MainActivity.getActivity());
        // The first message after start is the init result with code 100, sent to
        // SDKLinkUI.SDKInitCallback.
        assertEquals(100, nextResult(started).getInt("code"));
        String[] init = UnityPlayer.received().get(started);
        assertEquals("SDKLinkUI.SDKInitCallback", init[0] + "." + init[1]);
        assertTrue(logged("Unity", "Not exist BY"));

        // Reads the private client by reflection, so renaming mGoogleSignInClient breaks this
        // test.
        Field client = MainActivity.class.getDeclaredField("mGoogleSignInClient");
        client.setAccessible(true);
        GoogleSignInOptions options = ((GoogleSignInClient) client.get(activity)).getApiOptions();
        assertEquals("client-77.apps.example", options.getServerClientId());
        assertTrue(options.isIdTokenRequested());
    }

    /** Answers the pending sign-in request with the given result. */
    private JSONObject signInResult(ShadowActivity.IntentForResult request, int code, Intent data) throws Exception {
        // The count is taken before the answer, so the JSON returned belongs to this sign-in
        // answer and not to init or an earlier answer in the same test.
        int before = sentCount();
        shadowOf(activity).receiveResult(request.intent, code, data);
        return nextResult(before);
    }

    private static Intent withAccount(String json) throws Exception {
        // The account is built from JSON with the library's zab and put under the extra the
        // sign-in result is read from.
        return new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zab(json));
    }

    @Test
    public void googleLoginSendsTheAccountOrFails() throws Exception {
        // GoogleLogin starts the library's SignInHubActivity for a result with request code 9001.
        activity.GoogleLogin();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9001, request.requestCode);
        assertEquals(SignInHubActivity.class.getName(), request.intent.getComponent().getClassName());

        // With no Google Play services the library's sign-in screen answers cancelled (12500).
        Activity hub = Robolectric.buildActivity(SignInHubActivity.class, request.intent).setup().get();
        // The hub finishes at once, so its result code and intent are exactly what MainActivity
        // receives back.
        assertTrue(hub.isFinishing());
        JSONObject failed = signInResult(request, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        // A failed or cancelled sign-in reaches the game as code 202.
        assertEquals(202, failed.getInt("code"));

        // Accounts as the library stores them: without and with an ID token.
        String account = "{\"id\":\"1090\",\"email\":\"player@example.com\",\"displayName\":\"Player One\","
                + "\"givenName\":\"Player\",\"familyName\":\"One\",\"expirationTime\":\"4102444800\","
                + "\"obfuscatedIdentifier\":\"p1\",\"grantedScopes\":[\"email\"]";
        // RESULT_OK with an account but no tokenId still gives 202, so a success needs the ID
        // token.
        assertEquals(202, signInResult(request, Activity.RESULT_OK, withAccount(account + "}")).getInt("code"));
        // With tokenId and serverAuthCode the result is 201 and its data holds the account fields.
        JSONObject ok = signInResult(request, Activity.RESULT_OK,
                withAccount(account + ",\"tokenId\":\"token-5\",\"serverAuthCode\":\"auth-6\"}"));
        assertEquals(201, ok.getInt("code"));
        JSONObject data = ok.getJSONObject("data");
        // The fields are joined in one fixed order so a single assert shows which one differs: id,
        // idToken, authCode, email, displayName, familyName, givenName.
        assertEquals("1090|token-5|auth-6|player@example.com|Player One|One|Player",
                String.join("|", data.getString("id"), data.getString("idToken"), data.getString("authCode"),
                        data.getString("email"), data.getString("displayName"), data.getString("familyName"),
                        data.getString("givenName")));
    }

    @Test
    public void googleLogoutSignsOutOfFirebase() {
        // Checked first so the later log line is known to come from GoogleLogout and not from the
        // activity's start.
        assertFalse(logged("FirebaseAuth", "signOut"));
        activity.GoogleLogout();
        assertTrue(logged("FirebaseAuth", "signOut"));
    }

    @Test
    public void forwardsNewIntentsAndGivesTheDeviceId() {
        // Action, extra and data are all set so the test can tell which of them survive the
        // forwarding.
        Intent push = new Intent("push").putExtra("msg", "hello").setData(Uri.parse("game://news/1"));
        controller.newIntent(push);
        Intent forwarded = shadowOf(activity).getNextStartedService();
        assertEquals(new ComponentName(activity, MessageForwardingService.class), forwarded.getComponent());
        // The forwarded service intent always gets the RECEIVE action, whatever the original
        // action was, but keeps the extras and the data.
        assertEquals("com.google.android.c2dm.intent.RECEIVE", forwarded.getAction());
        assertEquals("hello", forwarded.getStringExtra("msg"));
        assertEquals(push.getData(), forwarded.getData());
        // The new intent also replaces the activity's own intent.
        assertSame(push, activity.getIntent());

        // GetAndroidID reads Settings.Secure.ANDROID_ID from the content resolver, so the value
        // put here is the one returned.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        assertEquals("a1b2c3d4e5f60718", activity.GetAndroidID());
    }

    /**
     * Swaps the width and height in dp and sets the orientation. For example 320x470 becomes
     * 470x320; the height is read from the live configuration because the copy's width has already
     * been overwritten by then.
     */
    private void rotate(int orientation) {
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = orientation;
        config.screenWidthDp = config.screenHeightDp;
        config.screenHeightDp = activity.getResources().getConfiguration().screenWidthDp;
        controller.configurationChange(config);
    }

    @Test
    public void rotatingKeepsTheGameAndItsLogin() throws Exception {
        int before = sentCount();
        // Login shows its dialog through the main looper, so idle() must run before answerLogin
        // can find the dialog.
        NorvofenUnity.login();
        shadowOf(activity.getMainLooper()).idle();
        answerLogin("admin3");
        assertEquals(110, nextResult(before).getInt("code"));

        // Kept to check that the same adapter object is still in place after the rotations.
        NorvofenAdapter adapter = NorvofenUnity.getAdapter();
        int sent = sentCount();
        // Two rotations return to portrait; afterwards the controller still holds the same
        // activity, so the change is handled in place and the activity is not recreated.
        rotate(Configuration.ORIENTATION_LANDSCAPE);
        rotate(Configuration.ORIENTATION_PORTRAIT);
        shadowOf(activity.getMainLooper()).idle();
        assertSame(activity, controller.get());
        assertSame(adapter, NorvofenUnity.getAdapter());
        // No message reaches the game during the rotations, so there is no second init or login
        // result.
        assertEquals(sent, sentCount());

        // The login dialog is remembered so waitFor can tell when the pay dialog has replaced it.
        AlertDialog loginDialog = latestDialog();
        NorvofenUnity.pay(PAY_JSON);
        waitFor(() -> latestDialog() != loginDialog && latestDialog().isShowing());
        // The amount field is the dialog view's second child, filled from MoneyAmount=1000.
        EditText amount = (EditText) ((LinearLayout) shadowOf(latestDialog()).getView()).getChildAt(1);
        assertEquals("1000", amount.getText().toString());
        // Pay reaches its dialog and sends no failure, so the login from before the rotations
        // still counts; pay before any login fails with 141.
        assertEquals(sent, sentCount());
    }
}
