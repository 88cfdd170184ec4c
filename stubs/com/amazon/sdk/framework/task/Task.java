/*
 * Stand-in for the Appstore SDK's unit of work for the TaskManager (not served under this name).
 */
package com.amazon.sdk.framework.task;

public interface Task {
    void execute();
}
