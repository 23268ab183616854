/*
 * Routes to app screens through the MainActivity singleton, so every method except openUrl needs
 * MainActivity.getInstance() to be set. Favorites, playlists and profile go through
 * openFragmentChecked with TRUE, search goes through replaceFragment, and the other screens go
 * through openFragment. openUrl is the only method that takes an activity.
 */
package com.mitalor.tabs.qtabs.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.mitalor.tabs.qtabs.FavoritesFragment;
import com.mitalor.tabs.qtabs.HistoryFragment;
import com.mitalor.tabs.qtabs.LettersListFragment;
import com.mitalor.tabs.qtabs.MainActivity;
import com.mitalor.tabs.qtabs.MainMenuFragment;
import com.mitalor.tabs.qtabs.PlaylistsListsFragment;
import com.mitalor.tabs.qtabs.ProfileFragment;
import com.mitalor.tabs.qtabs.SavedSongsLocalFragment;
import com.mitalor.tabs.qtabs.SearchFragment;
import com.mitalor.tabs.qtabs.SettingsFragment;

public class Navigator {


    public static void openSettings(){
        MainActivity.getInstance().openFragment(SettingsFragment.class);
    }

    public static void openFavorites(){
        MainActivity.getInstance().openFragmentChecked(FavoritesFragment.class, Boolean.TRUE);
    }


    public static void openHistory(){
        MainActivity.getInstance().openFragment(HistoryFragment.class);
    }

    public static void openLettersList(){
        MainActivity.getInstance().openFragment(LettersListFragment.class);
    }

    public static void openSavedSongs(){
        MainActivity.getInstance().openFragment(SavedSongsLocalFragment.class);
    }

    public static void openMainMenu(){
        MainActivity.getInstance().openFragment(MainMenuFragment.class);
    }

    public static void openPlaylists(){
        MainActivity.getInstance().openFragmentChecked(PlaylistsListsFragment.class, Boolean.TRUE);
    }

    public static void openProfile(){
        MainActivity.getInstance().openFragmentChecked(ProfileFragment.class, Boolean.TRUE);
    }

    public static void openSearch(){
        // Search passes null for both middle arguments and FALSE as its flag, unlike the TRUE
        // given to the checked screens.
        MainActivity.getInstance().replaceFragment(SearchFragment.class, null, null, Boolean.FALSE);
    }
    /**
     * Opens url with ACTION_VIEW from the given activity; only the first start is inside the try,
     * so a failure from the chooser start reaches the caller.
     */
    public static void openUrl(Activity activity, String url) {
        Uri uri = Uri.parse(url);
        Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(myIntent);
        } catch (ActivityNotFoundException e) {
            // The retry goes through the system chooser, which is always there and says when no
            // app can open the link.
            activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url)), null));
        }
    }
}
