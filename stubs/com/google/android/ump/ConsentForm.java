package com.google.android.ump;

// Stand-in for Google UMP's ConsentForm: only its dismissed listener, which gets null or an error.
public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
