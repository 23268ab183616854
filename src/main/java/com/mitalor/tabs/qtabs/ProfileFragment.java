/*
 * Inflates the profile layout once and fills it from the user that AppHelper reads from prefs.
 * After sign-out it refills the same view in place. showUser switches the four signed-in views and
 * the signed-out text from isLogged, so only one of the two groups is visible at a time.
 */
package com.mitalor.tabs.qtabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mitalor.tabs.qtabs.helpers.AnalyticsHelper;
import com.mitalor.tabs.qtabs.helpers.AppHelper;
import com.mitalor.tabs.qtabs.rest.models.User;
import com.qtabs.tabs.qtabs.R;
import com.squareup.picasso.Picasso;

/**
 * Shows the signed-in user and signs out; with nobody signed in only the signed-out text shows.
 */
public class ProfileFragment extends Fragment {

    private String TAG = "ProfileFragment";
    private Integer actionBarTitle = R.string.profile_title;
    /**
     * Kept because showUser looks up the child views again on each call, including from the
     * sign-out click.
     */
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsHelper.logScreen(getActivity(), TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_profile, container, false);

        view.findViewById(R.id.profileSignOut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs out through a FacebookActivity made with new and the fragment's context. It
                // then clears the drawer header and redraws from the shared User instance.
                new FacebookActivity().logout(getContext());
                MainActivity.getInstance().resetNavHeader();
                showUser(User.getInstance());
            }
        });

        // getUserFromPrefs returns the user that the first render uses.
        showUser(AppHelper.getInstance().getUserFromPrefs(getContext()));
        return view;
    }

    private void showUser(User user) {
        boolean signedIn = user.isLogged();
        int shown = signedIn ? View.VISIBLE : View.GONE;

        TextView name = (TextView) view.findViewById(R.id.profileName);
        TextView email = (TextView) view.findViewById(R.id.profileEmail);
        ImageView image = (ImageView) view.findViewById(R.id.profileImage);
        Button signOut = (Button) view.findViewById(R.id.profileSignOut);

        name.setText(user.name);
        email.setText(user.email);
        // A null uri starts no load and leaves whatever the image view already shows.
        if (user.image_uri != null) {
            Picasso.get().load(user.image_uri).into(image);
        }
        image.setVisibility(shown);
        name.setVisibility(shown);
        email.setVisibility(shown);
        signOut.setVisibility(shown);
        view.findViewById(R.id.profileSignedOut).setVisibility(signedIn ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Despite its name, setToolbarIcon only sets the title from the string resource.
        MainActivity.getInstance().setToolbarIcon(actionBarTitle);
        MainActivity.getInstance().enableBackNavigation();
    }
}
