/*
 * Stand-in for Huawei Mobile Services' Status (not served): a status code and, when the user has
 * to act, the Intent of the screen that resolves it.
 */
package com.huawei.hms.support.api.client;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class Status {
    private final int mStatusCode;
    private final Intent mResolution;

    public Status(int statusCode, Intent resolution) {
        mStatusCode = statusCode;
        mResolution = resolution;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public boolean hasResolution() {
        return mResolution != null;
    }

    public Intent getResolutionIntent() {
        return mResolution;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startActivityForResult(mResolution, requestCode);
    }
}
