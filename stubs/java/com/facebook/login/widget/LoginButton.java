// Stand-in for the Facebook SDK's LoginButton: a tap signs in the account in the JSON file named by the
// system property facebook.account (default stubs/facebook-account.json), with no network.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class LoginButton extends Button {
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap signs in here, whereas the SDK's button offers log-out once a token is
                // current.
                logIn();
            }
        });
    }

    // The stand-in account grants whatever is asked.
    public void setReadPermissions(List<String> permissions) {
    }

    /**
     * Ignores callbackManager, through which the SDK delivers results from onActivityResult; here
     * the tap calls the callback directly.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    private void logIn() {
        if (callback == null) {
            return;
        }
        String file = System.getProperty("facebook.account", "stubs/facebook-account.json");
        JSONObject account;
        try {
            account = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), "UTF-8"));
        } catch (Exception e) {
            callback.onError(new FacebookException("No account in " + file + ": " + e));
            return;
        }
        AccessToken token = new AccessToken("stub-" + UUID.randomUUID(), account);
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult(token));
    }
}
