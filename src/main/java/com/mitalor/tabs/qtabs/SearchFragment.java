/*
 * Hooks the search key of a single text field. A non-blank, trimmed query shows the no-results
 * label, then passes the query and the whole root view to RetroFitCalls.searchByQuery. The label
 * starts hidden each time the view is built.
 */
package com.mitalor.tabs.qtabs;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mitalor.tabs.qtabs.helpers.AnalyticsHelper;
import com.mitalor.tabs.qtabs.rest.RetroFitCalls;
import com.qtabs.tabs.qtabs.R;

/**
 * A search field over the artists, songs and playlists sections that RetroFitCalls.searchByQuery
 * fills; a blank query runs nothing.
 */
public class SearchFragment extends Fragment {

    private String TAG = "SearchFragment";
    private Integer actionBarTitle = R.string.home_search;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsHelper.logScreen(getActivity(), TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Final because the listener passes it on; searchByQuery gets the root view to fill in its
        // sections.
        final View view = inflater.inflate(R.layout.fragment_search, container, false);
        EditText searchField = (EditText) view.findViewById(R.id.searchField);
        final View noResults = view.findViewById(R.id.noSearchResults);
        noResults.setVisibility(View.GONE);

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false, so the field handles them itself.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                // Trimmed first, so a query of only spaces counts as empty and starts no request.
                String query = v.getText().toString().trim();
                if (!query.isEmpty()) {
                    // searchByQuery hides it again when anything is found.
                    noResults.setVisibility(View.VISIBLE);
                    new RetroFitCalls(getActivity()).searchByQuery(getActivity(), query, view);
                }
                // Returns true even for a blank query, so the search key is consumed either way.
                return true;
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.getInstance().setToolbarIcon(actionBarTitle);
        MainActivity.getInstance().enableBackNavigation();
    }
}
