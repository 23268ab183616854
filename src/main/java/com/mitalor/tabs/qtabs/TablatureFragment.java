/*
 * Shows one song's tablature as HTML whose chord links open a chord diagram dialog, and lets the
 * user adjust auto-scroll speed, font size and key, and share the song. onCreateView parses the
 * arguments and builds analytics properties and the scroll helper. It then either loads the song
 * from the offline database and calls showTablature(Song), or requests it through RetroFitCalls
 * with this fragment passed along. showTablature(Song) stores the song in mySong and applies its
 * speed and size, then the String overload wires the toolbar, tab bar and tap handlers and renders
 * the text. Tab bar and menu actions edit mySong, the databases or playlists, and log analytics
 * through the shared eventProperties object.
 */
package com.mitalor.tabs.qtabs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.mitalor.chorddroid.ChordDialog;
import com.mitalor.chorddroid.ChordView;
import com.mitalor.tabs.qtabs.camera.CameraPopupFragment;
import com.mitalor.tabs.qtabs.helpers.AnalyticsHelper;
import com.mitalor.tabs.qtabs.helpers.AppHelper;
import com.mitalor.tabs.qtabs.helpers.ChordTransposer;
import com.mitalor.tabs.qtabs.helpers.OfflineSongsDbHelper;
import com.mitalor.tabs.qtabs.helpers.PlaylistDialog;
import com.mitalor.tabs.qtabs.helpers.PlaylistsDbHelper;
import com.mitalor.tabs.qtabs.helpers.PrefsHelper;
import com.mitalor.tabs.qtabs.helpers.TablatureScrollHelper;
import com.mitalor.tabs.qtabs.helpers.ViewFader;
import com.mitalor.tabs.qtabs.model.Playlist;
import com.mitalor.tabs.qtabs.model.Song;
import com.mitalor.tabs.qtabs.model.TabPick;
import com.mitalor.tabs.qtabs.rest.NetworkCheck;
import com.mitalor.tabs.qtabs.rest.RetroFitCalls;
import com.mitalor.tabs.qtabs.rest.RetroFitCallsPlaylists;
import com.mitalor.tabs.qtabs.rest.models.PlaylistResponse;
import com.mitalor.tabs.qtabs.rest.models.PlaylistSong;
import com.mitalor.tabs.qtabs.rest.models.User;
import com.qtabs.tabs.qtabs.R;
import com.srx.widget.TabBarView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the toolbar menu listener because onCreateView registers this fragment on the host
 * activity's toolbar, so toolbar menu taps arrive in onMenuItemClick.
 */
public class TablatureFragment extends Fragment implements Toolbar.OnMenuItemClickListener {

    /**
     * Also passed to AnalyticsHelper as the screen name and content tag in showTablature(Song).
     */
    private String TAG = "TablatureFragment";
    /**
     * Stays 0 unless the "tab_id" argument parses. It keys the database lookup, the network
     * request, the share link, favorites and playlist additions.
     */
    private Integer tab_id = 0;
    /**
     * Stays null unless the song carries an artist id; while null, tapping the toolbar title or
     * subtitle does nothing.
     */
    private Integer artist_id = null;
    private String tab = "";
    private List<TabPick> tabPicks = null;
    private String song_name = "";
    private String artist_name = ""; 
    private PlaylistsDbHelper playlistDb = null;
    private boolean isTablatureLoaded = false;
    /**
     * Created and shown in onCreate, hidden at the end of showTablature, and dismissed and cleared
     * in onDestroy.
     */
    private ProgressDialog progressDialog;

    private OfflineSongsDbHelper songDb;
    /**
     * The tab bar handlers dereference this. attachTabbarFunction, which registers them, runs only
     * from showTablature after setSongModelToVar has assigned it.
     */
    private Song mySong;
    /**
     * Tap counter used by the double-tap detection in attachTabbarFunction; it is reset to 0 after
     * 250 ms or on the second tap.
     */
    protected Integer clicks = 0;
    /**
     * Starts at 18, is replaced by the "tab_font_size" preference in onCreateView, and then by the
     * song's own size when it has one.
     */
    protected Integer fontSize = 18;
    private TextView ivSliderSpeed;
    /**
     * Chooses the database path over the network path in onCreateView. It also gates
     * updateLocalDBSong and switches the save/drop menu items.
     */
    private Boolean isLocalSong = false;
    private Boolean isFavorited = false;
    /**
     * JSON of a Playlist when the fragment is opened from a playlist; it is read only to add
     * playlist details to the analytics properties.
     */
    private String from = null;
    /**
     * Shared by every handler and never cleared, so keys persist between events. For example, a
     * "chord" key put on a chord tap is still present in later tab bar events.
     */
    private JSONObject eventProperties = new JSONObject();
    TabBarView tabBarMenuView;
    /**
     * Null until attachTabbarFunction assigns the ViewFader singleton, which happens before any
     * tab bar or text touch handler can fire.
     */
    protected ViewFader autoHideAction;
    private TextView textViewTabs;
    private ScrollView scrollView;
    private RelativeLayout ivSliderActionLayout;
    private View popup_camera;
    /**
     * Lets the record-video menu item toggle: false means the next tap adds popupCameraFragment,
     * and true means it removes it.
     */
    private boolean showingCameraPopup;
    private CameraPopupFragment popupCameraFragment;
    private ImageView ivSliderAction;

    /**
     * Static, so the reference is shared by all instances; each onCreateView reassigns it from the
     * current activity's layout.
     */
    protected static Toolbar toolbar;
    protected static AppBarLayout appBarLayout;
    protected TablatureScrollHelper th;
    protected AppHelper hlp = AppHelper.getInstance();

    private ChordView chord;
    private TablatureListener mListener;

    public interface TablatureListener {
    }

    /**
     * Tab bar callbacks. onItemClick handles a main item tap; onMoreClick and onLessClick are the
     * "more" and "less" buttons on sub-page 0 (scroll speed), 1 (font size), 2 (transpose) and 3
     * (share).
     */
    private TabBarView.OnTabBarClickListener onTabBarClickListener = new TabBarView.OnTabBarClickListener() {

        @Override
        public void onItemClick(int index, int[] _mainActionSubItemXY) {
            // Every tab bar tap keeps the bar visible through the ViewFader, so it does not fade
            // while it is in use.
            autoHideAction.showView(0, 0, tabBarMenuView);
            // Indexes are checked one by one. Only 0, which restarts auto-scroll, and 4, which
            // opens the share chooser, act beyond swapping the main icon and setting the analytics
            // value.
            try {
                if(index == 0) {
                    th.restartAutoScroll(scrollView);
                    tabBarMenuView.setMainBitmap(R.drawable.ic_slider_white);
                    eventProperties.put("tab_bar_click", "autoscroll");
                }

                if(index == 1) {
                    tabBarMenuView.setMainBitmap(R.drawable.ic_font_size_white);
                    eventProperties.put("tab_bar_click", "font_size");
                }

                if(index == 2) {
                    tabBarMenuView.setMainBitmap(R.drawable.ic_remove_white);
                    eventProperties.put("tab_bar_click", "center_close");
                }

                if(index == 3) {
                    tabBarMenuView.setMainBitmap(R.drawable.ic_sweep_notes_white);
                    eventProperties.put("tab_bar_click", "swap_chords");
                }

                if(index == 4) {
                    shareOptions(tab_id);
                    eventProperties.put("tab_bar_click", "share");
                }
            } catch (JSONException e) {

            }
            // Runs after the try block even when a put failed. In that case the event carries
            // whatever "tab_bar_click" value an earlier tap left.
            AnalyticsLogger.logEvent("TABLATURE_TABBAR_CLICK", eventProperties);
        }

        @Override
        public void onMoreClick(int leftOrRightPage) {
            // Start animation of autoHideAction buttons on click options
            autoHideAction.showView(0, 0, tabBarMenuView);
            Log.i(TAG, "page: " + leftOrRightPage);
            AnalyticsLogger.logEvent("TABLATURE_TABBAR_MORE_CLICK", eventProperties);

            // Page numbers here match the pages set up in attachTabbarFunction: 0 speed, 1 font
            // size, 2 transpose, 3 share.
            if(leftOrRightPage == 0) {
                th.changeScrollSpeed(true);
                // The new speed is copied into mySong so that updateLocalDBSong at the end of the
                // handler can persist it.
                mySong.setSpeed(th.getScrollSpeed());
                tabBarMenuView.setMainBitmap(R.drawable.ic_slider_white);
            }

            if(leftOrRightPage == 1) {
                // There is no upper bound on the font size; "less" stops at 1, so the text stays
                // visible.
                fontSize++;
                mySong.setFontSize(fontSize);
                // The size is read back from mySong and applied in scaled pixels, the unit used by
                // TextView.setTextSize(float).
                textViewTabs.setTextSize(mySong.getFontSize());
                textViewTabs.invalidate();
                Log.i(TAG, "FontSize " + mySong.getFontSize());
            }

            if(leftOrRightPage == 2) {
                transpose(true);
            }

            if(leftOrRightPage == 3) {
                shareOptions(tab_id);
            }

            // Writes only when the song is local; for a remote song the changed speed or size
            // lives in mySong only for this screen.
            updateLocalDBSong();
        }

        @Override
        public void onLessClick(int leftOrRightPage) {
            autoHideAction.showView(0, 0, tabBarMenuView);
            AnalyticsLogger.logEvent("TABLATURE_TABBAR_LESS_CLICK", eventProperties);

            if(leftOrRightPage == 0) {
                th.changeScrollSpeed(false);
                mySong.setSpeed(th.getScrollSpeed());
                tabBarMenuView.setMainBitmap(R.drawable.ic_slider_white);
            }

            if(leftOrRightPage == 1) {
                // Clamped so that a size of 1 stays 1: max(1, 0) = 1.
                fontSize = Math.max(1, fontSize - 1);
                mySong.setFontSize(fontSize);
                textViewTabs.setTextSize(mySong.getFontSize());
                textViewTabs.invalidate();
                Log.i(TAG, "FontSize " + mySong.getFontSize());
            }

            if(leftOrRightPage == 2) {
                transpose(false);
            }

            if(leftOrRightPage == 3) {
                shareOptions(tab_id);
            }

            updateLocalDBSong();
        }
    };

    {
        showingCameraPopup = false;
        popupCameraFragment = new CameraPopupFragment();
    }

    /**
     * Reads the text currently on screen, turns it back into HTML with Html.toHtml, shifts the
     * chords one step, and re-renders through impactTablatureHtml. Because it starts from the
     * displayed text, repeated taps accumulate: two "more" taps transpose twice.
     */
    private void transpose(final boolean up) {
        ChordTransposer transposer = new ChordTransposer();

        // The cast holds once setTextViewHTML has run, since that sets a SpannableStringBuilder;
        // the tab bar that calls this is attached only after rendering.
        Spanned currentText = (Spanned) textViewTabs.getText();
        if(currentText != null) {
            textViewTabs.invalidate();
            String transposedText = transposer.transposeChords(Html.toHtml(currentText).toString(), up);
            impactTablatureHtml(song_name, transposedText, textViewTabs );
        }
    }

    /**
     * Sets the activity title, runs the chord formatting and renders with clickable chord spans.
     * Any exception, including a null activity, is logged and swallowed, leaving the previous text
     * in place.
     */
    private void impactTablatureHtml(String songTitle, String tablatureHtml, TextView textViewTabs){
        try {
            this.getActivity().setTitle(songTitle);
            tablatureHtml = th.formatChords(tablatureHtml);
            Log.i(TAG, tablatureHtml);
            setTextViewHTML(textViewTabs,tablatureHtml);
        } catch (Exception e) {
            Log.e(TAG,"ERROR: " + e.getMessage());
        }
    }

    private void updateLocalDBSong() {
        Log.i(TAG+"/updateLocalDBSong", "Updating ");
        if(isLocalSong) {
            songDb.updateSong(mySong);
        }
    }

    /**
     * The parameter shadows the field. The body is the share text, a space, then the protocol and
     * deep-link prefix strings with the id appended; for tab_id 42 it ends in "42".
     */
    private void shareOptions(Integer tab_id) {
        AnalyticsLogger.logEvent("TABLATURE_SHARING", eventProperties);
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = getResources().getString(R.string.tablature_share_text) + " "  + getResources().getString(R.string.web_protocol) + getResources().getString(R.string.deeplinks_prefix) + tab_id;
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Compartiendo Cancion QTabs");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Compartir via"));
    }

    /**
     * Swaps a URLSpan for a ClickableSpan over the same range with the same flags, so tapping a
     * chord opens the chord dialog instead of following a URL.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span)
    {
        // Range and flags must be read before removeSpan, because a removed span no longer reports
        // a position.
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                // The span looks up its own range in the view's text at click time, so the chord
                // name is the visible link text, not the link target.
                Spanned textViewSpanned = (Spanned) ((TextView) view).getText();
                int spannedStart = textViewSpanned.getSpanStart(this);
                int spannedEnd = textViewSpanned.getSpanEnd(this);
                String chord = textViewSpanned.subSequence(spannedStart, spannedEnd).toString();
                showDialogChord(view, chord);
                try {
                    eventProperties.put("chord", chord);
                } catch (JSONException e) {

                }
                AnalyticsLogger.logEvent("TABLATURE_CHORD_CLICK", eventProperties);
            }
            // Draws chord links in the chord color without the default underline.
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                ds.setColor(getResources().getColor(R.color.chordLinkColor));
                ds.setUnderlineText(false); // set to false to remove underline
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * Parses the HTML and copies it into a mutable builder so that spans can be replaced. It
     * converts every URLSpan, then sets LinkMovementMethod, which TextView needs for
     * ClickableSpans to receive taps.
     */
    protected void setTextViewHTML(TextView text, String html)
    {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        // getSpans returns an array, so replacing spans inside the loop does not disturb the
        // iteration.
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for(URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        text.setText(strBuilder);
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Instrument 1 is chosen when the user prefers ukulele. If showChord throws for any reason, a
     * "chord not found" toast is shown instead of the dialog.
     */
    protected void showDialogChord(View view, String chord) {
        ChordDialog dialogChord = new ChordDialog(getContext());
        if (User.getInstance().useUkelele(getContext())){
            dialogChord.setInstrument(1);
        }
        try {
            dialogChord.showChord(chord);
        } catch (Exception e) {
            Toast.makeText(getActivity(), getResources().getString(R.string.action_chord_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // A bad tab_id leaves the fragment without a view, and so without a keyboard to hide.
        if (getView() != null) {
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Shows the loading dialog as soon as the fragment is created, before any content exists;
        // the user can cancel it or close it with its negative button.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.pdialog_loading));
        progressDialog.setCancelable(true);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.pdialog_cancel_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        if(progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.tablatures_view, container, false);
        // Stops auto-scroll whenever the back stack changes, for example when the artist song list
        // is added on top from the toolbar.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // th is made only once the tab_id argument parses.
                if (th != null) {
                    th.stopScroll();
                }
            }
        });

        /*
            Init HEADER TOOLBAR
         */
        appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.appBar);
        // The toolbar belongs to the host activity; the main menu is inflated into it and its
        // clicks are routed to this fragment.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.main);
        toolbar.setOnMenuItemClickListener(this);

        fontSize = PrefsHelper.getInt(getContext(), "tab_font_size", 18);

        // Instantiation
        songDb = new OfflineSongsDbHelper(getActivity());
        playlistDb = new PlaylistsDbHelper(getActivity());
        scrollView = (ScrollView) view.findViewById(R.id.textAreaScroller);
        ivSliderActionLayout = (RelativeLayout) view.findViewById(R.id.ivSliderActionLayout);
        ivSliderAction = (ImageView) view.findViewById(R.id.ivSliderAction);
        ivSliderSpeed = (TextView) view.findViewById(R.id.ivSliderSpeed);
        tabBarMenuView = (TabBarView) view.findViewById(R.id.foldingTabBarView);
        tabBarMenuView.setVisibility(View.INVISIBLE);
        popup_camera = view.findViewById(R.id.popup_camera);

        // Without arguments, tab_id stays 0 and both flags stay false, so the remote path requests
        // id 0.
        if (getArguments() != null) {
            isLocalSong = getArguments().getBoolean("isLocalSong");
            isFavorited = getArguments().getBoolean("isFavorited");
            from = getArguments().getString("from");
            try{
                // A missing or non-numeric value, such as null or "abc", throws, and the fragment
                // then gets no view.
                tab_id = Integer.parseInt(getArguments().getString("tab_id"));
            } catch(Exception e) {
                return null;
            }
        }

        try {
            eventProperties.put("is_local_song", isLocalSong);
            eventProperties.put("isFavorited", isFavorited);
            eventProperties.put("tab_id", tab_id);
            // The playlist JSON is parsed with Gson and converted back into a JSONObject only so
            // it can be nested inside the analytics properties.
            if(from != null && !from.isEmpty()) {
                Gson gson = new Gson();
                Playlist playlistFrom = gson.fromJson(from, Playlist.class);
                JSONObject playlistJson = AppHelper.toJsonObject(playlistFrom);
                eventProperties.put("from", "playlist");
                eventProperties.put("playlist", playlistJson);
            }
        } catch (JSONException e) {

        }

        // Created only after tab_id is known; an early return above leaves it null, which the back
        // stack listener checks.
        th = new TablatureScrollHelper(getActivity(), tab_id, scrollView, ivSliderAction, ivSliderSpeed, ivSliderActionLayout);

        //Setting tablature field
        textViewTabs = (TextView) view.findViewById(R.id.textViewTablature);
        // A provisional size; showTablature(Song) later applies the song's size, or the preference
        // value when the song has none.
        textViewTabs.setTextSize(PrefsHelper.getIntOrZero(getContext(), "tab_font_size"));

        // Local songs load synchronously from the database, and are rendered only when a tab text
        // is stored.
        if(isLocalSong) {
            setSongModelToVar(songDb.getSong(tab_id));
            if(mySong.getTab() != null) {
                song_name = mySong.getSongName();
                artist_name = mySong.getArtistName();
                if(mySong.getArtistId() != null) {
                    artist_id = mySong.getArtistId();
                }
                tab = mySong.getTab();
                fontSize = mySong.getFontSize();
                th.setScrollSpeed(mySong.speed);
                showTablature(mySong);
            }
        } else {
            if (tab_id != null) {
                // Remote songs are requested with this fragment and its view passed to the call;
                // the progress dialog stays up meanwhile.
                new RetroFitCalls(getActivity()).getTablatureById(getActivity(),this, tab_id, view);
            }
        }

        // The onboarding steps run once per install, because the flag is set right after they are
        // shown.
        if(!PrefsHelper.getBoolean(getContext(), "user_guide_tablatures")) {
            ArrayList layouts = new ArrayList<Integer>();
            layouts.add(R.layout.guide_double_tap);
            layouts.add(R.layout.guide_tabbar_use);
            layouts.add(R.layout.guide_save_favorites);
            FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.tablatures_view_fragment);
            AppHelper.showOnboardingSteps(getActivity(), frameLayout, layouts);
            AnalyticsLogger.logEvent("ONBOARDING_TABLATURE_SHOWED");
            PrefsHelper.setBoolean(getContext(), "user_guide_tablatures", true);
        }

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        try {
            int id = item.getItemId();
            if (id == R.id.action_add_favorites) {
                eventProperties.put("button", "add_favorites");
                AnalyticsLogger.logEvent("TABLATURE_MENU_ITEM_CLICK", eventProperties);
                // The handled flag is whatever addFavorite returns.
                return th.addFavorite(tab_id);
            } else if (id == R.id.action_remove_favorites) {
                eventProperties.put("button", "remove_favorites");
                AnalyticsLogger.logEvent("TABLATURE_MENU_ITEM_CLICK", eventProperties);
                // The toast appears before removeFavorite runs and does not depend on its result.
                Toast.makeText(getActivity(), getResources().getString(R.string.action_removed_favorites), Toast.LENGTH_SHORT).show();
                return th.removeFavorite(tab_id);
            } else if (id == R.id.action_save_local) {
                // insertSong's boolean chooses between the saved toast and the error toast.
                if(songDb.insertSong(mySong)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.action_saved_local), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.action_error), Toast.LENGTH_SHORT).show();
                }
                eventProperties.put("button", "save_local");
                AnalyticsLogger.logEvent("TABLATURE_MENU_ITEM_CLICK", eventProperties);
                return true;
            } else if (id == R.id.action_drop_local) {
                Toast.makeText(getActivity(), getResources().getString(R.string.action_dropped_local), Toast.LENGTH_SHORT).show();
                songDb.deleteSong(mySong);
                eventProperties.put("button", "remove_local");
                AnalyticsLogger.logEvent("TABLATURE_MENU_ITEM_CLICK", eventProperties);
                return true;
            } else if (id == R.id.action_record_video) {
                // On API 21 and below only an explanation dialog is shown, and no analytics event
                // is logged.
                if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AlertDialogCustom));
                    builder.setMessage(getResources().getString(R.string.camera_error_lollipop_message));
                    builder.setTitle(getResources().getString(R.string.camera_error_lollipop_title));
                    builder.setPositiveButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    return false;
                }
                eventProperties.put("button", "action_record_video");
                AnalyticsLogger.logEvent("TABLATURE_MENU_ITEM_CLICK", eventProperties);
                if(getFragmentManager() != null) {
                    // A new transaction each time, since a FragmentTransaction can be committed
                    // only once. The popup flag chooses between adding and removing the shared
                    // popup fragment.
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    if (!showingCameraPopup) {
                        showCameraPopup(transaction, popupCameraFragment);
                    } else {
                        popupCameraFragment.reset();
                        destroyCameraPopup(transaction, popupCameraFragment);
                    }
                }
                return true;
            } else if (id == R.id.action_playlist_add) {
                eventProperties.put("button", "plaulist_add");
                AnalyticsLogger.logEvent("TABLATURE_MENU_ITEM_CLICK", eventProperties);
                playlistAddDialog();
                return false;
            }
            return false;
        } catch (JSONException e) {

        }
        return false;
    }

    /**
     * commit schedules the change rather than running it at once, while the flag flips
     * immediately.
     */
    private void showCameraPopup(FragmentTransaction transaction, Fragment popupCameraFragment) {
        transaction.add(R.id.popup_camera, popupCameraFragment);
        transaction.commit();
        showingCameraPopup = true;
    }

    private void destroyCameraPopup(FragmentTransaction transaction, Fragment popupCameraFragment) {
        transaction.remove(popupCameraFragment);
        transaction.commit();
        showingCameraPopup = false;
    }

    /**
     * Lists the locally stored playlists with a check on each one that already holds this song;
     * tapping a row adds the song to that playlist through RetroFitCallsPlaylists. With no stored
     * playlists it skips the list and goes straight to the create dialog.
     */
    public void playlistAddDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AlertDialogCustom));
        final TablatureFragment tablatureFragment = this;

        builder.setTitle(getResources().getString(R.string.action_playlist_add_song));

        PlaylistResponse playlistsResponse = new PlaylistResponse();
        playlistsResponse.payload = playlistDb.getAllPlaylists();

        if(playlistsResponse.payload.isEmpty()) {
            playlistDb.clearPlaylists();
            actionCreatePlaylist(tablatureFragment);
            return;
        }

        // Overriding adapter to add indicator on dialog if song is on playlist

        final ArrayAdapter<Playlist> adapter = new ArrayAdapter<Playlist>(getActivity(), R.layout.select_dialog_item_white, new ArrayList() ) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
                Playlist data = getItem(position);
                view.setText(data.getName());

                // Stops at the first playlist link whose id matches. For links [3, 7] and a row
                // with id 7, the first pass sets false and the second sets true. If
                // mySong.playlists is empty, the row keeps its previous selected value.
                for(PlaylistSong songInPlaylist : mySong.playlists ) {
                    if (songInPlaylist.playlist_id == data.id) {
                        data.selected = true;
                        break;
                    } else {
                        data.selected = false;
                    }
                }
                view.setChecked(data.selected);
                return view;
            }
        };

        // Filling the adapter

        for (Playlist playlist : playlistsResponse.payload) {
            // Null entries from the database are skipped and never shown.
            if(playlist != null) {
                Log.d(TAG, playlist.name);
                adapter.add(playlist);
            }
        }

        builder.setNeutralButton(getResources().getString(R.string.pdialog_add_playlist_title), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                actionCreatePlaylist(tablatureFragment);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.pdialog_cancel_btn), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Playlist clickedPlaylist = adapter.getItem(which);
                try {
                    eventProperties.put("playlist", AppHelper.toJsonObject(clickedPlaylist));
                    // tab_id is put again so this event carries it next to the chosen playlist.
                    eventProperties.put("tab_id", tab_id);
                } catch (JSONException e) {

                }
                AnalyticsLogger.logEvent("PLAYLIST_ADD_TO", eventProperties);
                RetroFitCallsPlaylists retroFitCallsPlaylists = new RetroFitCallsPlaylists(getActivity());
                retroFitCallsPlaylists.addToPlaylist(getActivity(), tab_id, clickedPlaylist );
            }
        });
        builder.show();
    }

    /**
     * Opens the new-playlist dialog. Its callback receives the new playlist as JSON text in
     * message.obj, parses it with Gson, and posts it together with this fragment and the local
     * playlist database.
     */
    private void actionCreatePlaylist(final TablatureFragment tablatureFragment) {
        AnalyticsLogger.logEvent("PLAYLISTS_ADD_OPEN_DIALOG_FROM_TABLATURE");
        PlaylistDialog playlistDialog = new PlaylistDialog();
        playlistDialog.showAddPlaylistDialog(getActivity(), this, null, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                Log.d(TAG, "NEW PLAYLIST : " + message.obj.toString());
                Gson gson = new Gson();
                Playlist playlist = gson.fromJson(message.obj.toString(), Playlist.class);
                RetroFitCallsPlaylists playlistsRetroFitCalls = new RetroFitCallsPlaylists(getActivity());
                playlistsRetroFitCalls.postPlaylistNewFromTablature(getActivity(), tablatureFragment, playlist, playlistDb);
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save_local) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if(isLocalSong) {
            MenuItem savedSong = menu.findItem(R.id.action_save_local);
            MenuItem dropSong = menu.findItem(R.id.action_drop_local);
            if(dropSong != null) {
                dropSong.setVisible(true);
            }
            if(savedSong != null) {
                savedSong.setVisible(false);
            }
        }

        if(isFavorited) {
            MenuItem addedFavorites = menu.findItem(R.id.action_add_favorites);
            MenuItem removefavorites = menu.findItem(R.id.action_remove_favorites);
            if(removefavorites != null) {
                removefavorites.setVisible(true);
            }
            if(addedFavorites != null) {
                addedFavorites.setVisible(false);
            }
        }
    }

    public void setSongModelToVar(Song song) {
            mySong = song;
    }

    /**
     * mySong is set before the font size logic because the else branch writes into it. With a
     * preference of 20 and a song without a size, mySong gets 20, is saved if local, and the text
     * is shown at 20.
     */
    public void showTablature(Song song) {
        String songTitle = song.getSongName();
        String artistName = song.getArtistName();
        if(song.getArtistId() != null) {
            artist_id = song.getArtistId();
        }
        String tabbed = song.getTab();
        song.getTabPicks();
        setSongModelToVar(song);
        // The speed label and the scroll helper are updated only when the song carries a speed.
        if(song.speed != null) {
            String scrollSpeed = song.getSpeed().toString();
            ivSliderSpeed.setText(scrollSpeed);
            th.setScrollSpeed(song.getSpeed());
        }

        if(song.fontSize != null) {
            fontSize = song.getFontSize();
        } else {
            mySong.setFontSize(fontSize);
            updateLocalDBSong();
        }
        textViewTabs.setTextSize(mySong.getFontSize());
        showTablature(songTitle, artistName, tabbed);
        // Analytics
        AnalyticsHelper.logScreen(getActivity(), songTitle, TAG);
        AnalyticsHelper.logContentView(TAG, artistName, getId());

    }

    /**
     * Renders only when title and tab are non-null and the view exists. The analytics event and
     * hiding the progress dialog happen in every case.
     */
    public void showTablature(final String songTitle, final String artistName, String tab) {

        if(songTitle != null && tab != null) {
            if(textViewTabs != null) {
                song_name = songTitle;
                attachTabbarFunction();
                toolbar.setTitle(songTitle);
                toolbar.setSubtitle(artistName);
                CharSequence title = toolbar.getTitle();
                CharSequence subTitle = toolbar.getSubtitle();
                // Finds the toolbar's title and subtitle views among its children by comparing
                // their text, and makes both open the artist's song list.
                for (int i = 0; i < toolbar.getChildCount(); i++) {
                    View v = toolbar.getChildAt(i);
                    // The match is on the exact runtime class name of the toolbar's child views.
                    if ("androidx.appcompat.widget.AppCompatTextView".equals(v.getClass().getName())) {
                        AppCompatTextView tv = (AppCompatTextView) v;
                        if (tv.getText().equals(title) || tv.getText().equals(subTitle)) {
                            v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Taps are ignored without a network connection or an artist
                                    // id.
                                    if (!NetworkCheck.isNetworkAvailable(getContext())) {
                                        return;
                                    }
                                    if (artist_id == null) {
                                        Log.i(TAG, "NOT ARTIST ID");
                                        return;
                                    }
                                    Fragment fragment = new SongsListFragment();
                                    Bundle args = new Bundle();
                                    args.putString("artist_name", artistName);
                                    args.putString("artist_id", artist_id.toString());
                                    fragment.setArguments(args);
                                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                    // The list is added on top of this fragment rather than
                                    // replacing it, with a back stack entry so Back returns here.
                                    fragmentTransaction.add(R.id.flContent, fragment);
                                    fragmentTransaction.addToBackStack("artists_backstack");
                                    fragmentTransaction.commit();
                                }
                            });
                        }
                    }
                }
                impactTablatureHtml(songTitle, tab, textViewTabs);
            }
        }

        try {
            eventProperties.put("song_name", songTitle);
            eventProperties.put("artist_name", artistName);
            eventProperties.put("fontSize", fontSize);
        } catch (JSONException e) {

        }
        AnalyticsLogger.logEvent("TABLATURE_SHOW", eventProperties);

        // Only hidden here; onDestroy dismisses it and clears the field.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.hide();
        }

    }

    @Override
    public void onResume() { // After a pause OR at startup
        super.onResume();
        // Runs on first start and after every pause.
        MainActivity.getInstance().enableBackNavigation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed and cleared so the dialog does not outlive the fragment.
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Runs on every render and rebinds the text tap handlers and the tab bar. A first tap sets
     * clicks to 1 and schedules a reset after 250 ms. A second tap within that time sets it to 2,
     * resets it to 0 and restarts auto-scroll; the pending reset then sets 0 again, which changes
     * nothing.
     */
    private void attachTabbarFunction() {
        textViewTabs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks++;

                final Handler handler = new Handler();

                final Runnable r = new Runnable()
                {
                    public void run()
                    {
                        clicks = 0;
                    }
                };

                if(clicks == 1) {
                    handler.postDelayed(r, 250);
                    AnalyticsLogger.logEvent("TABLATURE_SINGLE_CLICK", eventProperties);
                } else if (clicks == 2) {
                    clicks = 0;
                    th.restartAutoScroll(scrollView);
                    AnalyticsLogger.logEvent("TABLATURE_DOUBLE_CLICK", eventProperties);
                }
            }
        });

        // Pages 0 to 3 match the leftOrRightPage values handled in onMoreClick and onLessClick;
        // page 0 is shown first.
        tabBarMenuView.setMainBitmap(R.drawable.ic_add_white);
        tabBarMenuView.setPageIcons(0, R.drawable.ic_slider_white, R.drawable.ic_remove_white, R.drawable.ic_add_white);
        tabBarMenuView.setPageIcons(1, R.drawable.ic_font_size_white, R.drawable.ic_remove_white, R.drawable.ic_add_white);
        tabBarMenuView.setPageIcons(2, R.drawable.ic_sweep_notes_white, R.drawable.ic_remove_white, R.drawable.ic_add_white);
        tabBarMenuView.setPageIcons(3, R.drawable.ic_share_white, R.drawable.ic_launcher_background, R.drawable.ic_launcher_background);
        tabBarMenuView.showPage(0);
        tabBarMenuView.setOnTabBarClickListener(onTabBarClickListener);

        autoHideAction = new ViewFader();
        // The instance returned by getInstance replaces the one just created, so the shared
        // ViewFader is the one used.
        autoHideAction = ViewFader.getInstance();
        autoHideAction.showView(0,0, tabBarMenuView);

        // Touching down shows the bar and restarts its hide timer, and lifting restarts the timer.
        // Returning false lets the click listener and scrolling still receive the events.
        textViewTabs.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        autoHideAction.startHideTimer();
                        autoHideAction.showView(0,0, tabBarMenuView);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        autoHideAction.startHideTimer();
                        break;
                    }
                }

                return false;
            }
        });
    }

}
