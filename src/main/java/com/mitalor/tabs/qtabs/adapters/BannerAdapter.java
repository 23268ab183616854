/*
 * Binds a list of banner models to image rows in a RecyclerView, loading each image from its URL
 * with Picasso. The container passed in is switched to visible only when a banner's image loads. A
 * failed load only logs an analytics event and leaves the container as it was. Every load stage
 * and each click is reported through AnalyticsLogger, with the banner converted to JSON. A click
 * opens the banner's external link when it has one, or else opens a fragment in MainActivity with
 * the banner's extra data as arguments.
 */
package com.mitalor.tabs.qtabs.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.mitalor.tabs.qtabs.AnalyticsLogger;
import com.mitalor.tabs.qtabs.MainActivity;
import com.mitalor.tabs.qtabs.helpers.AppHelper;
import com.mitalor.tabs.qtabs.helpers.Navigator;
import com.mitalor.tabs.qtabs.helpers.TouchListenerProvider;
import com.mitalor.tabs.qtabs.model.BannerModel;
import com.qtabs.tabs.qtabs.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONObject;

public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerViewHolder> {

    private Activity activity;
    private List<BannerModel> banners;
    /**
     * Shared by all rows: the first image that loads makes it visible, and nothing in this adapter
     * hides it again.
     */
    private RelativeLayout bannerContainer;


    public BannerAdapter(Activity activity, @NonNull List<BannerModel> banners, RelativeLayout bannerContainer) {

        this.activity = activity;
        this.banners = banners;
        this.bannerContainer = bannerContainer;

        Log.d("BannerAdapter", "Banner Adapter");

        // Serializes the whole list only for the debug log.
        Gson bannerGson = new Gson();
        Log.d("BannerAdapter", "BannerS: " + bannerGson.toJson(banners));
    }

    @Override
    public void onBindViewHolder(@NonNull final BannerViewHolder holder, int position) {


        final BannerModel banner = banners.get(position);

        // Built once per bind and captured by both the load callback and the click listener, so
        // every later event of this row reports the same parameters.
        final JSONObject analyticsParams = AppHelper.toJsonObject(banner);

        AnalyticsLogger.logEvent("BANNER_LOADING", analyticsParams);

        Log.d("BannerAdapter", "Banner Loading");
        Log.d("BannerAdapter", "Banner " + analyticsParams.toString());


        if (banner != null) {

        Log.d("BannerAdapter", "Banner IV exists");

        Log.d("BannerAdapter", "Banner Image : " + banner.image);
            Picasso.get().load(banner.image).into(holder.bannerImage, new Callback() {

            @Override
            public void onSuccess() {

                AnalyticsLogger.logEvent("BANNER_LOAD_SHOWING", analyticsParams);
                Log.d("BannerAdapter", "Banner SHOWING VISIBLE");
                // The container's visibility depends on a successful image load, so if all its
                // banners fail it stays as its layout left it.
                bannerContainer.setVisibility(View.VISIBLE);

            }

            @Override
            public void onError(Exception e) {

                Log.d("BannerAdapter", "Banner GONE NOT LOADED");
                AnalyticsLogger.logEvent("BANNER_ERROR_LOAD", analyticsParams);

            }
        });

        holder.bannerImage.setOnTouchListener(new TouchListenerProvider().listener);

        holder.bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AnalyticsLogger.logEvent("BANNER_CLICK", analyticsParams);

                String externalLink = banner.externalLink;

                // An external link wins over extra data: when both are set, only the URL opens.
                if (externalLink != null && !externalLink.isEmpty()) {

                    Navigator.openUrl(activity, banner.externalLink);


                }else if (!banner.getExtraDataAsBundle().isEmpty()) {

                    try {

                        // The fragment instance is made only for its class; MainActivity receives
                        // the class and the extra-data bundle and does the opening.
                        Fragment fragment = banner.createFragment();
                        MainActivity.getInstance().openFragmentWithArgs(fragment.getClass(), banner.getExtraDataAsBundle());

                    } catch (Exception e) {

                        // Any failure while building or opening the fragment is printed, and the
                        // click does nothing else.
                        e.printStackTrace();

                    }

                }


            }
        });
        }


    }

    public static class BannerViewHolder extends RecyclerView.ViewHolder {

        private ImageView bannerImage;

        public BannerViewHolder(View bannerItem) {

            super(bannerItem);

            bannerImage = (ImageView) bannerItem.findViewById(R.id.bannerImage);


        }
    }


    @NonNull
    @Override
    public BannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_banner_home, parent, false);
        return new BannerViewHolder(v);

    }

    @Override
    public int getItemCount() {
        return banners.size();
    }
}
