/*
 * Keeps string parameters in insertion order. The list records each key once, in the order it was
 * first added, and the map holds the current value, so callers can walk the pairs by index from 0
 * to size()-1.
 */
package com.tq.tencent.android.sdk.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpSdkParams {
    private Map mParameters;
    private List mKeys;

    public OpSdkParams() {
        mParameters = new HashMap();
        mKeys = new ArrayList();
    }

    public void add(String key, String value) {
        // Adding an existing key only replaces its value, and the key keeps its original position.
        if (!mKeys.contains(key)) {
            mKeys.add(key);
            mParameters.put(key, value);
        } else {
            mParameters.put(key, value);
        }
    }

    public void clear() {
        mKeys.clear();
        mParameters.clear();
    }

    /**
     * Out-of-range indexes give an empty string here, but getValue(int) below has no such check
     * and throws IndexOutOfBoundsException.
     */
    public String getKey(int index) {
        if (index >= 0 && index < mKeys.size())
            return (String) mKeys.get(index);
        else
            return "";
    }

    public String getValue(int index) {
        String key = (String) mKeys.get(index);
        return (String) mParameters.get(key);
    }

    public String getValue(String key) {
        return (String) mParameters.get(key);
    }

    public void remove(String key) {
        // The key is a String, so List.remove(Object) is called, and the keys after it shift down
        // one index.
        mKeys.remove(key);
        mParameters.remove(key);
    }

    public int size() {
        return mKeys.size();
    }
}
