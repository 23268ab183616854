/*
 * Runs when the user confirms removing a song from a playlist. It asks the server to remove the
 * song, drops the matching row from the adapter's list and logs the event.
 */
package com.mitalor.tabs.qtabs.adapters;

import android.content.Context;
import android.content.DialogInterface;

import com.mitalor.tabs.qtabs.AnalyticsLogger;
import com.mitalor.tabs.qtabs.rest.RetroFitCallsPlaylists;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final SongDeleteListener songDeleteListener;

    DeleteConfirmListener(SongDeleteListener songDeleteListener) {
        this.songDeleteListener = songDeleteListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        RetroFitCallsPlaylists callsPlaylists = new RetroFitCallsPlaylists(
                songDeleteListener.adapter.activity);

        Context context = songDeleteListener.adapter.activity.getApplicationContext();

        callsPlaylists.removeFromPlaylist(context, songDeleteListener.songId, songDeleteListener.adapter.playlist);

        int index = 0;
        // Searches by id instead of using a stored position, because rows can be dragged after
        // binding. For ids [5, 9, 12] and songId 9, the scan stops at index 1.
        while (!songDeleteListener.songId.equals(songDeleteListener.adapter.songs.get(index).getId())) {
            index++;
        }
        songDeleteListener.adapter.songs.remove(index);
        // Notifying the exact index lets the adapter animate just that row out.
        songDeleteListener.adapter.notifyItemRemoved(index);

        AnalyticsLogger.logEvent("PLAYLIST_SONGS_REMOVE_DELETED_OK", songDeleteListener.adapter.analyticsParams);
    }
}
