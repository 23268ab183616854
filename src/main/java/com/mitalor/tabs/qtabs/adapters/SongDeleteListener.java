/*
 * Handles a tap on a song's delete button by logging the request and showing a themed yes/no
 * dialog. The yes button hands this listener to DeleteConfirmListener.
 */
package com.mitalor.tabs.qtabs.adapters;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.mitalor.tabs.qtabs.AnalyticsLogger;
import com.qtabs.tabs.qtabs.R;

/**
 * Asks for confirmation before removing a song; the song id is captured at bind time.
 */
class SongDeleteListener implements View.OnClickListener {

    /**
     * DeleteConfirmListener reads both fields: the adapter for its activity, list and parameters,
     * and the id to find and remove the song.
     */
    final SongsDragAdapter adapter;
    final Integer songId;


    SongDeleteListener(SongsDragAdapter adapter, Integer songId) {
        this.adapter = adapter;
        this.songId = songId;
    }


    @Override
    public void onClick(View v) {

        // Logged before the dialog opens, so it also counts taps the user cancels.
        AnalyticsLogger.logEvent("PLAYLIST_SONGS_REMOVE", this.adapter.analyticsParams);

        new AlertDialog.Builder(
                new ContextThemeWrapper(v.getContext(), R.style.AlertDialogCustom))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.delete)
                .setMessage(R.string.delete_confirm_message)
                .setPositiveButton(R.string.yes, new DeleteConfirmListener(this))
                .setNegativeButton(R.string.no, null).show();

    }

}
