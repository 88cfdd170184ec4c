/*
 * A lazily created singleton holds the first context it receives and a private SharedPreferences
 * file. getTotalMemory reads the first line of /proc/meminfo and reports total memory in whole MB.
 * isSendLog uses the stored preferences to decide, per app version and log key, whether a log
 * entry still needs sending.
 */
package com.norvofen.union.biz;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class InitLogBiz {
	private static InitLogBiz instance = null;
	public static Context mContext;
	public SharedPreferences spf = null;

	public InitLogBiz(Context context) {
		mContext = context;
		spf = context.getSharedPreferences("init_log_file", Context.MODE_PRIVATE);
	}

	public static InitLogBiz getInstance(Context context) {
		// Only the first call's context is used; later contexts are ignored once the instance
		// exists.
		if (instance == null) {
			instance = new InitLogBiz(context);
		}
		return instance;
	}

	private boolean isSendLog(int appVersionCode, String channelLog) {
		boolean hasSend = true;
		try {

			int oldVersionCode = spf.getInt("init_log_version_key", 0);
			// 初始化版本号信息
			if (oldVersionCode != appVersionCode) {
				SharedPreferences.Editor editor = spf.edit();
				editor.clear();
				editor.commit();
				editor.putInt("init_log_version_key", appVersionCode);
				editor.commit();
				hasSend = true;
				return hasSend;
			}

			// Flags are keyed as version_channelLog, and the result is the inverse of the stored
			// flag; any exception returns false.
			hasSend = spf.getBoolean(oldVersionCode + "_" + channelLog, false);

			if (hasSend) {
				hasSend = false;
			} else {
				hasSend = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			hasSend = false;
		}

		return hasSend;
	}

	public long getTotalMemory() {
		String memInfoPath = "/proc/meminfo";// 系统内存信息文件
		String firstLine;
		String[] fields;
		long totalMemoryKb = 0;
		try {
			FileReader fileReader = new FileReader(memInfoPath);
			BufferedReader reader = new BufferedReader(fileReader, 8192);
			firstLine = reader.readLine();// 读取meminfo第一行，系统总内存大小

			// A first line such as "MemTotal: 3800000 kB" splits into fields[1] = "3800000", the
			// size in kB; after an IOException the total stays 0, so the method returns 0.
			fields = firstLine.split("\\s+");

			totalMemoryKb = Integer.valueOf(fields[1]).intValue(); // 获得系统总内存,单位kb
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return totalMemoryKb / 1024;
	}
}
