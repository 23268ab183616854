/*
 * Builds the home screen: a horizontally paged banner carousel at the top and four tile buttons.
 * Each tile logs an analytics click event, plays a tap animation and hands navigation to
 * Navigator. onCreateView wires the views and starts a banner request through RetroFitCalls with
 * this fragment. loadBanners fills the carousel from the shared ApiBanners singleton, and onResume
 * calls it each time the screen returns. The host activity must implement MainMenuListener, and
 * MainActivity's singleton is used to set the toolbar title and to turn off back navigation while
 * this screen is shown.
 */
package com.mitalor.tabs.qtabs;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.google.gson.Gson;
import com.mitalor.tabs.qtabs.adapters.BannerAdapter;
import com.mitalor.tabs.qtabs.helpers.AnalyticsHelper;
import com.mitalor.tabs.qtabs.helpers.AppHelper;
import com.mitalor.tabs.qtabs.helpers.Navigator;
import com.mitalor.tabs.qtabs.rest.RetroFitCalls;
import com.mitalor.tabs.qtabs.rest.models.ApiBanners;
import com.mitalor.tabs.qtabs.rest.models.User;
import com.qtabs.tabs.qtabs.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainMenuFragment extends Fragment {

    public interface MainMenuListener {
    }

    private String TAG = "MainMenuFragment";
    /**
     * String resource id for the toolbar title, applied in both onCreate and onResume so the title
     * is restored whenever this screen comes back to the front.
     */
    private Integer actionBarTitle = R.string.option_home;
    private MainMenuListener mListener;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager mLayoutManager;
    protected AppHelper hlp = AppHelper.getInstance();
    /**
     * Starts null and is reloaded from preferences in onCreateView and again in onResume.
     */
    protected User user = null;
    RelativeLayout bannerRL;
    private View view  = null;
    private FacebookActivity fb = new FacebookActivity();
    private FrameLayout letters;
    private FrameLayout searchsongs;
    private FrameLayout favorites;
    private FrameLayout user_button;
    private FrameLayout configurations;
    private FrameLayout buttonHome;
    private FrameLayout savedsongs;
    private FrameLayout tablatureButton;

    public MainMenuFragment() {
    }

    /**
     * Shows the banner area and sets a fresh BannerAdapter only when the ApiBanners singleton
     * exists and its payload has at least one item; otherwise the carousel and bannerRL are left
     * as they are. It uses recyclerView and bannerRL from onCreateView, so it must not run before
     * the view is built.
     */
    public void loadBanners(){

        Log.d(TAG, "Load Banners");

        if(ApiBanners.getInstance() != null && ApiBanners.getInstance().payload != null && !ApiBanners.getInstance().payload.isEmpty()){

            Log.d(TAG, "Banners Instance");

            bannerRL.setVisibility(View.VISIBLE);

            List banners_items = ApiBanners.getInstance().payload;

            // Serializes the whole list with Gson only for the debug log.
            Log.d(TAG, "Banners " + new Gson().toJson(banners_items));



            // A new adapter replaces any earlier one on each call, so repeated calls from onResume
            // rebuild the carousel from the current payload.
            BannerAdapter adapter = new BannerAdapter(getActivity(), banners_items, bannerRL);

            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Closes any soft keyboard shown over this window; getView() is non-null here because
        // onActivityCreated runs after onCreateView has returned the inflated view.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host does not implement MainMenuListener, so the fragment
        // never runs with an unset listener.
        if (context instanceof MainMenuListener) {
            mListener = (MainMenuListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the toolbar through the MainActivity singleton rather than through getActivity();
        // the same call is repeated in onResume.
        MainActivity.getInstance().setTitleAndIndicator(actionBarTitle);
        setHasOptionsMenu(true);
        AnalyticsHelper.logScreen(getActivity(), TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment


        view = inflater.inflate(R.layout.home_menu, container, false);

        user = hlp.getUserFromPrefs(getContext());

        recyclerView = (RecyclerView) view.findViewById(R.id.bannersRv);
        // Fixed size lets RecyclerView skip re-measuring itself when the adapter content changes.
        recyclerView.setHasFixedSize(true);

        // PagerSnapHelper snaps each fling to exactly one item, so with the horizontal layout
        // manager below each banner behaves as one page.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView); // Para HORIZONTAL

        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new PageIndicatorDecoration());

        bannerRL = (RelativeLayout) view.findViewById(R.id.bannerTop);

        // Starts the banner request with this fragment passed in; the carousel itself is filled by
        // loadBanners from whatever ApiBanners holds when it runs.
        RetroFitCalls retroFitCalls = new RetroFitCalls(this.getActivity());
        retroFitCalls.getServerBanners(this);

        //Configura el boton de Lista de canciones por Letras
        letters = (FrameLayout) view.findViewById(R.id.button1);

        // Each tile listener follows the same order: build {"button": name}, log
        // MAIN_MENU_ACTION_CLICK, start the image_click animation on the tapped view, then
        // navigate. A JSONException from put is ignored, in which case the event is logged with an
        // empty object.
        letters.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                JSONObject eventProperties = new JSONObject();
                try {
                    eventProperties.put("button", "LETTERS");
                } catch (JSONException e) {}

                AnalyticsLogger.logEvent("MAIN_MENU_ACTION_CLICK", eventProperties);

                // The animation starts on the tapped view and Navigator is called right away,
                // without waiting for the animation to finish.
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.image_click));
                Navigator.openLettersList();
            }
        });

        //Configura el boton de Search
        searchsongs = (FrameLayout) view.findViewById(R.id.button2);

        searchsongs.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                JSONObject eventProperties = new JSONObject();
                try {
                    eventProperties.put("button", "SEARCH");
                } catch (JSONException e) {}

                AnalyticsLogger.logEvent("MAIN_MENU_ACTION_CLICK", eventProperties);

                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.image_click));
                Navigator.openSearch();
            }
        });

        //Configura el boton de Favoritos
        favorites = (FrameLayout) view.findViewById(R.id.favorites_button);

        favorites.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                JSONObject eventProperties = new JSONObject();
                try {
                    eventProperties.put("button", "FAVORITES");
                } catch (JSONException e) {}

                AnalyticsLogger.logEvent("MAIN_MENU_ACTION_CLICK", eventProperties);

                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.image_click));
                Navigator.openFavorites();
            }
        });

        //Configura el boton de Canciones Guardadas Localmente
        savedsongs = (FrameLayout) view.findViewById(R.id.localSavedBtn);

        savedsongs.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                JSONObject eventProperties = new JSONObject();
                try {
                    eventProperties.put("button", "LOCAL_SONGS");
                } catch (JSONException e) {}

                AnalyticsLogger.logEvent("MAIN_MENU_ACTION_CLICK", eventProperties);

                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.image_click));
                Navigator.openSavedSongs();
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the detached activity is no longer held by this fragment.
        mListener = null;
    }


    @Override
    public void onResume() {
        // Reloads the user before super.onResume so the value is current for the rest of this
        // resume.
        user = hlp.getUserFromPrefs(getContext());

        super.onResume();

        MainActivity.getInstance().setTitleAndIndicator(actionBarTitle);
        // Back navigation is turned off while this screen is shown; PlaylistSongsFragment and
        // PlaylistsListsFragment turn it back on in their own onResume.
        MainActivity.getInstance().disableBackNavigation();

        // Rebuilds the carousel from the current ApiBanners payload on every resume, including the
        // first one after onCreateView.
        loadBanners();
    }

}
