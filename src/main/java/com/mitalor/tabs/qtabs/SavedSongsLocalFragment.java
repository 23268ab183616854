/*
 * Builds a one-column list from the rows OfflineSongsDbHelper.getAllSongs returns and passes it to
 * SavedSongsAdapter along with the activity. On resume it sets the toolbar title and turns on the
 * back arrow.
 */
package com.mitalor.tabs.qtabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitalor.tabs.qtabs.adapters.SavedSongsAdapter;
import com.mitalor.tabs.qtabs.helpers.AnalyticsHelper;
import com.mitalor.tabs.qtabs.helpers.OfflineSongsDbHelper;
import com.qtabs.tabs.qtabs.R;

/**
 * Lists the songs saved on the device; the adapter opens and deletes them.
 */
public class SavedSongsLocalFragment extends Fragment {

    private String TAG = "SavedSongsLocalFragment";
    /**
     * A string resource id that onResume passes to setToolbarIcon.
     */
    private Integer actionBarTitle = R.string.home_saved_songs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsHelper.logScreen(getActivity(), TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.results_list, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        OfflineSongsDbHelper db = new OfflineSongsDbHelper(getActivity());
        // Makes the table when another helper created the shared file first.
        db.recreateTable();
        // The songs are read only when the view is built. Coming back through the back stack
        // rebuilds the view and reads them again.
        recyclerView.setAdapter(new SavedSongsAdapter(getActivity(), db.getAllSongs()));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.getInstance().setToolbarIcon(actionBarTitle);
        MainActivity.getInstance().enableBackNavigation();
    }
}
