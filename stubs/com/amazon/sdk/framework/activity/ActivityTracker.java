/*
 * Stand-in for the Appstore SDK's activity tracker (not served under this name), given to @Resource
 * fields: it follows the app's activities from its creation on.
 */
package com.amazon.sdk.framework.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.amazon.device.iap.billingclient.internal.BillingClientImpl;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private Activity foregroundActivity;
    private Activity lastActivity;

    public ActivityTracker() {
        if (BillingClientImpl.getAppContext() != null
                && BillingClientImpl.getAppContext().getApplicationContext() instanceof Application) {
            ((Application) BillingClientImpl.getAppContext().getApplicationContext())
                    .registerActivityLifecycleCallbacks(this);
        }
    }

    public Activity getForegroundActivity() {
        return foregroundActivity;
    }

    public Activity getLastActivity() {
        return lastActivity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        foregroundActivity = activity;
        lastActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        foregroundActivity = null;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (lastActivity == activity) {
            lastActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
