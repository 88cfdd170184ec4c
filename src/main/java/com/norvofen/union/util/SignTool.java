/*
 * Checks the running app's signing certificate. ProcessSign takes the certificate's MD5 hex,
 * uppercases it, appends an underscore and hashes again, then compares the result with a fixed set
 * of digests. On a mismatch it finishes the activity and exits the process. CheckLog hashes
 * another installed package's certificate the same way to decide whether Tools.ShowLog is on.
 */
package com.norvofen.union.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class SignTool {
	public static void ProcessSign(Activity activity){
		String SignMD5=MD5(getSignature(activity).toUpperCase()+"_");
		List<String> list = new ArrayList<String>();
		list.add("9ec39e7fb91817759ff2b7c51f880e9f");
		list.add("b933050343162abd3fcff7af87aaa852");
		list.add("0ae0d8ca28f07ad2d7637a2b517c7764");
		// Any digest outside the list ends the app before CheckLog runs.
		if(!list.contains(SignMD5))
		{
			activity.finish();
			System.exit(0);
		}
		CheckLog(activity);
	}
	public static void CheckLog(Context context)
	{
		String SignMD5=MD5(getSign(context,"com.norvofen.tool.showtext").toUpperCase()+"_");
		// Logging is enabled only when the other package's digest equals the first entry of
		// ProcessSign's list.
		if(SignMD5.equals("9ec39e7fb91817759ff2b7c51f880e9f"))
			Tools.ShowLog=true;
		else
			Tools.ShowLog=false;
	}
	public static String getSignature(Context context) {
		return getSign(context,getPackageName(context));
	}
	public static String getPackageName(Context context){
		return context.getApplicationInfo().packageName;
	}
	public static String getSign(Context context,String packageName) {
	    try {
	    	PackageInfo packageInfo = context
	                .getPackageManager()
	                .getPackageInfo(
	                		packageName,
	                        PackageManager.GET_SIGNATURES);
	        Signature[] signs = packageInfo.signatures;
	        byte[] tempbytes=null;
	        // Uses the first signature whose byte array is non-null.
	        for (Signature sign : signs) {
	        	tempbytes=sign.toByteArray();
	        	if(tempbytes!=null)break;
	        }
	        return MD5(tempbytes);
	    } catch (Exception e) {
	        return "";
	    }
	}
	public static String MD5(String string) {
	    try{
	    	// Converts with the platform default charset.
	    	byte[] b=string.getBytes();	    	
	        return MD5(b);
	    }catch (Exception e){
	        return null;
	    }
	}
	public static String MD5(byte[] z)
	{
		try{
			MessageDigest md2=MessageDigest.getInstance("MD5");
	        md2.update(z);
	        byte[] cipher = md2.digest();
            StringBuffer sBuffer = new StringBuffer();
            for (byte tByte : cipher) {
                // Masking with 0xFF keeps bytes above 0x7F from turning into negative hex;
                // single-digit results get a leading 0, so each byte gives exactly two characters,
                // e.g. 0x0A becomes "0a".
                String tempString = Integer.toHexString(0xFF & tByte);
                if (tempString.length() < 2) {
                    sBuffer.append(0);
                }
                sBuffer.append(tempString);
            }
            return sBuffer.toString();
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
		return null;
	}
}
