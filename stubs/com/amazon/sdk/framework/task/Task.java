package com.amazon.sdk.framework.task;

/**
 * Stand-in for the Appstore SDK's unit of work for the TaskManager (not served under this name).
 */
public interface Task {
    void execute();
}
