package com.google.android.gms.ads;

// Stand-in for Google Mobile Ads' ResponseInfo: names the adapter that served the ad, always this
// stand-in.
public class ResponseInfo {
    public String getMediationAdapterClassName() {
        return "StandInAdapter";
    }
}
