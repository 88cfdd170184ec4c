package com.norvofen.union.common;

/**
 * Result of one step of a platform call: a status code, a message and optional data (null, a
 * String or a JSONObject).
 */
public interface DefaultCallback {
    void onCallback(int status, String message, Object userdata);
}
