/*
 * Stand-in for the Appstore SDK's command task (not served under this name), the client's only
 * command base: an action and its parameters sent to the Appstore (here AppstoreStandIn, in the
 * same process), whose answer goes to onResult. Its @Resource fields are filled when it is made.
 */
package com.amazon.sdk.core.net.tasks;

import com.amazon.appstore.standin.AppstoreStandIn;
import com.amazon.device.iap.internal.request.BaseRequest;
import com.amazon.device.iap.internal.util.IapLogger;
import com.amazon.remote.data.ResponseData;
import com.amazon.sdk.core.errors.RequestBuildException;
import com.amazon.sdk.framework.resource.ResourceInjector;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class RequestTask {

    private static final String TAG = "RequestTask";
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "appstore-commands");
        thread.setDaemon(true);
        return thread;
    });

    private final BaseRequest request;
    private final String action;
    private final String requestIdString;
    private final Map<String, Object> params = new HashMap<>();
    private boolean async;

    protected RequestTask(BaseRequest request, String action, String version, String requestIdString, String sdkVersion) {
        this.request = request;
        this.action = action;
        this.requestIdString = requestIdString;
        params.put("requestId", requestIdString);
        ResourceInjector.inject(this);
    }

    protected void addParam(String key, Object value) {
        params.put(key, value);
    }

    /** Called just before the command is sent, to add late parameters. */
    protected void buildParams() throws RequestBuildException {
    }

    /** Returns whether the answer means success. */
    protected abstract boolean onResult(ResponseData response) throws Exception;

    public BaseRequest getRequest() {
        return request;
    }

    public String getMetricsId() {
        return requestIdString;
    }

    public Map getRequestParams() {
        return params;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    /** Sends the command, on a background thread when async; the outcome is not reported. */
    public void execute() {
        if (async) {
            BACKGROUND.execute(this::run);
        } else {
            run();
        }
    }

    /** Sends the command on the calling thread. No answer, or any exception, is a failure. */
    public boolean run() {
        try {
            buildParams();
            ResponseData response = AppstoreStandIn.send(action, params);
            return response != null && onResult(response);
        } catch (Exception e) {
            IapLogger.error(TAG, action + " failed: " + e);
            return false;
        }
    }
}
