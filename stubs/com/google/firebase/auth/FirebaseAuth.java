/*
 * Stand-in for Firebase Authentication (com.google.firebase.auth.FirebaseAuth), the sign-in
 * service of the Firebase SDK, which is not served as a package. It holds no session: signOut
 * only logs.
 */
package com.google.firebase.auth;

import android.util.Log;

public class FirebaseAuth {
    private static final String TAG = "FirebaseAuth";
    private static FirebaseAuth instance;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public void signOut() {
        Log.i(TAG, "signOut");
    }
}
