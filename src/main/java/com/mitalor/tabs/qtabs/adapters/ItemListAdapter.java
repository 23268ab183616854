/*
 * Shows a list of artists, one row each with the name, the song total in parentheses and a round
 * thumbnail. The thumbnail falls back to a default image when the artist has none, and rows whose
 * total is zero hide the count.
 */
package com.mitalor.tabs.qtabs.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitalor.tabs.qtabs.model.Artist;
import com.qtabs.tabs.qtabs.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ItemViewHolder> {


    /**
     * Held by reference, not copied, so changes to the caller's list appear after a notify call.
     */
    private List<Artist> items;

    public ItemListAdapter(List<Artist> artists) {

        this.items=artists;
    }
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public int getItemCount() {

        return items.size();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {

        String name = items.get(position).name;
        String imageThumb = items.get(position).imageThumb;
        Integer total = items.get(position).totalSongs;

        holder.titleView.setText(name);
        // A total of 12 shows as "(12)".
        holder.totalsView.setText("(" +total.toString() + ")");

        if (imageThumb != null) {

            Log.d("IMAGE" + name, imageThumb);
            // Picasso fills the recycled view asynchronously. The else branch sets the default
            // image so that a recycled row doesn't keep a previous artist's picture when this
            // artist has no thumbnail.
            Picasso.get().load(imageThumb).into(holder.imageView);

        }else {

            holder.imageView.setImageResource(R.drawable.item_image_default);

        }

        // Rows with zero songs hide the count; the others show it, also on a recycled row.
        if (total == 0|| total == null){

            holder.totalsView.setVisibility(View.GONE);

        } else {

            holder.totalsView.setVisibility(View.VISIBLE);

        }


    }


    /**
     * Looks up a row's three views once when it is inflated, so binding does no lookups.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private CircleImageView imageView;
        private TextView totalsView;

        public ItemViewHolder(View itemView) {

            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            imageView = (CircleImageView) itemView.findViewById(R.id.itemImage);
            totalsView = (TextView) itemView.findViewById(R.id.tvTotals);

        }
    }

    }
