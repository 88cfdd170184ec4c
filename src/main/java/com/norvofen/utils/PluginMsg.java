/*
 * Process-wide queue of messages for Unity GameObjects. pushMessage only queues and may be called
 * from any thread. dispatchMessage sends everything queued through UnitySendMessage in arrival
 * order and then empties the queue, so nothing reaches Unity until some caller runs
 * dispatchMessage. Both lock on the queue object.
 */
package com.norvofen.utils;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.LinkedList;
import java.util.Queue;

public class PluginMsg {

    /**
     * The JVM builds sInstance once, when getInstance first touches this holder class, so
     * concurrent first calls all get the same object.
     */
    private static class MessageQueueInstance {
        private static final PluginMsg sInstance = new PluginMsg();
    }

    private Queue<UnityMessage> msgQueue = new LinkedList<>();

    private PluginMsg() {

    }

    /**
     * Params are joined with '|', so ("a","b","c") gives "a|b|c" and no params give "". A '|'
     * inside a param is not escaped.
     */
    public void pushMessage(String objName, String Callback, String... params) {
        if (params == null || params.length == 0) {
            synchronized (msgQueue) {
                UnityMessage msg = new UnityMessage(objName, Callback, "");
                msgQueue.offer(msg);
            }
        } else {
            StringBuilder builder = new StringBuilder();
            for (String param : params) {
                builder.append(param);
                builder.append('|');
            }

            // Drops the separator after the last param; ("", "") builds "||" and ends as "|".
            if (builder.length() > 0 && builder.charAt(builder.length() - 1) == '|') {
                builder.deleteCharAt(builder.length() - 1);
            }

            synchronized (msgQueue) {
                UnityMessage msg = new UnityMessage(objName, Callback, builder.toString());
                msgQueue.offer(msg);
            }
        }


    }

    private void dispatchMessageInternal() {
        synchronized (msgQueue) {
            for (UnityMessage msg : msgQueue) {
                // Messages with a null object or callback are skipped but still cleared below.
                if (msg.isVaild()) {
                    Log.d("PluginMsg", msg.toString());
                    // Sent while the lock is held, so pushMessage calls on other threads wait
                    // until the whole batch has gone out.
                    UnityPlayer.UnitySendMessage(msg.unityObj, msg.unityCallback, msg.param);
                }
            }
            msgQueue.clear();
        }

    }

    public static PluginMsg getInstance() {

        return MessageQueueInstance.sInstance;
    }

    public static void dispatchMessage() {
        getInstance().dispatchMessageInternal();
    }


    private class UnityMessage {
        public UnityMessage(String obj, String callback, String pm) {
            unityObj = obj;
            unityCallback = callback;
            param = pm;
        }

        public boolean isVaild() {
            return unityObj != null && unityCallback != null;
        }

        @Override
        public String toString() {
            return "obj:" + unityObj + " callback:" + unityCallback + " param:" + param;
        }

        public String unityObj = null;
        public String unityCallback = null;
        public String param = "";
    }

}
