/*
 * Static helpers for the Unity side: locale string, phone model, total RAM in MB from
 * /proc/meminfo, formatted internal storage size, clipboard writes, notification-permission
 * checks, and app restart or exit. They reach the app through NetGameApp.getInstance() or
 * MainActivity.getActivity(), so those singletons must be set before most of these helpers are
 * called. RestartApp and FinishApp do nothing when the application instance is null.
 */
package com.dallatro.plugins;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

public class Kits {
    private static final String MEM_INFO_PATH = "/proc/meminfo";

    public static final String MEMTOTAL = "MemTotal";


    /**
     * Locale.toString() joins language and country with an underscore, e.g. "en_US" or "zh_CN".
     */
    public static String GetLocalInfo() {
        return Locale.getDefault().toString();
    }

    public static void RestartApp() {
        if (NetGameApp.getInstance() != null) {
            NetGameApp.getInstance().RestartApp();
        }
    }

    public static void FinishApp() {
        if (NetGameApp.getInstance() != null) {
            NetGameApp.getInstance().FinishApp();
        }
    }

    /**
     * Needs the NetGameApp instance to exist, since it is dereferenced directly; the result is the
     * MemTotal figure in whole MB.
     */
    public static int GetTotalMemory() {
        return GetMemInfoIype(NetGameApp.getInstance().getBaseContext(), MEMTOTAL);
    }

    public static void SetTextToClip(String text) {
        ClipboardManager myClipboard = (ClipboardManager) NetGameApp.getInstance().getBaseContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // "data" is only the clip's label; other apps paste the text as plain text.
        ClipData myClip = ClipData.newPlainText("data", text);
        myClipboard.setPrimaryClip(myClip);
    }

    /**
     * Reads /proc/meminfo line by line until a line contains memInfoType, then takes the second
     * whitespace-separated field, which is in kB. For example, "MemTotal:  3915640 kB" splits into
     * ["MemTotal:", "3915640", "kB"], giving 3915640 / 1024 = 3823. A failure to open or read the
     * file is logged and leaves the result at 0.
     */
    public static int GetMemInfoIype(Context context, String memInfoType) {
        int size = 0;

        try {
            FileReader fr = new FileReader(MEM_INFO_PATH);
            BufferedReader br = new BufferedReader(fr, 4096);
            String line = null;
            do {
                line = br.readLine();
            } while (line != null && !line.contains(memInfoType));

            br.close();

            String[] fields = line.split("\\s+");

            // Integer division truncates kB to whole MB.
            size = Integer.valueOf(fields[1]).intValue() / 1024;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        return size;
    }

    /**
     * Total size of the /data partition as block count times block size, turned into a display
     * string by android.text.format.Formatter.
     */
    public static String GetInternalToatalSpace(Context context) {
        String path = Environment.getDataDirectory().getPath();
        StatFs stat = new StatFs(path);
        // 获取block的SIZE
        long blockSize = stat.getBlockSize();
        // 使用getBlockCount()获取block总数量
        long totalBlocks = stat.getBlockCount();
        long availableBlocks = stat.getAvailableBlocks();

        // Both operands are long, so large partitions fit: 4096-byte blocks times 6,250,000 blocks
        // is 25,600,000,000 bytes, which is beyond the int range.
        long totalSize = totalBlocks * blockSize;

        return Formatter.formatFileSize(context, totalSize);
    }

    public static String GetMT() {
        return android.os.Build.MODEL;
    }

    /**
     * Before Android 8.0 (API 26) this reports true without asking the system; from API 26 it
     * returns areNotificationsEnabled(). MainActivity must have been created, because its activity
     * is used for the service lookup.
     */
    public static boolean hasNotificationPermission() {
        Activity activity = MainActivity.getActivity();

        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return notificationManager.areNotificationsEnabled();
        }

        return true;
    }

    /**
     * On API 26 and up this opens the app's own notification settings page. On older versions it
     * opens the general app-details page, addressed by a "package:" URI of the package name.
     */
    public static void openNotificationSettings() {
        Activity activity = MainActivity.getActivity();

        Intent intent = new Intent();
        //直接跳转到应用通知设置的代码：
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
        }
        activity.startActivity(intent);
    }
}
