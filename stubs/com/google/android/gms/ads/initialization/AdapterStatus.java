/*
 * There is no getInitializationState here, unlike Google's AdapterStatus.
 */
package com.google.android.gms.ads.initialization;

// Stand-in for Google Mobile Ads' AdapterStatus: one mediation adapter's state. The stand-in
// has no adapters, so none is ever made.
public interface AdapterStatus {
    String getDescription();

    int getLatency();
}
