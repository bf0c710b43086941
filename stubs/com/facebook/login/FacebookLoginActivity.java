// Stand-in for the Facebook login screen: finishes at once, with RESULT_OK and the account named by the system
// property auth.facebook.account ("email" or "email,Display Name"), or RESULT_CANCELED when none is named.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class FacebookLoginActivity extends Activity {

    public static final String PROPERTY_ACCOUNT = "auth.facebook.account";

    static final String EXTRA_TOKEN = "com.facebook.login.TOKEN";
    static final String EXTRA_USER_ID = "com.facebook.login.USER_ID";
    static final String EXTRA_USER_NAME = "com.facebook.login.USER_NAME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String account = System.getProperty(PROPERTY_ACCOUNT, "").trim();
        if (account.length() == 0) {
            setResult(RESULT_CANCELED);
        } else {
            int comma = account.indexOf(',');
            String email = (comma < 0 ? account : account.substring(0, comma)).trim();
            String name = comma < 0 ? null : account.substring(comma + 1).trim();
            // The same account always gets the same numeric user id.
            long id = UUID.nameUUIDFromBytes(email.toLowerCase().getBytes()).getMostSignificantBits() & Long.MAX_VALUE;
            Intent data = new Intent();
            data.putExtra(EXTRA_TOKEN, email);
            data.putExtra(EXTRA_USER_ID, String.valueOf(id));
            data.putExtra(EXTRA_USER_NAME, name);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
