package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

// Stand-in for Google UMP's ConsentInformation. Its state, kept in its own preferences, is "" before
// any update, "form" after one (the form is needed), "obtained" once the form was dismissed.
public class ConsentInformation {
    public enum PrivacyOptionsRequirementStatus { UNKNOWN, REQUIRED }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private final SharedPreferences prefs;

    ConsentInformation(Context context) {
        prefs = context.getSharedPreferences("ump_stand_in", Context.MODE_PRIVATE);
    }

    String status() {
        return prefs.getString("status", "");
    }

    void setStatus(String status) {
        prefs.edit().putString("status", status).apply();
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Parameters are ignored and the failure listener is never called, while the real SDK
            // asks its servers and can fail.
            if (!canRequestAds()) {
                setStatus("form");
            }
            success.onConsentInfoUpdateSuccess();
        });
    }

    public boolean canRequestAds() {
        return status().equals("obtained");
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        // The real SDK also reports NOT_REQUIRED.
        return canRequestAds() ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.UNKNOWN;
    }
}
