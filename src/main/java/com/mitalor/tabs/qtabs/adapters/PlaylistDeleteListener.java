/*
 * Handles a tap on a playlist's delete button by logging the request and showing a themed yes/no
 * dialog. Only the yes button goes on, through PlaylistDeleteConfirmListener.
 */
package com.mitalor.tabs.qtabs.adapters;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.mitalor.tabs.qtabs.AnalyticsLogger;
import com.mitalor.tabs.qtabs.model.Playlist;
import com.qtabs.tabs.qtabs.R;

/**
 * Shows a confirm dialog before deleting a playlist; the playlist comes from bind time.
 */
class PlaylistDeleteListener implements View.OnClickListener {

    final PlaylistsAdapter adapter;
    final Playlist playlist;

    PlaylistDeleteListener(PlaylistsAdapter adapter, Playlist playlist) {
        this.adapter = adapter;
        this.playlist = playlist;
    }

    @Override
    public void onClick(View v) {

        // Logged on the tap itself, so it counts requests even when the user then picks no.
        AnalyticsLogger.logEvent("PLAYLIST_REMOVE", this.adapter.analyticsParams);

        // The clicked view is passed along so the confirm step can use its context; the null
        // listener on no just closes the dialog.
        new AlertDialog.Builder(
                new ContextThemeWrapper(v.getContext(), R.style.AlertDialogCustom))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.delete)
                .setMessage(R.string.delete_confirm_message)
                .setPositiveButton(R.string.yes, new PlaylistDeleteConfirmListener(this, v))
                .setNegativeButton(R.string.no, null).show();

    }

}
