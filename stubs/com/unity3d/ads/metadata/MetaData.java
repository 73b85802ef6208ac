// A stand-in for Unity Ads' MetaData, used by helper/UnityHelper, not the vendor SDK.
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Key/value settings: set() collects them, commit() stores them process-wide.
 */
public class MetaData {
    private static final Map<String, Object> sCommitted = new HashMap<>();
    private final Map<String, Object> mValues = new HashMap<>();

    public MetaData(Context context) {
    }

    public void set(String key, Object value) {
        mValues.put(key, value);
    }

    public void commit() {
        synchronized (sCommitted) {
            sCommitted.putAll(mValues);
        }
    }
}
