package com.google.android.gms.ads;

// Stand-in for Google Mobile Ads' FullScreenContentCallback: full-screen ad events, each empty
// until overridden.
public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
