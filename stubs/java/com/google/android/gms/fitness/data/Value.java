/*
 * Stand-in for Google Fit (a service that is not available here): the value of one field of a
 * DataPoint, kept in plain fields: a string, an int, or a map of keyed numbers.
 */
package com.google.android.gms.fitness.data;

import java.util.HashMap;
import java.util.Map;

public class Value {

    private String stringValue;
    private int intValue;
    private final Map<String, Float> keyValues = new HashMap<String, Float>();

    Value() {
    }

    public void setString(String value) {
        this.stringValue = value;
    }

    public void setInt(int value) {
        this.intValue = value;
    }

    public void setKeyValue(String key, float value) {
        keyValues.put(key, value);
    }
}
