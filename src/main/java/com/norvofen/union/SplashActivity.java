package com.norvofen.union;

import android.app.Activity;

/**
 * Splash screen of the SDK. isShowExitPage is set when the low-memory exit dialog is shown.
 */
public class SplashActivity extends Activity {
    public static boolean isShowExitPage = false;
}
