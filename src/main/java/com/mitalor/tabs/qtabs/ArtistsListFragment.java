/*
 * Reads the letter from its arguments in onCreate, then in onCreateView either passes itself to
 * RetroFitCalls.getArtistByLetter or loads the rows stored under that letter. showList takes an
 * ArtistsResponse, and both it and the offline path end in showArtists. showArtists keeps the list
 * in items, so a tap's adapter position indexes the same list the adapter shows. A tap builds a
 * SongsListFragment whose string arguments carry the artist's id, name and image. onDestroyView
 * cancels a request that is still pending.
 */
package com.mitalor.tabs.qtabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitalor.tabs.qtabs.adapters.ItemListAdapter;
import com.mitalor.tabs.qtabs.helpers.AnalyticsHelper;
import com.mitalor.tabs.qtabs.helpers.ArtistsDbHelper;
import com.mitalor.tabs.qtabs.model.Artist;
import com.mitalor.tabs.qtabs.rest.NetworkCheck;
import com.mitalor.tabs.qtabs.rest.RetroFitCalls;
import com.mitalor.tabs.qtabs.rest.models.ArtistsResponse;
import com.qtabs.tabs.qtabs.R;

import java.util.List;

/**
 * Artists of one letter ("_num" for "#") from the server; the list is kept in ArtistsDbHelper and
 * the kept one is shown when there is no network. Tapping an artist opens its songs.
 */
public class ArtistsListFragment extends Fragment {

    /**
     * Also passed as the screen name to AnalyticsHelper.logScreen.
     */
    private String TAG = "ArtistsListFragment";
    /**
     * Null when the fragment has no arguments. The value "_num" stands for the "#" group.
     */
    private String letter;
    private RecyclerView recyclerView;
    /**
     * The list last handed to the adapter; onItemClick reads the tapped artist from it by
     * position.
     */
    private List<Artist> items;
    /**
     * Only set on the online path; it stays null offline, so onDestroyView then has nothing to
     * cancel.
     */
    private RetroFitCalls retroFitCalls;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checks getArguments for null, because a fragment created without arguments would
        // otherwise throw here.
        letter = getArguments() != null ? getArguments().getString("letter") : null;
        AnalyticsHelper.logScreen(getActivity(), TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_artists, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Artist artist = items.get(position);

                Fragment frg = new SongsListFragment();
                Bundle args = new Bundle();
                // Stored as a string because SongsListFragment reads it with getString and parses
                // it with Integer.parseInt.
                args.putString("artist_id", String.valueOf(artist.getId()));
                args.putString("artist_name", artist.getName());
                args.putString("artist_image", artist.getImage());
                frg.setArguments(args);

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                // Uses add rather than replace, so the artists list stays in flContent beneath the
                // songs list. The null-named back stack entry lets back remove only the songs
                // screen.
                ft.add(R.id.flContent, frg);
                ft.addToBackStack(null);
                ft.commit();
            }
        }));

        // Offline (the check shows its toast) the artists kept from the last list are shown.
        if (NetworkCheck.isNetworkAvailable(getActivity())) {
            retroFitCalls = new RetroFitCalls(getActivity());
            retroFitCalls.getArtistByLetter(getActivity(), this, letter, false, null);
        } else {
            showArtists(keptArtists());
        }

        return view;
    }

    /**
     * Replaces the kept artists with the server's list and shows it.
     */
    public void showList(ArtistsResponse artistsResponse) {
        ArtistsDbHelper db = new ArtistsDbHelper(getActivity());
        db.clearArtists();
        for (Artist artist : artistsResponse.response) {
            // Each artist is stored under the current letter, which keptArtists later passes to
            // getArtistsByLetter.
            db.insertArtist(artist, letter);
        }
        showArtists(artistsResponse.response);
    }

    private List<Artist> keptArtists() {
        return new ArtistsDbHelper(getActivity()).getArtistsByLetter(letter);
    }

    private void showArtists(List<Artist> artists) {
        items = artists;
        // A new adapter is built on each call instead of updating the existing one.
        recyclerView.setAdapter(new ItemListAdapter(items));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Maps the stored key to its label, e.g. "_num" becomes "#" while "b" is shown as is. A
        // null letter shows an empty title.
        MainActivity.getInstance().setToolbarTitle(letter == null ? "" : letter.replace("_num", "#"));
        MainActivity.getInstance().enableBackNavigation();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (retroFitCalls != null) {
            // Cancels the artists request started in onCreateView.
            retroFitCalls.cancelArtistsSearch();
        }
    }
}
