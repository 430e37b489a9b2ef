/*
 * Stand-in for Google Fit (a service that is not available here): one reading of a DataSource
 * at a time, with a Value per field kept in a plain map.
 */
package com.google.android.gms.fitness.data;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DataPoint {

    private final DataSource dataSource;
    private final Map<Field, Value> values = new HashMap<Field, Value>();
    private long timestampMillis;

    private DataPoint(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public static DataPoint create(DataSource dataSource) {
        return new DataPoint(dataSource);
    }

    public void setTimestamp(long timestamp, TimeUnit timeUnit) {
        this.timestampMillis = timeUnit.toMillis(timestamp);
    }

    /**
     * The Value of field, made empty on first use.
     */
    public Value getValue(Field field) {
        Value value = values.get(field);
        if (value == null) {
            value = new Value();
            values.put(field, value);
        }
        return value;
    }
}
