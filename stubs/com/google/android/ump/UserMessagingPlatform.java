package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

// Stand-in for Google UMP's UserMessagingPlatform. A "shown" form is logged and dismissed at once,
// as if the user accepted.
public class UserMessagingPlatform {
    private static final String TAG = "UserMessagingPlatform";

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation info = new ConsentInformation(activity);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (info.status().equals("form")) {
                Log.i(TAG, "consent form shown");
                info.setStatus("obtained");
            }
            listener.onConsentFormDismissed(null);
        });
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        Log.i(TAG, "privacy options form shown");
        // Nothing is displayed; the real form waits for the user before calling the listener.
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }
}
