// Stand-in for Play services fitness' SessionsApi (com.google.android.gms.fitness): a session insert is accepted and
// written to the log (tag "Fitness") while the client is connected.
package com.google.android.gms.fitness;

import android.util.Log;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;

import java.util.concurrent.TimeUnit;

public class SessionsApi {

    SessionsApi() {
    }

    public PendingResult<Status> insertSession(GoogleApiClient client, SessionInsertRequest request) {
        if (!client.isConnected()) {
            return FitnessResults.of(new Status(CommonStatusCodes.API_NOT_CONNECTED));
        }
        Session session = request.getSession();
        Log.i("Fitness", "insertSession " + session.getIdentifier() + " " + session.getActivity() + " "
                + session.getStartTime(TimeUnit.MILLISECONDS) + "-" + session.getEndTime(TimeUnit.MILLISECONDS));
        return FitnessResults.of(Status.RESULT_SUCCESS);
    }
}
