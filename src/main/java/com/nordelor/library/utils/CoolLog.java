/*
 * Wraps Android logging under tags that start with "CoolGame_": the debug variants only log while
 * CoolActivity.isDebug is set, while Error always logs.
 */
package com.nordelor.library.utils;

import android.util.Log;

import com.nordelor.library.CoolActivity;

public class CoolLog {

    private static String TAG="CoolGame";

    public static void Debug(String msg) {
        if (CoolActivity.isDebug) {
            Log.d(TAG+"_", msg);
        }
    }

    /**
     * The key is appended to the shared prefix, so a key of "Ads" logs under the tag
     * "CoolGame_Ads".
     */
    public static void Debug(String key,String msg) {
        if (CoolActivity.isDebug) {
            Log.d(TAG+"_"+key, msg);
        }
    }
    public static void Error(String key,String msg) {
            Log.e(TAG+"_"+key, msg);
    }

}
