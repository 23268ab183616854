/*
 * Lists the user's playlists, fetched through RetroFitCallsPlaylists, and copies each fetched list
 * into the local PlaylistsDbHelper store before showing it. A floating button opens
 * PlaylistDialog, whose callback receives the new playlist as JSON, parses it with Gson and posts
 * it to the server with this fragment passed along. The activity toolbar gets the action_add menu
 * with this fragment as its item listener, and MainActivity's singleton sets the title and enables
 * back navigation.
 */
package com.mitalor.tabs.qtabs;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.mitalor.tabs.qtabs.adapters.PlaylistsAdapter;
import com.mitalor.tabs.qtabs.helpers.AnalyticsHelper;
import com.mitalor.tabs.qtabs.helpers.AppHelper;
import com.mitalor.tabs.qtabs.helpers.PlaylistDialog;
import com.mitalor.tabs.qtabs.helpers.PlaylistsDbHelper;
import com.mitalor.tabs.qtabs.model.Playlist;
import com.mitalor.tabs.qtabs.rest.RetroFitCallsPlaylists;
import com.mitalor.tabs.qtabs.rest.models.PlaylistResponse;
import com.qtabs.tabs.qtabs.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistsListsFragment extends Fragment implements Toolbar.OnMenuItemClickListener {

    public interface PlaylistsListener {
    }

    private String TAG = "PlaylistsListsFragment";
    private Integer actionBarTitle = R.string.option_playlists;
    private PlaylistsListener mListener;
    private ProgressDialog progressDialog;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager;

    private AppHelper hlp = AppHelper.getInstance();
    /**
     * Created in onCreateView; showList uses it, so showList must not run before the view is
     * built.
     */
    private PlaylistsDbHelper playlistDb = null;
    /**
     * Last list passed to showList, and null until then; the add dialog receives it as it stands.
     */
    List<Playlist> items = null;
    private JSONObject eventProperties = new JSONObject();

    /**
     * Self reference used inside the anonymous listeners, where this would refer to the listener
     * instead.
     */
    PlaylistsListsFragment playlistsListsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        MainActivity.getInstance().setTitleAndIndicator(actionBarTitle);

        AnalyticsLogger.logEvent("PLAYLISTS_LIST_FRAGMENT");

        // Errors from screen logging are logged and swallowed so they cannot break fragment
        // creation.
        try {
            AnalyticsHelper.logScreen(getActivity(), TAG);
        } catch(Exception e) {

            Log.e(TAG, "Error: " + e.getMessage());
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.playlists_list_fragment,container,false);

        // Uses the activity's toolbar rather than the fragment options menu, and routes its item
        // clicks to onMenuItemClick.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.action_add);
        toolbar.setOnMenuItemClickListener(this);

        playlistDb = new PlaylistsDbHelper(getActivity());

        playlistsListsFragment = this;

        recyclerView = (RecyclerView) view.findViewById(R.id.playlist_recycler_view);

        RetroFitCallsPlaylists retroFitCallsPlaylists = new RetroFitCallsPlaylists(getActivity());
        retroFitCallsPlaylists.getPlaylists(getActivity(), this);

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.floating_action_button);
        fab.setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View v) {
                                       AnalyticsLogger.logEvent("PLAYLISTS_ADD_OPEN_DIALOG");

                                       PlaylistDialog plDialog = new PlaylistDialog();
                                       Context context = getContext();
                                       // items is still null if the fetch has not yet reached
                                       // showList when the button is tapped.
                                       plDialog.showAddPlaylistDialog(context, playlistsListsFragment, items, new Handler.Callback() {
                                                   @Override
                                                   public boolean handleMessage(Message message) {

                                                       // message.obj must be non-null, and its toString()
                                                       // must be Playlist JSON, since it is parsed directly
                                                       // with Gson.
                                                       Log.v(TAG, "MESSAGE OBJ : " + message.obj.toString());

                                                       Gson gson = new Gson();
                                                       Playlist pl = gson.fromJson(message.obj.toString(), Playlist.class);

                                                       RetroFitCallsPlaylists retroFitCallsPlaylists = new RetroFitCallsPlaylists(getActivity());
                                                       retroFitCallsPlaylists.postPlaylistNew(getActivity(), playlistsListsFragment, pl);

                                                       // Returning false reports the message as not handled
                                                       // by this callback.
                                                       return false;
                                                   }
                                               }
                                       );
                                   }
                               }
        );

        return view;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        try {
            // Only the action_save_local item is consumed: it logs PLAYLIST_MENU_ITEM_CLICK with
            // button=add and returns true; every other item returns false.
            if (item.getItemId() == R.id.action_save_local) {
                // eventProperties is a field, so repeated clicks overwrite the same key rather
                // than adding new ones.
                eventProperties.put("button", "add");

                AnalyticsLogger.logEvent("PLAYLIST_MENU_ITEM_CLICK", eventProperties);

                return true;
            }
        } catch(JSONException e) {}
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        MainActivity.getInstance().setTitleAndIndicator(actionBarTitle);
        MainActivity.getInstance().enableBackNavigation();
    }

    public void showList(PlaylistResponse response) {
        // The local store is cleared before inserting, so it is replaced by this response rather
        // than merged with it.
        playlistDb.clearPlaylists();
        items = new ArrayList<>();
        // Null entries are dropped; for example, a payload of [A, null, B] yields items [A, B],
        // and both are stored and shown.
        for(Playlist playlist: response.payload) {
            if (playlist != null) {
                items.add(playlist);
            }
        }

        for(int i = 0; i < items.size(); i++) {
            Playlist playlist = items.get(i);
            playlistDb.insertPlaylist(playlist);
        }

        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        PlaylistsAdapter playlistsAdapter = new PlaylistsAdapter(getActivity(), items, false);

        recyclerView.setAdapter(playlistsAdapter);
    }
}
