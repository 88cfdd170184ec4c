/*
 * Unity game activity that sets up the platform SDKs at startup and passes Google sign-in results
 * back to Unity. onCreate stores a static instance, initialises DeviceInfo and registers with
 * NetGameApp. It then starts NorvofenUnity and PermissionMgr, an optional plugin loaded by
 * reflection, and the FirebaseAuth and GoogleSignInClient pair. GoogleLogin either reuses a cached
 * account or launches the sign-in screen, whose result comes back through onActivityResult. Both
 * paths end in a JSON string sent with UnitySendMessage to SDKLinkUI.SDKInitCallback, with code
 * 201 on success and 202 on failure.
 */
package com.dallatro.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.MessageForwardingService;
import com.norvofen.union.GameMainActivity;
import com.norvofen.union.NorvofenUnity;
import com.norvofen.union.util.Tools;
import com.norvofen.utils.DeviceInfo;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends GameMainActivity {
    private static final String TAG = "Unity";
    /**
     * Values placed in the "code" field of the JSON sent to Unity.
     */
    private static final int FIREBASE_GOOGLE_LOGIN_SUCCESS_CODE = 201;
    private static final int FIREBASE_GOOGLE_LOGIN_FAILED_CODE = 202;
    /**
     * UnitySendMessage finds the receiver by GameObject name and method name, so these strings
     * must match the objects in the Unity scene exactly.
     */
    private static final String SDKUnityObjectName = "SDKLinkUI";
    private static final String SDKUnityCallBackName = "SDKInitCallback";
    private static final String PermissionUnityObjectName = "PermissionMgr";
    private static final String PermissionUnityCallBackName = "PermissionCallback";
    /**
     * Set in onCreate; Kits and GetAndroidID read it through getActivity().
     */
    private static MainActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned first, so getActivity() already returns this activity while the rest of
        // onCreate runs.
        instance = this;

        DeviceInfo.init(this);

        FirebaseMessagingInit();

        super.onCreate(savedInstanceState);

        // Registering lets NetGameApp.FinishApp and RestartApp finish this activity; onDestroy
        // removes it again.
        if (NetGameApp.getInstance() != null) {
            NetGameApp.getInstance().AddActivity(this);
        }

        // GoogleLogin and GoogleLogout depend on FirebaseAuthInit having set mAuth and
        // mGoogleSignInClient here.
        InitSDK();
        FirebaseAuthInit();
    }

    @Override
    protected void onDestroy() {
        if (NetGameApp.getInstance() != null) {
            NetGameApp.getInstance().RemoveActivity(this);
        }

        super.onDestroy();
    }

    public static Activity getActivity() {
        return instance;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Hands the new intent, with its extras and data, to Firebase's MessageForwardingService
        // under the RECEIVE action, so messaging data that reopens this activity reaches Firebase
        // Messaging. setIntent then makes getIntent() return this newer intent.
        Intent forwardIntent = new Intent(this, MessageForwardingService.class);
        forwardIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
        forwardIntent.putExtras(intent);
        forwardIntent.setData(intent.getData());
        startService(forwardIntent);
        setIntent(intent);
    }

    public String GetAndroidID() {
        return Tools.getAndroidId(getActivity());
    }

    private FirebaseAuth mAuth;

    private GoogleSignInClient mGoogleSignInClient;
    private static final int RC_SIGN_IN = 9001;

    /**
     * A cached Google account skips the sign-in UI. Otherwise the interactive flow starts, and its
     * result arrives in onActivityResult.
     */
    public void GoogleLogin() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);

        if (account != null) {
            FirebaseAuthWithGoogle(account);
        } else {
            GoogleSignIn();
        }
    }

    /**
     * Signs out of FirebaseAuth only. The Google account cached by GoogleSignIn is not cleared
     * here, so the next GoogleLogin can reuse it without showing UI.
     */
    public void GoogleLogout() {
        mAuth.signOut();
    }

    private void GoogleSignIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // RC_SIGN_IN lets onActivityResult tell this result apart from the ones it passes on to
        // PermissionMgr.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, sign-in or not, is also forwarded to PermissionMgr after the sign-in
        // branch.
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Throws ApiException when the user cancels or sign-in fails; that path sends the
                // 202 message.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                Log.i(TAG, "firebaseAuthWithGoogle:" + account.getId());
                FirebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                // Google Sign In failed
                Log.w(TAG, "Google sign in failed", e);

                SendGoogleLoginFailedMessage();
            }
        }

        //权限回调
        PermissionMgr.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds {"code":202,"info":...}. A JSONException is only logged, and whatever fields were
     * already added are still sent.
     */
    private void SendGoogleLoginFailedMessage() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", FIREBASE_GOOGLE_LOGIN_FAILED_CODE);
            jsonObject.put("info", "谷歌登录失败");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SendMessage(jsonObject);
    }

    /**
     * An account without an ID token is reported as failure (202). Otherwise this sends code 201
     * with a "data" object holding id, idToken, authCode, email and names. An ID token is only
     * issued because FirebaseAuthInit calls requestIdToken.
     */
    private void FirebaseAuthWithGoogle(GoogleSignInAccount account) {
        JSONObject jsonObject = new JSONObject();

        try {
            if (account.getIdToken() == null) {
                Log.d(TAG, "break: IdToken == null");

                SendGoogleLoginFailedMessage();
                return;
            }

            jsonObject.put("code", FIREBASE_GOOGLE_LOGIN_SUCCESS_CODE);
            jsonObject.put("info", "谷歌登录成功");

            JSONObject dataObject = new JSONObject();
            dataObject.put("id", account.getId());
            dataObject.put("idToken", account.getIdToken());
            // org.json's put with a null value removes the key. Null fields are therefore left out
            // of "data", such as the server auth code, which FirebaseAuthInit never requests.
            dataObject.put("authCode", account.getServerAuthCode());
            dataObject.put("email", account.getEmail());
            dataObject.put("displayName", account.getDisplayName());
            dataObject.put("familyName", account.getFamilyName());
            dataObject.put("givenName", account.getGivenName());

            jsonObject.put("data", dataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SendMessage(jsonObject);
    }

    /**
     * Only quits and clears the inherited mUnityPlayer if one is already set; it is called before
     * super.onCreate.
     */
    private void FirebaseMessagingInit() {
        if (mUnityPlayer != null) {
            mUnityPlayer.quit();
            mUnityPlayer = null;
        }
    }

    private void InitSDK() {
        boolean debug = false;

        NorvofenUnity.init(this, true, debug, SDKUnityObjectName, SDKUnityCallBackName);
        PermissionMgr.getInstance().init(this, PermissionUnityObjectName, PermissionUnityCallBackName);

        try {
            Log.i(TAG, "Start BY");

            Context context = this.getApplicationContext();
            String buglyId = NorvofenUnity.getConfig(context, "BuglyID", "");

            // The plugin class is loaded by name so the app runs with or without it. Any failure,
            // whether a missing class, a missing method or an exception from the call, just logs
            // "Not exist BY".
            Class<?> clazz = Class.forName("com.dallatro.dynamicplugin.DynamicPlugin");
            Object object = clazz.newInstance();

            Method methodInit = clazz.getDeclaredMethod("InitializeBY", Context.class, String.class);
            // Allows the call even when InitializeBY is not public.
            methodInit.setAccessible(true);
            methodInit.invoke(object, context, buglyId);

        } catch (Exception e) {
            Log.i(TAG, "Not exist BY");
        }
    }

    private void FirebaseAuthInit() {
        mAuth = FirebaseAuth.getInstance();

        // The "GoogleIdToken" config value is passed to requestIdToken as the client ID for which
        // ID tokens are issued.
        String googleIdToken = NorvofenUnity.getConfig(this.getApplicationContext(), "GoogleIdToken", "");

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(googleIdToken)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    /**
     * Unity's callback receives this JSON as its single string argument.
     */
    private void SendMessage(JSONObject json) {
        SendMessage(json.toString());
    }

    private void SendMessage(String message) {
        // The payload may carry sign-in tokens, so it is not logged
        Log.i(TAG, "SendMessageToUnity -> " + SDKUnityObjectName + "." + SDKUnityCallBackName);

        UnityPlayer.UnitySendMessage(SDKUnityObjectName, SDKUnityCallBackName, message);
    }
}
