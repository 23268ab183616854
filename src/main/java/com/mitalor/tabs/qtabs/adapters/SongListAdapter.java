/*
 * Lists songs as rows that show an image, a title, an optional artist subtitle and a favorite
 * toggle. Binding sets the shared favorited field from the row's song and draws the icon from that
 * field. A tap on the favorite button reads the song's flag again, asks the server to add or
 * remove the favorite, flips the field, pushes the user through the favorites manager and redraws
 * the icon. With removeOnUnfavorite set, unfavoriting also drops the song from the list and the
 * row from the view. Tapping the title or subtitle opens the tablature through MainActivity when a
 * network is available.
 */
package com.mitalor.tabs.qtabs.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.mitalor.tabs.qtabs.AnalyticsLogger;
import com.mitalor.tabs.qtabs.MainActivity;
import com.mitalor.tabs.qtabs.TablatureFragment;
import com.mitalor.tabs.qtabs.helpers.AppHelper;
import com.mitalor.tabs.qtabs.model.Song;
import com.mitalor.tabs.qtabs.rest.NetworkCheck;
import com.mitalor.tabs.qtabs.rest.RetroFitCalls;
import com.mitalor.tabs.qtabs.rest.models.AddFavorite;
import com.mitalor.tabs.qtabs.rest.models.User;
import com.qtabs.tabs.qtabs.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SongListAdapter extends RecyclerView.Adapter<SongListAdapter.SongViewHolder> {
    private List<Song> songs;
    private Activity activity;
    /**
     * Holds the favorite state that updateFavoriteIcon draws. It is set from the row's song on
     * every bind and on each tap of its favorite button, which then flips it.
     */
    private Boolean favorited = false;
    /**
     * Singleton whose updateUserOnServer runs after each favorite add or remove.
     */
    AppHelper favoritesManager = AppHelper.getInstance();
    /**
     * Unboxed when a favorite is removed, so it must not be null.
     */
    private Boolean removeOnUnfavorite;

    public SongListAdapter(Activity activity, List<Song> songs, Boolean removeOnUnfavorite) {
        this.activity = activity;
        this.songs = songs;
        this.removeOnUnfavorite = removeOnUnfavorite;
    }

    @Override
    public void onBindViewHolder(final  SongViewHolder holder, final int position) {
        final  User user = User.getInstance();
        Song song = this.songs.get(position);
        favorited = song.isFavorited();
        String title = song.getSongName();
        String artistName = song.getArtistName();
        // song.artist must be non-null here; a null thumbnail only falls back to the default
        // image.
        String image = song.artist.imageThumb;

        holder.titleView.setText(title);
        if (image != null) {
            Picasso.get().load(image).into(holder.imageView);
        } else {
            holder.imageView.setImageResource(R.drawable.item_image_default);
        }

        // An empty or missing artist name hides the subtitle and collapses its height to zero,
        // leaving the title alone in the row; a recycled row with a name shows it again.
        if(artistName != null && !artistName.isEmpty())
        {
            holder.subtitleView.setText(artistName);
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setMaxHeight(Integer.MAX_VALUE);
        } else {
            holder.subtitleView.setVisibility(View.GONE);
            holder.subtitleView.setHeight(0);
        }

        updateFavoriteIcon(holder);
        final  Integer songId = song.getId();

        // Built once per bind and shared by both listeners, so is_favorited records the state at
        // bind time rather than at the tap.
        JSONObject logParams = new JSONObject();
        try {
            logParams.put("song_id", song.getId());
            logParams.put("song_name", song.getSongName());
            logParams.put("has_image", song.artist.getImage() != null);
            logParams.put("is_favorited", favorited);
        } catch (JSONException e) {}

        holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server is called only when the user has an id and the song has an id; each
                // of the other cases shows a toast.
                if(user.id != null)
                {
                    if(songId != null)
                    {
                        AddFavorite favorite = new AddFavorite(user.id, songId);

                        // Example: a song bound with isFavorited true requests removal on tap and
                        // sets favorited to false; with removeOnUnfavorite false the row stays and
                        // the icon changes to the outline.
                        favorited = song.isFavorited();
                        if(!favorited)
                        {
                            RetroFitCalls retroFitCalls = new RetroFitCalls(activity);
                            retroFitCalls.addToFavorites(activity.getApplicationContext(), favorite);

                            favorited = true;

                            AnalyticsLogger.logEvent("FAVORITES_SONG_ADD", logParams);

                        } else {
                            // The user's id is parsed as an int for this call, so it must be
                            // numeric text.
                            new RetroFitCalls(activity).removeFromFavorites(activity.getApplicationContext(), Integer.parseInt(user.id), songId);

                            favorited = false;

                            if (removeOnUnfavorite) {
                                // indexOf finds the song captured at bind time, so the removal
                                // hits the right row even if its position has shifted since
                                // binding.
                                int index = songs.indexOf(song);
                                songs.remove(index);
                                notifyItemRemoved(index);

                                // The removal event is logged only when the row is actually
                                // removed.
                                AnalyticsLogger.logEvent("FAVORITES_SONG_REMOVE", logParams);
                            }
                        }

                        favoritesManager.updateUserOnServer(activity, user);
                        // Redraws this holder's icon from the field that was just flipped.
                        updateFavoriteIcon(holder);
                    } else {
                        Toast.makeText(activity, "Error desconocido", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.message_need_login), Toast.LENGTH_SHORT).show();

                    JSONObject logParams = new JSONObject();
                    try {
                        logParams.put("from", "SONGS_FRAGMENT");
                    } catch (JSONException e) {}
                    AnalyticsLogger.logEvent("FAVORITES_ADD_NEED_LOGIN", logParams);
                }
            }
        });

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network connection, or for a song without an id, the tap is ignored
                // and nothing is logged.
                if (!NetworkCheck.isNetworkAvailable(activity.getApplicationContext()) || songId == null)
                {
                    return;
                }

                AnalyticsLogger.logEvent("CLICK_ARTIST_SONG", logParams);

                Bundle bundle = new Bundle();
                bundle.putString("tab_id", songId.toString());
                bundle.putBoolean("isFavorited", song.isFavorited());
                // Uses the activity from MainActivity's static accessor rather than the adapter's
                // activity, and loads the tablature through its replaceFragment with the
                // "tablature_backstack" tag.
                MainActivity mainActivity = MainActivity.getInstance();
                mainActivity.replaceFragment(TablatureFragment.class,"tablature_backstack", bundle, false);
            }
        };
        holder.titleView.setOnClickListener(clickListener);
        holder.subtitleView.setOnClickListener(clickListener);
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_search, parent, false);
        return new SongViewHolder(v);
    }

    /**
     * Draws a filled or outline heart from the favorited field, not from the song, so callers set
     * the field first.
     */
    private void updateFavoriteIcon(SongViewHolder holder)
    {
        if (favorited) {
            holder.favoriteButton.setImageResource(R.drawable.ic_favorite_white_72dp);
        } else {
            holder.favoriteButton.setImageResource(R.drawable.ic_favorite_border_white_72dp);
        }
    }


    @Override
    public int getItemCount() {
        return this.songs.size();
    }

    /**
     * Holds the list_search row views, found by the same ids the search adapter uses.
     */
    public static class SongViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView subtitleView;
        private CircleImageView imageView;
        private ImageButton favoriteButton;

        public SongViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            this.subtitleView = (TextView) itemView.findViewById(R.id.tvTotals);
            this.imageView = (CircleImageView) itemView.findViewById(R.id.itemImage);
            this.favoriteButton = (ImageButton) itemView.findViewById(R.id.ibAddFavorite);
        }
    }
}
