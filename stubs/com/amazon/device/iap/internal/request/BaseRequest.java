/*
 * Stand-in for the Appstore SDK's request (not served under this name): one request id, the command
 * task that carries it out, and the result the task leaves for onSuccess.
 */
package com.amazon.device.iap.internal.request;

import com.amazon.device.iap.model.RequestId;
import com.amazon.sdk.core.net.tasks.RequestTask;

public abstract class BaseRequest {

    private final RequestId requestId;
    private final Result result = new Result();
    private RequestTask task;

    protected BaseRequest(RequestId requestId) {
        this.requestId = requestId;
    }

    public RequestId getRequestId() {
        return requestId;
    }

    public void setTask(RequestTask task) {
        this.task = task;
    }

    public Result getResult() {
        return result;
    }

    /**
     * Runs the task on the calling thread, then onSuccess if the Appstore's answer was accepted,
     * otherwise onFailure.
     */
    public void execute() {
        if (task.run()) {
            onSuccess();
        } else {
            onFailure();
        }
    }

    public abstract void onSuccess();

    public abstract void onFailure();

    /** Holds the value a task hands to its request. */
    public static final class Result {

        private volatile Object value;

        public void setValue(Object value) {
            this.value = value;
        }

        public Object getValue() {
            return value;
        }
    }
}
