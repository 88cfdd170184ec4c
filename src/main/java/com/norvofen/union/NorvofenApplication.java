package com.norvofen.union;

import android.app.Application;

/**
 * Base Application of a game that carries the SDK.
 */
public class NorvofenApplication extends Application {
}
