/*
 * Sends a purchase_item request for one sku and, when the reply carries an Intent, starts it from
 * an activity on the foreground thread. The constructor picks the sku from the first entry of the
 * billing parameters. onResult schedules the launch through the injected TaskManager. getActivity
 * is called inside that task, so the activity is resolved just before starting. A reply without an
 * Intent makes onResult return false.
 */
package com.amazon.device.iap.billingclient.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.RemoteException;

import com.amazon.sdk.framework.activity.ActivityTracker;
import com.amazon.sdk.framework.resource.Resource;
import com.amazon.sdk.framework.task.Task;
import com.amazon.sdk.framework.task.TaskManager;
import com.amazon.sdk.core.net.tasks.RequestTask;
import com.amazon.sdk.framework.task.pipeline.ThreadType;
import com.amazon.remote.data.ResponseData;
import com.amazon.device.iap.billingclient.api.BillingFlowParams;
import com.amazon.device.iap.billingclient.parse.ProductDetailsParser;
import com.amazon.device.iap.internal.request.BaseRequest;
import com.amazon.device.iap.internal.util.IapLogger;
import com.amazon.device.iap.internal.util.MetricsHelper;

import java.util.Map;

public class LaunchBillingFlowRequest extends RequestTask {
    private static final String TAG = "a";
    private final Activity hostActivity;   // May be null, ie host application activity

    @Resource
    protected TaskManager taskRunner;    // Runs the intent launch on the foreground thread

    @Resource
    protected ActivityTracker activityProvider;    // Provides an activity when none was passed in

    public LaunchBillingFlowRequest(BaseRequest request, Activity activity, BillingFlowParams params) {
        super(request, "purchase_item", "2.0", request.getRequestId().toString(), "2.10.0.0");
        hostActivity = activity;

        String sku = "";
        // Only the first entry is used, and sku details take precedence over product details; an
        // empty list makes get(0) throw.
        if (null != params.getSkuDetailsList()) {
            sku = params.getSkuDetailsList().get(0).getSku();
        } else if (null != params.getProductDetailsParamsList()) {
            String offerToken = params.getProductDetailsParamsList().get(0).getOfferToken();
            // With an offer token, the sku is what stripOfferTokenPrefix leaves of it; without
            // one, the sku is the product id.
            if (offerToken != null) {
                sku = ProductDetailsParser.stripOfferTokenPrefix(offerToken);
            } else {
                sku = params.getProductDetailsParamsList().get(0).getProductDetails().getProductId();
            }
        } else {
            // Thrown from the constructor, so no request is built when both lists are null.
            throw new RuntimeException("Neither sku details not product details parameter passed");
        }
        addParam("sku", sku);
    }

    @Override
    protected boolean onResult(ResponseData responseData) throws RemoteException {

        final Map responseMap = responseData.getData();
        IapLogger.debug(TAG, "Launch billing flow response: " + responseMap);

        if (!responseMap.containsKey("purchaseItemIntent")) {
            IapLogger.error(TAG, "did not find intent");
            return false;
        }
        IapLogger.debug(TAG, "found intent");

        final Intent intent = (Intent) responseMap.remove("purchaseItemIntent");

        // The launch is queued to the foreground thread, and onResult returns true once it is
        // queued, before the activity has started.
        taskRunner.enqueue(ThreadType.FOREGROUND, new Task() {
            @Override
            public void execute() {
                try {
                    // acquire activity reference immediately prior to starting intent
                    Activity activity = getActivity();

                    IapLogger.debug(TAG, "About to fire intent with activity " + activity);
                    activity.startActivity(intent);

                } catch (Exception e) {
                    // Any exception while starting the intent is logged and sent as a metric; it
                    // does not change the result onResult already returned.
                    MetricsHelper.submitExceptionMetrics(getMetricsId(), TAG + ".onResult().execute()", e);
                    IapLogger.error(TAG, "Exception when attempting to fire intent: " + e);
                }
            }
        });
        return true;
    }

    /**
     * Order of preference: the activity passed in, then the tracker's foreground activity, then
     * the tracker's last activity.
     */
    private Activity getActivity() {
        if (hostActivity != null) {
            return hostActivity;
        }

        Activity activity = activityProvider.getForegroundActivity();

        if (activity != null) {
            return activity;

        } else {

            return activityProvider.getLastActivity();
        }
    }
}
