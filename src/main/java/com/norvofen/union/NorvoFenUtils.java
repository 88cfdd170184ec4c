/*
 * Sends error reports to a configurable URL and derives a user id for them. A message string is
 * shown through Tools.showText and wrapped as a one-entry map, and the map form posts on a new
 * thread via FJHttp, filling in userid from the adapter's id or, failing that, a UUID built from
 * the device's ANDROID_ID. Reports go to whatever errorPostUrl holds when the thread runs, which
 * is empty until setErrorPostUrl is called.
 */
package com.norvofen.union;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.fxlib.util.FJHttp;
import com.norvofen.union.util.Tools;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class NorvoFenUtils
{
	private static final String TAG = "NorvofenAdapter";
	private static String errorPostUrl = "";
	
	public static void setErrorPostUrl(String url)
	{
		errorPostUrl = url;
	}

	public static void PostErrorMsgToServer(String msg)
	{
		if (null != msg)
		{
			Tools.showText(msg);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("Message", msg);
			PostErrorMsgToServer(map);
		}
	}

	public static void PostErrorMsgToServer(final Map<String, String> map)
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(map != null) 
				{
					try 
					{
						// Adds userid to the caller's own map object; a userid already present is
						// kept.
						if (map.containsKey("userid") == false) 
							map.put("userid", getJoyid());
						Log.i(TAG, "map = " + String.valueOf(map));
						// Any exception from the request ends in the catch below, so the caller
						// never sees a failure and nothing is retried.
						String response = FJHttp.request(errorPostUrl, map, "post");
						Log.i(TAG, "reqData = " + response); 
					} catch (Exception ex) {
						ex.printStackTrace();
					}	
				}
			}
		}).start();		
	}
	
	/**
	 * Falls back to the device-derived id when the adapter returns null or an empty string.
	 */
	public static String getJoyid()
    {
	    String userID = NorvofenUnity.getAdapter().GetJoyId();
	    if(userID!=null&&!"".equals(userID))return userID;
	    return getUuid();
    }
    public static String getUuid()
    {
        return getUUid(NorvofenUnity.getAdapter().getActivity());
    }
	private static String getUUid(Context context){
	    String uuid = "unknow";
	    try {
	        final String ANDROID_ID = Settings.Secure.getString(
	                context.getContentResolver(),
	                Settings.Secure.ANDROID_ID);
	        if (ANDROID_ID != null) {
	            uuid = ANDROID_ID;
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    try {
	        // The most significant half comes from the id string's hashCode; in the least
	        // significant half an int shift by 32 leaves the value unchanged in Java, so it is the
	        // same on every device. The same ANDROID_ID thus always yields the same UUID, and
	        // "unknow" is hashed when the id is null or the lookup throws.
	        uuid = new UUID( uuid.hashCode(),"unknow".hashCode() <<32| "unknow".hashCode()).toString();
	    } catch (Exception e) {
	    }
	    Log.d("debug", "UUid = "+uuid);
	    return uuid;
	}
}
