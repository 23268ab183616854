package com.mitalor.tabs.qtabs;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.mitalor.tabs.qtabs.helpers.ArtistsDbHelper;
import com.mitalor.tabs.qtabs.helpers.OfflineSongsDbHelper;
import com.mitalor.tabs.qtabs.helpers.PlaylistsDbHelper;
import com.mitalor.tabs.qtabs.helpers.SongListDbHelper;
import com.mitalor.tabs.qtabs.rest.RetroFitCalls;
import com.mitalor.tabs.qtabs.rest.RetroFitCallsPlaylists;
import com.mitalor.tabs.qtabs.rest.models.ServerSettingsResponse;
import com.qtabs.tabs.qtabs.R;

/**
 * Launcher: makes the local tables, refills the playlists cache and checks the server settings
 * before the main screen opens.
 */
public class SplashActivity extends AppCompatActivity {

    private String TAG = "SplashActivity";

    /**
     * Every start rebuilds the local tables before anything reads them. Saved songs keep their
     * rows, while the artists, song-list and playlists tables are emptied.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The helpers share one database file, so each table is made here before any screen uses it.
        new OfflineSongsDbHelper(this).recreateTable();
        // Browsed artists and song lists are emptied on every start and fill again as screens load
        // them.
        new ArtistsDbHelper(this).clearArtists();
        new SongListDbHelper(this).resetTable();
        // Playlists are cleared before the fetch so it refills an empty table. clearPlaylists is
        // also what makes that table.
        PlaylistsDbHelper playlistsDbHelper = new PlaylistsDbHelper(this);
        playlistsDbHelper.clearPlaylists();
        new RetroFitCallsPlaylists(this).getPlaylistsFromSplash(playlistsDbHelper);

        // Calls back checkForceUpdate, or proceedToMain when there is no network.
        new RetroFitCalls(this).getSettings(this);
    }

    /**
     * A missing update block, or a null or false forceUpdate, goes on to the main screen;
     * Boolean.TRUE.equals turns null into false.
     */
    public void checkForceUpdate(ServerSettingsResponse settings) {
        if (settings.update != null && Boolean.TRUE.equals(settings.update.forceUpdate)) {
            Log.i(TAG + "/checkForceUpdate", "update required");
            // The dialog can't be cancelled and its only button closes the app, so the main screen
            // never opens.
            new AlertDialog.Builder(this)
                    .setMessage(R.string.splash_update_required)
                    .setCancelable(false)
                    .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
            return;
        }
        proceedToMain();
    }

    /**
     * finish() keeps back from returning to the splash.
     */
    public void proceedToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // Keeps a deep link working when the app was started through this screen.
        intent.setData(getIntent().getData());
        startActivity(intent);
        finish();
    }
}
