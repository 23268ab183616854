/*
 * Lists playlists with their name and song count, an optional delete button, and taps that open
 * the playlist's songs. Tapping the title or the count adds a PlaylistSongsFragment, carrying the
 * playlist's id, name and hash, over the main content with a back-stack entry. Delete taps go to
 * PlaylistDeleteListener, which reaches back into this adapter's package-private activity, list
 * and analytics parameters to confirm, remove and log.
 */
package com.mitalor.tabs.qtabs.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.mitalor.tabs.qtabs.AnalyticsLogger;
import com.mitalor.tabs.qtabs.MainActivity;
import com.mitalor.tabs.qtabs.PlaylistSongsFragment;
import com.mitalor.tabs.qtabs.helpers.AppHelper;
import com.mitalor.tabs.qtabs.model.Playlist;
import com.qtabs.tabs.qtabs.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistsAdapter extends RecyclerView.Adapter<PlaylistsAdapter.PlaylistViewHolder> {

    /**
     * Package-private so the delete listeners in this package can reach the activity and the list
     * they remove from.
     */
    Activity activity;
    List<Playlist> playlists;

    /**
     * One object for the whole adapter, shared with the delete listeners; each bind replaces its
     * "playlist" key.
     */
    final JSONObject analyticsParams = new JSONObject();
    private boolean hideDeleteButtons = false;


    public PlaylistsAdapter(Activity activity, List<Playlist> playlists, boolean hideDeleteButtons) {

        this.activity = activity;
        this.playlists = playlists;
        // When true, every row's delete button is hidden at bind time.
        this.hideDeleteButtons = hideDeleteButtons;
    }

    @Override
    public void onBindViewHolder(PlaylistViewHolder holder, int position) {

        String playlistName = this.playlists.get(position).name;
        String playlistCount = this.playlists.get(position).songsCount.toString();

        holder.titleView.setText(playlistName);
        holder.totalsView.setText(playlistCount);

        final Playlist playlist = this.playlists.get(position);

        try {

            // If the JSON put fails, the error is ignored and the key keeps its previous value.
            this.analyticsParams.put("playlist", AppHelper.toJsonObject(playlist));

        } catch (JSONException e) {

        }


        if (playlistCount == "" || playlistCount == null) {

            holder.totalsView.setVisibility(View.GONE);

        }

        if (this.hideDeleteButtons) {
            holder.deleteButton.setVisibility(View.GONE);
        }


        // Built on each bind so it captures this row's playlist; the title and count views share
        // it.
        View.OnClickListener openPlaylistListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AnalyticsLogger.logEvent("PLAYLISTS_CLICK", analyticsParams);

                Fragment fragment = new PlaylistSongsFragment();

                Bundle args = new Bundle();

                args.putInt("playlist_id", playlist.id);
                args.putString("playlist_name", playlist.name);
                args.putString("playlist_hash", playlist.hash);

                fragment.setArguments(args);

                FragmentTransaction ft;

                // The cast requires the activity to be a MainActivity.
                ft = ((MainActivity) activity).getSupportFragmentManager().beginTransaction();

                // The fragment is added over the current content rather than replacing it, and
                // goes on the back stack so that back removes it and shows this list again.
                ft.add(R.id.flContent, fragment);

                ft.addToBackStack("tablature_backstack");
                ft.commit();


            }
        };

        // A new listener on each bind carries this row's playlist, so a recycled row deletes the
        // playlist it now shows.
        holder.deleteButton.setOnClickListener(new PlaylistDeleteListener(this, playlist));


        holder.titleView.setOnClickListener(openPlaylistListener);
        holder.totalsView.setOnClickListener(openPlaylistListener);

    }

    public static class PlaylistViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView totalsView;
        private ImageButton deleteButton;


        public PlaylistViewHolder(View itemView) {

            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            totalsView = (TextView) itemView.findViewById(R.id.tvTotals);
            deleteButton = (ImageButton) itemView.findViewById(R.id.delete_song);

        }
    }

    @NonNull
    @Override
    public PlaylistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_with_remove, parent, false);
        return new PlaylistViewHolder(v);
    }

    @Override
    public int getItemCount() {

        return this.playlists.size();
    }


}
