/*
 * Hashes the first signing certificate of the running app with the named algorithm. The digest is
 * formatted as upper-case hex pairs joined by colons, and any failure returns an empty string.
 */
package com.nordelor.library.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

/**
 * Digests of the app's signing certificate, written as keytool prints them (AB:CD:...).
 */
public class AppSigning {
    private static final String TAG = "AppSigning";

    public static String getMD5(Context context) {
        return getDigest(context, "MD5");
    }

    public static String getSHA256(Context context) {
        return getDigest(context, "SHA-256");
    }

    public static String getSha1(Context context) {
        return getDigest(context, "SHA-1");
    }

    private static String getDigest(Context context, String algorithm) {
        try {
            byte[] cert = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(cert)) {
                // A colon goes before every byte but the first, so bytes 0x0A and 0xFF give 0A:FF.
                // MD5's 16 bytes become 47 characters, and SHA-256's 32 bytes become 95.
                hex.append(hex.length() == 0 ? "" : ":").append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            CoolLog.Error(TAG, algorithm + " of the signing certificate failed: " + e);
            return "";
        }
    }
}
