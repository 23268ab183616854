/*
 * Shows the signed-in user's favourite songs. onCreate loads the user from preferences and builds
 * a cancellable progress dialog. onCreateView reloads the user and, when it has an id, starts a
 * RetroFitCalls favourites request, handing over this fragment. showList turns a list of Favorite
 * entries into Songs and binds them to the RecyclerView through SongListAdapter. The toolbar title
 * and back navigation are set on the shared MainActivity at creation and again on every resume.
 */
package com.mitalor.tabs.qtabs;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitalor.tabs.qtabs.adapters.SongListAdapter;
import com.mitalor.tabs.qtabs.helpers.AnalyticsHelper;
import com.mitalor.tabs.qtabs.helpers.AppHelper;
import com.mitalor.tabs.qtabs.model.Song;
import com.mitalor.tabs.qtabs.rest.RetroFitCalls;
import com.mitalor.tabs.qtabs.rest.models.Favorite;
import com.mitalor.tabs.qtabs.rest.models.User;
import com.qtabs.tabs.qtabs.R;

import java.util.ArrayList;
import java.util.List;

public class FavoritesFragment extends Fragment {

    /**
     * String resource id passed to MainActivity as the toolbar title.
     */
    private Integer actionBarTitle = R.string.option_favorites;
    private SongsListFragment.SongsListListener mListener;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView recyclerView;
    // Logging TAG
    private String TAG = "FavoritesFragment";
    private AppHelper userManager = AppHelper.getInstance();
    private User user;

    List<Song> items = null;
    List<Favorite> favInstance = null;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.getInstance().setToolbarIcon(actionBarTitle);

        AnalyticsLogger.logEvent("FAVORITES_FRAGMENT");

        user = userManager.getUserFromPrefs(getContext());

        // Failures while building the dialog or logging the screen are logged and swallowed, so
        // fragment creation continues.
        try {
            progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_DARK);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getResources().getString(R.string.pdialog_loading));
            // The dialog can be closed either with back or with its negative button, which only
            // dismisses it.
            progressDialog.setCancelable(true);
            progressDialog.setButton(
                    DialogInterface.BUTTON_NEGATIVE,
                    getResources().getString(R.string.pdialog_cancel_btn),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
            );

            AnalyticsHelper.logScreen(getActivity(), TAG);


        } catch (Exception ex) {
            Log.e(TAG , "Error: " + ex.getMessage().toString());
            ex.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.results_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);

        // Re-read here so the request uses whatever user is stored when the view is built.
        user = userManager.getUserFromPrefs(getContext());
        // Without a user id no request is made, and the list stays empty.
        if (user.id != null) {
            RetroFitCalls retroFit = new RetroFitCalls(getActivity());
            retroFit.getFavoritesByUserId(user, this);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.getInstance().setToolbarIcon(actionBarTitle);
        MainActivity.getInstance().enableBackNavigation();
    }

    public void showList(List<Favorite> favsList) {

        // Hides the progress dialog created in onCreate.
        progressDialog.hide();

        // The items list is rebuilt on every call, so a repeated call replaces the previous list
        // instead of appending to it.
        items = new ArrayList();

        // Favorites with no song are dropped. For example, three favorites with one null song
        // produce two rows.
        for(Favorite fav : favsList) {
            Song song = fav.song;
            if (song != null) {
                items.add(song);
            }
        }

        recyclerView.setHasFixedSize(true);
        // A new linear layout manager and adapter are attached on each call.
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        SongListAdapter songListAdapter = new SongListAdapter(getActivity(), items, true);
        recyclerView.setAdapter(songListAdapter);
    }

}
