/*
 * Stand-in for the Appstore SDK's task manager (not served under this name), given to @Resource
 * fields: a FOREGROUND task runs later on the main thread.
 */
package com.amazon.sdk.framework.task;

import android.os.Handler;
import android.os.Looper;

import com.amazon.sdk.framework.task.pipeline.ThreadType;

public class TaskManager {

    public void enqueue(ThreadType threadType, final Task task) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                task.execute();
            }
        });
    }
}
