/*
 * Simulates a payment platform behind the union adapter. init only sets a flag and reports
 * success. platformLogin shows a dialog that captures a user name, ltuserLogin posts that name to
 * the login server and stores the returned SDK uid, and createLtOrder uses that uid to fetch an
 * order id. platformPay shows an amount dialog whose confirmation posts the user, uid, amount and
 * order id to a notify endpoint on a pooled thread. The fields mUserName, mLtUserId and mLtOrderId
 * carry state between these steps, so they must run in that order. Each step reports through
 * DefaultCallback with integer codes: 10/11/12 for login, 20/21/22 for pay and 30 to 33 for quit.
 */
package com.norvofen.union.platform;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.fxlib.util.FAApk;
import com.fxlib.util.FJHttp;
import com.fxlib.util.FJThread;
import com.norvofen.idtool.cipher.Device;
import com.norvofen.union.common.DefaultCallback;
import com.norvofen.union.util.SystemUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Demo平台Adapter
 */
public class NorvofenDemo extends NorvofenAdapter{
	private static final String NORVOFEN_LOGIN_URL = "http://netuser.sdk.example/user/platlogin";
	private static final String NORVOFEN_ORDER_URL = "http://netuser.sdk.example/order/allplat";
	private static final String NORVOFEN_CALLBACK_URL = "http://netuser.sdk.example/charge_demo/notify";

	/**
	 * Set from the login dialog, then replaced by platform_uid from the server's response in
	 * ltuserLogin; null until the dialog is confirmed.
	 */
	public String mUserName;
	/**
	 * SDK user id from the login server; switchAccount and logout clear it, and createLtOrder
	 * refuses to run while it is null.
	 */
	public String mLtUserId;
	/**
	 * Order id from createLtOrder, sent as lt_orderid when a payment is confirmed.
	 */
	public String mLtOrderId;
	/**
	 * Kept so the background payment request can report after platformPay has returned; each
	 * platformPay call replaces it.
	 */
	public DefaultCallback mPayCallback;

	/**
	 * Set only by init; until then platformLogin reports code 11 without showing a dialog.
	 */
	private boolean isInitSuccess = false;

	public NorvofenDemo(){
		mLtUserId = null;
	}

	@Override
	public void init(DefaultCallback defaultCallback) {
		isInitSuccess = true;
		defaultCallback.onCallback(10, "初始化成功", null);
	}
	
	@Override
	public void platformLogin(final DefaultCallback defaultCallback) {
		if(isInitSuccess) {
			int pxLen = 10;
			float scale = getActivity().getResources().getDisplayMetrics().density;
			LayoutParams layoutParams;

			LinearLayout llMain = new LinearLayout(getActivity());
			layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			llMain.setLayoutParams(layoutParams);
			// Scales 10dp to pixels, e.g. at density 3.0, 10 * 3.0 = 30px of padding on each side.
			pxLen = (int)(pxLen * scale);
			llMain.setPadding(pxLen, pxLen, pxLen, pxLen);
			llMain.setOrientation(LinearLayout.HORIZONTAL);

			// 用户名
			TextView tvUserName = new TextView(getActivity());
			tvUserName.setText("用户名：");
			layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			llMain.addView(tvUserName, layoutParams);

			final EditText etInputData = new EditText(getActivity());
			etInputData.setHint("用户名为admin0~admin9");
			layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			llMain.addView(etInputData, layoutParams);

			AlertDialog.Builder aDialog = new AlertDialog.Builder(getActivity());
			aDialog.setCancelable(false);
			aDialog.setTitle("用户登录：");
			aDialog.setView(llMain);
			aDialog.setPositiveButton("登陆", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The trimmed text is stored as it is; an empty entry is not rejected here and
					// is later sent as user_name by ltuserLogin.
					mUserName = etInputData.getText().toString().trim();
					defaultCallback.onCallback(10, "登录成功", null);
				}
			});
			aDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					defaultCallback.onCallback(12, "登录取消", null);
				}
			});
			aDialog.show();
		} else {
			defaultCallback.onCallback(11,  "未初始化", null);
		}
	}

	@Override
	public void ltuserLogin(final DefaultCallback defaultCallback) {
		// Null until the login dialog's positive button runs; an empty string passes this check.
		if(mUserName == null) {
			defaultCallback.onCallback(11, "请先登录", null);
			return;
		}

		try {
			JSONObject data = new JSONObject();
			data.put("version", "1");
			data.put("user_name", mUserName);

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("app_id", getLtAppId());
			params.put("channel_id", getLtChannelId());
			// The device id is added only when READ_PHONE_STATE is granted; otherwise the uuid key
			// is left out of the request.
			if(SystemUtil.checkPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)){
				params.put("uuid", Device.getid(getAppContext()));
			}
			params.put("plat_type", getAccessPlatform());
			params.put("plat_data", data.toString());
			// Synchronous request; the body must be JSON with an integer status field, or parsing
			// throws into the catch below and reports code 11.
			String result = FJHttp.request(NORVOFEN_LOGIN_URL, params, "post");
			JSONObject indata = new JSONObject(result);
			int status = indata.getInt("status");

			if(status != 1) {
				defaultCallback.onCallback(11, "登录失败", null);
			} else {
				// On status 1 the response must hold content.uid and platform_data.platform_uid; a
				// missing key throws and is reported as a login failure.
				mLtUserId = indata.getJSONObject("content").getString("uid");
				mUserName = indata.getJSONObject("platform_data").getString("platform_uid");

				Log.d("NorvofenAdapter", "SDK用户ID: " + mLtUserId);
				Log.d("NorvofenAdapter", "Demo用户ID: " + mUserName);

				defaultCallback.onCallback(10, "登录成功", indata);
			}
		}catch(Exception e){
			e.printStackTrace();
			defaultCallback.onCallback(11, "登录失败，Exception: " + e.getMessage(), null);
		}
	}

	@Override
	public void antiAddictionQuery(DefaultCallback defaultCallback) {
		//模拟未知用户
		defaultCallback.onCallback(3, "未知用户", null);
	}
	
	@Override
	public void showToolbar() {
		printToast("显示工具条");
	}
	
	@Override
	public void hideToolbar() {
		printToast("隐藏工具条");
	}

	@Override
	public void switchAccount() {
		// With the SDK id cleared, createLtOrder fails until a new login stores another one.
		mLtUserId = null;
		login();
	}

	@Override
	public void logout(DefaultCallback defaultCallback) {
		mLtUserId = null;
		super.logout(defaultCallback);
	}

	@Override
	public void createLtOrder(DefaultCallback defaultCallback) {
		if(mLtUserId == null) {
			defaultCallback.onCallback(11, "请先登录", null);
			return;
		}

		try{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userid", mLtUserId);
			// App id, instance id and reserve come from the adapter's configuration map.
			params.put("appId", getNorvofenInfo().get("LtAppId"));
			params.put("instantid", getNorvofenInfo().get("LtInstantId"));
			params.put("reserve", getNorvofenInfo().get("LtReserve"));
			JSONObject data = new JSONObject();
			data.put("version", "1");
			params.put("plat_type", getAccessPlatform());
			params.put("plat_data", data.toString());

			String result = FJHttp.request(NORVOFEN_ORDER_URL, params, "post");
			JSONObject obj = new JSONObject(result);
			// getString throws when orderId is absent, so that case ends in the catch; the length
			// check below handles an empty id.
			mLtOrderId = obj.getString("orderId");//服务端返回订单号

			Log.d("NorvofenAdapter", "ltUserId: " + mLtUserId);
			Log.d("NorvofenAdapter", "orderId: " + mLtOrderId);


			if(mLtOrderId != null && mLtOrderId.length() > 0) {
				defaultCallback.onCallback(10, "订单创建成功", null);
			} else {
				defaultCallback.onCallback(11, "订单创建失败, orderid=0", null);
			}
		}catch (Exception e){
			defaultCallback.onCallback(11, "订单创建失败", null);
			e.printStackTrace();
		}
	}

	@Override
	public void platformPay(final DefaultCallback defaultCallback) {
		// Stored before the thread check, so both the re-posted call and the background request
		// report through this callback.
		mPayCallback = defaultCallback;

		// The dialog is built on the main thread, so a call from any other thread re-posts itself
		// and returns, and the repeated call passes this check.
		if(!FAApk.isUiThread()) {
			FAApk.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					platformPay(defaultCallback);
				}
			});
			return;
		}

		int pxLen = 10;
		float scale = getActivity().getResources().getDisplayMetrics().density;
		LayoutParams layoutParams;

		LinearLayout llMain = new LinearLayout(getActivity());
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		llMain.setLayoutParams(layoutParams);
		pxLen = (int)(pxLen * scale);
		llMain.setPadding(pxLen, pxLen, pxLen, pxLen);
		llMain.setOrientation(LinearLayout.HORIZONTAL);

		// 支付金额
		TextView tvAmount = new TextView(getActivity());
		tvAmount.setText("支付金额：");
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		llMain.addView(tvAmount, layoutParams);

		final EditText editText = new EditText(getActivity());
		editText.setHint("单位：分");
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Prefills the configured amount, in fen; the field accepts digits only.
		CharSequence money = getNorvofenInfo().get("MoneyAmount");
		editText.setText(money);
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		llMain.addView(editText, layoutParams);

		AlertDialog.Builder aDialog = new AlertDialog.Builder(getActivity());
		aDialog.setCancelable(false);
		aDialog.setTitle("确认支付：");
		aDialog.setView(llMain);
		aDialog.setPositiveButton("支付", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String modifyMoney = editText.getText().toString().trim();
				int amount;
				try {
					// E.g. "600" gives 600, while "" or a value beyond the int range throws and
					// becomes 0, which the check below rejects.
					amount = Integer.parseInt(modifyMoney);
				} catch (NumberFormatException e) {
					// 空或非法输入按金额不正确处理
					amount = 0;
				}
				// A zero or negative amount shows a message and leaves the payment pending; no pay
				// callback fires in that case.
				if(amount <= 0) {
					new AlertDialog.Builder(getActivity())
							.setMessage("支付金额不正确")
							.setPositiveButton("确定", null)
							.show();
				} else {
					requestServer(amount);
				}
			}

			private void requestServer(final int amount) {
				// The notify request runs on a pooled thread so the click handler does not block
				// the UI; its result is reported from that thread.
				FJThread.getCachedPool().execute(new Runnable() {
					@Override
					public void run() {
						try {
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("user_name", mUserName);
							params.put("lt_userid", mLtUserId);
							params.put("money", amount + "");
							params.put("lt_orderid", mLtOrderId);
							// The current time in milliseconds serves as the platform order id, so
							// two payments in the same millisecond would share one.
							params.put("platform_orderid", System.currentTimeMillis() + "");

							String result =FJHttp.request(NORVOFEN_CALLBACK_URL, params, "post");
							// Only the exact body "success" counts as paid; any other body or an
							// exception reports 21.
							if("success".equals(result)) {
								mPayCallback.onCallback(20, "支付成功", null);
							} else {
								mPayCallback.onCallback(21, "支付失败", null);
							}
						} catch (Exception e) {
							e.printStackTrace();
							mPayCallback.onCallback(21, "支付失败", null);
						}
					}
				});
			}
		});
		aDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel reports through the original callback, which mPayCallback also holds.
				defaultCallback.onCallback(22, "支付取消", null);
			}
		});
		aDialog.show();
	}
	
	@Override
	public void quit(final DefaultCallback defaultCallback) {
		if(!FAApk.isUiThread()) {
			FAApk.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					quit(defaultCallback);
				}
			});
			return;
		}
		String[] items = {"退出成功","退出失败","退出取消","自定义退出"};
		AlertDialog.Builder aDialog = new AlertDialog.Builder(getActivity());
		aDialog.setTitle("选择退出结果：");  
		// Each item index maps to result code 30 + index; only success (index 0) also finishes the
		// activity.
		aDialog.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which){
				case 0:		
					defaultCallback.onCallback(30, "退出成功", null);
					getActivity().finish();
					break;
				case 1:			
					defaultCallback.onCallback(31, "退出失败", null);
					break;
				case 2:
					defaultCallback.onCallback(32, "退出取消", null);
					break;
				case 3:
					defaultCallback.onCallback(33, "自定义退出", null);
					break;
				}
				// Dismissed after any choice, so a single tap ends the dialog.
				dialog.dismiss();
			}
		});
		aDialog.show();
	}
}
