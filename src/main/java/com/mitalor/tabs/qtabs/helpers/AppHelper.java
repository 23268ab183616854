/*
 * Keeps the signed-in User in step across preferences, the User singleton, the main activity and
 * the server, alongside static view and JSON helpers. The user is kept as Gson JSON under
 * "userModel": saveUserToPrefs writes it and sets User's instance, and getUserFromPrefs reads it
 * back and pushes it to the activity. createUserFromFacebook fills the shared User from a JSON
 * profile and passes it to updateUserOnServer. That method attaches the device token, saves and
 * creates the user when its identity fields are set, requests the user by id, and returns what
 * getUserFromPrefs then finds.
 */
package com.mitalor.tabs.qtabs.helpers;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.mitalor.tabs.qtabs.AnalyticsLogger;
import com.mitalor.tabs.qtabs.MainActivity;
import com.mitalor.tabs.qtabs.model.BaseModel;
import com.mitalor.tabs.qtabs.rest.RetroFitCalls;
import com.mitalor.tabs.qtabs.rest.models.User;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AppHelper extends androidx.appcompat.app.AppCompatActivity {


    private static final AppHelper instance = new AppHelper();

    /**
     * One Gson serves both saveUserToPrefs and getUserFromPrefs, so stored JSON is read back with
     * the same mapping it was written with.
     */
    private Gson gson = new Gson();

    /**
     * Shows the layouts in id one at a time, each fading in over 500 ms; tapping one hides it and
     * shows the next. The list is consumed in place, all but its last step.
     */
    public static void showOnboardingSteps(final Context context, final FrameLayout container, final ArrayList<Integer> id) {
        // Stops the recursion, and also guards the first call so id.get(0) is never reached on an
        // empty list.
        if (id.isEmpty()) {
            // end of steps
            return;
        }
        // Inflated against container for its layout params, then added by hand; each step becomes
        // a new child on top, and a tapped step is only set GONE, so it stays in the container.
        final View layout = LayoutInflater.from(context).inflate(id.get(0), container, false);
        layout.setAlpha(0f);
        container.addView(layout);
        layout.animate().alpha(1f).setDuration(500).start();
        layout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(final View v) {
            v.setVisibility(View.GONE);
            // remove first element from steps
            if (id.size() > 1) {
              // The tapped step is removed before recursing so the next call inflates the
              // following layout; a tap on the last step ends the sequence.
              id.remove(0);
              showOnboardingSteps(context, container, id);
                JSONObject data = new JSONObject();
                try {
                    data.put("steps_left",id.size());
                } catch (JSONException e) {
                }
                AnalyticsLogger.logEvent("ONBOARDING_SHOW");
            } else {
                AnalyticsLogger.logEvent("ONBOARDING_FINISHED");
            }
          }
        });
    }

    public static void fadeInWithDuration(View target, long duration) {
        target.animate().alpha(1f).setDuration(duration).start();
    }

    public static void fadeOutWithDuration(final View target, long duration) {
        target.animate().alpha(0f).setDuration(duration).start();
    }

    public static void fadeIn(View target) {
        fadeInWithDuration(target, 500);
    }

    public static void fadeOut(View target) {
        fadeOutWithDuration(target, 500);
    }
    public static AppHelper getInstance() {
        return instance;
    }


    /**
     * A stored string is parsed into a new User, which replaces the shared instance and refreshes
     * the activity's user UI. With nothing stored, the activity's nav header is reset and the
     * existing shared User is returned as is. Both branches need MainActivity.getInstance() to be
     * set.
     */
    public User getUserFromPrefs(Context context) {
        String gson_user = PrefsHelper.getString(context,"userModel");
        Log.i("Helpers/getUserFromSP","USER: "+ (gson_user != null ? "stored" : "none"));

        if(gson_user=="undefined" || gson_user==null){
            MainActivity.getInstance().resetNavHeader();
            User user = User.getInstance();
            return user;
        }

        User user = gson.fromJson(gson_user,User.class);
        User.setInstance(user);
        MainActivity.getInstance().updateUserUi(user);
        return user;
    }

    public String getLocalhostUrl(){
        String host = System.getProperty("qtabs.host", "http://songhost.example");
        host= host.replace("http://","");
        String URI = "http://" + host;
        Log.d("Hlp/getUrlLocalhost","URI TO CONNECT "+  URI);
        return URI;
    }
    /**
     * With null written for the key, getString returns null, so a later getUserFromPrefs takes its
     * no-user branch.
     */
    public void clearUserPrefs(Context context){
        PrefsHelper.setString(context,"userModel",null);
        User.removeInstance();
    }
    public User updateUserOnServer(Context context, User user){

        Log.i("Helpers/updtUserDataSvr", "User: " + (user != null ? user.id : null));
        String device_token = FirebaseInstanceId.getInstance().getToken();

        if(device_token!="undefined" && device_token!=null) {
            Log.i("Hlp/updateUserDataServ", "device token received");
            if(user!=null) {
                user.device_token = device_token;
            }
        }
        // Create user?
        if(user!=null && user.facebook_id!="undefined" && user.email!="undefined" && user.name!="undefined") {
            String facebook_id = user.facebook_id;
            String email = user.email;
            String name = user.name;
            // Only with all three identity fields set is the user tagged for crash reports, saved
            // and sent to createUser; saving first lets the closing getUserFromPrefs read this
            // user.
            if(facebook_id!=null && email!=null && name!=null){
                setCrashlyticsUser(facebook_id,email,name);
                saveUserToPrefs(context.getApplicationContext(),user);
                new RetroFitCalls(context.getApplicationContext()).createUser(user);
            }
        }
        if(user!=null && user.id!=null) {
            // id is held as a string; a non-numeric id makes parseInt throw NumberFormatException,
            // which nothing here catches.
            new RetroFitCalls(context.getApplicationContext()).getUserById(Integer.parseInt(user.id));
        }
        return getUserFromPrefs(context.getApplicationContext());
    }
    public void saveUserToPrefs(Context context, User user){

        String gson_user = gson.toJson(user);
        Log.i("Helpers/setUserInSP","SETTING: "+ (user != null ? user.id : null));
        PrefsHelper.setString(context,"userModel",gson_user);
        User.setInstance(user);

    }
    public User createUserFromFacebook(Context context, JSONObject object,String accessToken){

        User user = User.getInstance();

        Log.i("Helpers/fbUserModel", "Creating User: "+ object.toString());
        try {
            // picture.data is read first, so a profile without it leaves every field untouched. A
            // later missing key such as email stops the filling there, so name stays set, and the
            // user still goes on to updateUserOnServer; birthday is optional.
            JSONObject picture = object.getJSONObject("picture").getJSONObject("data");
            user.name = object.getString("name");
            user.email = object.getString("email");
            user.image_uri = picture.getString("url");
            user.facebook_id = object.getString("id");
            user.facebook_token = accessToken;

            if(object.has("birthday")) {
                user.birthday = object.getString("birthday");
            }
        }catch (JSONException e){
            Log.e("Helpers/fbUserModel", "Create User: "+ e.toString());
            Log.e("Helpers/fbUserModel", "Create User: "+ object.toString());
        }
        Log.i("Helpers/fbUserModel", "User: "+ (user != null ? user.id : null));
        updateUserOnServer(context,user);
        return user;
    }

    /**
     * Clears the stored user and removes its key; the other preferences stay.
     */
    public void logout(Context context) {
        clearUserPrefs(context);
        PrefsHelper.remove(context,"userModel");
    }

    private void setCrashlyticsUser(String user_id, String email, String user_name){
        Crashlytics.setUserIdentifier(user_id);
        Crashlytics.setUserEmail(email);
        Crashlytics.setUserName(user_name);
    }

    public static void setViewsVisibility(RecyclerView mainRecycle, final TextView no_songs_layout, Integer visibility) {
        mainRecycle.setVisibility(visibility);
        no_songs_layout.setVisibility(visibility);
    }

    /**
     * Trims, then accepts only the digits 0 to 9; the * lets an empty or all-space string pass, so
     * "" and " 42 " return true while "-1", "4.2" and "4 2" return false.
     */
    public static boolean isNumeric(String str) {
        String regex = "^[0-9]*$";
        str = str.trim();
        if (str.matches(regex)) {
          return true;
        } else {
          return false;
        }
    }

    public static JSONObject toJsonObject(BaseModel model) {
        // Goes through Gson's tree so the JSONObject has the field names Gson writes; a model that
        // does not serialise to an object, such as null, makes getAsJsonObject throw
        // IllegalStateException.
        com.google.gson.JsonObject element = new com.google.gson.JsonParser().parse(new Gson().toJson(model)).getAsJsonObject();
        try {
            return new JSONObject(element.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
