/*
 * Shows the songs of one playlist as a reorderable list under a header that shows the playlist
 * name or cover image, and offers a share action. onCreate builds a Playlist from the fragment
 * arguments, and onCreateView asks RetroFitCallsPlaylists for the full playlist by id and hash.
 * showList then takes the loaded playlist, replaces the local one and fills a SongsDragAdapter
 * tied to an ItemTouchHelper built from SwipeMoveCallback. setTitleAndImage is called from
 * onCreate, onCreateView, onResume and showList, so the toolbar and header are refreshed whenever
 * the data or the view changes.
 */
package com.mitalor.tabs.qtabs;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitalor.tabs.qtabs.adapters.SongsDragAdapter;
import com.mitalor.tabs.qtabs.helpers.AnalyticsHelper;
import com.mitalor.tabs.qtabs.helpers.SwipeMoveCallback;
import com.mitalor.tabs.qtabs.model.Playlist;
import com.mitalor.tabs.qtabs.model.Song;
import com.mitalor.tabs.qtabs.rest.RetroFitCallsPlaylists;
import com.mitalor.tabs.qtabs.rest.models.PlaylistSong;
import com.qtabs.tabs.qtabs.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistSongsFragment extends Fragment implements SongsDragAdapter.DragStartListener {

    /**
     * Raw values from the fragment arguments; playlist_id falls back to 0 and the strings to null
     * when no arguments were passed.
     */
    private Integer playlist_id;
    private String playlist_hash;
    private String playlist_name;
    private String playlist_image;

    View view;
    private String TAG = "PlaylistSongsFragment";
    private RecyclerView recyclerView;
    List<Song> items = null;
    private SongsListFragment.SongsListListener mListener;
    private RecyclerView.LayoutManager mLayoutManager;
    private Integer actionBarTitle = R.string.option_playlists;
    private Menu menu;
    private ItemTouchHelper mItemTouchHelper;
    private TextView tvEmpty;
    /**
     * Analytics payload filled with the bundle values in onCreate and reused unchanged by the
     * share event.
     */
    private JSONObject eventProperties = new JSONObject();

    /**
     * Working playlist: starts from the arguments and is replaced by the loaded one in showList
     * when that one has songs; sharing and the header both read from it.
     */
    Playlist playlist = new Playlist();

    public PlaylistSongsFragment() {
    }

    /**
     * Uses the playlist name for the toolbar when present and the default playlists title
     * otherwise. The header part runs only once onCreateView has inflated view, so the call from
     * onCreate only sets the toolbar. The cover comes from playlist_image, which only the
     * arguments set, so a playlist loaded later never changes it.
     */
    private void setTitleAndImage(Playlist playlist){
        playlist_name = playlist.name;

        if(playlist_name != null){
            MainActivity.getInstance().setToolbarTitle(playlist_name);
        } else {
            MainActivity.getInstance().setTitleAndIndicator(actionBarTitle);
        }

        if(view != null) {

            TextView titleView = (TextView) view.findViewById(R.id.tvPlaylistName);

            // The name is set on the header even when an image URL exists, because the text is
            // hidden only after the image load succeeds.
            if(playlist.name != null) {
                titleView.setText(playlist.name);
            }

            final ImageView backgroundImage = (ImageView) view.findViewById(R.id.playlistImageBackground);

            if (playlist_image != null) {
                // Picasso loads asynchronously: on success the image replaces the text title, on
                // error the title is forced visible. With no image URL neither callback runs and
                // the title keeps its layout visibility.
                Picasso.get().load(playlist_image).into(backgroundImage, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        backgroundImage.setVisibility(View.VISIBLE);
                        titleView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        titleView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    /**
     * Builds a plain-text ACTION_SEND intent whose text is the share message, a space, then a deep
     * link formed by joining web_protocol, deeplinks_uri, the playlist prefix and the hash with no
     * separators. The user then picks the target app through a chooser.
     */
    private void shareOptions(String hash) {
        AnalyticsLogger.logEvent("PLAYLIST_SHARING", eventProperties);
        String title, text;

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        title = "Compartiendo Lista QTabs";
        text = getResources().getString(R.string.playlist_share_text) + " " + getResources().getString(R.string.web_protocol) + getResources().getString(R.string.deeplinks_uri) + getResources().getString(R.string.deeplinks_prefix_playlist) + hash;

        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);

        startActivity(Intent.createChooser(intent, "Compartir via"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Each read guards against missing arguments; with no bundle the fragment ends up with id
        // 0 and a null hash, name and image.
        playlist_id = getArguments() != null ? getArguments().getInt("playlist_id") : 0;
        playlist_hash = getArguments() != null ? getArguments().getString("playlist_hash") : null;
        playlist_name = getArguments() != null ? getArguments().getString("playlist_name") : null;
        playlist_image = getArguments() != null ? getArguments().getString("image") : null;

        playlist.id = playlist_id;
        playlist.hash = playlist_hash;
        playlist.name = playlist_name;

        // Runs before the view exists, so only the toolbar title is set here.
        setTitleAndImage(playlist);

        // A JSONException stops the remaining puts and is ignored, so the later keys are then
        // missing from the event.
        try {
            eventProperties.put("bundle_playlist_id", playlist.id);
            eventProperties.put("bundle_playlist_hash", playlist.hash);
            eventProperties.put("bundle_playlist_name", playlist.name);
            eventProperties.put("bundle_image", playlist_image);

        } catch (JSONException e) {}

        AnalyticsLogger.logEvent("PLAYLIST_SONGS_FRAGMENT", eventProperties);

        // Errors from screen logging are logged and swallowed so they cannot break fragment
        // creation.
        try {
            AnalyticsHelper.logScreen(getActivity(), TAG);
        } catch(Exception ex) {

            Log.e(TAG, "Error: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.action_share, menu);

        this.menu = menu;

        MenuItem item = menu.findItem(R.id.action_share);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Shares the hash of the current playlist, which is the loaded one once showList
                // has replaced it.
                shareOptions(playlist.hash);

                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.playlist_songs_fragment,container,false);

        recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        tvEmpty = (TextView) view.findViewById(R.id.tvEmpty);

        // Now that view exists, this call fills the header name and starts the image load.
        setTitleAndImage(playlist);

        RetroFitCallsPlaylists retroFitCallsPlaylists = new RetroFitCallsPlaylists(getActivity());
        // The request uses both the id and the hash from the arguments, and this fragment is
        // passed so the result can reach showList.
        retroFitCallsPlaylists.getPlaylistById(getActivity(), this, playlist.id, playlist.hash);

        return view;
    }

    @Override
    public void onDragStarted(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(playlist != null) {
            setTitleAndImage(playlist);
        }

        // Back navigation is enabled for this screen, matching PlaylistsListsFragment.
        MainActivity.getInstance().enableBackNavigation();
    }

    /**
     * A null playlist, or one with no songs, hides the list and shows the empty text; in the empty
     * case this.playlist and the header keep their previous values. Only a non-empty playlist
     * replaces the working playlist, and each such call builds a new layout manager, adapter and
     * touch helper.
     */
    public void showList(Playlist playlist) {
        if(playlist != null) {
            if(playlist.songs.isEmpty()) {
                recyclerView.setVisibility(View.GONE);
                tvEmpty.setVisibility(View.VISIBLE);
            } else {
                tvEmpty.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                this.playlist = playlist;
                setTitleAndImage(playlist);

                items = new ArrayList<>();

                // Null entries are skipped, so items can be shorter than playlist.songs; for
                // example, three entries with one null give two rows.
                for (PlaylistSong playlistSong : playlist.songs) {
                    if (playlistSong != null) {
                        items.add(playlistSong.song);
                    }
                }

                recyclerView.setHasFixedSize(true);
                mLayoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(mLayoutManager);

                SongsDragAdapter songsAdapter = new SongsDragAdapter(getActivity(), items, playlist, this);

                recyclerView.setAdapter(songsAdapter);

                // The helper is built on the same adapter and kept in mItemTouchHelper so
                // onDragStarted can start drags on it.
                SwipeMoveCallback callback = new SwipeMoveCallback(songsAdapter);
                mItemTouchHelper = new ItemTouchHelper(callback);
                mItemTouchHelper.attachToRecyclerView(recyclerView);
            }
        } else {
            recyclerView.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        }
    }
}
