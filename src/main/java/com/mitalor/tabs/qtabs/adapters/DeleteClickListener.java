/*
 * Handles a tap on a saved song's delete button by logging the request and then asking for
 * confirmation in a themed alert dialog. Only the "yes" button gets a listener, and that listener
 * receives this object and the tapped view, which give it the adapter, the song and the same log
 * parameters. The "no" button only closes the dialog.
 */
package com.mitalor.tabs.qtabs.adapters;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.mitalor.tabs.qtabs.AnalyticsLogger;
import com.mitalor.tabs.qtabs.model.Song;
import com.qtabs.tabs.qtabs.R;

import org.json.JSONObject;

class DeleteClickListener implements View.OnClickListener {
    final SavedSongsAdapter adapter;
    final JSONObject logParams;
    final Song song;

    DeleteClickListener(final SavedSongsAdapter adapter, final JSONObject logParams, final Song song) {
        this.adapter = adapter;
        this.logParams = logParams;
        this.song = song;
    }

    @Override
    public void onClick(final View view) {
        // Logged on every tap, before the user answers and whatever the answer is.
        AnalyticsLogger.logEvent("LOCAL_SONGS_REMOVE", logParams);

        new AlertDialog.Builder(new ContextThemeWrapper(view.getContext(), R.style.AlertDialogCustom))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.delete)
                .setMessage(R.string.delete_confirm_message)
                .setPositiveButton(R.string.yes, new ConfirmDeleteListener(this, view))
                .setNegativeButton(R.string.no, null)
                .show();
    }
}
