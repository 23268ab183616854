package com.mitalor.tabs.qtabs.adapters;

import android.content.DialogInterface;
import android.view.View;

import com.mitalor.tabs.qtabs.AnalyticsLogger;
import com.mitalor.tabs.qtabs.helpers.OfflineSongsDbHelper;

/**
 * Runs only on the positive button. The song is deleted from the database first, then removed from
 * the adapter's list at its current index.
 */
class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final DeleteClickListener deleteListener;
    final View view;

    ConfirmDeleteListener(final DeleteClickListener deleteListener, final View view) {
        this.deleteListener = deleteListener;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A new database helper is created for each confirmed deletion and kept on the adapter.
        deleteListener.adapter.localStore = new OfflineSongsDbHelper(view.getContext());
        deleteListener.adapter.localStore.deleteSong(deleteListener.song);
        int index = deleteListener.adapter.songs.indexOf(deleteListener.song);
        deleteListener.adapter.songs.remove(index);
        deleteListener.adapter.notifyItemRemoved(index);
        AnalyticsLogger.logEvent("LOCAL_SONGS_REMOVE_DELETED", deleteListener.logParams);
    }
}
