package com.vungle.ads;

import android.util.Log;

// Stand-in for Vungle's VunglePrivacySettings: logs the GDPR status it is given.
public class VunglePrivacySettings {
    public static void setGDPRStatus(boolean optedIn, String consentMessageVersion) {
        Log.i("VunglePrivacySettings", "setGDPRStatus " + optedIn + " " + consentMessageVersion);
    }
}
