package com.unity3d.ads.metadata;

import android.content.Context;
import android.util.Log;

// Stand-in for Unity Ads' MetaData: logs each value set and the commit.
public class MetaData {
    /**
     * The context is not kept.
     */
    public MetaData(Context context) {
    }

    public void set(String key, Object value) {
        Log.i("MetaData", "set " + key + " " + value);
    }

    public void commit() {
        Log.i("MetaData", "commit");
    }
}
