/*
 * Runs the Facebook login screen and turns a successful login into a stored app user. onCreate
 * wires the login button to a CallbackManager, and onActivityResult forwards the login result into
 * that manager so the registered callback fires. On success, an asynchronous Graph "me" request
 * fetches profile fields. Its completion builds a User through AppHelper, stores it both as the
 * shared User instance and in preferences, tags analytics with the user id and closes the
 * activity. Cancel and error only show a toast and leave the screen open. Login state is always
 * read from the SDK's current access token, which is how logout reports its outcome.
 */
package com.mitalor.tabs.qtabs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.mitalor.tabs.qtabs.helpers.AppHelper;
import com.mitalor.tabs.qtabs.rest.models.User;
import com.qtabs.tabs.qtabs.R;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookActivity extends AppCompatActivity {

    /**
     * Shared helper singleton that builds, saves and clears the app user.
     */
    private AppHelper userManager = AppHelper.getInstance();
    // Callback
    CallbackManager callbackManager;
    /**
     * True when the SDK holds no current access token. It is set in the constructor and refreshed
     * by isFacebookLoggedOut.
     */
    private boolean loggedOut;
    // Context objects
    private Context appContext;
    private Button cancelButton;

    public FacebookActivity() {

        // The SDK is initialised in the constructor, which runs before onCreate, so the token
        // check just below can already see a stored login.
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();
        loggedOut = AccessToken.getCurrentAccessToken() == null;

        if (loggedOut) {
            Log.i("FacebookActivity", "FACEBOOK LOGGED");
            AnalyticsLogger.logEvent("FACEBOOK_LOGGED");
        } else {
            Log.e("FacebookActivity", "FACEBOOK NOT LOGGED");
            AnalyticsLogger.logEvent("FACEBOOK_NOTLOGGED");

        }
    }

    /**
     * Expects a live session: the SDK's getCurrentAccessToken returns null when no one is logged
     * in.
     */
    public String getAccessToken() {
        return AccessToken.getCurrentAccessToken().getToken();
    }

    public boolean isFacebookLoggedOut() {
        // Re-reads the token on each call instead of trusting the value cached by the constructor,
        // so logins and logouts since then are reflected.
        loggedOut = AccessToken.getCurrentAccessToken() == null;
        return loggedOut;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("FacebookActivity", "onActivityResult");
        // The login button's callbacks fire only through this forwarding. It relies on
        // callbackManager having been created in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for this screen.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.facebook_login);

        appContext = getApplicationContext();

        // Amplitude
        AmplitudeClient amplitudeClient = Amplitude.getInstance();
        amplitudeClient.initialize(this, "YOUR_AMPLITUDE_API_KEY");
        amplitudeClient.enableForegroundTracking(this.getApplication());


        // Callback initialization
        callbackManager = CallbackManager.Factory.create();
        // The cancel button closes the screen without logging in.
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LoginButton loginButton = (LoginButton) findViewById(R.id.connectWithFbButton);
        // Passing 0 for all four sides removes the button's compound drawables.
        loginButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // Asks only for read access to email and the public profile.
        loginButton.setReadPermissions(Arrays.asList("email", "public_profile"));
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("FacebookActivity", "onSuccess");
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.action_facebook_login), Toast.LENGTH_SHORT).show();

                // Uses the token from this login result to fetch the user's own profile.
                GraphRequest graphRequest = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject jsonObject, GraphResponse response) {

                        Log.i("FacebookActivity", "LOGGED!!!");
                        Log.i("FacebookActivity", response.toString());
                        // The token stored on the user is read from the SDK's current token, not
                        // from loginResult.
                        User.setInstance(userManager.createUserFromFacebook(appContext, jsonObject, getAccessToken()));
                        User user = User.getInstance();
                        // Persists the user so later screens can load it from preferences.
                        userManager.saveUserToPrefs(appContext, user);

                        // Amplitude
                        Amplitude.getInstance().setUserId(user.id);
                        JSONObject userAmp = new JSONObject();
                        // A JSONException stops the copying at the failing field, and later fields
                        // are left out.
                        try {
                            userAmp.put("id", user.id);
                            userAmp.put("name", user.name);
                            userAmp.put("lastname", user.lastname);
                            userAmp.put("email", user.email);
                            userAmp.put("username", user.username);
                            userAmp.put("password", user.password);
                            userAmp.put("image_uri", user.image_uri);
                            userAmp.put("facebook_id", user.facebook_id);
                            userAmp.put("facebook_token", user.facebook_token);
                            userAmp.put("birthday", user.birthday);
                            userAmp.put("device_token", user.device_token);
                            userAmp.put("useUkelele", user.useUkelele);
                        } catch (JSONException ex) {
                            // No problem just don't log fields...
                        }

                        // Success is the only callback path that closes the activity. Cancel and
                        // error keep it open for another try.
                        AnalyticsLogger.logEvent("FACEBOOK_LOGIN_SUCCESS");
                        finish();
                    }
                });
                Bundle parameters = new Bundle();
                // Limits the Graph response to these profile fields.
                parameters.putString("fields", "id, name, email, gender, birthday, picture");
                graphRequest.setParameters(parameters);
                // Runs off the calling thread, so onSuccess returns before the user has been built
                // or saved.
                graphRequest.executeAsync();
            }

            @Override
            public void onCancel() {
                // The screen stays open after a cancel.
                AnalyticsLogger.logEvent("FACEBOOK_LOGIN_CANCELLED");
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.action_facebook_login_canceled), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException exception) {
                AnalyticsLogger.logEvent("FACEBOOK_LOGIN_ERROR");
                // The toast appends the SDK's exception message to the localized error text.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.action_error) + ": Error :: " + exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AnalyticsLogger.logEvent("FACEBOOK_LOGIN_DESTROY");

        Log.d("FacebookActivity", "onDestroy");
    }

    /**
     * Overridable hook that clears the locally stored user through the helper.
     */
    protected void clearUserData(Context appContext) {
        userManager.logout(appContext);
    }

    /**
     * Clears local user data first, then logs out of the SDK. Any exception is logged and
     * swallowed. The returned value is the SDK state afterwards, true when no token remains.
     */
    public boolean logout(Context appContext) {
        try {
            AnalyticsLogger.logEvent("FACEBOOK_LOGOUT");
            clearUserData(appContext);
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            Log.e("FacebookActivity", "Error trying to logout: " + e.getMessage());
        }
        return isFacebookLoggedOut();
    }

}
