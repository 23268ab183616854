/*
 * Shows the user's history as two lists, artists and songs, reusing the search-results layout.
 * onCreateView inflates the view, keeps it in a field and starts a RetroFitCalls history request,
 * handing over this fragment. showResults fills the two RecyclerViews from a SearchResponse, each
 * with its own SearchResultsAdapter, and shows or hides each list together with its title. Toolbar
 * title and back navigation are set on MainActivity at creation and on every resume.
 */
package com.mitalor.tabs.qtabs;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitalor.tabs.qtabs.adapters.SearchResultsAdapter;
import com.mitalor.tabs.qtabs.helpers.AnalyticsHelper;
import com.mitalor.tabs.qtabs.helpers.AppHelper;
import com.mitalor.tabs.qtabs.rest.RetroFitCalls;
import com.mitalor.tabs.qtabs.rest.models.SearchResponse;
import com.qtabs.tabs.qtabs.R;

public class HistoryFragment extends Fragment {

    private String TAG = "HistoryFragment";
    /**
     * String resource id passed to MainActivity as the toolbar title.
     */
    private Integer actionBarTitle = R.string.option_history;

    private HistoryFragmentListener mListener;

    private SearchView sv;
    /**
     * Kept so showResults can look up child views later. showResults therefore needs onCreateView
     * to have run first.
     */
    private View view;
    ProgressDialog progressDialog = null;
    private static HistoryFragment instance = null;

    TextView textNoResults;

    public static HistoryFragment getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.getInstance().setToolbarIcon(actionBarTitle);
        // Lets this fragment contribute to the options menu.
        setHasOptionsMenu(true);

        AnalyticsHelper.logScreen(getActivity(), TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_search_results, container, false);
        // Placeholder text that showResults hides as soon as either list has entries.
        textNoResults = (TextView) view.findViewById(R.id.noSearchResults);

        AnalyticsLogger.logEvent("HISTORY_FRAGMENT");

        new RetroFitCalls(getActivity()).getUserHistory(getActivity(), this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.getInstance().setToolbarIcon(actionBarTitle);
        MainActivity.getInstance().enableBackNavigation();
    }

    public void showResults(SearchResponse searchResponse) {

        RecyclerView recyclerViewArtists = (RecyclerView) view.findViewById(R.id.recyclerViewSearchArtists);
        TextView titleArtists = (TextView) view.findViewById(R.id.searchTitleArtists);
        RecyclerView recyclerViewSongs = (RecyclerView) view.findViewById(R.id.recyclerViewSearchSongs);
        TextView titleSongs = (TextView) view.findViewById(R.id.searchTitleSongs);

        // Turns off nested scrolling for both lists.
        recyclerViewArtists.setNestedScrollingEnabled(false);
        recyclerViewSongs.setNestedScrollingEnabled(false);

        // A new layout manager is attached to each list on every call.
        recyclerViewArtists.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewSongs.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The "no results" text is hidden when either list has entries; it stays visible when both
        // are null or empty.
        if (searchResponse.artists != null) {
            if (!searchResponse.artists.isEmpty()) {
                textNoResults.setVisibility(View.GONE);
                // The artists adapter takes a third argument, passed as null, while the songs
                // adapter below uses the two-argument form.
                SearchResultsAdapter artistsAdapter = new SearchResultsAdapter(getActivity(), searchResponse.artists, null);
                recyclerViewArtists.setAdapter(artistsAdapter);

                // The list and its title are passed together: VISIBLE here, GONE in the other two
                // branches.
                AppHelper.setViewsVisibility(recyclerViewArtists, titleArtists, View.VISIBLE);
            } else {
                AppHelper.setViewsVisibility(recyclerViewArtists, titleArtists, View.GONE);
            }
        } else {
            AppHelper.setViewsVisibility(recyclerViewArtists, titleArtists, View.GONE);
        }


        // Mirrors the artists branch. For example, empty artists and two tablatures hide the
        // artists list and title, hide the no-results text and show two song rows.
        if (searchResponse.tablatures != null) {

            if (!searchResponse.tablatures.isEmpty()) {
                textNoResults.setVisibility(View.GONE);
                SearchResultsAdapter songsAdapter = new SearchResultsAdapter(getActivity(), searchResponse.tablatures);
                recyclerViewSongs.setAdapter(songsAdapter);
                AppHelper.setViewsVisibility(recyclerViewSongs, titleSongs, View.VISIBLE);
            } else {
                AppHelper.setViewsVisibility(recyclerViewSongs, titleSongs, View.GONE);
            }
        } else {
            AppHelper.setViewsVisibility(recyclerViewSongs, titleSongs, View.GONE);
        }

    }

    /**
     * Declares no methods.
     */
    public interface HistoryFragmentListener {

    }
}
