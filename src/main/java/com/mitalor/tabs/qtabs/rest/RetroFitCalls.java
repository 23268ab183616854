/*
 * Wraps the app's REST API. Each public method checks connectivity, builds a Retrofit call from
 * ApiInterface and enqueues it; its callback then passes the parsed body to a fragment or
 * activity, saves it to preferences, or only logs it, and shows a toast on errors. The constructor
 * resolves the device token once, and most requests send its string as their first argument. An
 * instance-wide cancelled flag is cleared at the start of several requests and set by the progress
 * dialogs' cancel buttons, so failure handlers can stay quiet after a user cancel. Two static call
 * fields keep the latest artist and song-list requests for cancelArtistsSearch and
 * cancelSongsSearch, and cancelRequest and errorMessage handle the shared error reporting.
 */
package com.mitalor.tabs.qtabs.rest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mitalor.tabs.qtabs.ArtistsListFragment;
import com.mitalor.tabs.qtabs.FavoritesFragment;
import com.mitalor.tabs.qtabs.HistoryFragment;
import com.mitalor.tabs.qtabs.MainActivity;
import com.mitalor.tabs.qtabs.MainMenuFragment;
import com.mitalor.tabs.qtabs.SongsListFragment;
import com.mitalor.tabs.qtabs.SplashActivity;
import com.mitalor.tabs.qtabs.TablatureFragment;
import com.mitalor.tabs.qtabs.adapters.PlaylistsAdapter;
import com.mitalor.tabs.qtabs.adapters.SearchResultsAdapter;
import com.mitalor.tabs.qtabs.model.Artist;
import com.mitalor.tabs.qtabs.model.Playlist;
import com.mitalor.tabs.qtabs.model.Settings;
import com.mitalor.tabs.qtabs.model.Song;
import com.mitalor.tabs.qtabs.helpers.AppHelper;
import com.mitalor.tabs.qtabs.rest.models.AddFavorite;
import com.mitalor.tabs.qtabs.rest.models.ApiBanners;
import com.mitalor.tabs.qtabs.rest.models.ArtistsResponse;
import com.mitalor.tabs.qtabs.rest.models.DeviceToken;
import com.mitalor.tabs.qtabs.rest.models.DeviceTokenCreated;
import com.mitalor.tabs.qtabs.rest.models.ErrorResponseMessage;
import com.mitalor.tabs.qtabs.rest.models.Favorite;
import com.mitalor.tabs.qtabs.rest.models.SearchResponse;
import com.mitalor.tabs.qtabs.rest.models.ServerSettingsResponse;
import com.mitalor.tabs.qtabs.rest.models.TablaturesByArtistResponse;
import com.mitalor.tabs.qtabs.rest.models.User;
import com.mitalor.tabs.qtabs.rest.models.UserCreated;
import com.mitalor.tabs.qtabs.rest.models.UserDeviceCreated;
import com.mitalor.tabs.qtabs.rest.models.UserFavoritesResponse;
import com.qtabs.tabs.qtabs.R;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * One instance reuses its context, token and cancelled flag for every request it starts, while the
 * two static call fields are shared by all instances.
 */
public class RetroFitCalls {

    /**
     * Built from ApiClient.createRetrofit() in the constructor; every request goes through it.
     */
    private ApiInterface apiInterface;

    /**
     * Used by callbacks that have no activity of their own: connectivity checks, storing the
     * created device token, and saving users to preferences.
     */
    private Context context;
    private String TAG = "RetroFitCalls";
    /**
     * Holds the token object resolved in the constructor; its device_token string is what the
     * requests send.
     */
    private DeviceToken device_token = null;
    /**
     * Set to true only by the dialog cancel buttons in searchByQuery and getUserHistory, and
     * cleared at the start of eight of the request methods. It therefore reflects the last request
     * this instance started: a new request resets it even while an older one is still in flight.
     */
    private boolean cancelled = false;
    /**
     * Used only to turn request and response objects into JSON for log output.
     */
    private Gson gson = new Gson();

    /**
     * The Firebase lookup runs only when the stored token string is null or the literal
     * "undefined".
     */
    public RetroFitCalls(Context context) {
        this.context = context;
        Retrofit retrofit = ApiClient.createRetrofit();
        apiInterface = retrofit.create(ApiInterface.class);

        // The field starts out null, so this load runs for each new instance.
        if (this.device_token == null) {
            this.device_token = new DeviceTokenCreated().getToken(context);
        }

        // Fall back to the Firebase token when no usable token is stored
        if (this.device_token.device_token == null || this.device_token.device_token.equals("undefined")) {
            this.device_token.device_token = FirebaseInstanceId.getInstance().getToken();
            Log.i(TAG, "Token recreated");
        }

    }

    /**
     * Static, so it holds the most recent artist request started by any instance;
     * cancelArtistsSearch cancels that one.
     */
    static Call<ArtistsResponse> artistsSearchCall;
    /**
     * letter and letterFilter go to the API unchanged. allArtists selects the
     * getArtistsByLetterAll endpoint only when it is non-null and true, so null behaves like
     * false. On success the body goes to fragment.showList; a non-2xx status shows the generic
     * error toast.
     */
    public void getArtistByLetter(final Activity activity, final ArtistsListFragment fragment, String letter, Boolean allArtists, String letterFilter) {

        if (!checkConnection()) {
            return;
        }
        // Cleared so that a cancel from an earlier dialog does not hide errors from this request.
        cancelled = false;


        if (allArtists != null && allArtists) {
            artistsSearchCall = apiInterface.getArtistsByLetterAll(device_token.device_token, letter, letterFilter);
        } else {
            artistsSearchCall = apiInterface.getArtistsByLetter(device_token.device_token, letter, letterFilter);
        }

        Log.i(TAG + " getArtistByLetter", "Header token set");


        artistsSearchCall.enqueue(new Callback<ArtistsResponse>() {
            @Override public void onResponse(@NonNull Call<ArtistsResponse> call, @NonNull Response<ArtistsResponse> response) {
                if (response.isSuccessful()) {
                    ArtistsResponse artistsResponse = response.body();

                    String jsonResponse = gson.toJson(artistsResponse);
                    Log.i(TAG + "/getArtistByLetter", "JsonResponse: " + jsonResponse);

                    fragment.showList(artistsResponse);
                } else {
                    String msg = activity.getResources().getString(R.string.action_error);
                    Toast.makeText(MainActivity.getInstance(), msg, Toast.LENGTH_SHORT).show();
                }
            }
            @Override public void onFailure(@NonNull Call<ArtistsResponse> call, @NonNull Throwable t) {
                // A call stopped through cancelArtistsSearch still arrives here with cancelled
                // false. cancelRequest then sees call.isCanceled() and only logs, so no toast
                // appears.
                if (!cancelled) {
                    String error = t.getMessage() == null ? "Error to load" : t.getMessage();
                    Log.e(TAG + "/getArtistByLetterError", error);
                    String msg = activity.getResources().getString(R.string.action_error);
                    cancelRequest(call, msg);

                }
            }
        });
    }

    /**
     * Posts the favorite and shows a confirmation toast on success. This method never checks the
     * cancelled flag, and its failure toast carries the raw exception message rather than a
     * localized string.
     */
    public void addToFavorites(final Context context, AddFavorite addFavorite) {
        if (!checkConnection()) {
            return;
        }
        // Serialized only for the log line.
        String model = gson.toJson(addFavorite);
        Log.i(TAG + "/addToFavorites", model);

        Call<UserFavoritesResponse> call = apiInterface.addFavorites(device_token.device_token, addFavorite);

        call.enqueue(new Callback<UserFavoritesResponse>() {
            @Override public void onResponse(@NonNull Call<UserFavoritesResponse> call, @NonNull Response<UserFavoritesResponse> response) {
                if (response.isSuccessful()) {
                    UserFavoritesResponse songsResponse = response.body();
                    String jsonResponse = gson.toJson(songsResponse);
                    Log.i(TAG + "/addToFavorites", jsonResponse);

                    new MainActivity().showToast(context, context.getResources().getString(R.string.action_added_favorites));
                } else {
                    String message = context.getResources().getString(R.string.action_error_favorites);
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override public void onFailure(@NonNull Call<UserFavoritesResponse> call, @NonNull Throwable t) {
                String error = t.getMessage() == null ? "Error to search" : t.getMessage();
                Log.e(TAG + "/addToFavoritesError", error);
                cancelRequest(call, error);
            }

        });
    }

    /**
     * Deletes the favorite identified by userId and songId. The response has no body, so only the
     * status code is examined.
     */
    public void removeFromFavorites(final Context context, Integer userId, Integer songId) {
        if (!checkConnection()) {
            return;
        }
        Call<Void> call = apiInterface.removeFavorites(device_token.device_token, userId, songId);

        call.enqueue(new Callback<Void>() {
            @Override public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                if (response.isSuccessful()) {

                    new MainActivity().showToast(context, context.getResources().getString(R.string.action_removed_favorites));
                } else {
                    // On failure the error body is read as an ErrorResponseMessage so that its
                    // message can be shown for codes other than 500 and 404.
                    String message = errorMessage(response);
                    Integer code = response.code();

                    // For example, a 404 shows "not found" even if the server sent its own
                    // message. A 403 shows "Error: " followed by the parsed message, or by the
                    // status text when the body does not parse.
                    switch (code) {
                        case 500:
                            Log.e(TAG + "/removeFromFavorites" , "server broken");
                            Toast.makeText(context, "server broken", Toast.LENGTH_SHORT).show();
                            break;
                        case 404:
                            Log.e(TAG + "/removeFromFavorites","not found");
                            Toast.makeText(context, "not found", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Log.e(TAG + "/removeFromFavorites", "Error: " + message);
                            Toast.makeText(context, "Error: " + message, Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                String error = t.getMessage() == null ? "Error to search" : t.getMessage();
                Log.e(TAG + "/addToFavoritesError", error);
                cancelRequest(call, error);
            }

        });
    }

    /**
     * Registers this device. The given token is written into the DeviceToken singleton, and that
     * singleton object is passed as the body, so any other fields it already holds, such as a
     * user_id written by createUser, go with it.
     */
    public void createDevice(String token) {
        if (!checkConnection()) {
            return;
        }

        DeviceToken.getInstance().device_token = token;

        DeviceToken model = DeviceToken.getInstance();
        String jsonString = gson.toJson(model);
        Log.i(TAG +  "/createDevice POST:", jsonString);

        // No separate token argument is sent; the token travels inside the body.
        Call<DeviceTokenCreated> call = apiInterface.createDevice(model);
        call.enqueue(new Callback<DeviceTokenCreated>() {
            @Override public void onResponse(@NonNull Call<DeviceTokenCreated> call, @NonNull Response<DeviceTokenCreated> response) {
                // Only a 2xx response stores the returned token through storeToken(context); other
                // statuses are dropped without any message.
                if (response.isSuccessful()) {
                    DeviceTokenCreated deviceResponse = response.body();
                    deviceResponse.storeToken(context);
                    String device = gson.toJson(deviceResponse);
                    Log.i(TAG + "/createDevice", device);
                }

            }

            @Override public void onFailure(@NonNull Call<DeviceTokenCreated> call, @NonNull Throwable t) {
                String error = t.getMessage() == null ? "Error to create device" : t.getMessage();
                Log.e(TAG + "/createDeviceError", error);
                cancelRequest(call, error);
            }

        });
    }

    /**
     * Links a device to a user. Callers pass a DeviceToken whose device_token and user_id are
     * already set, as createUser does. The outcome is only logged.
     */
    public void deviceToUser(DeviceToken deviceToken) {
        if (!checkConnection()) {
            return;
        }

        Call<UserDeviceCreated> call = apiInterface.deviceToUser(deviceToken);
        call.enqueue(new Callback<UserDeviceCreated>() {
            @Override public void onResponse(@NonNull Call<UserDeviceCreated> call, @NonNull Response<UserDeviceCreated> response) {
                // The body is read without a status check. On a non-2xx response Retrofit gives a
                // null body, and Gson writes the text "null" to the log.
                UserDeviceCreated deviceToUser = response.body();
                String device = gson.toJson(deviceToUser);
                Log.i(TAG + "/deviceToUser", device);
            }

            @Override public void onFailure(@NonNull Call<UserDeviceCreated> call, @NonNull Throwable t) {
                String error = t.getMessage() == null ? "Error user created" : t.getMessage();
                Log.e(TAG + "/deviceToUserError", error);
                cancelRequest(call, error);
            }

        });
    }

    /**
     * Creates the user on the server. On success it fills in the id and token, links the device
     * through deviceToUser and saves the user to preferences.
     */
    public void createUser(final User user) {
        if (!checkConnection()) {
            return;
        }

        // Captured at call time so the callback stores the token the request was sent with, even
        // if this instance's field changes before the response arrives.
        final String deviceToken = device_token.device_token;
        String jsonString = gson.toJson(user);
        Log.i(TAG +   "/createUser POST", jsonString);

        Call<UserCreated> call = apiInterface.createUser(deviceToken, user);
        call.enqueue(new Callback<UserCreated>() {
            @Override public void onResponse(@NonNull Call<UserCreated> call, @NonNull Response<UserCreated> response) {
                if (response.isSuccessful()) {
                    UserCreated userApi = response.body();
                    String userJson = gson.toJson(userApi);
                    Log.i(TAG +  "/createUser response", userJson);

                    // A successful response may still lack a user object; that case is only
                    // logged.
                    User userModel = userApi.getUser();
                    if (userModel != null) {
                        // The server returns the id apart from the user object, so it is copied
                        // onto the model before saving.
                        userModel.id = userApi.getUserId();
                        userModel.device_token = deviceToken;

                        // Link this device to the newly created user
                        if (userModel.id != null && deviceToken != null) {
                            // The shared DeviceToken singleton is reused as the request body. Its
                            // user_id stays set afterwards, and createDevice later posts the same
                            // object.
                            DeviceToken deviceModel    = DeviceToken.getInstance();
                            deviceModel.device_token   = deviceToken;
                            deviceModel.user_id        = userModel.id;
                            deviceToUser(deviceModel);
                        }


                        String userModelJson = gson.toJson(userModel);
                        Log.i(TAG + "/createUser", " user model to save: " + userModelJson );

                        // Runs even when the link step was skipped because the id or token was
                        // null. The save does not wait for deviceToUser to finish, since that call
                        // is asynchronous.
                        AppHelper.getInstance().saveUserToPrefs(context, userModel);
                    } else {
                        Log.e(TAG + "/createUserError", userJson);
                    }
                } else {

                    String jsonErr = gson.toJson(response);
                    Log.e(TAG + "/createUserError", jsonErr );

                    String message = errorMessage(response);

                    Integer code = response.code();

                }

            }

            @Override public void onFailure(@NonNull Call<UserCreated> call, @NonNull Throwable t) {
                String error = t.getMessage() == null ? "Error user created" : t.getMessage();
                Log.e(TAG + "/createUserError", error);
                cancelRequest(call, error);
            }

        });
    }

    /**
     * Static counterpart of artistsSearchCall for song lists, cancelled through cancelSongsSearch.
     */
    static Call<TablaturesByArtistResponse> tablaturesSearchCall;
    /**
     * Fetches the tablatures of one artist and passes the body to fragment.showList. The failure
     * path follows getArtistByLetter, so a call stopped by cancelSongsSearch is logged instead of
     * shown as a toast.
     */
    public void getSongsByArtistId(final Activity activity, final SongsListFragment fragment, Integer artistId, View view) {

        if (!checkConnection()) {
            return;
        }
        cancelled = false;


        tablaturesSearchCall = apiInterface.getTabByArtistId(device_token.device_token, artistId);


        tablaturesSearchCall.enqueue(new Callback<TablaturesByArtistResponse>() {
            @Override public void onResponse(@NonNull Call<TablaturesByArtistResponse> call, @NonNull Response<TablaturesByArtistResponse> response) {
                if (response.isSuccessful()) {
                    TablaturesByArtistResponse songsResponse = response.body();

                    String jsonResponse = gson.toJson(songsResponse);
                    Log.i(TAG + "/getSongsByArtistId", "JsonResponse: " + jsonResponse);

                    fragment.showList(songsResponse);

                } else {
                    String msg = activity.getResources().getString(R.string.action_error);
                    Toast.makeText(MainActivity.getInstance(), msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override public void onFailure(@NonNull Call<TablaturesByArtistResponse> call, @NonNull Throwable t) {
                if (!cancelled) {

                    String error = t.getMessage() == null ? "Error to search" : t.getMessage();
                    Log.e(TAG + "/getSongsByArtistIdErr", error);

                    String msg = activity.getResources().getString(R.string.action_error);
                    cancelRequest(call, msg);
                }
            }

        });
    }

    /**
     * tablatureId must be non-null, because toString() is called on it before the call is built.
     * On success the song body goes to fragment.showTablature.
     */
    public void getTablatureById(final Activity activity, final TablatureFragment fragment, Integer tablatureId, View view) {

        if (!checkConnection()) {
            return;
        }
        cancelled = false;


        Call<Song> call = apiInterface.getTabById(device_token.device_token, tablatureId.toString());


        call.enqueue(new Callback<Song>() {
            @Override public void onResponse(@NonNull Call<Song> call, @NonNull Response<Song> response) {
                if (response.isSuccessful()) {
                    Song songResponse = response.body();
                    String jsonResponse = gson.toJson(songResponse);
                    Log.i(TAG + "/getTablatureById 1", "JsonResponse: " + jsonResponse);
                    Log.i(TAG + "/getTablatureById 2", "Speed: " + songResponse.speed);


                    fragment.showTablature(songResponse);

                } else {
                    String msg = activity.getResources().getString(R.string.action_error);
                    Toast.makeText(MainActivity.getInstance(), msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override public void onFailure(@NonNull Call<Song> call, @NonNull Throwable t) {
                if (!cancelled) {
                    String error = t.getMessage() == null ? "Error to search" : t.getMessage();
                    Log.e(TAG + "/getTablatureByIdError", error);

                    String msg = activity.getResources().getString(R.string.action_error);
                    Toast.makeText(MainActivity.getInstance(), msg, Toast.LENGTH_SHORT).show();
                }
                // Unlike getArtistByLetter, this handler shows the toast itself and then cancels
                // the call, whether or not the user cancelled.
                call.cancel();
            }

        });
    }

    /**
     * Resolves a deep link's host and path to a song on the server, then has the activity open
     * that song by its id as a string.
     */
    public void getTablatureIdByDeeplink(final MainActivity activity, final String host, final String path) {

        if (!checkConnection()) {
            return;
        }
        cancelled = false;


        Call<Song> call = apiInterface.getTabIdByDeeplink(device_token.device_token, host, path);


        call.enqueue(new Callback<Song>() {
            @Override public void onResponse(@NonNull Call<Song> call, @NonNull Response<Song> response) {
                if (response.isSuccessful()) {
                    Song songResponse = response.body();

                    String jsonResponse = gson.toJson(songResponse);
                    Log.i(TAG + "/getTabdByDeeplink", "JsonResponse: " + jsonResponse);
                    // Needs a body with a non-null id, because getId().toString() is called on it.
                    activity.openSongDeepLink(songResponse.getId().toString());
                } else {
                    String msg = activity.getResources().getString(R.string.action_error);
                    Toast.makeText(MainActivity.getInstance(), msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override public void onFailure(@NonNull Call<Song> call, @NonNull Throwable t) {
                if (!cancelled) {
                    String error = t.getMessage() == null ? "Error to search" : t.getMessage();
                    Log.e(TAG + "/getTabdByDeeplink", error);
                    String msg = activity.getResources().getString(R.string.action_error);
                    Toast.makeText(MainActivity.getInstance(), msg, Toast.LENGTH_SHORT).show();
                }
                call.cancel();
            }

        });
    }

    /**
     * Fetches a user and saves the body to preferences. The save runs on any response, with no
     * status check.
     */
    public void getUserById(final Integer userId) {
        if (!checkConnection()) {
            return;
        }
        Call<User> call = apiInterface.getUserById(device_token.device_token, userId);
        call.enqueue(new Callback<User>() {
            @Override public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                User userModel = response.body();
                AppHelper.getInstance().saveUserToPrefs(context, userModel);
            }

            // Failures are only logged: there is no toast, and the cancelled flag is not
            // consulted.
            @Override public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                String error = t.getMessage() == null ? "Error to getUserById" : t.getMessage();
                Log.e(TAG + "/getUserById", error);
                call.cancel();
            }

        });
    }

    /**
     * Looks up a user by Facebook id. Failures are logged under the bare tag, and the call is then
     * cancelled.
     */
    public void getUserByFacebookId(String facebookId) {

        if (!checkConnection()) {
            return;
        }
        cancelled = false;

        Call<User> call = apiInterface.getUserByFacebookId(device_token.device_token, facebookId);

        call.enqueue(new Callback<User>() {
            @Override public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                User userFacebook = response.body();
            }

            @Override public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                String error = t.getMessage() == null ? "Error to search" : t.getMessage();
                Log.e(TAG, error);
                call.cancel();
            }

        });
    }

    /**
     * Runs a search behind a cancellable progress dialog. It fills the search screen held by view
     * with up to three result sections: artists, songs and playlists.
     */
    public void searchByQuery(final Activity activity, String query, final View view) {

        if (!checkConnection()) {
            return;
        }
        cancelled = false;

        // Final so that the dialog's cancel button can reach it.
        final Call<SearchResponse> searchCall = apiInterface.search(device_token.device_token, query);

        final ProgressDialog dialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_DARK);
        
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(activity.getResources().getString(R.string.pdialog_loading));
        // Being cancelable lets a back press dismiss the dialog too, but that path neither sets
        // cancelled nor cancels the call.
        dialog.setCancelable(true);

        // The button sets cancelled and cancels the call. The cancel makes Retrofit call
        // onFailure, which does not check the flag but hands the error to cancelRequest, where
        // call.isCanceled() turns the toast into a log line.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getResources().getString(R.string.pdialog_cancel_btn), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int i) {
                cancelled = true;
                searchCall.cancel();
                dialogInterface.dismiss();
            }
        });

        if(!dialog.isShowing()) {
             dialog.show();
        }
        searchCall.enqueue(new Callback<SearchResponse>() {
            @Override public void onResponse(@NonNull Call<SearchResponse> call, @NonNull Response<SearchResponse> response) {

                // All views are looked up in the passed view, which must be the layout holding
                // these ids.
                RecyclerView   rvArtists  =   view.findViewById(R.id.recyclerViewSearchArtists);
                TextView       tvArtists  =   (TextView) view.findViewById(R.id.searchTitleArtists);
                RecyclerView   rvSongs    =   view.findViewById(R.id.recyclerViewSearchSongs);
                TextView       tvSongs    =   (TextView) view.findViewById(R.id.searchTitleSongs);
                RecyclerView   rvPlaylist =   view.findViewById(R.id.recyclerViewSearchPlaylists);
                TextView       tvPlaylist =   (TextView) view.findViewById(R.id.searchTitlePlaylists);
                TextView       noResults  =   (TextView) view.findViewById(R.id.noSearchResults);

                // Every section is hidden first, so results from a previous search never stay
                // visible. Each section is shown again below only if its list is non-empty.
                setVisibility(rvArtists, tvArtists, View.GONE);
                setVisibility(rvSongs,   tvSongs,   View.GONE);
                setVisibility(rvPlaylist, tvPlaylist, View.GONE);
                // Hides the soft keyboard for the view's window on every response, whether or not
                // it succeeded.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);


                if (response.isSuccessful()) {
                    SearchResponse searchResponse = response.body();

                    // Nested scrolling is turned off for the artist and song lists only; the
                    // playlist list keeps its default.
                    rvArtists.setNestedScrollingEnabled(false);
                    rvSongs.setNestedScrollingEnabled(false);

                    rvArtists.setLayoutManager(new LinearLayoutManager(activity));
                    rvSongs.setLayoutManager(new LinearLayoutManager(activity));
                    rvPlaylist.setLayoutManager(new LinearLayoutManager(activity));


                    List<Artist> artists      = searchResponse.artists;
                    List<Song> songs          = searchResponse.tablatures;
                    List<Playlist> playlists  = searchResponse.playlists;


                       // For example, a response with two artists, no songs and a null playlists
                       // list shows only the artist section and hides noResults. noResults is only
                       // ever hidden here, never made visible, so an all-empty response leaves it
                       // as the layout or an earlier search set it.
                       if (artists != null && !artists.isEmpty()) {
                           SearchResultsAdapter adapter = new SearchResultsAdapter(activity, searchResponse.artists ,null);
                            rvArtists.setAdapter(adapter);

                           setVisibility(noResults, View.GONE);
                           setVisibility(rvArtists, tvArtists, View.VISIBLE);
                       } else {
                           setVisibility(rvArtists, tvArtists, View.GONE);
                       }

                    if (songs != null && !songs.isEmpty()) {

                        // Songs use the two-argument SearchResultsAdapter constructor; artists use
                        // the three-argument one with null as its last argument.
                        SearchResultsAdapter adapter = new SearchResultsAdapter(activity, searchResponse.tablatures);
                        rvSongs.setAdapter(adapter);

                        setVisibility(noResults, View.GONE);
                        setVisibility(rvSongs, tvSongs, View.VISIBLE);
                    } else {
                        setVisibility(rvSongs, tvSongs, View.GONE);
                    }

                    if (playlists != null && !playlists.isEmpty()) {
                        PlaylistsAdapter adapter = new PlaylistsAdapter(activity, searchResponse.playlists, true);
                        rvPlaylist.setAdapter(adapter);

                        setVisibility(noResults, View.GONE);
                        setVisibility(rvPlaylist, tvPlaylist, View.VISIBLE);
                    } else {
                        setVisibility(rvPlaylist, tvPlaylist, View.GONE);
                    }

                } else {
                    // A non-2xx status is reported with the empty-search string, not the generic
                    // error string.
                    String msg = activity.getResources().getString(R.string.action_search_empty);
                    Toast.makeText(MainActivity.getInstance(), msg, Toast.LENGTH_SHORT).show();
                }
                // Runs on every response; hide() alone would leave the dialog attached to the
                // window, so dismiss() follows.
                dialog.hide();
                dialog.dismiss();
            }

            // There is no cancelled check here. A user cancel also arrives here, and cancelRequest
            // logs it instead of showing a toast because the call reports isCanceled().
            @Override public void onFailure(@NonNull Call<SearchResponse> call, @NonNull Throwable t) {
                String error = t.getMessage() == null ? "Error to search" : t.getMessage();
                Log.e(TAG + "/searchByQueryError", error);
                destroyDialog(dialog);
                cancelRequest(call, error);
            }

        });
    }

    /**
     * Loads the history for the device token behind the same kind of cancellable dialog as
     * searchByQuery, and passes the body to fragment.showResults.
     */
    public void getUserHistory(final Activity activity, final HistoryFragment fragment) {

        if (!checkConnection()) {
            return;
        }
        cancelled = false;

        final Call<SearchResponse> historyCall = apiInterface.getUserHistoryByToken(device_token.device_token);
        final ProgressDialog dialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_DARK);

        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(activity.getResources().getString(R.string.pdialog_loading));
        dialog.setCancelable(true);

        // The cancel button sets the flag, so the failure that the cancel causes is not reported.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getResources().getString(R.string.pdialog_cancel_btn), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int i) {
                cancelled = true;
                historyCall.cancel();
                dialogInterface.dismiss();
            }
        });

        if(!dialog.isShowing()) {
            dialog.show();
        }

        historyCall.enqueue(new Callback<SearchResponse>() {
            @Override public void onResponse(@NonNull Call<SearchResponse> call, @NonNull Response<SearchResponse> response) {

                if (response.isSuccessful()) {
                    SearchResponse history = response.body();
                    fragment.showResults(history);
                } else {
                    String msg = activity.getResources().getString(R.string.action_search_empty);
                    Toast.makeText(MainActivity.getInstance(), msg, Toast.LENGTH_SHORT).show();
                }
                dialog.hide();
                dialog.dismiss();
            }

            // The button handler sets the flag before calling cancel(), so the toast with the raw
            // error text is suppressed for a user cancel. The dialog is dismissed either way.
            @Override public void onFailure(@NonNull Call<SearchResponse> call, @NonNull Throwable t) {
                if (!cancelled) {
                    String error = t.getMessage() == null ? "Error to search" : t.getMessage();
                    Log.e(TAG + "/searchByQueryError", error);
                    Toast.makeText(MainActivity.getInstance(), error,  Toast.LENGTH_SHORT).show();
                }
                destroyDialog(dialog);
                call.cancel();
            }

        });
    }

    /**
     * Sends the tablature speed settings and only logs the outcome. The body is logged whatever
     * the status, as "null" when there is none.
     */
    public void setHistoryTablatureSpeed(Settings settings) {
        if (!checkConnection()) {
            return;
        }
        cancelled = false;

        final Call<Settings> speedCall = apiInterface.setSpeedHistory(device_token.device_token, settings);
        speedCall.enqueue(new Callback<Settings>() {
            @Override public void onResponse(@NonNull Call<Settings> call, @NonNull Response<Settings> response) {
                        Settings tablatureSettings =  response.body();

                        String resultAsJson = gson.toJson(tablatureSettings);
                        Log.d(TAG + "/setHistorySpeed", resultAsJson);
                        Log.d(TAG + "/setHistorySpeed", "Sended Request");
            }

            @Override public void onFailure(@NonNull Call<Settings> call, @NonNull Throwable t) {
                String error = t.getMessage() == null ? "Error to getUserById" : t.getMessage();
                Log.e(TAG + "/setHistorySpeed", error);
                call.cancel();
            }

        });
    }

    /**
     * Passes false to checkConnection where most calls pass true. With no network it returns
     * without loading banners.
     */
    public void getServerBanners(final MainMenuFragment fragment) {
        if (!checkConnection(false)) {
            return;
        }

        Call<ApiBanners> call = apiInterface.getServerBanners(device_token.device_token);
         call.enqueue(new Callback<ApiBanners>() {
             @Override public void onResponse(@NonNull Call<ApiBanners> call, @NonNull Response<ApiBanners> response) {
                 Log.d("BANNER RF 1", "ASD");
                 if (response.isSuccessful()) {

                     ApiBanners banners = response.body();
                     // The response object stores itself through setApiBanners before
                     // fragment.loadBanners() runs. A non-2xx status skips both steps, so the
                     // fragment is not told to load.
                     banners.setApiBanners(banners);
                     Log.d(TAG, "BANNER SETTED INSTANCE");

                     fragment.loadBanners();
                 }


             }

             @Override public void onFailure(@NonNull Call<ApiBanners> call, @NonNull Throwable t) {
                 // String.valueOf keeps a null exception message from breaking the log call; it
                 // logs as "null".
                 Log.e(TAG , String.valueOf(t.getMessage()));
                 call.cancel();
             }

         });
    }

    /**
     * Fetches server settings at startup. Each of the four paths ends in a call back to
     * splashActivity: proceedToMain when offline, and checkForceUpdate otherwise.
     */
    public void getSettings(final SplashActivity splashActivity) {

        // Offline, the settings check is skipped and control goes straight to proceedToMain.
        if (!checkConnection(false)) {
            splashActivity.proceedToMain();
            return;
        }

        // This request is the only one here that sends neither a device token nor a body.
        Call<ServerSettingsResponse> call = apiInterface.getServerSettings();
        call.enqueue(new Callback<ServerSettingsResponse>() {
            @Override public void onResponse(@NonNull Call<ServerSettingsResponse> call, @NonNull Response<ServerSettingsResponse> response) {

                if (response.isSuccessful()) {
                    ServerSettingsResponse settings = response.body();
                    splashActivity.checkForceUpdate(settings);
                } else {
                    // Both non-2xx responses and failed requests pass a default-constructed
                    // ServerSettingsResponse to checkForceUpdate.
                    splashActivity.checkForceUpdate(new ServerSettingsResponse());
                }

            }

            @Override public void onFailure(@NonNull Call<ServerSettingsResponse> call, @NonNull Throwable t) {
                // A null message makes cancelRequest skip both the log and the toast, so a failure
                // here is silent apart from the update check.
                cancelRequest(call, null);
                splashActivity.checkForceUpdate(new ServerSettingsResponse());
            }

        });
    }

    /**
     * user.id must hold a decimal integer string. Integer.parseInt runs before the call is built,
     * and a null or non-numeric id throws NumberFormatException.
     */
    public void getFavoritesByUserId(User user, final FavoritesFragment fragment) {

        if (!checkConnection()) {
            return;
        }

        Call<List<Favorite>> call = apiInterface.getFavoritesByUserId(device_token.device_token, Integer.parseInt(user.id));


        call.enqueue(new Callback<List<Favorite>>() {
            @Override public void onResponse(@NonNull Call<List<Favorite>> call, @NonNull Response<List<Favorite>> response) {
                if (response.isSuccessful()) {
                    List<Favorite> favResponse = response.body();

                    String jsonResponse = gson.toJson(favResponse);
                    Log.i(TAG + "/getFavoritesByUserId", jsonResponse);

                    // The list is written to the User singleton rather than to the user passed in,
                    // and that singleton is what gets saved to preferences before the fragment
                    // shows the list.
                    AppHelper        appHelper    = AppHelper.getInstance();
                    User             userInstance = User.getInstance();
                    userInstance.favorites        = favResponse;
                    appHelper.saveUserToPrefs(context, userInstance);
                    fragment.showList(favResponse);

                } else {
                    String msg = MainActivity.getInstance().getResources().getString(R.string.action_error);
                    Toast.makeText(MainActivity.getInstance(), msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override public void onFailure(@NonNull Call<List<Favorite>> call, @NonNull Throwable t) {
                String error = t.getMessage() == null ? "Error to search" : t.getMessage();
                Log.e(TAG + "/searchByQueryError", error);

                // Uses the fragment's resources for the message; cancelRequest shows it unless the
                // call was already cancelled.
                String msg = fragment.getResources().getString(R.string.action_error);
                cancelRequest(call, msg);
            }

        });
    }

    /**
     * Cancels whichever artist request was started last by any instance. getArtistByLetter must
     * have run at least once first, since the static field starts out null.
     */
    public void cancelArtistsSearch() {
        artistsSearchCall.cancel();
    }

    /**
     * Same as cancelArtistsSearch, for the field set by getSongsByArtistId.
     */
    public void cancelSongsSearch() {
        tablaturesSearchCall.cancel();
    }

    // -----------------------------------------------------------------------------------------------------------------------------
    //      HELPER METHODS
    // -----------------------------------------------------------------------------------------------------------------------------

    private Boolean checkConnection(Boolean show) {
        // Delegates to NetworkCheck and passes show through unchanged.
        if (!NetworkCheck.isNetworkAvailable(context, show)) {
            return false;
        }
        return true;
    }

    /**
     * Default used by most requests, with show set to true.
     */
    private Boolean checkConnection() {
        return checkConnection(true);
    }

    /**
     * When a message is given, either logs that the call was cancelled or shows the message; a
     * null message skips both. The call is cancelled after that check.
     */
    private void cancelRequest(Call call, String msg) {
        if (msg != null) {
            if (call.isCanceled()) {
                Log.e(TAG, "request was cancelled");
            } else {
                Toast.makeText(MainActivity.getInstance(), msg, Toast.LENGTH_SHORT).show();
            }
        }
        call.cancel();
    }

    /**
     * The message of a failed request's error body, or the status text when the body is empty or
     * not ErrorResponseMessage JSON.
     */
    static String errorMessage(Response<?> response) {
        ErrorResponseMessage error = null;
        try {
            // Reading the stream consumes the error body, so each response's error body can be
            // read only once.
            error = new Gson().fromJson(response.errorBody().charStream(), ErrorResponseMessage.class);
        } catch (JsonParseException e) {
        }
        return error == null ? response.message() : error.getMessage();
    }

    /**
     * Accepts null, so failure handlers can call it without checking first.
     */
    private void destroyDialog(ProgressDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * These overloads let one line hide or show a single label, or a list together with its title.
     */
    private void setVisibility(TextView tv, Integer visible) {
        tv.setVisibility(visible);
    }

    private void setVisibility(RecyclerView rv, TextView tv, Integer visible) {
        rv.setVisibility(visible);
        tv.setVisibility(visible);
    }
    private void setVisibility(RecyclerView rv, RelativeLayout rl, Integer visible) {
        rv.setVisibility(visible);
        rl.setVisibility(visible);
    }
}
