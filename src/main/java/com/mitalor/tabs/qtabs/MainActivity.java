/*
 * Hosts one container, flContent, that screen fragments are swapped into, plus a toolbar whose
 * navigation icon switches between the drawer indicator and a back arrow. A static instance, set
 * at the start of onCreate, lets fragments reach it through getInstance to set the title, turn the
 * back arrow on or off and refill the drawer header. Drawer items route through Navigator. Deep
 * links from the launching intent or a new intent go through openDeepLink. The open methods here
 * all end in replaceFragment, which adds to the back stack unless the fragment is a root.
 */
package com.mitalor.tabs.qtabs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.mitalor.tabs.qtabs.helpers.AppHelper;
import com.mitalor.tabs.qtabs.helpers.ImagePopup;
import com.mitalor.tabs.qtabs.helpers.Navigator;
import com.mitalor.tabs.qtabs.helpers.PrefsHelper;
import com.mitalor.tabs.qtabs.rest.RetroFitCalls;
import com.mitalor.tabs.qtabs.rest.models.User;
import com.qtabs.tabs.qtabs.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The single screen that hosts every fragment in flContent, with the toolbar and the navigation
 * drawer.
 */
public class MainActivity extends AppCompatActivity implements MainMenuFragment.MainMenuListener,
        LettersListFragment.LettersListener, HistoryFragment.HistoryFragmentListener,
        PlaylistsListsFragment.PlaylistsListener, TablatureFragment.TablatureListener,
        SongsListFragment.SongsListListener {

    /**
     * Points at the most recently created activity; fragments reach it in onResume and click
     * handlers.
     */
    private static MainActivity instance;
    private String TAG = "MainActivity";
    private DrawerLayout drawer;
    private Toolbar toolbar;
    private ActionBarDrawerToggle toggle;
    private ImageView headerImage;
    private TextView headerName;
    private TextView headerEmail;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so views inflated by this activity get its font
        // handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set first: restored fragments call back into the instance while super.onCreate runs.
        instance = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Ties the drawer to the toolbar's navigation icon; the two strings are the open and close
        // descriptions.
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(toggle);
        // With the drawer indicator off, the toolbar's arrow goes back.
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Brings the icon into line with the drawer's current open state.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.nav_home) {
                    Navigator.openMainMenu();
                } else if (id == R.id.nav_search) {
                    Navigator.openSearch();
                } else if (id == R.id.nav_letters) {
                    Navigator.openLettersList();
                } else if (id == R.id.nav_favorites) {
                    Navigator.openFavorites();
                } else if (id == R.id.nav_playlists) {
                    Navigator.openPlaylists();
                } else if (id == R.id.nav_history) {
                    Navigator.openHistory();
                } else if (id == R.id.nav_saved_songs) {
                    Navigator.openSavedSongs();
                } else if (id == R.id.nav_profile) {
                    Navigator.openProfile();
                } else if (id == R.id.nav_settings) {
                    Navigator.openSettings();
                }
                // Runs for every item, including ids that match no branch. Returning true marks
                // the item as selected.
                drawer.closeDrawer(GravityCompat.START);
                return true;
            }
        });
        // Index 0 is the first header view of the navigation view.
        View header = navigationView.getHeaderView(0);
        headerImage = (ImageView) header.findViewById(R.id.navHeaderImage);
        headerName = (TextView) header.findViewById(R.id.navHeaderName);
        headerEmail = (TextView) header.findViewById(R.id.navHeaderEmail);

        // Null only on a fresh start. After recreation the fragment manager restores the fragments
        // and back stack itself, so replacing again would put a second home on top and reopen the
        // deep link.
        if (savedInstanceState == null) {
            // The home menu is the root screen, so it does not go on the back stack.
            replaceFragment(MainMenuFragment.class, null, null, true);
            openDeepLink(getIntent().getData());
        }

        // Shown while the pref reads false; the same key is passed to showImagePopup, and its
        // callback opens the playlists screen.
        if (!PrefsHelper.getBoolean(this, "user_feature_playlists")) {
            new ImagePopup(this).showImagePopup(R.drawable.ic_launcher_background, "user_feature_playlists", "PLAYLISTS", new Handler.Callback() {
                @Override
                public boolean handleMessage(@NonNull Message msg) {
                    Navigator.openPlaylists();
                    return true;
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent return the newest intent from here on, not the one that first launched
        // the activity.
        setIntent(intent);
        openDeepLink(intent.getData());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fills the nav header through updateUserUi or resetNavHeader.
        AppHelper.getInstance().getUserFromPrefs(this);
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first, so one press closes it without leaving the
        // current screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Pops the fragment back stack while it has entries.
            super.onBackPressed();
        }
    }

    /**
     * Opens https://tabs.example/tab/{tab_id}, https://tabs.example/playlist/{hash} or
     * https://tabs.example/{artist}/{song}.
     */
    private void openDeepLink(Uri data) {
        // Launches without a link have null data and open nothing extra.
        if (data == null) {
            return;
        }
        Log.i(TAG + "/openDeepLink", data.toString());
        String link = data.toString();
        String protocol = getString(R.string.web_protocol);
        List<String> segments = data.getPathSegments();
        // Links such as /tab/123 or /playlist/x also have two path segments, so these checks must
        // come before the two-segment artist/song case. For /tab/123 the last segment "123" is
        // numeric and becomes the tab id.
        if (link.startsWith(protocol + getString(R.string.deeplinks_prefix)) && AppHelper.isNumeric(data.getLastPathSegment())) {
            openSongDeepLink(data.getLastPathSegment());
        } else if (link.startsWith(protocol + getString(R.string.deeplinks_uri) + getString(R.string.deeplinks_prefix_playlist))) {
            Bundle args = new Bundle();
            args.putString("playlist_hash", data.getLastPathSegment());
            openFragmentWithArgs(PlaylistSongsFragment.class, args);
        } else if (segments.size() == 2) {
            // For /{artist}/{song}, segment 0 is the artist and segment 1 the song. The server
            // resolves them to a tab id. Paths with any other segment count are ignored.
            new RetroFitCalls(this).getTablatureIdByDeeplink(this, segments.get(0), segments.get(1));
        }
    }

    public void openSongDeepLink(String tabId) {
        Bundle args = new Bundle();
        // The id stays a string under "tab_id" in the arguments.
        args.putString("tab_id", tabId);
        openFragmentWithArgs(TablatureFragment.class, args);
    }

    public void openFragment(Class<? extends Fragment> fragmentClass) {
        replaceFragment(fragmentClass, null, null, false);
    }

    /**
     * With loginRequired and nobody signed in, opens the login screen instead.
     */
    public void openFragmentChecked(Class<? extends Fragment> fragmentClass, Boolean loginRequired) {
        // loginRequired is unboxed here, so callers must pass a non-null value.
        if (loginRequired && !User.getInstance().isLogged()) {
            startActivity(new Intent(this, FacebookActivity.class));
            return;
        }
        openFragment(fragmentClass);
    }

    public void openFragmentWithArgs(Class<? extends Fragment> fragmentClass, Bundle args) {
        replaceFragment(fragmentClass, null, args, false);
    }

    /**
     * Puts a new fragmentClass with args into flContent; a root fragment does not go on the back
     * stack.
     */
    public void replaceFragment(Class<? extends Fragment> fragmentClass, String backStackName, Bundle args, boolean root) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The fragment manager creates fragmentClass with args and removes every fragment in
        // flContent, including ones put there with add.
        ft.replace(R.id.flContent, fragmentClass, args);
        if (!root) {
            // Every caller in this class passes a null name, so entries can only be popped one at
            // a time.
            ft.addToBackStack(backStackName);
        }
        ft.commit();
    }

    /**
     * Like setTitleAndIndicator, it resolves the resource through getString and only sets the
     * title; the navigation icon is not changed.
     */
    public void setToolbarIcon(Integer title) {
        showTitle(getString(title));
    }

    public void setTitleAndIndicator(Integer title) {
        showTitle(getString(title));
    }

    public void setToolbarTitle(String title) {
        showTitle(title);
    }

    private void showTitle(CharSequence title) {
        // Sets the activity title, which the support action bar shows.
        setTitle(title);
        // Drops the artist subtitle that the tablature screen sets.
        if (toolbar != null) {
            toolbar.setSubtitle(null);
        }
    }

    public void enableBackNavigation() {
        // With the indicator disabled, the toggle shows the up arrow, and its click goes to the
        // listener set in onCreate that calls onBackPressed.
        toggle.setDrawerIndicatorEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void disableBackNavigation() {
        // Reverses enableBackNavigation in the opposite order, so the drawer indicator comes back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toggle.setDrawerIndicatorEnabled(true);
    }

    /**
     * Clears the header to the signed-out state; ProfileFragment calls it after logging out.
     */
    public void resetNavHeader() {
        headerName.setText(R.string.drawer_signed_out);
        headerEmail.setText(null);
        headerImage.setVisibility(View.GONE);
    }

    public void updateUserUi(User user) {
        headerName.setText(user.name);
        headerEmail.setText(user.email);
        // A null or empty uri hides the image view, so no stale picture from an earlier user stays
        // visible. Picasso loads the image asynchronously.
        if (user.image_uri != null && !user.image_uri.isEmpty()) {
            headerImage.setVisibility(View.VISIBLE);
            Picasso.get().load(user.image_uri).into(headerImage);
        } else {
            headerImage.setVisibility(View.GONE);
        }
    }

    /**
     * Uses only the given context, so it also works on an instance made with new.
     */
    public void showToast(Context context, String message) {
        // Does not touch the activity's own state, so it works even on an instance that was never
        // started.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
