/*
 * Shows search results in one row layout, either as artists or as songs, with an image, a title, a
 * subtitle and a favorite button in each row. The mode depends on whether the artist list is set:
 * the three-argument constructor sets it and the two-argument one sets only songs.
 * onBindViewHolder and getItemCount both branch on that same null check. Artist rows hide the
 * favorite button and open the artist's song list, while song rows can add the song to favorites
 * for a user with an id and open its tablature. Both screens are added over flContent through the
 * activity, which must be a MainActivity.
 */
package com.mitalor.tabs.qtabs.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.mitalor.tabs.qtabs.AnalyticsLogger;
import com.mitalor.tabs.qtabs.MainActivity;
import com.mitalor.tabs.qtabs.SongsListFragment;
import com.mitalor.tabs.qtabs.TablatureFragment;
import com.mitalor.tabs.qtabs.model.Artist;
import com.mitalor.tabs.qtabs.model.Song;
import com.mitalor.tabs.qtabs.rest.RetroFitCalls;
import com.mitalor.tabs.qtabs.rest.models.AddFavorite;
import com.mitalor.tabs.qtabs.rest.models.User;
import com.qtabs.tabs.qtabs.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultsAdapter extends RecyclerView.Adapter<SearchResultsAdapter.SearchViewHolder> {
    private List<Song> songs;
    /**
     * Null in song mode; a non-null list switches both binding and counting to artists.
     */
    private List<Artist> artists;
    private Activity activity;

    public SearchResultsAdapter(Activity activity, List<Song> songs) {
        this.activity = activity;
        this.songs = songs;
    }

    /**
     * Keeps only the activity and the artist list, so the adapter is in artist mode and songs
     * stays null.
     */
    public SearchResultsAdapter(Activity activity, List<Artist> artists, Song song) {
        this.activity = activity;
        this.artists = artists;
    }

    @Override
    public void onBindViewHolder(SearchViewHolder holder, final int position) {
        final User user = User.getInstance();
        // Each branch fills this from the artist or from the song's artist; the image step at the
        // end of the method then uses it.
        String imageThumb = null;

        if (artists != null) {
            final Artist artist = artists.get(position);
            imageThumb = artist.imageThumb;
            holder.titleView.setText(artist.name);
            // Artist rows have no favorite action, so the button is taken out of the layout.
            holder.favoriteButton.setVisibility(View.GONE);

            // Logs the artist id and image, then opens a SongsListFragment that receives both as
            // string arguments.
            View.OnClickListener artistClickListener = new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    final Integer artist_id = artist.id;
                    final String artist_image = artist.image;

                    Fragment fragment = new SongsListFragment();

                    JSONObject logParams = new JSONObject();
                    try {
                        logParams.put("artist_id", artist_id);
                        logParams.put("artist_image", artist.image);
                    } catch (JSONException e) {}
                    AnalyticsLogger.logEvent("SEARCH_FRAGMENT_CLICK_ARTIST", logParams);

                    Bundle bundle = new Bundle();
                    bundle.putString("artist_id", artist_id.toString());
                    bundle.putString("artist_image", artist_image);
                    fragment.setArguments(bundle);

                    FragmentTransaction fragmentTransaction = ((MainActivity) SearchResultsAdapter.this.activity).getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.add(R.id.flContent, fragment);
                    fragmentTransaction.addToBackStack("main");
                    fragmentTransaction.commit();
                }
            };

            holder.titleView.setOnClickListener(artistClickListener);
            holder.subtitleView.setOnClickListener(artistClickListener);

        } else {
            final Song song = this.songs.get(position);
            // Read once at bind time; the song click later passes this value as isFavorited, not a
            // fresh one.
            final boolean favorited = song.isFavorited();
            imageThumb = song.artist.imageThumb;

            // The icon is set in both cases because a recycled holder may still show the previous
            // song's icon.
            if (favorited) {
                holder.favoriteButton.setImageResource(R.drawable.ic_favorite_white_72dp);
            } else {
                holder.favoriteButton.setImageResource(R.drawable.ic_favorite_border_white_72dp);
            }

            holder.titleView.setText(song.getSongName());
            holder.subtitleView.setText(song.getArtistName());

            holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   // Only a user with an id can add favorites; without one the tap is logged as
                   // needing login and a toast is shown. The tap only ever requests an add, and
                   // the icon turns filled straight away, without waiting for the call to finish.
                   if(user.id != null) {
                       AddFavorite favorite = new AddFavorite(user.id, song.getId());
                       Log.i("Hlp /addToFavorites", new Gson().toJson(song));
                       new RetroFitCalls(activity).addToFavorites(activity.getApplicationContext(), favorite);

                       JSONObject logParams = new JSONObject();
                       try {
                           logParams.put("from", "SEARCH_FRAGMENT");
                           logParams.put("song_id", song.getId());
                       } catch (JSONException e) {}
                       AnalyticsLogger.logEvent("FAVORITES_SONG_ADD", logParams);

                       // The clicked view is the favorite button itself, and View.findViewById
                       // returns the view when its own id matches, so this yields the same button.
                       ImageButton favoriteButton = (ImageButton) view.findViewById(R.id.ibAddFavorite);
                       favoriteButton.setImageResource(R.drawable.ic_favorite_white_72dp);
                   } else {
                       JSONObject logParams = new JSONObject();
                       try {
                           logParams.put("from", "SEARCH_FRAGMENT");
                       } catch (JSONException e) {}
                       AnalyticsLogger.logEvent("FAVORITES_ADD_NEED_LOGIN", logParams);

                       new MainActivity().showToast(activity.getApplicationContext(), activity.getResources().getString(R.string.message_need_login));
                   }
                }
            });

            View.OnClickListener songClickListener = new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    final Integer songId = song.getId();
                    // A song without an id has no tablature to open.
                    if (songId == null) {
                        return;
                    }

                    JSONObject logParams = new JSONObject();
                    try {
                        logParams.put("song_id", songId);
                    } catch (JSONException e) {}
                    AnalyticsLogger.logEvent("SEARCH_FRAGMENT_CLICK_SONG", logParams);

                    // As with artists, the tablature is added over flContent and put on the back
                    // stack under "main", so going back returns to the results.
                    Fragment fragment = new TablatureFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("tab_id", songId.toString());
                    bundle.putBoolean("isFavorited", favorited);
                    fragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = ((MainActivity) SearchResultsAdapter.this.activity).getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.add(R.id.flContent, fragment);
                    fragmentTransaction.addToBackStack("main");
                    fragmentTransaction.commit();
                }
            };
            holder.titleView.setOnClickListener(songClickListener);
            holder.subtitleView.setOnClickListener(songClickListener);

        }


        // Picasso loads the image asynchronously; a row with no thumbnail gets the default
        // drawable so that a recycled row does not keep an earlier image.
        if (imageThumb != null) {
            Log.d("IMAGE", imageThumb);
            Picasso.get().load(imageThumb).into(holder.imageView);
        } else {
            holder.imageView.setImageResource(R.drawable.item_image_default);
        }
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_search, parent, false);
        return new SearchViewHolder(v);
    }

    @Override
    public int getItemCount() {

        // Uses the same null check on artists as onBindViewHolder, so the count and the bound rows
        // come from the same list.
        if(artists != null) {
            return this.artists.size();
        } else {
            return this.songs.size();
        }
    }

    /**
     * Looks up the list_search views by id; SongListAdapter's holder uses the same layout and ids.
     */
    public static class SearchViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView subtitleView;
        private CircleImageView imageView;
        private ImageButton favoriteButton;

        public SearchViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            this.subtitleView = (TextView) itemView.findViewById(R.id.tvTotals);
            this.imageView = (CircleImageView) itemView.findViewById(R.id.itemImage);
            this.favoriteButton = (ImageButton) itemView.findViewById(R.id.ibAddFavorite);
        }
    }
}
