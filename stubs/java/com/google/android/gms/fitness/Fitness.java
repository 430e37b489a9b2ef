/*
 * Stand-in for Google Fit (a service that is not available here): gives the app's code the
 * HistoryApi it calls, which answers every request with a failure status.
 */
package com.google.android.gms.fitness;

public class Fitness {

    public static final HistoryApi HistoryApi = new HistoryApi();

    private Fitness() {
    }
}
