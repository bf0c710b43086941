// Stand-in for Play services fitness' ConfigApi (com.google.android.gms.fitness): turning Fit off is accepted.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class ConfigApi {

    ConfigApi() {
    }

    public PendingResult<Status> disableFit(GoogleApiClient client) {
        if (!client.isConnected()) {
            return FitnessResults.of(new Status(CommonStatusCodes.API_NOT_CONNECTED));
        }
        // Nothing is turned off or revoked here; only a success status comes back.
        return FitnessResults.of(Status.RESULT_SUCCESS);
    }
}
