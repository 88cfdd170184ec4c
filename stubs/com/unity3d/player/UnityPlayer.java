/*
 * Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer), which the game's Unity
 * runtime provides. It is a blank view, and UnitySendMessage logs each message and keeps it so a
 * run can read what the game received.
 */
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    private static final String TAG = "UnityPlayer";
    private static final List<String[]> sMessages = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String obj, String method, String msg) {
        Log.i(TAG, obj + "." + method + " <- " + msg);
        synchronized (sMessages) {
            sMessages.add(new String[]{obj, method, msg});
        }
    }

    /**
     * The messages the game received so far, each {object, method, message}.
     */
    public static List<String[]> received() {
        synchronized (sMessages) {
            return new ArrayList<>(sMessages);
        }
    }

    public void quit() {
        Log.i(TAG, "quit");
    }
}
