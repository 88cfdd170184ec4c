/*
 * Stand-in for Firebase's Unity messaging activity (com.google.firebase.MessagingUnityPlayerActivity),
 * part of the Firebase Unity SDK, which is not served as a package: a Unity player activity.
 */
package com.google.firebase;

import com.unity3d.player.UnityPlayerActivity;

public class MessagingUnityPlayerActivity extends UnityPlayerActivity {
}
