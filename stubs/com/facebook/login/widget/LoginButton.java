// Stand-in for the Facebook SDK's LoginButton (com.facebook.login.widget): a button whose click starts the login
// (FacebookLoginActivity) from its activity; the result reaches the callback through the CallbackManager.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {

    private List<String> mReadPermissions = new ArrayList<>();

    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (getText() == null || getText().length() == 0) {
            setText("Log in with Facebook");
        }
        // A later setOnClickListener call replaces this login listener, whereas the SDK's button
        // keeps its own handler and also calls an outside listener.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every click starts a login, whereas the SDK's button offers a logout when a user
                // is already logged in.
                Activity activity = findActivity(getContext());
                if (activity == null) {
                    throw new FacebookException("LoginButton must be shown in an activity");
                }
                LoginManager.getInstance().logInWithReadPermissions(activity, mReadPermissions);
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
        mReadPermissions = new ArrayList<>(permissions);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
