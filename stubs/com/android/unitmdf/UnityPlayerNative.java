package com.android.unitmdf;

import android.app.Activity;

/**
 * Stand-in for an outside module whose work is not known. It does nothing.
 */
public class UnityPlayerNative {
    public static void Init(Activity activity) {
    }
}
