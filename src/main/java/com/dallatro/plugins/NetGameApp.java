/*
 * Application subclass that keeps a singleton and a list of live activities, but only in the app's
 * main process. The main process is found by comparing the process name with the package name.
 * Activities join and leave through AddActivity and RemoveActivity. FinishApp finishes them all
 * and exits the process, while RestartApp finishes them, starts a fresh list and relaunches the
 * launcher activity. In other processes the instance stays unset and both calls return at once.
 */
package com.dallatro.plugins;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norvofen.union.NorvofenApplication;

import java.util.ArrayList;

public class NetGameApp extends NorvofenApplication {
    private static final String TAG = "NetGameApp";
    /**
     * Computed once in onCreate; it gates the singleton, the activity list, FinishApp and
     * RestartApp.
     */
    private boolean isMainProcess = false;

    private ArrayList<Activity> activities;

    /**
     * Assigned only in the main process, so in other processes getInstance returns null and logs
     * an error.
     */
    private static NetGameApp instance;

    public static NetGameApp getInstance() {
        if (instance == null) {
            Log.e(TAG, "Application instance is null, this can't be happen!");
        }

        return instance;
    }

    public void AddActivity(Activity activity) {
        if (activities != null) {
            activities.add(activity);
        }
    }

    public void RemoveActivity(Activity activity) {
        if (activities != null) {
            activities.remove(activity);
        }
    }

    public void FinishApp() {
        if (!isMainProcess) {
            return;
        }

        if (activities != null) {
            for (Activity activity : activities) {
                activity.finish();
            }
            // With the list set to null, later AddActivity and RemoveActivity calls do nothing
            // while the process shuts down.
            activities = null;
        }

        // Called by hand here, because the system does not call onTerminate on real devices.
        onTerminate();
        // Ends the whole process at once, without waiting for the finished activities to be
        // destroyed.
        System.exit(0);
    }

    public void RestartApp() {
        if (!isMainProcess) {
            return;
        }

        // Here onTerminate only logs and runs super; the process keeps running.
        onTerminate();

        if (activities != null) {
            // The process lives on, so the relaunched activities go into a fresh list.
            for (Activity activity : activities) {
                activity.finish();
            }
            activities = new ArrayList<>();
        }


        Intent intent = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());

        if (intent != null) {
            // The launch intent from PackageManager already carries FLAG_ACTIVITY_NEW_TASK, which
            // startActivity from an Application context needs. CLEAR_TOP removes any activities
            // above an existing launcher instance instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate() {

        // Decided before super.onCreate so the start log already names the kind of process.
        isMainProcess = IsMainProcess();

        if (isMainProcess) {
            Log.i(TAG, "onCreate Start");

            // Only logged; the older instance is still overwritten below.
            if (instance != null) {
                Log.e(TAG, "NetGameApp instance is not null!!!");
            }
        } else {
            Log.i(TAG, "onCreate sub Start");
        }

        super.onCreate();

        if (isMainProcess) {
            if (activities == null) {
                activities = new ArrayList<>();
            }

            instance = this;
            Log.i(TAG, "onCreate End");
        } else {
            Log.i(TAG, "onCreate sub End");
        }
    }

    @Override
    public void onTerminate() {
        Log.i(TAG, isMainProcess ? "onTerminate Start" : "onTerminate sub Start");

        super.onTerminate();

        Log.i(TAG, isMainProcess ? "onTerminate End" : "onTerminate sub End");
    }

    @Override
    public void onLowMemory() {
        Log.w(TAG, isMainProcess ? "onLowMemory!!!" : "sub onLowMemory!!!");
        super.onLowMemory();
    }

    @Override
    protected void attachBaseContext(Context base) {

        super.attachBaseContext(base);
    }

    /**
     * Only the process named exactly like the package counts as main; extra processes get names
     * such as "pkg:remote". If no name is found, the process is treated as not main.
     */
    private boolean IsMainProcess() {
        int pid = android.os.Process.myPid();
        String processName = GetCurrentProcessName(this, pid);
        if (processName != null) {
            return processName.equals(getPackageName());
        }

        return false;
    }

    /**
     * 获取进程名字
     */
    private String GetCurrentProcessName(Context context, int pid) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        // Matches the entry whose pid is this process's pid and returns null when none matches.
        for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        return null;
    }
}
