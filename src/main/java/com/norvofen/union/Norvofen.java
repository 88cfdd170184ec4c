/*
 * Singleton front end that a game calls to drive a platform adapter: init creates one
 * NorvofenAdapter from the application context and hands it the activity and listener, and every
 * later call (login, pay, lifecycle events, toolbar, extension) is forwarded to it or skipped
 * while no adapter exists. startLogo works apart from the adapter and schedules a splash image
 * from configuration values. destroy tears the adapter down and drops the singleton, so the next
 * getInstance builds a fresh object and init must run again. Progress steps are reported through
 * the static addInitLog, which, like sendBasicParams, defers to NorvofenUnity.
 */
package com.norvofen.union;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norvofen.union.platform.NorvofenAdapter;
import com.norvofen.union.util.PropertyUtil;

import java.util.Map;

/**
 *
 * 提供游戏接入本SDK之工具类
 */
public class Norvofen
{
	private static final String TAG = "Norvofen";
	/**
	 * Only printed in the constructor's log line.
	 */
	private static final String VERSION = "v2.0.7";

	/**
	 * Created lazily by getInstance and reset to null by destroy.
	 */
	private static Norvofen mInstance = null;

	public NorvofenAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * Null before init creates it and again after destroy; each forwarding method checks it and
	 * does nothing while it is null.
	 */
	private NorvofenAdapter mAdapter = null;
	/**
	 * Set from the activity's application context in init; login passes it to addInitLog, so it is
	 * null there if login runs before init or after destroy.
	 */
	private Context mAppContext = null;
	
	public static Norvofen getInstance()
	{
		if(mInstance==null) mInstance = new Norvofen();
		return mInstance;
	}

	private Norvofen()
	{
		Log.d(TAG, ">>>>>>>> 示例计费聚合SDK，版本：" + VERSION + " <<<<<<<<");
	}

	/**
	 * Reads the logo drawable name, background colour and display time from configuration and, if
	 * all are usable, posts showLogo at once and endLogo after the display time on the main
	 * thread. Otherwise, including on a parse error or a drawable that cannot be found, endLogo is
	 * called straight away on the calling thread, so both paths end with endLogo.
	 */
	public void startLogo(Activity activity, LogoCallBack callback) {
		Log.d(TAG, ">> startLogo()");
		String platform_logo_img = PropertyUtil.getConfig(activity, "platform_logo_img", "");
		String platform_logo_bgcolor = PropertyUtil.getConfig(activity, "platform_logo_bgcolor", "#ffffffff");
		String platform_logo_showtime = PropertyUtil.getConfig(activity, "platform_logo_showtime", "3000");
		// The colour must start with '#' because the parse below drops the first character; with
		// the defaults only the image name must be configured.
		if (!"".equals(platform_logo_img) && !"".equals(platform_logo_bgcolor) && !"".equals(platform_logo_showtime) && platform_logo_bgcolor.startsWith("#")) {
			// A trailing .png, .jpg, .bmp or .gif is stripped before the drawable lookup, so
			// "logo.png" resolves the drawable "logo"; getIdentifier gives 0 when none exists,
			// which the check below treats as no logo.
			try {
				// 得到资源文件ID
				final int logoImg = activity.getResources().getIdentifier(platform_logo_img.replaceFirst("(\\.png|\\.jpg|\\.bmp|\\.gif)$", ""), "drawable", activity.getPackageName());
				// Parsed as a long, then narrowed, because full ARGB values overflow int: the
				// default "#ffffffff" gives 0xffffffffL, which becomes -1, opaque white.
				final int logoBgcolor = (int) Long.parseLong(platform_logo_bgcolor.substring(1), 16);
				// A non-numeric time throws into the catch below and so falls back to an immediate
				// endLogo.
				final int logoShowtime = Integer.parseInt(platform_logo_showtime);
				// A display time of zero or less counts as no logo, as does an image id of 0.
				if (0 < logoImg && 0 < logoShowtime) {
					// Both posts go to the main looper, so the callbacks run on the UI thread
					// whichever thread called startLogo.
					Handler uiHandler = new Handler(Looper.getMainLooper());
					// 显示Logo封面
					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Log.d(TAG, "展示Logo封面");
							callback.showLogo(logoImg, logoBgcolor);
						}
					}, 0);
					// 展示配置的时长（毫秒）后隐藏Logo
					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Log.d(TAG, "关闭Logo封面");
							callback.endLogo();
						}
					}, logoShowtime);
					// Returning here keeps the immediate endLogo below from closing the logo that
					// was just scheduled.
					return;
				}
			} catch (Exception ex) {
				Log.e(TAG, "Exception: " + ex.getMessage());
				ex.printStackTrace();
			}
		}
		Log.d(TAG, "无需展示Logo");
		callback.endLogo();
	}

	/**
	 * 初始化SDK：创建平台适配器并初始化
	 * 
	 * @param listener
	 *            SDK初始化完毕事件临听器
	 */
	public void init( Activity activity, final NorvofenListener listener, boolean isOritation, boolean enablePayCallback) {
		Log.d(TAG, ">> init()");
		// Step codes "3" before and "4" after adapter setup are passed on as-is; "4" is sent even
		// if create returned null.
		addInitLog(activity, "3");
		// Only the first init creates the adapter; a repeated init reuses it and just calls its
		// init again with the new activity, listener and flags.
		mAppContext = activity.getApplicationContext();
		// 创建LtsdkAdapter
		if (mAdapter == null) mAdapter = NorvofenAdapter.create(mAppContext);
		// 初始化
		if (mAdapter != null) mAdapter.init(activity, listener, isOritation, enablePayCallback);
		addInitLog(activity, "4");
	}

	/**
	 * 唤醒登录
	 */
	public void login() {
		Log.d(TAG, ">> login()");
		addInitLog(mAppContext, "5");
		if (mAdapter != null) mAdapter.login();
	}

	/**
	 * 公共参数设置
	 * 
	 * @param params
	 */
	public void setCommon(Map<String, String> params) {
		Log.d(TAG, ">> setCommon()");
		if (mAdapter != null) mAdapter.setCommon(params);
	}
	
	public void switchAccount() {
		Log.d(TAG, ">> switchAccount()");
		if (mAdapter != null) mAdapter.switchAccount();
	}
	
	public void setTest(String productListUrl,String orderUrl,String callbackUrl,String queryReserveUrl) {
		Log.i(TAG, ">> setTest()");
		if (mAdapter != null) mAdapter.setTest(productListUrl,orderUrl,callbackUrl,queryReserveUrl);
	}

	/**
	 * 登出
	 */
	public void logout() {
		Log.d(TAG, ">> logout()");
		if (mAdapter != null) mAdapter.logout();
	}

	/**
	 * 退出游戏
	 */
	public void quit() {
		Log.d(TAG, ">> quit()");
		if(mAdapter != null)
		{
			Log.d(TAG, ">> quit()  !=null");
            mAdapter.quit();
		}
		Log.d(TAG, ">> quit() = null");
	}

	/**
	 * 支付
	 */
	public void pay(Map<String, String> params) {
		Log.d(TAG, ">> pay()");
		if (mAdapter != null) mAdapter.pay(params);
	}
	
	/// ------------------------------------------------------------------------------------------------------------
	//  ------------------------------------------- 生命周期 -------------------------------------------------------
	/// ------------------------------------------------------------------------------------------------------------
	
	public void start(){
		Log.d(TAG, ">> start()");
		if(mAdapter != null) 
		{
			mAdapter.onStart();
		}
	}
	
	public void restart(){
		Log.d(TAG, ">> restart()");
		if(mAdapter != null) 
		{
			mAdapter.onRestart();
		}
	}
	
	public void resume(Activity context){
		Log.d(TAG, ">> resume()");
		if(mAdapter != null) 
        {
            mAdapter.onResume(context);
        }
	}
	
	public void pause(){
		Log.d(TAG, ">> pause()");
		if(mAdapter != null) 
        {
            mAdapter.onPause();
        }
	}
	
	public void stop(){
		Log.d(TAG, ">> stop()");
		if(mAdapter != null) 
        {
            mAdapter.onStop();
        }
	}
	
	/**
	 * The adapter gets onDestroy first, then the adapter, context and singleton references are all
	 * cleared. A caller still holding this instance finds every forwarding method a no-op
	 * afterwards, while getInstance returns a new object that needs init again.
	 */
	public void destroy(){
		Log.d(TAG, ">> destroy()");
		if(mAdapter != null) 
        {
            mAdapter.onDestroy();
            mAdapter = null;
        }
        mAppContext = null;
        mInstance = null;
        Log.d(TAG, "Norvofen destroy()");
	}
	
	public void newIntent(Intent intent){
		Log.d(TAG, ">> newIntent()");
		if(mAdapter != null) 
        {
            mAdapter.onNewIntent(intent);
        }
	}
	
	public void activityResult(int requestCode, int resultCode, Intent data){
		Log.d(TAG, ">> activityResult()");
		if(mAdapter != null) 
        {
            mAdapter.onActivityResult(requestCode,resultCode,data);
        }
	}

	public void onConfigurationChanged(Configuration newConfig){
		Log.d(TAG, ">> onConfigurationChanged()");
		if(mAdapter != null) 
        {
            mAdapter.onConfigurationChanged(newConfig);
        }
	}
	
	public void showToolbar()
	{
		Log.d(TAG, ">> showToolbar()");
		if(mAdapter != null) 
        {
            mAdapter.showToolbar();
        }
	}
	
	public void hideToolbar()
	{
		Log.d(TAG, ">> hideToolbar()");
		if(mAdapter != null) 
        {
            mAdapter.hideToolbar();
        }
	}
	
	
	/**
	 * Works without init or an adapter, and logs the key together with the value returned.
	 */
	public String getConfig(Context context, String key, String def) {
		String value = PropertyUtil.getConfig(context, key, def);
		Log.d(TAG, ">> getConfig()" + key + " ---> " + value);
		return value;
	}
	
	public void extension(String type, String data)
	{
		Log.d(TAG, ">> extension()");
		if(mAdapter != null) 
        {
            mAdapter.extension(type,data);
        }
	}
	
	/**
     * Hook system back key event
     */
    public void onBackPressed(){
        Log.d(TAG, ">> onBackPressed()");
        if (mAdapter != null){
            mAdapter.onBackPressed();
        }
    }
    
	//----------------------------------------------------------------------------------------------------
	// 统计和上报
	// 基本参数上报
	public static void sendBasicParams(Context context) {
		// Static, so these reports can be sent before any instance exists or after destroy; both
		// defer entirely to NorvofenUnity.
		NorvofenUnity.sendBasicParams(context);
	}
	// 初始化步骤上报
	public static void addInitLog(Context context, String actionid) {
		NorvofenUnity.addInitLog(context, actionid);
	}
}
