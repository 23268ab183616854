/*
 * Shows the songs stored on the device as rows with a title, an artist and a delete button. Each
 * bind gives the delete button a listener that carries the song and its log parameters, and gives
 * the title and artist a listener that opens the song's tablature in local mode. The song list and
 * the database helper are package-visible because the confirm-delete listener writes them: it
 * creates the helper, deletes the song from storage and removes it from this list. So this list
 * must stay the one the adapter counts and binds from.
 */
package com.mitalor.tabs.qtabs.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.mitalor.tabs.qtabs.MainActivity;
import com.mitalor.tabs.qtabs.TablatureFragment;
import com.qtabs.tabs.qtabs.R;
import com.mitalor.tabs.qtabs.helpers.OfflineSongsDbHelper;
import com.mitalor.tabs.qtabs.model.Song;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SavedSongsAdapter extends RecyclerView.Adapter<SavedSongsAdapter.LocalSongViewHolder> {
    /**
     * getItemCount reads this list's size, and deletion finds the row with indexOf on the bound
     * song, so the list must still hold the same Song objects that were bound.
     */
    List<Song> songs;
    /**
     * Stays null until a deletion is confirmed; each confirmation replaces it with a new helper.
     */
    OfflineSongsDbHelper localStore;

    /**
     * Cast to MainActivity when a row is tapped, so it must be that activity.
     */
    private Context context;

    public SavedSongsAdapter(Context context, List<Song> songs) {
        this.songs = songs;
        this.context = context;

   }

    @Override
    public void onBindViewHolder(LocalSongViewHolder holder, final int position) {
        final Song song = this.songs.get(position);
        String title = song.getSongName();
        String artistName = song.getArtistName();

        holder.titleView.setText(title);
        holder.artistView.setText(artistName);

        // A failed put is swallowed, and the event is still logged with whatever keys were added
        // before it.
        JSONObject logParams = new JSONObject();
        try {
            logParams.put("song_id", song.getId());
            logParams.put("song_name", song.getSongName());
        } catch (JSONException e) {}
        holder.deleteButton.setOnClickListener(new DeleteClickListener(this, logParams, song));

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final Integer songId = song.getId();


                // The fragment is added over flContent rather than replacing it, and the
                // transaction goes on the back stack under "main", so going back removes it and
                // shows this list again.
                Fragment fragment = new TablatureFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isLocalSong", true);
                bundle.putString("tab_id", songId.toString());
                fragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = ((MainActivity) SavedSongsAdapter.this.context).getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.flContent, fragment);
                fragmentTransaction.addToBackStack("main");
                fragmentTransaction.commit();
            }
        };
        holder.titleView.setOnClickListener(clickListener);
        holder.artistView.setOnClickListener(clickListener);

    }

    @Override
    public LocalSongViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.saved_songs_list, parent, false);
        return new LocalSongViewHolder(v);
    }


    @Override
    public int getItemCount() {
        return this.songs.size();
    }

    public static class LocalSongViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView artistView;
        private ImageButton deleteButton;

        public LocalSongViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.tvName);
            this.artistView = (TextView) itemView.findViewById(R.id.tvArtist);
            this.deleteButton = (ImageButton) itemView.findViewById(R.id.delete_song_local);
        }
    }

}
