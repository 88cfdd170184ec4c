/*
 * Stand-in for the Appstore SDK's task threads (not served under this name): FOREGROUND is the main
 * thread.
 */
package com.amazon.sdk.framework.task.pipeline;

public enum ThreadType {
    FOREGROUND
}
