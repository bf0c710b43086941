// Stand-in for Play services auth's GoogleSignInApi (com.google.android.gms.auth.api.signin): the sign-in intent opens
// GoogleSignInActivity, which answers with the account named by the system property auth.google.account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), GoogleSignInActivity.class);
    }

    /**
     * Returns null when there is no result intent, as when the sign-in screen went away without
     * answering.
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        int statusCode = data.getIntExtra(GoogleSignInActivity.EXTRA_STATUS_CODE, GoogleSignInStatusCodes.SIGN_IN_FAILED);
        if (statusCode != GoogleSignInStatusCodes.SUCCESS) {
            return new GoogleSignInResult(null, new Status(statusCode));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(
                data.getStringExtra(GoogleSignInActivity.EXTRA_EMAIL),
                data.getStringExtra(GoogleSignInActivity.EXTRA_DISPLAY_NAME),
                data.getStringExtra(GoogleSignInActivity.EXTRA_ID_TOKEN));
        return new GoogleSignInResult(account, Status.RESULT_SUCCESS);
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<Status>() {
            @Override
            public void setResultCallback(final ResultCallback<? super Status> callback) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(Status.RESULT_SUCCESS);
                    }
                });
            }
        };
    }
}
