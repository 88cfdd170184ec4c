/*
 * Connects a game to a platform SDK subclass, which create picks at runtime from the
 * access_platform config. The public final entry points (init, login, pay, logout, quit,
 * extension) hand work to subclass hooks through DefaultCallback and turn each hook status into a
 * listener code in the 1xx range. Every result then goes through listenerCallBack, which wraps it
 * as JSON and delivers it to a NorvofenListener, a Unity object, or both. The shared state is the
 * activity and application context, the config ids, the login dialog and mPayInfo, a map that
 * setCommon and pay merge into. An init overload must run first, because login and pay read config
 * through getAppContext(), which stays null until init sets it.
 */
package com.norvofen.union.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.fxlib.util.FAApk;
import com.fxlib.util.FJThread;
import com.norvofen.union.NorvofenListener;
import com.norvofen.union.common.DefaultCallback;
import com.norvofen.union.util.PropertyUtil;
import com.unity3d.player.UnityPlayer;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses are built by create through Class.newInstance, so each needs a public no-argument
 * constructor and must sit in this package under the name Norvofen plus the capitalised platform
 * name.
 */
public abstract class NorvofenAdapter {
    protected static final String TAG = "NorvofenAdapter";
    /**
     * Set by both init overloads and replaced by onCreate(Activity); dialogs and toasts are built
     * on it, and printToast shows nothing while it is null.
     */
    private Activity mActivity;
    /**
     * Application context taken from the activity in init; every config read after init goes
     * through it.
     */
    private Context mAppContext;
    // 是否全屏模式
    private boolean isFullScreen = false;
    // 是否横屏模式
    private boolean isLandScape = false;

    /**
     * Set only by the listener overload of init, so after the Unity overload alone it stays null
     * and listenerCallBack skips it.
     */
    private NorvofenListener mListener = null;

    /**
     * Accumulates keys across setCommon and pay calls, because putAll overwrites only the keys
     * present in the new map and leaves the older ones in place. onDestroy nulls it.
     */
    private Map<String, String> mPayInfo = new HashMap<>();

    /**
     * These three values are read from config once per init call and only exposed through getters
     * afterwards.
     */
    private String mAccessPlatform;
    private String mLtAppId;
    private String mLtChannelId;

    /**
     * Set only by the Unity overload of init; listenerCallBack sends to Unity only when the
     * callback name is non-null.
     */
    private String unityObjectName = null;
    private String unityCallbackName = null;

    /**
     * True only when norvofen_debug equals "true" ignoring case; with the "false" fallback, a
     * missing key leaves it off.
     */
    private boolean isDebug;

    public static NorvofenAdapter create(Context context) {
        String access_platform = PropertyUtil.getConfig(context, "access_platform", "");
        Log.d(TAG, "access_platform: " + access_platform);
        // Returning here on an empty value also protects the substring(0, 1) call below, which
        // would throw on an empty string.
        if ("".equals(access_platform)) {
            return null;
        }

        NorvofenAdapter anInstance = null;
        // The class name is the fixed prefix plus access_platform with only its first letter
        // uppercased, so "abc" loads NorvofenAbc. This returns null when the config is empty or the
        // class cannot be loaded or instantiated, so callers must check for null.
        String className = "com.norvofen.union.platform.Norvofen"
                + access_platform.substring(0, 1).toUpperCase(Locale.getDefault())
                + access_platform.substring(1);
        try {
            // A class that loads but does not extend this type fails the cast, and that is caught
            // like the other reflection failures, leaving null.
            anInstance = (NorvofenAdapter) Class.forName(className).newInstance();
        } catch (Exception exception) {
            Log.e(TAG, "Exception: " + exception.getMessage());
            exception.printStackTrace();
        }
        return anInstance;
    }

    /**
     * Unity entry point: when FAApk.isUiThread() is false, it reposts itself with the same
     * arguments through FAApk.getMainHandler() and returns, so the fields are written only from
     * that thread. It does not touch mListener.
     */
    public final void init(final Activity activity, final boolean fullScreen, final boolean landScape, final String unityObjectName, final String unityCallbackName) {
        if (!FAApk.isUiThread()) {
            FAApk.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    init(activity, fullScreen, landScape, unityObjectName, unityCallbackName);
                }
            });
            return;
        }

        mActivity = activity;
        mAppContext = activity.getApplicationContext();

        this.unityObjectName = unityObjectName;
        this.unityCallbackName = unityCallbackName;
        this.isFullScreen = fullScreen;
        this.isLandScape = landScape;

        // These config reads come after mAppContext is assigned, since getAppContext() returns
        // that field.
        mAccessPlatform = PropertyUtil.getConfig(getAppContext(), "access_platform", "");
        mLtAppId = PropertyUtil.getConfig(getAppContext(), "lt_appid", "");
        mLtChannelId = PropertyUtil.getConfig(getAppContext(), "lt_channelid", "");
        isDebug = PropertyUtil.getConfig(getAppContext(), "norvofen_debug", "false").equalsIgnoreCase("true");
        if (isDebug) {
            printToast("LTSDK测试模式，上线前请修改", Toast.LENGTH_LONG);
        }

        // Only hook status 10 counts as success (listener code 100). Every other status becomes
        // 101. listenerCallBack does not change threads, so delivery runs on whatever thread the
        // subclass calls back from.
        init(new DefaultCallback() {

            @Override
            public void onCallback(int status, String message, Object userdata) {
                switch (status) {
                    case 10:
                        listenerCallBack(100, message, null);
                        break;
                    default:
                        listenerCallBack(101, message, null);
                        break;
                }
            }
        });

    }

    /**
     * Listener entry point: the same steps as the Unity overload, except it stores the listener
     * and leaves the Unity object and callback names as they were.
     */
    public final void init(final Activity activity, final NorvofenListener listener, final boolean fullScreen, final boolean landScape) {
        if (!FAApk.isUiThread()) {
            FAApk.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    init(activity, listener, fullScreen, landScape);
                }
            });
            return;
        }

        mActivity = activity;
        mAppContext = activity.getApplicationContext();
        mListener = listener;
        this.isFullScreen = fullScreen;
        this.isLandScape = landScape;

        mAccessPlatform = PropertyUtil.getConfig(getAppContext(), "access_platform", "");
        mLtAppId = PropertyUtil.getConfig(getAppContext(), "lt_appid", "");
        mLtChannelId = PropertyUtil.getConfig(getAppContext(), "lt_channelid", "");
        isDebug = PropertyUtil.getConfig(getAppContext(), "norvofen_debug", "false").equalsIgnoreCase("true");
        if (isDebug) {
            printToast("LTSDK测试模式，上线前请修改", Toast.LENGTH_LONG);
        }

        init(new DefaultCallback() {

            @Override
            public void onCallback(int status, String message, Object userdata) {
                switch (status) {
                    case 10:
                        listenerCallBack(100, message, null);
                        break;
                    default:
                        listenerCallBack(101, message, null);
                        break;
                }
            }
        });

    }

    /**
     * Subclass hook for platform setup; report 10 for success, because any other status reaches
     * the listener as 101.
     */
    public abstract void init(DefaultCallback callback);

    /**
     * Login runs in stages: platformLogin first, then, on status 10, ltuserLogin on a pooled
     * thread. Its status 10 leads to antiAddictionQuery, whose result adds user_type to the login
     * data before code 110 goes out. A failing stage reports 111 or 112 and dismisses the dialog.
     */
    public final void login() {
        if (!FAApk.isUiThread()) {
            FAApk.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    login();
                }
            });
            return;
        }
        // Repeated login calls dismiss and drop the previous dialog first, so dialogs do not pile
        // up and the timer and callbacks see only the newest one.
        if (mLoginDialog != null && mLoginDialog.isShowing()) {
            mLoginDialog.dismiss();
        }
        mLoginDialog = null;
        // The loading dialog is on unless norvofen_showloginloading is set to something other than
        // "true", case ignored.
        boolean showloginloading = "true".equalsIgnoreCase(PropertyUtil.getConfig(getAppContext(), "norvofen_showloginloading", "true"));
        if (showloginloading) {
            mLoginDialog = new ProgressDialog(getActivity());
            mLoginDialog.setMessage("正在处理...");
            mLoginDialog.setCancelable(false);
            mLoginDialog.show();
            // This is a fallback that dismisses the dialog after 10000 ms even if no login result
            // arrives. The task reads the field when it fires, so it acts on whichever dialog is
            // current at that time, and then ends the timer's thread.
            Timer timerLoadding = new Timer();
            timerLoadding.schedule(new TimerTask() {

                @Override
                public void run() {
                    if (mLoginDialog != null && mLoginDialog.isShowing()) {
                        mLoginDialog.dismiss();
                    }
                    timerLoadding.cancel();
                }
            }, 10000);
        }

        platformLogin(new DefaultCallback() {

            @Override
            public void onCallback(int status, String message, Object userdata) {
                Log.d(TAG, "渠道登录结果: code=" + status + ", info=" + message);
                // Platform status 10 continues the chain, 12 becomes 112 and anything else 111.
                // The two failure branches close the dialog here, because no later stage will run.
                switch (status) {
                    case 10:
                        successHandler();
                        break;
                    case 12:
                        listenerCallBack(112, message, null);
                        if (mLoginDialog != null && mLoginDialog.isShowing()) {
                            mLoginDialog.dismiss();
                        }
                        break;
                    default:
                        listenerCallBack(111, message, null);
                        if (mLoginDialog != null && mLoginDialog.isShowing()) {
                            mLoginDialog.dismiss();
                        }
                        break;
                }
            }

            private void successHandler() {
                // ltuserLogin is handed to FJThread's cached pool, so it runs off the thread that
                // delivered the platform result.
                FJThread.getCachedPool().execute(new Runnable() {

                    @Override
                    public void run() {
                        ltuserLogin(new DefaultCallback() {

                            @Override
                            public void onCallback(int status, String message, Object userdata) {
                                Log.d(TAG, "ltuser_login: code=" + status + ", info=" + message);
                                // Statuses other than 10, 11 and 12 send no listener result, and
                                // any loading dialog stays up until the 10-second timer dismisses
                                // it.
                                switch (status) {
                                    case 10:
                                        antiAddictionHandler(userdata);
                                        break;
                                    case 11:
                                        listenerCallBack(111, message, null);
                                        if (mLoginDialog != null && mLoginDialog.isShowing()) {
                                            mLoginDialog.dismiss();
                                        }
                                        break;
                                    case 12:
                                        listenerCallBack(112, message, null);
                                        if (mLoginDialog != null && mLoginDialog.isShowing()) {
                                            mLoginDialog.dismiss();
                                        }
                                        break;
                                }
                            }
                        });
                    }
                });
            }

            // userdata is cast to JSONObject and must hold a "content" object. When "content" is
            // missing, getJSONObject throws JSONException, and the user sees "登录失败" with code 111.
            public void antiAddictionHandler(final Object userdata) {
                antiAddictionQuery(new DefaultCallback() {

                    @Override
                    public void onCallback(int status, String message, Object object) {
                        // Query status 1 gives user_type 1, status 2 keeps the default 2, and
                        // anything else gives 3 and first starts realNameRegister. For example,
                        // status 0 yields user_type 3.
                        int userType = 2;
                        switch (status) {
                            case 1:
                                userType = 1;
                                break;
                            case 2:
                                break;
                            default:
                                userType = 3;
                                realNameRegister();
                                break;
                        }
                        try {
                            JSONObject jsonObject = ((JSONObject) userdata);
                            // The user_type is written into the caller's JSONObject itself, so the
                            // hook's userdata object is changed, not a copy.
                            jsonObject.getJSONObject("content").put("user_type", userType);
                            // The serialised object starts with "{" and ends with "}", so
                            // listenerCallBack nests it under data as an object, not a string.
                            listenerCallBack(110, "登录成功", jsonObject.toString());
                        } catch (JSONException e) {
                            Log.e(TAG, "登录失败：" + e.getMessage());
                            listenerCallBack(111, "登录失败", null);
                        }
                        if (mLoginDialog != null && mLoginDialog.isShowing()) {
                            mLoginDialog.dismiss();
                        }
                    }
                });
            }
        });
    }

    public abstract void platformLogin(DefaultCallback callback);

    public abstract void ltuserLogin(DefaultCallback callback);

    /**
     * Default reports status 1, so unless a subclass overrides this, every login reaches the
     * listener with user_type 1.
     */
    public void antiAddictionQuery(DefaultCallback callback) {
        callback.onCallback(1, "成年用户", null);
    }

    /**
     * Default only logs. Login calls it for query statuses other than 1 and 2, before reporting
     * 110.
     */
    public void realNameRegister() {
        Log.d(TAG, "用户实名认证");
    }

    public abstract void switchAccount();

    /**
     * Default does nothing; a subclass may override it to take a parameter string.
     */
    public void setConfig(String params) {

    }

    /**
     * Default ignores all four URLs.
     */
    public void setTest(String productListUrl, String orderUrl, String callbackUrl, String queryReserveUrl) {

    }

    /**
     * Parses the JSON with getPayInfo and merges it into mPayInfo. The second call hands the full
     * merged map to setCommon(Map), so an override of that overload sees every stored key. In the
     * base version it puts the same entries back and changes nothing.
     */
    public void setCommon(String data) {
        mPayInfo.putAll(getPayInfo(data));
        Log.d(TAG, "NorvofenInfo: " + mPayInfo.toString());
        setCommon(getNorvofenInfo());
    }

    public void setCommon(Map<String, String> param) {
        mPayInfo.putAll(param);
        Log.d(TAG, "NorvofenInfo: " + mPayInfo.toString());
    }

    /**
     * The JSON is parsed on the calling thread before any thread hop, and then only the parsed map
     * is posted to the Map overload.
     */
    public final void pay(final String data) {
        final Map<String, String> payInfo = getPayInfo(data);
        if (!FAApk.isUiThread()) {
            FAApk.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    pay(payInfo);
                }
            });
            return;
        }

        mPayInfo.putAll(payInfo);
        Log.d(TAG, "NorvofenInfo: " + mPayInfo.toString());
        // The check is case-sensitive "true" with a "false" fallback, unlike the case-insensitive
        // login-loading flag, so "TRUE" leaves the confirm dialog off.
        boolean showPayConfirmDialog = "true".equals(PropertyUtil.getConfig(getAppContext(), "norvofen_showpayconfirm", "false"));
        if (showPayConfirmDialog) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(false);
            builder.setTitle("提示");
            String productName = mPayInfo.get("ProductName");
            // MoneyAmount is read as a count of cents, so "600" becomes 6.0 and shows as "6.00".
            // With the dialog on, MoneyAmount must already be stored, from this call or an earlier
            // one, because parseDouble is given whatever mPayInfo holds.
            String amount = new DecimalFormat("0.00").format(Double.parseDouble(mPayInfo.get("MoneyAmount")) / 100);
            builder.setMessage("花费￥" + amount + "元购买“" + productName + "”？");
            builder.setPositiveButton("购买", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    clickPay();
                }
            });
            // Cancel only closes the dialog: no order is created and no listener code is sent.
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        } else {
            clickPay();
        }
    }

    /**
     * The Map overload does the same work as pay(String) without parsing. It also merges into the
     * shared mPayInfo, so keys missing here keep their earlier values.
     */
    public final void pay(final Map<String, String> payInfo) {
        if (!FAApk.isUiThread()) {
            FAApk.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    pay(payInfo);
                }
            });
            return;
        }

        mPayInfo.putAll(payInfo);
        Log.d(TAG, "NorvofenInfo: " + mPayInfo.toString());
        // Same case-sensitive confirm flag as in pay(String).
        boolean showPayConfirmDialog = "true".equals(PropertyUtil.getConfig(getAppContext(), "norvofen_showpayconfirm", "false"));
        if (showPayConfirmDialog) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(false);
            builder.setTitle("提示");
            String productName = mPayInfo.get("ProductName");
            String amount = new DecimalFormat("0.00").format(Double.parseDouble(mPayInfo.get("MoneyAmount")) / 100);
            builder.setMessage("花费￥" + amount + "元购买“" + productName + "”？");
            builder.setPositiveButton("购买", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    clickPay();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        } else {
            clickPay();
        }
    }

    /**
     * Order creation runs on a pooled thread. Only status 10 from createLtOrder goes on to
     * platformPay; 11 reports 141, 12 reports 142, and any other status sends nothing.
     */
    public void clickPay() {
        FJThread.getCachedPool().execute(new Runnable() {

            @Override
            public void run() {
                createLtOrder(new DefaultCallback() {

                    @Override
                    public void onCallback(int status, String message, Object userdata) {
                        // A null userdata becomes "", which listenerCallBack then turns into an
                        // empty data object.
                        String data = (userdata == null) ? "" : userdata.toString();
                        switch (status) {
                            case 10:
                                successHandler();
                                break;
                            case 11:
                                listenerCallBack(141, message, data);
                                break;
                            case 12:
                                listenerCallBack(142, message, data);
                                break;
                            default:
                                break;
                        }
                    }

                    private void successHandler() {
                        // platformPay runs on whichever thread createLtOrder called back from. Its
                        // status 20 maps to 140, 22 to 142, 23 to 143, and everything else to 141.
                        platformPay(new DefaultCallback() {

                            @Override
                            public void onCallback(int status, String message, Object userdata) {
                                String data = (userdata == null) ? "" : userdata.toString();
                                switch (status) {
                                    case 20:
                                        listenerCallBack(140, message, data);
                                        break;
                                    case 22:
                                        listenerCallBack(142, message, data);
                                        break;
                                    case 23:
                                        listenerCallBack(143, message, data);
                                        break;
                                    default:
                                        listenerCallBack(141, message, data);
                                        break;
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    public abstract void createLtOrder(DefaultCallback callback);

    public abstract void platformPay(DefaultCallback callback);

    public final void logout() {
        // Logout status 10 reports 150 and 11 reports 151. Any other status sends no listener
        // result.
        logout(new DefaultCallback() {

            @Override
            public void onCallback(int status, String message, Object userdata) {
                switch (status) {
                    case 10:
                        listenerCallBack(150, message, null);
                        break;
                    case 11:
                        listenerCallBack(151, message, null);
                        break;
                    default:
                        break;
                }
            }

        });
    }

    /**
     * Default reports success at once, so the listener gets 150 unless a subclass overrides this.
     */
    public void logout(DefaultCallback callback) {
        callback.onCallback(10, "注销成功", null);
    }

    public final void quit() {
        // Quit status 30 maps to 130, 32 to 132 and 33 to 133, and every other status falls to
        // 131.
        quit(new DefaultCallback() {

            @Override
            public void onCallback(int status, String message, Object data) {
                switch (status) {
                    case 30:
                        listenerCallBack(130, message, null);
                        break;
                    case 32:
                        listenerCallBack(132, message, null);
                        break;
                    case 33:
                        listenerCallBack(133, message, null);
                        break;
                    default:
                        listenerCallBack(131, message, null);
                        break;
                }
            }
        });
    }

    /**
     * Default reports 33, so without an override the listener always gets 133.
     */
    public void quit(DefaultCallback callback) {
        callback.onCallback(33, "自定义退出", null);
    }

    public void onCreate(Activity activity) {
        // Only the activity is replaced; mAppContext and the config values keep what init set.
        mActivity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {

    }

    /**
     * Returns true for every key code, which under Android's key handling marks the event as
     * consumed. The back key also calls onBackPressed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return true;
    }

    public void onBackPressed() {
    }

    public void onStart() {
    }

    public void onResume(Activity activity) {

    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onNewIntent(Intent intent) {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        // After this mPayInfo is null, so pay, setCommon and getNorvofenInfo(String) throw if they
        // are called later.
        if (mPayInfo != null) {
            mPayInfo.clear();
            mPayInfo = null;
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void attachBaseContext(Context base) {
    }

    public void showToolbar() {
    }

    public void hideToolbar() {
    }

    public final void platformAccountSwitch(String s) {
        Log.d(TAG, "platformAccountSwitch()");
        // The string arrives as the info field of code 120, and data is always empty.
        listenerCallBack(120, s, null);
    }

    public void finish() {
    }

    public final void printToast(final String s) {
        // Uses Toast.LENGTH_LONG.
        printToast(s, Toast.LENGTH_LONG);
    }

    /**
     * Null or empty text, or calls made before any activity is set, show nothing. Off the UI
     * thread the call reposts itself to the main handler.
     */
    public final void printToast(final String s, final int duration) {
        if (mActivity != null) {
            if (s != null && !"".equals(s)) {
                if (!FAApk.isUiThread()) {
                    FAApk.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            printToast(s, duration);
                        }
                    });
                    return;
                }

                Toast.makeText(mActivity, s, duration).show();
            }
        }
    }


    // === Ltsdk监听回调接口 ===
    public void listenerCallBack(int code, String msg, String data) {
        // on failure an empty string is delivered
        String result = "";
        // Every result goes out as {"code":..,"info":..,"data":..}, so (150, "ok", null) becomes
        // {"code":150,"info":"ok","data":{}}. Data that starts with "{" and ends with "}" is
        // nested as an object when it parses. Anything else, including a JSON array, is stored as
        // a string.
        try {
            // A null or empty value is turned into "{}" here, which is why results with no data
            // carry an empty object.
            if (data == null || data.equals("")) {
                data = "{}";
            }
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("code", code);
            jsonObj.put("info", msg);
            // The trim comes before the brace check, so data with spaces around its braces is
            // still nested as an object.
            data = data.trim();
            if (data.startsWith("{") && data.endsWith("}")) {
                try {
                    jsonObj.put("data", new JSONObject(data));
                } catch (JSONException e) {
                    jsonObj.put("data", data);
                }
            } else {
                jsonObj.put("data", data);
            }
            result = jsonObj.toString();
        } catch (Exception ex) {
        }

        // Both targets can receive the same string. For example, if both init overloads have run,
        // the listener and Unity each get it.
        if (mListener != null) {
            mListener.onCallBack(result);
        }
        // Only the callback name is checked here. sendMessageToUnity also skips an empty name and
        // swallows any exception from UnityPlayer.
        if (unityCallbackName != null) {
            sendMessageToUnity(unityObjectName, unityCallbackName, result);
        }
    }

    public final void extension(String funcName, String paramsJson) {
        // Extension status 10 reports 160, 11 reports 161 and 12 reports 162, and others send
        // nothing. userdata is cast to String, so hooks must pass a String or null.
        extension(funcName, paramsJson, new DefaultCallback() {

            @Override
            public void onCallback(int status, String info, Object userdata) {
                switch (status) {
                    case 10:
                        listenerCallBack(160, info, (String) userdata);
                        break;
                    case 11:
                        listenerCallBack(161, info, (String) userdata);
                        break;
                    case 12:
                        listenerCallBack(162, info, (String) userdata);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Default only logs and never calls the callback, so without an override no 16x code is sent.
     */
    public void extension(String funcName, String paramsJson, DefaultCallback callback) {
        Log.i(TAG, "执行拓展接口：" + funcName + "|" + paramsJson);
    }

    // === 参数读取 ===
    public Activity getActivity() {
        return mActivity;
    }

    public Context getAppContext() {
        return mAppContext;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    public boolean isLandScape() {
        return isLandScape;
    }

    public Map<String, String> getNorvofenInfo() {
        // Returns the field itself, so changes the caller makes go straight into the shared pay
        // state.
        return mPayInfo;
    }

    public String getNorvofenInfo(String key) {
        // Absent keys come back as "", so a caller cannot tell a missing key from one stored with
        // an empty value through setCommon(Map).
        if (mPayInfo.containsKey(key)) {
            return mPayInfo.get(key);
        }
        return "";
    }

    public String getAccessPlatform() {
        return mAccessPlatform;
    }

    public String getLtAppId() {
        return mLtAppId;
    }

    public String getLtChannelId() {
        return mLtChannelId;
    }

    public String GetJoyId() {
        // Reads the LtJoyId key stored by setCommon or pay, or "" if none has been stored.
        return getNorvofenInfo("LtJoyId");
    }

    public boolean isDebug() {
        return isDebug;
    }

    /**
     * Logs and drops the message when functionName is null or empty; any exception from
     * UnityPlayer is caught and logged, so the caller continues.
     */
    private void sendMessageToUnity(String gameObject, String functionName, String message) {
        try {
            if (functionName == null || "".equals(functionName)) {
                Log.i(TAG, "callbackName is null");
            } else {
                Log.i(TAG, "send msg to objName=" + gameObject + " callbackName=" + functionName + " and message is " + message);
                UnityPlayer.UnitySendMessage(gameObject, functionName, message);
                Log.i(TAG, "send finish ");
            }
        } catch (Exception e) {
            Log.i(TAG, "send error " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Copies only the listed keys and drops all others. For example,
     * {"ProductName":"Gem","MoneyAmount":"600","Foo":"x"} gives a map with ProductName and
     * MoneyAmount only. Null or malformed JSON throws before any key is read, so the map comes
     * back empty.
     */
    public Map<String, String> getPayInfo(String ltinfo) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            JSONObject jsonObject = new JSONObject(ltinfo);
            setData(map, jsonObject, "LtJoyId");
            setData(map, jsonObject, "LtAppId");
            setData(map, jsonObject, "LtInstantId");
            setData(map, jsonObject, "LtInstantAlias");
            setData(map, jsonObject, "LtReserve");

            setData(map, jsonObject, "AppName");

            setData(map, jsonObject, "RoleId");
            setData(map, jsonObject, "RoleName");
            setData(map, jsonObject, "RoleLevel");
            setData(map, jsonObject, "RoleFighting");
            setData(map, jsonObject, "RoleVipLevel");
            setData(map, jsonObject, "RoleBalance");
            setData(map, jsonObject, "RolePartyName");

            setData(map, jsonObject, "ProductId");
            setData(map, jsonObject, "ProductName");
            setData(map, jsonObject, "ProductType");
            setData(map, jsonObject, "ProductIcon");
            setData(map, jsonObject, "ProductDescript");
            setData(map, jsonObject, "MoneyAmount");

            setData(map, jsonObject, "AppExt1");
            setData(map, jsonObject, "AppExt2");

            setData(map, jsonObject, "roleCTime");
            setData(map, jsonObject, "sceneType");
            setData(map, jsonObject, "professionId");
            setData(map, jsonObject, "profession");
            setData(map, jsonObject, "gender");
            setData(map, jsonObject, "RolePartyId");
            setData(map, jsonObject, "partyId");
            setData(map, jsonObject, "partyName");
            setData(map, jsonObject, "friendlist");
            setData(map, jsonObject, "advertisingId");
            setData(map, jsonObject, "ChargeId");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return map;
    }

    /**
     * Absent keys and empty strings are skipped. An empty field in a later call therefore never
     * overwrites a value already merged into mPayInfo.
     */
    private void setData(Map<String, String> map, JSONObject jsonObject, String key) {
        if (jsonObject.has(key)) {
            try {
                String data = jsonObject.getString(key);
                if (data != null && !"".equals(data)) {
                    map.put(key, data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Shared by login, its nested callbacks and the timer task. It stays null whenever
     * norvofen_showloginloading turns the dialog off.
     */
    public ProgressDialog mLoginDialog;
}
