/*
 * Stand-in for Google Fit's history service (not available here). insertData stores nothing and
 * reports a failure Status, so the app's code runs its "not logged" path.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;

public class HistoryApi {

    HistoryApi() {
    }

    public PendingResult<Status> insertData(GoogleApiClient client, DataSet dataSet) {
        return PendingResults.immediatePendingResult(
                new Status(CommonStatusCodes.API_NOT_CONNECTED, "Google Fit not available here"));
    }
}
