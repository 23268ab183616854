/*
 * Wraps the playlist endpoints of ApiInterface as asynchronous Retrofit calls for Android screens.
 * The constructor resolves a device token, either stored or fetched from Firebase, and every
 * request sends its string as the first argument. Each public method first checks the network,
 * then builds a Call and enqueues it; callbacks route results to a fragment, to PlaylistsDbHelper,
 * or to a toast. Methods that show a ProgressDialog reset and read the instance-wide cancelled
 * flag, and the two create methods chain into a fetch method once the server accepts the new
 * playlist.
 */
package com.mitalor.tabs.qtabs.rest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.mitalor.tabs.qtabs.MainActivity;
import com.mitalor.tabs.qtabs.PlaylistSongsFragment;
import com.mitalor.tabs.qtabs.PlaylistsListsFragment;
import com.mitalor.tabs.qtabs.TablatureFragment;
import com.mitalor.tabs.qtabs.helpers.PlaylistsDbHelper;
import com.mitalor.tabs.qtabs.model.Playlist;
import com.mitalor.tabs.qtabs.rest.models.AddToPlaylist;
import com.mitalor.tabs.qtabs.rest.models.DeviceToken;
import com.mitalor.tabs.qtabs.rest.models.DeviceTokenCreated;
import com.mitalor.tabs.qtabs.rest.models.PlaylistResponse;
import com.mitalor.tabs.qtabs.rest.models.PlaylistSong;
import com.mitalor.tabs.qtabs.rest.models.StandardCodeStatusMessageResponse;
import com.qtabs.tabs.qtabs.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetroFitCallsPlaylists {
    /**
     * Base log tag; each call appends a suffix such as "/playlistsError" or "/PlaylistList", so
     * log output from different requests can be told apart.
     */
    private String TAG = "RetroFitCallsPlaylist";
    /**
     * Starts null and is filled once in the constructor; every request reads
     * device_token.device_token from it, so it must be set before any method runs.
     */
    private DeviceToken device_token = null;
    /**
     * Written by the Cancel buttons and read by the onFailure callbacks, including
     * getPlaylistsFromSplash, which reads it without resetting it first and so sees whatever value
     * an earlier dialog-backed request on this instance left.
     */
    private boolean cancelled = false;
    /**
     * Used only by checkConnection; the request methods take their own Context or Activity for
     * toasts and resources.
     */
    private Context context;
    /**
     * Serializes response bodies only to build log lines; nothing parsed here goes through it.
     */
    private Gson gson = new Gson();
    /**
     * Built once per instance and reused by every request method.
     */
    private ApiInterface apiInterface;

    /**
     * Sets up the Retrofit interface and the device token synchronously, so requests made right
     * after construction already carry a token.
     */
    public RetroFitCallsPlaylists(Context ctx) {
        context = ctx;
        apiInterface = ApiClient.createRetrofit().create(ApiInterface.class);

        if(device_token == null) {
            device_token = new DeviceTokenCreated().getToken(context);
        }

        // Stored token is missing or invalid: fetch a fresh one from Firebase
        if (device_token.device_token == null || device_token.device_token.equals("undefined")) {
            // The Firebase result is not checked again, so whatever it returns is the token later
            // requests send.
            device_token.device_token = FirebaseInstanceId.getInstance().getToken();
            Log.i(TAG, "Token recreated :: "+device_token.device_token);
        }

    }

    /**
     * Adds a song to a playlist on the server; success and failure are reported only through
     * toasts and logs, and no fragment or local store is updated.
     */
    public void addToPlaylist(final Context context, int song_id, Playlist playlist) {
        if (!checkConnection()) return;

        // The same AddToPlaylist body, pairing playlist id with song id, is also used by
        // removeFromPlaylist.
        AddToPlaylist addToPlaylist = new AddToPlaylist(playlist.id, song_id);
        Call<AddToPlaylist> call = apiInterface.addToPlaylist(device_token.device_token, addToPlaylist);

        call.enqueue(new Callback<AddToPlaylist>() {
            @Override
            public void onFailure(Call<AddToPlaylist> call, Throwable t) {
                // Falls back to fixed text when the Throwable has no message, so the log call
                // never receives a null message.
                String error;
                if(t.getMessage() == null)
                    error = "Error to search";
                else
                    error = t.getMessage();

                Log.e(TAG+"/addToFavoritesError", error);
                // Only logged here; unlike the dialog-backed methods, no toast is shown for a
                // transport failure.
                call.cancel();
            }

            @Override
            public void onResponse(Call<AddToPlaylist> call, Response<AddToPlaylist> response) {
                if (response.isSuccessful()) {
                    AddToPlaylist added = response.body();

                    String resp = gson.toJson(added);
                    Log.i(TAG+"/addToPlaylist", resp);
                    // This is the method's context parameter, which shadows the field of the same
                    // name.
                    Toast.makeText(context, context.getResources().getString(R.string.action_playlist_added_song), Toast.LENGTH_SHORT).show();
                } else {
                    // Any non-2xx code shows the favorites error string unless it is 300; for
                    // example a 404 shows the generic text, while 300 switches to the
                    // duplicate-song message.
                    String error_str = context.getResources().getString(R.string.action_error_favorites);
                    // 300 means the song is already in the playlist
                    if(response.code() == 300) {
                        error_str = context.getResources().getString(R.string.action_playlist_added_song_duplicated);
                    }
                    Toast.makeText(context, error_str, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Loads one playlist behind a spinner and hands it to fragment.showList; the playlist may be
     * identified by a numeric id or, when no usable id is given, by a hash.
     */
    public void getPlaylistById(final Activity activity, final PlaylistSongsFragment fragment, Integer playlist_id, String playlist_hash) {
        if (!checkConnection()) return;

        // Built by id first and replaced below when needed; the id call is created but never
        // enqueued in that case.
        Call<Playlist> call = apiInterface.getPlaylistById(device_token.device_token, playlist_id);
        // Each dialog-backed request resets the shared flag before it starts, and its Cancel button
        // sets it. Because the flag belongs to the instance, overlapping requests on one instance
        // share it.
        cancelled = false;

        // Without a valid id, fall back to looking the playlist up by its hash
        if(playlist_hash != null && (!playlist_hash.isEmpty()) && (playlist_id == null || playlist_id.intValue() < 1)) {
            // Examples: id null with hash "abc" fetches by hash; id 0 with hash "abc" fetches by
            // hash; id 7 with hash "abc" fetches by id; id 0 with an empty hash still fetches by
            // id 0.
            call = apiInterface.getPlaylistByHash(device_token.device_token, playlist_hash);
        }

        // A new dialog is created for each call, so each request owns the dialog that its
        // callbacks dismiss.
        final ProgressDialog pDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_DARK);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setMessage( activity.getResources().getString(R.string.pdialog_loading) );
        // Back or outside-touch dismissal does not set cancelled or cancel the call; only the
        // negative button does both.
        pDialog.setCancelable( true );

        // call may be reassigned above, so it is not effectively final and the anonymous listener
        // must capture this final copy instead.
        final Call finalCall = call;
        pDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getResources().getString(R.string.pdialog_cancel_btn),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before cancel() so that, when Retrofit reports the cancellation to
                        // onFailure, the flag already suppresses the error toast.
                        cancelled = true;
                        finalCall.cancel();
                        dialog.dismiss();
                    }
                });

        if(!pDialog.isShowing()) {
            pDialog.show();
        }

        call.enqueue(new Callback<Playlist>() {
            @Override
            public void onFailure(Call<Playlist> call, Throwable t) {
                // Failures are reported only while the flag is false, so a user cancel that reaches
                // onFailure produces no toast.
                if(!cancelled) {
                    String error;
                    if (t.getMessage() == null)
                        error = "Error to get Playlist";
                    else
                        error = t.getMessage();

                    Log.e(TAG + "/playlistsError", error);
                    Toast.makeText(MainActivity.getInstance(), error, Toast.LENGTH_SHORT).show();
                }
                // Dismissed whether or not the error was shown, so a cancelled or failed request
                // never leaves the spinner on screen.
                pDialog.dismiss();
                call.cancel();
            }

            @Override
            public void onResponse(Call<Playlist> call, Response<Playlist> response) {
                if (response.isSuccessful()) {
                    Playlist payload = response.body();

                    String resp = gson.toJson(payload);
                    Log.i(TAG + "/PlaylistSongs", resp);
                    fragment.showList(payload);
                } else {
                    // Any non-2xx answer, such as 404 for an unknown hash, is shown as the
                    // empty-search message and showList is not called.
                    String error = activity.getResources().getString(R.string.action_search_empty);

                    Toast.makeText(MainActivity.getInstance(), error, Toast.LENGTH_SHORT).show();
                }
                // Runs after both branches, so the spinner closes for successful and error
                // responses alike.
                pDialog.hide();
                pDialog.dismiss();
            }
        });
    }

    /**
     * Fetches all playlists for this device behind a spinner and passes the whole response to
     * fragment.showList; postPlaylistNew also calls it to refresh after creating a playlist.
     */
    public void getPlaylists(final Activity activity, final PlaylistsListsFragment fragment) {
        if (!checkConnection()) return;

        Call<PlaylistResponse> call = apiInterface.getPlaylists(device_token.device_token);
        // Cleared before the dialog appears so a cancel from an earlier request cannot hide this
        // request's failure toast.
        cancelled = false;

        final ProgressDialog pDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_DARK);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setMessage( activity.getResources().getString(R.string.pdialog_loading) );
        pDialog.setCancelable( true );

        pDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getResources().getString(R.string.pdialog_cancel_btn),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        cancelled = true;
                        // call is never reassigned here, so the listener can capture it directly
                        // without a final copy.
                        call.cancel();
                        dialog.dismiss();
                    }
                });

        if(!pDialog.isShowing()) {
            pDialog.show();
        }

        call.enqueue(new Callback<PlaylistResponse>() {
            @Override
            public void onFailure(Call<PlaylistResponse> call, Throwable t) {
                if(!cancelled) {
                    String error;
                    if (t.getMessage() == null) error = "Error to get Playlists";
                    else error = t.getMessage();

                    Log.e(TAG + "/playlistsError", error);
                    Toast.makeText(MainActivity.getInstance(), error, Toast.LENGTH_SHORT).show();
                }
                pDialog.dismiss();
                call.cancel();
            }

            @Override
            public void onResponse(Call<PlaylistResponse> call, Response<PlaylistResponse> response) {
                if (response.isSuccessful()) {
                    PlaylistResponse payload = response.body();

                    String resp = gson.toJson(payload);
                    Log.i(TAG + "/PlaylistList", resp);
                    // Non-2xx responses fall through silently: no toast, and the fragment keeps
                    // its current list.
                    fragment.showList(payload);
                }
                pDialog.hide();
                pDialog.dismiss();
            }
        });
    }

    /**
     * Fetches playlists with no dialog and no UI feedback, inserting each returned playlist into
     * the local database through PlaylistsDbHelper.
     */
    public void getPlaylistsFromSplash(final PlaylistsDbHelper playlistsDbHelper) {
        if (!checkConnection()) return;

        // No dialog exists here, so cancelled is neither reset nor set by this method.
        Call<PlaylistResponse> call = apiInterface.getPlaylists(device_token.device_token);

        call.enqueue(new Callback<PlaylistResponse>() {
            @Override
            public void onFailure(Call<PlaylistResponse> call, Throwable t) {
                if(!cancelled) {
                    String error;
                    if (t.getMessage() == null) error = "Error to get Playlists";
                    else error = t.getMessage();

                    Log.e(TAG + "/playlistsError", error);
                }
                call.cancel();
            }

            @Override
            public void onResponse(Call<PlaylistResponse> call, Response<PlaylistResponse> response) {
                if (response.isSuccessful()) {
                    PlaylistResponse payload = response.body();

                    String resp = gson.toJson(payload);
                    Log.i(TAG + "/PlaylistListFromSplash", resp);

                    // Rows are inserted without clearing the table first, unlike
                    // postPlaylistNewFromTablature, which clears before inserting.
                    for(int i = 0; i < payload.payload.size(); i++) {
                        Playlist playlist = payload.payload.get(i);

                        playlistsDbHelper.insertPlaylist(playlist);
                    }
                }
            }
        });
    }

    /**
     * Same request and spinner as getPlaylists, but on success it opens the add-to-playlist dialog
     * in TablatureFragment instead of showing a list.
     */
    public void getPlaylistsFromTablature(final Activity activity, final TablatureFragment fragment) {
        if (!checkConnection()) return;

        Call<PlaylistResponse> call = apiInterface.getPlaylists(device_token.device_token);
        cancelled = false;

        final ProgressDialog pDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_DARK);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setMessage( activity.getResources().getString(R.string.pdialog_loading) );
        pDialog.setCancelable( true );

        pDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getResources().getString(R.string.pdialog_cancel_btn),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        cancelled = true;
                        call.cancel();
                        dialog.dismiss();
                    }
                });

        if(!pDialog.isShowing()) {
            pDialog.show();
        }

        call.enqueue(new Callback<PlaylistResponse>() {
            @Override
            public void onFailure(Call<PlaylistResponse> call, Throwable t) {
                if(!cancelled) {
                    String error;
                    if (t.getMessage() == null) error = "Error to get Playlists";
                    else error = t.getMessage();

                    Log.e(TAG + "/playlistsError", error);
                    Toast.makeText(MainActivity.getInstance(), error, Toast.LENGTH_SHORT).show();
                }
                pDialog.dismiss();
                call.cancel();
            }

            @Override
            public void onResponse(Call<PlaylistResponse> call, Response<PlaylistResponse> response) {
                if (response.isSuccessful()) {
                    PlaylistResponse payload = response.body();

                    String resp = gson.toJson(payload);
                    Log.i(TAG + "/PlaylistList", resp);
                    // The fetched payload is only logged; playlistAddDialog receives nothing from
                    // this response.
                    fragment.playlistAddDialog();
                }
                pDialog.hide();
                pDialog.dismiss();
            }
        });
    }

    /**
     * Sends a PlaylistSong to update a song's position; the returned playlist is only logged and
     * no screen is refreshed.
     */
    public void playlistSongUpdateOrder(final Activity activity, PlaylistSong playlistSong) {
        if (!checkConnection()) return;

        Call<Playlist> call = apiInterface.playlistSongUpdateOrder(device_token.device_token, playlistSong);

        call.enqueue(new Callback<Playlist>() {
            @Override
            public void onFailure(Call<Playlist> call, Throwable t) {
                String error;
                if(t.getMessage() == null)
                    error = "Error to store Playlist";
                else
                    error = t.getMessage();

                // Shares the postPlaylistNew error tag, so order-update failures appear under that
                // tag in the log.
                Log.e(TAG+"/postPlaylistNewError", error);
                Toast.makeText(MainActivity.getInstance(), error, Toast.LENGTH_SHORT).show();
                call.cancel();
            }

            @Override
            public void onResponse(Call<Playlist> call, Response<Playlist> response) {
                if (response.isSuccessful()) {
                    Playlist payload = response.body();

                    String resp = gson.toJson(payload);
                    Log.i(TAG+"/updateOrderSong", resp);
                } else {
                    // Non-2xx responses show the generic action error, and no local order is
                    // rolled back here.
                    String error = activity.getResources().getString(R.string.action_error);

                    Toast.makeText(MainActivity.getInstance(), error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Creates a playlist on the server and, once the server accepts it, reloads the list through
     * getPlaylists so the fragment shows the new entry.
     */
    public void postPlaylistNew(final Activity activity, final PlaylistsListsFragment fragment, Playlist playlistNew) {
        if (!checkConnection()) return;

        Call<PlaylistResponse> call = apiInterface.postPlaylistNew(device_token.device_token, playlistNew);
        cancelled = false;

        final ProgressDialog pDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_DARK);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setMessage( activity.getResources().getString(R.string.pdialog_loading) );
        pDialog.setCancelable( true );

        pDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getResources().getString(R.string.pdialog_cancel_btn),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        cancelled = true;
                        call.cancel();
                        dialog.dismiss();
                    }
                });

        if(!pDialog.isShowing()) {
            pDialog.show();
        }

        call.enqueue(new Callback<PlaylistResponse>() {
            @Override
            public void onFailure(Call<PlaylistResponse> call, Throwable t) {
                if(!cancelled) {
                    String error;
                    if (t.getMessage() == null)
                        error = "Error to store Playlist";
                    else
                        error = t.getMessage();

                    Log.e(TAG + "/postPlaylistNewError", error);
                    Toast.makeText(MainActivity.getInstance(), error, Toast.LENGTH_SHORT).show();
                }
                pDialog.dismiss();
                call.cancel();
            }

            @Override
            public void onResponse(Call<PlaylistResponse> call, Response<PlaylistResponse> response) {
                if (response.isSuccessful()) {
                    PlaylistResponse payload = response.body();

                    String resp = gson.toJson(payload);
                    Log.i(TAG + "/postPlaylistNew", resp);
                    // Starts a second request with its own dialog; this request's dialog is then
                    // closed just below, so the user briefly sees one spinner replaced by another.
                    getPlaylists(activity, fragment);
                } else {
                    String error = activity.getResources().getString(R.string.action_error);

                    Toast.makeText(MainActivity.getInstance(), error, Toast.LENGTH_SHORT).show();
                }
                // Also reached on error, so the spinner closes even when no refresh follows.
                pDialog.hide();
                pDialog.dismiss();
            }
        });
    }

    /**
     * Creates a playlist from the tablature screen, replaces the local playlist table with the
     * server's list, then reopens the add-to-playlist flow through getPlaylistsFromTablature.
     */
    public void postPlaylistNewFromTablature(final Activity activity, final TablatureFragment fragment, Playlist playlistNew, final PlaylistsDbHelper playlistsDbHelper) {
        if (!checkConnection()) return;

        Call<PlaylistResponse> call = apiInterface.postPlaylistNew(device_token.device_token, playlistNew);
        cancelled = false;

        final ProgressDialog pDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_DARK);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setMessage( activity.getResources().getString(R.string.pdialog_loading) );
        pDialog.setCancelable( true );

        pDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getResources().getString(R.string.pdialog_cancel_btn),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        cancelled = true;
                        call.cancel();
                        dialog.dismiss();
                    }
                });

        if(!pDialog.isShowing()) {
            pDialog.show();
        }

        call.enqueue(new Callback<PlaylistResponse>() {
            @Override
            public void onFailure(Call<PlaylistResponse> call, Throwable t) {
                if(!cancelled) {
                    String error;
                    if (t.getMessage() == null)
                        error = "Error to store Playlist";
                    else
                        error = t.getMessage();

                    Log.e(TAG + "/postPlaylistNewError", error);
                    Toast.makeText(MainActivity.getInstance(), error, Toast.LENGTH_SHORT).show();
                }
                pDialog.dismiss();
                call.cancel();
            }

            @Override
            public void onResponse(Call<PlaylistResponse> call, Response<PlaylistResponse> response) {
                if (response.isSuccessful()) {
                    PlaylistResponse payload = response.body();

                    String resp = gson.toJson(payload);
                    Log.i(TAG + "/postPlaylistNew", resp);

                    // Replace the locally stored playlists with the server's list
                    playlistsDbHelper.clearPlaylists();

                    // The create response carries the full list, so after the clear above the
                    // table holds exactly the server's playlists, for example three rows if three
                    // are returned.
                    for (int i = 0; i < payload.payload.size(); i++) {
                        Playlist playlist = payload.payload.get(i);

                        playlistsDbHelper.insertPlaylist(playlist);
                    }

                    // Resets cancelled and opens a fresh spinner for the follow-up fetch before
                    // this request's dialog is dismissed below.
                    getPlaylistsFromTablature(activity, fragment);
                } else {
                    String error = activity.getResources().getString(R.string.action_error);

                    Toast.makeText(MainActivity.getInstance(), error, Toast.LENGTH_SHORT).show();
                }
                pDialog.hide();
                pDialog.dismiss();
            }
        });
    }

    /**
     * Removes one song from a playlist, sending the same playlist-id and song-id body that
     * addToPlaylist uses.
     */
    public void removeFromPlaylist(final Context context, Integer songId, Playlist playlist) {
        if (!checkConnection()) return;

        AddToPlaylist removeFromPlaylist = new AddToPlaylist(playlist.id, songId);
        Call<AddToPlaylist> call = apiInterface.removeSongFromPlaylist(device_token.device_token, removeFromPlaylist);

        call.enqueue(new Callback<AddToPlaylist>() {
            @Override
            public void onFailure(Call<AddToPlaylist> call, Throwable t) {
                String error;
                if(t.getMessage() == null)
                    error = "Error to search";
                else
                    error = t.getMessage();

                Log.e(TAG+"/addToFavoritesError", error);
                call.cancel();
            }

            @Override
            public void onResponse(Call<AddToPlaylist> call, Response<AddToPlaylist> response) {
                if (response.isSuccessful()) {
                    // A MainActivity is constructed only to call showToast, which receives the
                    // caller's context for displaying the message.
                    MainActivity mainActivity = new MainActivity();
                    mainActivity.showToast(context, context.getResources().getString(R.string.action_playlist_song_removed));
                } else {
                    // The error body is read before the switch; its message is shown only in the
                    // default case.
                    final String error = RetroFitCalls.errorMessage(response);
                    // Examples: 500 shows "server broken", 404 shows "not found", and any other
                    // code such as 403 shows "Error: " followed by the message read from the error
                    // body.
                    switch (response.code()) {
                        case 500:
                            Log.e(TAG+"/removeFromPlaylist", "server broken");
                            Toast.makeText(context, "server broken", Toast.LENGTH_SHORT).show();

                            break;
                        case 404:
                            Log.e(TAG+"/removeFromPlaylist", "not found");
                            Toast.makeText(context, "not found", Toast.LENGTH_SHORT).show();

                            break;
                        default:
                            Log.e(TAG+"/removeFromPlaylist", "Error: "+error);
                            Toast.makeText(context, "Error: "+error, Toast.LENGTH_SHORT).show();

                            break;
                    }
                }
            }
        });
    }

    /**
     * Deletes a playlist by id on the server; it only reports the outcome and does not touch any
     * local store or fragment.
     */
    public void removePlaylist(final Context context, Integer playlist_id) {
        if (!checkConnection()) return;

        // The response uses the shared code/status/message model rather than a playlist type.
        Call<StandardCodeStatusMessageResponse> call = apiInterface.playlistDelete(device_token.device_token, playlist_id);

        call.enqueue(new Callback<StandardCodeStatusMessageResponse>() {
            @Override
            public void onFailure(Call<StandardCodeStatusMessageResponse> call, Throwable t) {
                String error;
                if(t.getMessage() == null)
                    error = "Error to search";
                else
                    error = t.getMessage();

                Log.e(TAG+"/playlistDelete", error);
                call.cancel();
            }

            @Override
            public void onResponse(Call<StandardCodeStatusMessageResponse> call, Response<StandardCodeStatusMessageResponse> response) {
                if (response.isSuccessful()) {

                    // As in removeFromPlaylist, a new MainActivity is used only to show the toast
                    // through the given context.
                    MainActivity mainActivity = new MainActivity();
                    mainActivity.showToast(context, context.getResources().getString(R.string.action_playlist_removed));
                } else {
                    // A missing or non-JSON error body shows the status text instead.
                    final String error = RetroFitCalls.errorMessage(response);
                    Toast.makeText(context, "Error: "+error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Every public request method calls this form, passing true so NetworkCheck may show its own
     * message; a false result makes the method return without building a request.
     */
    private Boolean checkConnection() {
        return checkConnection(true);
    }
    private Boolean checkConnection(Boolean showMsg) {
        // Uses the context stored by the constructor, not the context or activity passed to the
        // calling method.
        if (!NetworkCheck.isNetworkAvailable(context, showMsg)) {
            return false;
        }
        return true;
    }
}
