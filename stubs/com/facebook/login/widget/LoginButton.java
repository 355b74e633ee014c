// Stand-in for the Facebook SDK's LoginButton: a click signs in at once, granting the asked permissions with a token of its own making.
package com.facebook.login.widget;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

public class LoginButton extends Button {
    private static final int REQUEST_CODE = 0xFB;

    private List<String> permissions = new ArrayList<>();
    private Fragment fragment;
    private CallbackManager callbackManager;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> signIn());
    }

    public void setReadPermissions(List<String> permissions) {
        this.permissions = new ArrayList<>(permissions);
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        callbackManager.registerHandler(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra("token")),
                        new HashSet<>(data.getStringArrayListExtra("permissions"))));
            } else {
                // Any result code other than RESULT_OK reaches onCancel, and onError is never
                // called, unlike the SDK, which reports a failed sign-in through onError.
                callback.onCancel();
            }
        });
    }

    /** The result goes back the way the SDK sends it: to the fragment's onActivityResult, if set. */
    private void signIn() {
        Intent data = new Intent();
        data.putExtra("token", "facebook-" + UUID.randomUUID());
        data.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        // The result is handed to onActivityResult at once, on the click's own call stack, whereas
        // the SDK starts its login screen and the result arrives later.
        if (fragment != null) {
            fragment.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, data);
        } else if (callbackManager != null) {
            callbackManager.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, data);
        }
    }
}
