package com.appsflyer;

/**
 * Stand-in for AppsFlyer's conversion listener. The plug-in passes null, so it has no members.
 */
public interface AppsFlyerConversionListener {
}
