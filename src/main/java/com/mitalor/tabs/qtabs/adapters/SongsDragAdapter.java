/*
 * Shows a playlist's songs in rows that can be dragged to reorder, deleted, favorited or opened as
 * a tablature. Reordering spans two callbacks. onItemMoved moves the song in the list and writes
 * its new one-based position into a PlaylistSong shared with every view holder. The holder's
 * onItemClear then sends that object to the server when the drag ends. Drag and delete buttons are
 * hidden unless the current user owns the playlist, and a single adapter-wide field holds the
 * favorite state that each bind and each favorite tap set before updateFavoriteIcon draws it.
 */
package com.mitalor.tabs.qtabs.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.mitalor.tabs.qtabs.AnalyticsLogger;
import com.mitalor.tabs.qtabs.MainActivity;
import com.mitalor.tabs.qtabs.TablatureFragment;
import com.mitalor.tabs.qtabs.helpers.AppHelper;
import com.mitalor.tabs.qtabs.helpers.ItemMoveListener;
import com.mitalor.tabs.qtabs.helpers.ItemTouchViewHolder;
import com.mitalor.tabs.qtabs.model.Playlist;
import com.mitalor.tabs.qtabs.model.Song;
import com.mitalor.tabs.qtabs.rest.NetworkCheck;
import com.mitalor.tabs.qtabs.rest.RetroFitCalls;
import com.mitalor.tabs.qtabs.rest.RetroFitCallsPlaylists;
import com.mitalor.tabs.qtabs.rest.models.AddFavorite;
import com.mitalor.tabs.qtabs.rest.models.PlaylistSong;
import com.mitalor.tabs.qtabs.rest.models.User;
import com.qtabs.tabs.qtabs.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SongsDragAdapter extends RecyclerView.Adapter<SongsDragAdapter.SongViewHolder> implements ItemMoveListener {

    /**
     * Called when a row's drag handle is pressed, so the receiver can start a drag for that
     * holder.
     */
    public interface DragStartListener {
        void onDragStarted(RecyclerView.ViewHolder viewHolder);
    }

    /**
     * Fetched once from AppHelper.getInstance and used to push the user to the server after a
     * favorite change.
     */
    AppHelper appHelper = AppHelper.getInstance();

    /**
     * One instance for the whole adapter, handed to every holder, so the last move of a drag is
     * what the holder sends on clear.
     */
    PlaylistSong playlistSong = new PlaylistSong();

    /**
     * Shared by all rows, holders and delete listeners; each bind overwrites its song and playlist
     * keys.
     */
    final JSONObject analyticsParams = new JSONObject();

    Activity activity;
    /**
     * Package-private so DeleteConfirmListener can remove from it; drag moves and swipes change it
     * in place.
     */
    List<Song> songs;
    Playlist playlist;
    private final DragStartListener dragListener;

    /**
     * The state that updateFavoriteIcon draws, set from the row's song on each bind and on each tap
     * of its favorite button.
     */
    private Boolean favorited = false;

    public SongsDragAdapter(Activity activity, List<Song> songs, Playlist playlist , DragStartListener dragListener) {
        this.activity = activity;
        this.songs = songs;
        this.playlist = playlist;
        this.dragListener = dragListener;
    }

    /**
     * Drops the row only from the local list; this method makes no server call.
     */
    @Override
    public void onItemSwiped(int position) {
        this.songs.remove(position);
        notifyItemRemoved(position);
        Log.d("'DRAG", "dismiss");
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_songs_drag_with_remove, parent, false);
        // Every holder gets the same PlaylistSong and the same parameter object, not copies.
        return new SongViewHolder(v, this.activity, this.playlistSong, this.analyticsParams);
    }

    @Override
    public int getItemCount() {

        return this.songs.size();
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        Log.d("'DRAG", "move");
        // Removing and then inserting does the reorder: moving from 0 to 2 in [A, B, C] gives [B,
        // C, A].
        Song song = this.songs.remove(fromPosition);

        this.songs.add(toPosition, song);
        notifyItemMoved(fromPosition, toPosition);

        playlistSong.song_id = song.id;
        playlistSong.playlist_id = this.playlist.id;
        // Server order counts from one, so toPosition 2 becomes order 3. Each call overwrites
        // these three fields.
        playlistSong.order = toPosition + 1;


        Log.d("DRAG", "pos: " + playlistSong.order  + " pid: " + playlistSong.playlist_id + " sid: " + playlistSong.song_id);

    }

    @Override
    public void onBindViewHolder(final SongViewHolder holder, int position) {

        final User user = User.getInstance();

        final Song song = songs.get(position);

        // Must be set before updateFavoriteIcon below, which reads this field instead of taking a
        // parameter.
        this.favorited = song.isFavorited();


        String title = song.getSongName();
        String subtitle = song.getArtistName();
        // song.artist is read without a null check, so each song needs an artist.
        String artistImage = song.artist.imageThumb;

        holder.titleView.setText(title);

        if (artistImage != null) {

            Picasso.get().load(artistImage).into(holder.imageView);

        } else {
            holder.imageView.setImageResource(R.drawable.item_image_default);

        }
        if (subtitle != null && !subtitle.isEmpty()) {
            holder.subtitleView.setText(subtitle);
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setMaxHeight(Integer.MAX_VALUE);

        } else {
            holder.subtitleView.setVisibility(View.GONE);
            // Zero height keeps the hidden subtitle from taking space; a recycled row with a
            // subtitle gets its height back above.
            holder.subtitleView.setHeight(0);
        }


        // Only ACTION_DOWN starts a drag; returning false leaves the event to the button's other
        // handling.
        View.OnTouchListener dragListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    SongsDragAdapter.this.dragListener.onDragStarted(holder);
                }
                return false;
            }
        };

        // Drag button binding
        holder.dragButton.setOnTouchListener(dragListener);


        // Set favorite icon according to the song's state

        updateFavoriteIcon(holder);

        // Captured by the listeners below; a null id blocks favoriting and opening.
        final Integer songId = song.getId();

        // Analytics params
        try {

            // If a JSON put fails, the error is ignored and the keys from an earlier bind stay.
            this.analyticsParams.put("song_id", songId);
            this.analyticsParams.put("song_name", song.getSongName());

            this.analyticsParams.put("playlist", AppHelper.toJsonObject(playlist));
            this.analyticsParams.put("song", AppHelper.toJsonObject(song));


        } catch (JSONException e) {

        }

        // Hide drag button and delete button if the user does not own the playlist
        if (!playlist.userId.equals(user.id)) {

            // The playlist is the same for every row, so all rows of a playlist the user doesn't
            // own hide both buttons.
            holder.dragButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);

        }

        // A new listener on each bind carries this row's song id into the confirm dialog.
        holder.deleteButton.setOnClickListener(new SongDeleteListener(SongsDragAdapter.this, songId));

        holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A null id is treated as not logged in.
                if (user.id != null) {

                    if (songId != null) {

                        // The add request takes user.id as it is, while removal below parses it
                        // with Integer.parseInt, so user.id must be numeric text.
                        AddFavorite addFavorite = new AddFavorite(user.id, songId);

                        // Re-read from the song on each tap, so whether the tap adds or removes
                        // follows the song's stored state, not the icon last drawn.
                        favorited = song.isFavorited();
                        if (!favorited) {
                            new RetroFitCalls(activity).addToFavorites(activity.getApplicationContext(), addFavorite);
                            favorited = true;
                            AnalyticsLogger.logEvent("PLAYLIST_SONG_ADD_FAVORITES", analyticsParams);

                        } else {

                            new RetroFitCalls(activity).removeFromFavorites(activity.getApplicationContext(), Integer.parseInt(user.id), songId);
                            favorited = false;
                            AnalyticsLogger.logEvent("PLAYLIST_SONG_REMOVE_FAVORITES", analyticsParams);
                        }

                        // Runs after either branch; the icon is then redrawn from the field just
                        // set.
                        appHelper.updateUserOnServer(activity, user);
                        updateFavoriteIcon(holder);

                    } else {

                        Toast.makeText(activity,
                                "Error desconocido", Toast.LENGTH_SHORT).show();
                    }
                }else {

                    Toast.makeText(activity, activity.getResources().getString(R.string.message_need_login), Toast.LENGTH_SHORT).show();

                    // Tags the login-needed event with the screen it came from.
                    JSONObject loginParams = new JSONObject();
                    try {
                        loginParams.put("from", "SONGS_FRAGMENT");
                    } catch (JSONException e) {
                    }
                    AnalyticsLogger.logEvent("FAVORITES_ADD_NEED_LOGIN", loginParams);
                }
            }
        });

        View.OnClickListener openTablatureListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no network, or for a song without an id, the tap is ignored without
                // feedback.
                if (!NetworkCheck.isNetworkAvailable(activity.getApplicationContext()) || songId == null) {
                    return;
                }

                AnalyticsLogger.logEvent("CLICK_PLAYLIST_SONG", analyticsParams);

                Fragment fragment = new TablatureFragment();

                Bundle args = new Bundle();

                // The id goes as a string and the playlist as Gson JSON under "from", for
                // TablatureFragment to read.
                args.putString("tab_id", songId.toString());

                args.putBoolean("isFavorited", song.isFavorited());

                Gson playlistGson = new Gson();
                args.putString("from", playlistGson.toJson(playlist));

                fragment.setArguments(args);

                FragmentTransaction ft;

                // The cast requires a MainActivity. The tablature is added over the content with a
                // back-stack entry, so back returns to this list.
                ft = ((MainActivity) activity).getSupportFragmentManager().beginTransaction();

                ft.add( R.id.flContent, fragment);
                ft.addToBackStack("tablature_backstack");
                ft.commit();

            }
        };


        holder.titleView.setOnClickListener(openTablatureListener);
        holder.subtitleView.setOnClickListener(openTablatureListener);

    }

    /**
     * Draws whatever the adapter-wide field holds, so callers must set favorited first.
     */
    private void updateFavoriteIcon(SongViewHolder holder) {

        if (favorited) {
            // White icon
            holder.favoriteButton.setImageResource(R.drawable.ic_favorite_white_72dp);
        } else {
            // Empty icon
            holder.favoriteButton.setImageResource(R.drawable.ic_favorite_border_white_72dp);
        }

    }


    /**
     * Reports drag selection and clearing through ItemTouchViewHolder; clearing is the point where
     * a reorder reaches the server.
     */
    public static class SongViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {

        private TextView titleView;
        private TextView subtitleView;
        private ImageButton dragButton;
        private ImageButton favoriteButton;
        private ImageButton deleteButton;

        /**
         * The adapter's shared PlaylistSong, filled in by onItemMoved.
         */
        private PlaylistSong song;

        private JSONObject analyticsParams;

        private CircleImageView imageView;

        private Activity activity;

        public SongViewHolder(View itemView, Activity activity, PlaylistSong song, JSONObject params) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.tvTitle);
            this.subtitleView = itemView.findViewById(R.id.tvTotals);
            this.imageView = itemView.findViewById(R.id.itemImage);
            this.dragButton = itemView.findViewById(R.id.ibDragItem);
            this.favoriteButton = itemView.findViewById(R.id.ibAddFavorite);
            this.deleteButton = itemView.findViewById(R.id.delete_song);

            this.activity = activity;
            this.song = song;

            this.analyticsParams = params;
        }

        @Override
        public void onItemSelected() {

            Log.d("DRAG", "SELECTED");

            // Transparent, both on selection and on clear.
            super.itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        public void onItemClear() {

            Log.d("'DRAG", "CLEAR");

            // Sends the song id, playlist id and order that onItemMoved last wrote into the shared
            // object.
            new RetroFitCallsPlaylists(activity).playlistSongUpdateOrder(activity, song);

            Log.d("DRAG", "pos: " + song.order  + " pid: " + song.playlist_id + " sid: " + song.song_id);

            AnalyticsLogger.logEvent("PLAYLIST_SONGS_ORDER", this.analyticsParams);

             super.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }



}
