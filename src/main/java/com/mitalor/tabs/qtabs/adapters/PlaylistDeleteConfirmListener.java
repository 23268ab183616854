/*
 * Runs when the user confirms deleting a playlist. It removes the playlist from the local
 * database, asks the server to remove it by id, drops it from the adapter's list and logs the
 * event.
 */
package com.mitalor.tabs.qtabs.adapters;

import android.content.DialogInterface;
import android.view.View;

import com.mitalor.tabs.qtabs.AnalyticsLogger;
import com.mitalor.tabs.qtabs.helpers.PlaylistsDbHelper;
import com.mitalor.tabs.qtabs.rest.RetroFitCallsPlaylists;

class PlaylistDeleteConfirmListener implements DialogInterface.OnClickListener {

    final PlaylistDeleteListener playlistDeleteListener;
    /**
     * The clicked delete button, kept only for its context, which opens the database helper.
     */
    final View view;

    PlaylistDeleteConfirmListener(PlaylistDeleteListener playlistDeleteListener, View view) {
        this.playlistDeleteListener = playlistDeleteListener;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        PlaylistsDbHelper playlistsDbHelper = new PlaylistsDbHelper(view.getContext());
        playlistsDbHelper.deletePlaylist(playlistDeleteListener.playlist);

        // Delete on server and from the list

        new RetroFitCallsPlaylists(playlistDeleteListener.adapter.activity).removePlaylist(playlistDeleteListener.adapter.activity.getApplicationContext(), playlistDeleteListener.playlist.id);

        // Found with indexOf when the user confirms rather than from a stored position, because
        // the list may have changed since the row was bound.
        int index = playlistDeleteListener.adapter.playlists.indexOf(playlistDeleteListener.playlist);
        playlistDeleteListener.adapter.playlists.remove(index);
        playlistDeleteListener.adapter.notifyItemRemoved(index);

        AnalyticsLogger.logEvent("PLAYLIST_REMOVE_DELETED_OK", playlistDeleteListener.adapter.analyticsParams);
    }
}
