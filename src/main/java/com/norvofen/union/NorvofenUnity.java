/*
 * Static entry points for a Unity game forward each call to one shared NorvofenAdapter, which init
 * creates lazily from the application context. Every forwarding method checks the adapter first,
 * so calls made before init or after destroy do nothing; onKeyDown is the exception and returns
 * true. destroy clears both the adapter and the stored context, so the next init builds a fresh
 * adapter. sendBasicParams is separate from the adapter: it compares device memory from InitLogBiz
 * with a configured minimum. When memory is too low, it posts a message to a per-activity
 * main-looper handler, which shows a blocking dialog that ends the process.
 */
package com.norvofen.union;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.norvofen.union.biz.InitLogBiz;
import com.norvofen.union.platform.NorvofenAdapter;
import com.norvofen.union.util.PropertyUtil;

import java.util.HashMap;

public class NorvofenUnity {
	private static final String TAG = "NorvofenUnity";

	/**
	 * 发布版本号
	 */
	public final static String VERSION = "v2.0.8";
	
	/**
	 * The one adapter shared by all static methods; it is null until init runs and null again
	 * after destroy.
	 */
	private static NorvofenAdapter mAdapter = null;


	public static NorvofenAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * The application context saved by init; login passes it to addInitLog, and destroy clears it.
	 */
	private static Context mAppContext = null;

	/**
	 * 初始化
	 **/
	public static void init(Activity act, boolean isLandscape, boolean isLog, String unityObjectName, String unityCallbackName) {
		// A repeated init keeps the existing adapter and only runs its init again with the new
		// arguments; the markers before and after are written to logcat only.
		Log.i(TAG, ">> init()");
		addInitLog(act, "3");
		mAppContext = act.getApplicationContext();

		// 创建adapter
		if (null == mAdapter) {
			mAdapter = NorvofenAdapter.create(mAppContext);
		}

		// 初始化adpater
		if (null != mAdapter) {
			mAdapter.init(act, isLandscape, isLog, unityObjectName, unityCallbackName);
		}
		addInitLog(act, "4");
	}

	/**
	 * 登陆
	 **/
	public static void login() {
		Log.i(TAG, ">> login()");
		// addInitLog ignores its context, so this works even if init has not yet set mAppContext.
		addInitLog(mAppContext, "5");
		if (null != mAdapter) {
			mAdapter.login();
		}
	}

	/**
	 * 设置信息
	 * 
	 * @param info
	 *            参照方法调用
	 */
	public static void setConfig(String info) {
		if (null != mAdapter) {
			mAdapter.setConfig(info);
		}
	}

	/**
	 * 设置信息
	 * 
	 * @param info
	 *            参照方法调用
	 */
	public static void setCommon(String info) {
		Log.i(TAG, ">> setCommon()" + info);
		if (null != mAdapter) {
			mAdapter.setCommon(info);
		}
	}

	/**
	 * 切换账号
	 **/
	public static void switchAccount() {
		Log.i(TAG, ">> switchAccount()");
		if (null != mAdapter) {			
			mAdapter.switchAccount();
		}
	}

	/**
	 * demo给游戏和厂商调试用
	 * 
	 * @param productListUrl
	 *            商品列表地址
	 * @param orderUrl
	 *            下单地址
	 * @param callbackUrl
	 *            支付回调地址
	 * @param queryReserveUrl
	 *            订单reserve查询地址
	 */
	public static void setTest(String productListUrl, String orderUrl, String callbackUrl, String queryReserveUrl) {
		Log.i(TAG, ">> setTest()");
		if (null != mAdapter) {
			mAdapter.setTest(productListUrl, orderUrl, callbackUrl, queryReserveUrl);
		}
	}

	/**
	 * 注销，保留
	 **/
	public static void logout() {
		Log.i(TAG, ">> logout()");
		if (null != mAdapter) {
			mAdapter.logout();
		}
	}

	/**
	 * 退出
	 **/
	public static void quit() {
		Log.i(TAG, ">> quit()");
		if (null != mAdapter) {
			mAdapter.quit();
		}
	}

	/**
	 * <pre>
	 * 支付
	 * 参数
	 * 		productId		产品id，必填字符串，大小512
	 * 		productPrice	价格（分），必填正整数，大小int，单位分
	 * 		productCount	请求的产品数量，必填正整数，大小int
	 * 		productSubject	产品标题（包含名称、数量），必填字符串，大小80，长度40，一个中文折合成两个字符
	 * 		productBody		产品说明，必填字符串，大小160，长度80，一个中文折合成两个字符，长度可变
	 * 		orderId			游戏订单ID（）或负数
	 * 		roleId			游戏角色ID（）或负数
	 * 		serviceId		游戏区服ID（）或负数
	 * 		callbackURL		支持自定义。若不传，则以我方方配置为准
	 * ---例子--- 
	 * productId\tproductPrice\tproductCount\tproductSubject\tproductBody\torderId\troleId\tserviceId\tcallbackURL\n
	 * 		TEST20\t1000\t3\t1000钻石\t好几块钱呀\t001\t-1\t002\t-1\n
	 * </pre>
	 * 
	 * @param info
	 *            参照方法调用
	 */
	public static void pay(String info) {
		// The whole tab-separated order line described above goes through as one string; nothing
		// here checks its fields.
		Log.i(TAG, ">> pay()" + info);
		if (null != mAdapter) {
			mAdapter.pay(info);
		}
	}

	//////////////////////////// 以下是activity相关 ////////////////////////////

	/**
	 * 对应onStart()方法
	 */
	public static void start() {
		Log.i(TAG, ">> start()");
		if (mAdapter != null) {
			mAdapter.onStart();
		}
	}

	/**
	 * 对应onRestart()方法
	 */
	public static void restart() {
		Log.i(TAG, ">> restart()");
		if (null != mAdapter) {
			mAdapter.onRestart();
		}
	}

	/**
	 * 对应onResume()方法
	 */
	public static void resume(Activity act) {
		Log.i(TAG, ">> resume()");
		if (null != mAdapter) {
			mAdapter.onResume(act);
		}
	}

	/**
	 * 对应onPause()方法
	 */
	public static void pause() {
		Log.i(TAG, ">> pause()");
		if (null != mAdapter) {
			mAdapter.onPause();
		}
	}

	/**
	 * 对应onStop()方法
	 */
	public static void stop() {
		Log.i(TAG, ">> stop()");
		if (null != mAdapter) {
			mAdapter.onStop();
		}
	}

	/**
	 * 对应onDestroy()方法
	 */
	public static void destroy() {
		Log.i(TAG, ">> destroy()");
		if (null != mAdapter) {
			mAdapter.onDestroy();
			// The destroyed adapter is dropped, so a later init must create a new one through
			// NorvofenAdapter.create instead of reusing this instance.
			mAdapter = null;
		}
		mAppContext = null;
		Log.i(TAG, "Norvofen destroy()");
	}

	public static void finish() {
		Log.d(TAG, ">> finish()");
		if (null != mAdapter) {
			mAdapter.finish();
		}
	}

	/**
	 * 对应onCreate()方法
	 */
	public static void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, ">> onCreate()");
		if (null != mAdapter) {
			mAdapter.onCreate(savedInstanceState);
		}
	}

	/**
	 * Unity 对应attachBaseContext()方法
	 */
	public static void attachBaseContext(Context base) {
		Log.d(TAG, ">> attachBaseContext()");
		if (null != mAdapter) {
			mAdapter.attachBaseContext(base);
		}
	}

	/**
	 * 对应onNewIntent()方法
	 */
	public static void newIntent(Intent intent) {
		Log.i(TAG, ">> newIntent()");
		if (null != mAdapter) {
			mAdapter.onNewIntent(intent);
		}
	}

	/**
	 * 对应onActivityResult()方法
	 */
	public static void activityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, ">> activityResult()");
		if (null != mAdapter) {
			mAdapter.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 对应onConfigurationChanged()方法
	 */
	public static void onConfigurationChanged(Configuration newConfig) {
		Log.i(TAG, ">> onConfigurationChanged()");
		if (null != mAdapter) {
			mAdapter.onConfigurationChanged(newConfig);
		}
	}

	/**
	 * 预留接口，用户中心相关，显示SDK自带的浮于游戏上面的对球，目前所有接口都是调用android原生代码实现，不需要参数返回。
	 */
	public static void showToolbar() {
		Log.i(TAG, ">> showToolbar()");
		if (null != mAdapter) {
			mAdapter.showToolbar();
		}
	}

	/**
	 * 预留接口，用户中心相关，可隐藏SDK自带的浮于游戏上面的对球，目前所有接口都是调用android原生代码实现，不需要参数返回。
	 */
	public static void hideToolbar() {
		Log.i(TAG, ">> hideToolbar()");
		if (null != mAdapter) {
			mAdapter.hideToolbar();
		}
	}

	/**
	 * 预留接口，从游戏数值管理
	 */
	public static String getConfig(Context context, String key, String def) {
		// The value is read through PropertyUtil with the caller's default, without the adapter,
		// so it is available before init.
		String val = PropertyUtil.getConfig(context, key, def);
		Log.i(TAG, ">> getConfig()" + key + " ---> " + val);
		return val;
	}

	public static void extension(String key, String value) {
		Log.i(TAG, ">> extension()");
		if (null != mAdapter) {
			mAdapter.extension(key, value);
		}
	}

	public static void onBackPressed() {
		Log.i(TAG, ">> extension()");
		if (null != mAdapter) {
			mAdapter.onBackPressed();
		}else
		{
			Log.i(TAG, ">> mAdapter == null");
		}
	}

	public static boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(TAG, ">> onKeyDown()");
		if (null != mAdapter) {
			// The adapter's answer is returned as is; with no adapter the method returns true,
			// which reports the key as handled.
			return 	mAdapter.onKeyDown(keyCode, event);
		}else
		{
			Log.i(TAG, ">> mAdapter == null");
			return true;
		}
	}

	public static void onSaveInstanceState(Bundle outState) {
		Log.i(TAG, ">> onSaveInstanceState()");
		if (null != mAdapter) {
			mAdapter.onSaveInstanceState(outState);
		}else
		{
			Log.i(TAG, ">> mAdapter == null");
		}
	}

	//////////////////////////// 以下为unity打包游戏自动化测试用的 ////////////////////////////

	public static void addInitLog(Context context, String log) {
		// The log only goes to logcat; the context argument is not used.
		Log.i(TAG, ">> addInitLog() --- " + log);
	}

	/**
	 * 内存不足，提示退出
	 */
	public static boolean sendBasicParams(Context context) {
		// 默认512M
		String minMemory = PropertyUtil.getConfig(context, "mobile_memory_num", "512").trim();
		// The threshold (in MB) and the dialog text both come from config, with defaults; trim
		// lets a value such as " 1024 " parse.
		String lackMemoryExitText = PropertyUtil.getConfig(context, "mobile_memory_msg", "内存不足,不能完美运行游戏").trim();
		int minMemoryNum = 512;
		try {
			// If the configured threshold is not an integer, the exception is printed and the
			// threshold stays at 512.
			minMemoryNum = Integer.parseInt(minMemory);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// getTotalMemory returns whole MB, for example 3800000 kB / 1024 = 3710, which is at least
		// 512, so the method returns false and shows nothing.
		long physicalMemory = InitLogBiz.getInstance(context).getTotalMemory();
		if (physicalMemory >= minMemoryNum) {
			return false;
		}
		// When memory is low, the SplashActivity flag is set and a 0x01 message carrying the text
		// is posted. The context must be an Activity or the cast throws. Returning true tells the
		// caller that the exit dialog is on its way.
		SplashActivity.isShowExitPage = true;
		Message msg = new Message();
		msg.what = 0x01;
		msg.obj = lackMemoryExitText;
		getHandler((Activity) context).sendMessage(msg);
		return true;
	}

	/**
	 * Holds one handler per Activity instance, so repeated checks on the same activity reuse its
	 * handler.
	 */
	private static final HashMap<Activity, Handler> handlers = new HashMap<Activity, Handler>();

	private static Handler getHandler(final Activity act) {
		Handler handler = handlers.get(act);
		if (handler != null) {
			return handler;
		}
		// The handler is bound to the activity's main looper, so exit builds its dialog on the UI
		// thread even if sendBasicParams runs elsewhere; only the 0x01 code is handled, and other
		// codes are ignored.
		handler = new Handler(act.getMainLooper()) {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0x01:
					exit(act, (String) msg.obj);
					break;
				}
			}
		};
		handlers.put(act, handler);
		return handler;
	}

	public static void exit(final Context context, String info) {
		// The dialog has one button, which finishes the activity (the context must be an Activity)
		// and then ends the whole process with System.exit(0).
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("提示").setMessage(info)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						((Activity) context).finish();
						System.exit(0);
					}
				});
		AlertDialog dialog = builder.create();
		// Both flags are set so that touching outside and pressing back cannot dismiss the dialog,
		// leaving the button as the only way out.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

}
