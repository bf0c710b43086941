/*
 * Inserts a finished session into Google Fit as a meditation session, using a client that is
 * already connected, and later revokes Fit access with that same client. startService stores the
 * client in the static mClient only when it is connected. signOutAndDisconnect therefore acts only
 * after at least one insert was attempted; until then it does nothing.
 */
package com.daltetia.aware.services;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessActivities;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.daltetia.aware.utils.log.LogMe;

import java.util.concurrent.TimeUnit;

/**
 * Records a finished session as a meditation session in Google Fit, through the client the player
 * screen connected.
 */
public class GoogleFitService {

    private static final String TAG = "GoogleFitService";
    /**
     * Shared by both static methods. It is null until startService gets a connected client, and
     * null again after signOutAndDisconnect.
     */
    private static GoogleApiClient mClient;

    public static void startService(GoogleApiClient client, long startTime, long endTime) {
        // A null or disconnected client inserts nothing and leaves mClient as it was.
        if (client == null || !client.isConnected()) {
            return;
        }
        mClient = client;
        // The identifier is built from the start time, so a session starting at 1500000000000 ms
        // gets aware_session_1500000000000.
        Session session = new Session.Builder()
                .setName("Aware Session")
                .setIdentifier("aware_session_" + startTime)
                .setDescription("Mindfulness session")
                .setActivity(FitnessActivities.MEDITATION)
                .setStartTime(startTime, TimeUnit.MILLISECONDS)
                .setEndTime(endTime, TimeUnit.MILLISECONDS)
                .build();
        SessionInsertRequest insertRequest = new SessionInsertRequest.Builder()
                .setSession(session)
                .build();
        // The insert runs asynchronously and its outcome is only logged; a failure is neither
        // retried nor reported to the caller.
        Fitness.SessionsApi.insertSession(client, insertRequest)
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        if (status.isSuccess()) {
                            LogMe.i(TAG, "Session inserted");
                        } else {
                            LogMe.i(TAG, "Session insert failed: " + status.getStatusMessage());
                        }
                    }
                });
    }

    /**
     * Stops the app's Fit access on logout and drops the client.
     */
    public static void signOutAndDisconnect() {
        if (mClient != null) {
            if (mClient.isConnected()) {
                // Captured in a final local because mClient is set to null below, before the
                // callback runs; the client is disconnected only after disableFit answers.
                final GoogleApiClient client = mClient;
                Fitness.ConfigApi.disableFit(client).setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        client.disconnect();
                    }
                });
            }
            mClient = null;
        }
    }
}
