/*
 * Stand-in for Google Fit (a service that is not available here): the kind of data a
 * DataSource records, kept as a plain name.
 */
package com.google.android.gms.fitness.data;

public class DataType {

    public static final DataType TYPE_NUTRITION = new DataType("nutrition");

    private final String name;

    private DataType(String name) {
        this.name = name;
    }
}
