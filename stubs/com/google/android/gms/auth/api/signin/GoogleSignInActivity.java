// Stand-in for the Google sign-in screen of Play services auth: finishes at once, with RESULT_OK and the account named
// by the system property auth.google.account ("email" or "email,Display Name"), or RESULT_CANCELED when none is named.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class GoogleSignInActivity extends Activity {

    public static final String PROPERTY_ACCOUNT = "auth.google.account";

    static final String EXTRA_STATUS_CODE = "com.google.android.gms.auth.api.signin.STATUS_CODE";
    static final String EXTRA_EMAIL = "com.google.android.gms.auth.api.signin.EMAIL";
    static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.api.signin.DISPLAY_NAME";
    static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.api.signin.ID_TOKEN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        String account = System.getProperty(PROPERTY_ACCOUNT, "").trim();
        if (account.length() == 0) {
            data.putExtra(EXTRA_STATUS_CODE, GoogleSignInStatusCodes.SIGN_IN_CANCELLED);
            setResult(RESULT_CANCELED, data);
        } else {
            int comma = account.indexOf(',');
            String email = (comma < 0 ? account : account.substring(0, comma)).trim();
            String name = comma < 0 ? null : account.substring(comma + 1).trim();
            data.putExtra(EXTRA_STATUS_CODE, GoogleSignInStatusCodes.SUCCESS);
            data.putExtra(EXTRA_EMAIL, email);
            data.putExtra(EXTRA_DISPLAY_NAME, name);
            data.putExtra(EXTRA_ID_TOKEN, email);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
