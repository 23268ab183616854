/*
 * Presents an A–Z index for browsing artists: a three-column grid of 27 LabelItems, with "#" first
 * and then the upper-case letters. Tapping a cell turns its text into a letter code. The fragment
 * then adds an ArtistsListFragment carrying that code as its "letter" argument on top of the
 * content container and records the change on the back stack. The host context must implement
 * LettersListener, or onAttach throws.
 */
package com.mitalor.tabs.qtabs;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitalor.tabs.qtabs.adapters.LettersAdapter;
import com.mitalor.tabs.qtabs.helpers.AnalyticsHelper;
import com.mitalor.tabs.qtabs.model.LabelItem;
import com.qtabs.tabs.qtabs.R;

import java.util.ArrayList;
import java.util.List;

public class LettersListFragment extends Fragment {

    private String TAG = "LettersListFragment";
    /**
     * String resource id passed to MainActivity as the toolbar title.
     */
    private Integer actionBarTitle = R.string.select_letter;
    private LettersListener mListener;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView recyclerView;
    private String letter;
    /**
     * Raw list of LabelItems. The tap handler indexes it by adapter position, so its order must
     * match the adapter's.
     */
    private List items;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host does not implement the listener interface.
        if (context instanceof LettersListener) {
            mListener = (LettersListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.getInstance().setToolbarIcon(actionBarTitle);
        setHasOptionsMenu(true);

        AnalyticsHelper.logScreen(getActivity(), TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.results_letters, container, false);

        AnalyticsLogger.logEvent("LETTERS_FRAGMENT");

        recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view_letters);

        // Only lower-case a–z. Each letter is upper-cased as its item is built.
        final String letters = "abcdefghijklmnopqrstuvwxyz";

        char[] abc = letters.toCharArray();

        items = new ArrayList();
        // "#" takes id 0 and the first cell, so letter ids start at 1.
        items.add(new LabelItem(0, "#", "", ""));
        for (int i = 0; i < abc.length; i++) {
            Log.d(TAG, "Artists letter: " + abc[i]);
            // For example, i = 0 gives id 1 with text "A", and i = 25 gives id 26 with "Z", for 27
            // items in all.
            items.add(new LabelItem(i+1, String.valueOf(abc[i]).toUpperCase(), "", ""));
        }


        recyclerView.setHasFixedSize(true);
        // Three columns over 27 items give nine full rows.
        mLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(mLayoutManager);
        LettersAdapter lettersAdapter = new LettersAdapter(items);
        recyclerView.setAdapter(lettersAdapter);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // The touch position maps straight to the list index.
                LabelItem item = (LabelItem) items.get(position);
                letter = item.getText();

                // Only "#" is rewritten, to "_num". Letters pass through upper-cased, for example
                // "B".
                letter = letter.replace("#","_num");

                Log.d(TAG, "Clicked letter: " + letter);

                Log.d(TAG, "Artists Fragment loading with letter: " + letter);
                Fragment frg = new ArtistsListFragment();

                Bundle args = new Bundle();
                args.putString("letter", letter);
                frg.setArguments(args);

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                // add, rather than replace, keeps this grid underneath, so popping the back stack
                // returns to it.
                ft.add(R.id.flContent, frg);
                ft.addToBackStack(null);
                ft.commit();
            }
        }));

        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the host when detached.
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.getInstance().setToolbarIcon(actionBarTitle);
        MainActivity.getInstance().enableBackNavigation();
    }


    /**
     * Declares no methods. It only marks a host that onAttach accepts.
     */
    public interface LettersListener {

    }


}
