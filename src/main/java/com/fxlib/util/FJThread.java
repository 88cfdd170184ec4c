/*
 * One process-wide cached pool that starts threads on demand and reuses idle ones for submitted
 * tasks.
 */
package com.fxlib.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FJThread {
    private static final ExecutorService CACHED_POOL = Executors.newCachedThreadPool();

    public static ExecutorService getCachedPool() {
        return CACHED_POOL;
    }
}
