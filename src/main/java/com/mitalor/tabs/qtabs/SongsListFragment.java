/*
 * Reads the artist's id, name and image from string arguments in onCreate, parsing the id to an
 * Integer. In onCreateView it either passes itself to RetroFitCalls.getSongsByArtistId or loads
 * the rows stored for that artist. showList takes a TablaturesByArtistResponse, and both it and
 * the offline path end in showSongs. showSongs fills in a missing artist name from the first song
 * and refreshes the title. onDestroyView cancels a request still pending.
 */
package com.mitalor.tabs.qtabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitalor.tabs.qtabs.adapters.SongListAdapter;
import com.mitalor.tabs.qtabs.helpers.AnalyticsHelper;
import com.mitalor.tabs.qtabs.helpers.SongListDbHelper;
import com.mitalor.tabs.qtabs.model.Song;
import com.mitalor.tabs.qtabs.rest.NetworkCheck;
import com.mitalor.tabs.qtabs.rest.RetroFitCalls;
import com.mitalor.tabs.qtabs.rest.models.TablaturesByArtistResponse;
import com.qtabs.tabs.qtabs.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Songs of one artist from the server; the list is kept in SongListDbHelper and the kept one is
 * shown when there is no network.
 */
public class SongsListFragment extends Fragment {

    private String TAG = "SongsListFragment";
    /**
     * Parsed from the "artist_id" string that ArtistsListFragment writes with String.valueOf.
     */
    private Integer artistId;
    private String artistName;
    private String artistImage;
    private RecyclerView recyclerView;
    /**
     * Only set on the online path; it stays null offline, so there is nothing to cancel then.
     */
    private RetroFitCalls retroFitCalls;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments with a numeric "artist_id". A missing bundle or a non-numeric value
        // makes onCreate throw.
        artistId = Integer.parseInt(getArguments().getString("artist_id"));
        artistName = getArguments().getString("artist_name");
        // May be null, in which case onCreateView hides the image view.
        artistImage = getArguments().getString("artist_image");
        AnalyticsHelper.logScreen(getActivity(), TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_songs, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        ImageView imageView = (ImageView) view.findViewById(R.id.artistImage);
        if (artistImage != null) {
            Picasso.get().load(artistImage).into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }

        // Offline (the check shows its toast) the songs kept from the last list are shown.
        if (NetworkCheck.isNetworkAvailable(getActivity())) {
            retroFitCalls = new RetroFitCalls(getActivity());
            // The root view is passed along with the fragment.
            retroFitCalls.getSongsByArtistId(getActivity(), this, artistId, view);
        } else {
            showSongs(keptSongs());
        }

        return view;
    }

    /**
     * Replaces the kept songs with the server's list and shows it.
     */
    public void showList(TablaturesByArtistResponse songsResponse) {
        SongListDbHelper db = new SongListDbHelper(getActivity());
        // The table is reset before the new songs go in. keptSongs later selects them by artistId.
        db.resetTable();
        for (Song song : songsResponse.response) {
            db.insertSong(song);
        }
        showSongs(songsResponse.response);
    }

    private List<Song> keptSongs() {
        return new SongListDbHelper(getActivity()).getSongsByArtistId(artistId);
    }

    private void showSongs(List<Song> songs) {
        // Only fills the name when none was passed and the list has a song, e.g. a list opened
        // without "artist_name" takes its title from the first song's artist. An empty list keeps
        // the title empty.
        if (artistName == null && !songs.isEmpty()) {
            artistName = songs.get(0).getArtistName();
            setTitle();
        }
        recyclerView.setAdapter(new SongListAdapter(getActivity(), songs, false));
    }

    private void setTitle() {
        // A null name shows an empty title rather than the previous screen's title.
        MainActivity.getInstance().setToolbarTitle(artistName == null ? "" : artistName);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again on every resume, so the title comes back after another screen changed it.
        setTitle();
        MainActivity.getInstance().enableBackNavigation();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (retroFitCalls != null) {
            retroFitCalls.cancelSongsSearch();
        }
    }

    /**
     * Declares no methods; MainActivity implements it alongside the other fragments' listeners.
     */
    public interface SongsListListener {

    }
}
