/*
 * Binds a CastModel list into cast_view_holder rows. onCreateViewHolder inflates a row, the holder
 * caches its image and name views and forwards taps, and onBindViewHolder fills those views by
 * position. A tap reports its position to the listener set most recently.
 */
package com.example.moviewitcher.activites;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.example.moviewitcher.R;

import java.util.List;

/**
 * Cast cells with picture and name. Uses MoreLikeThisAdapter's click listener type. Holds the
 * caller's list, so the caller notifies after changing it.
 */
public class MoviesCastAdapter extends RecyclerView.Adapter<MoviesCastAdapter.CastViewHolder> {

    private final Context context;
    private List<CastModel> items;
    /**
     * Null until setOnItemClickListener is called; taps before then do nothing.
     */
    private MoreLikeThisAdapter.onItemClickListener listener;

    public MoviesCastAdapter(Context context, List<CastModel> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public CastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cast_view_holder, parent, false);
        return new CastViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CastViewHolder holder, int position) {
        // Uses disk caching of every image version and fit-centre scaling, then loads this cast
        // member's picture link into the row's image.
        Glide.with(context).setDefaultRequestOptions(new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .fitCenter()
        ).load(items.get(position).getImage()).into(holder.image);

        // Each bind overwrites both views, so a recycled row never keeps the previous member's
        // name or picture.
        holder.name.setText(items.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A non-static inner class, so it reads the adapter's listener field at click time; a listener
     * set after rows exist still takes effect.
     */
    class CastViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView name;

        public CastViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.cast_view_holder_image);
            name = itemView.findViewById(R.id.cast_view_holder_name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Passes the row's current adapter position, which can differ from its
                        // bound position if items have moved since.
                        listener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(MoreLikeThisAdapter.onItemClickListener mListener) {
        listener = mListener;
    }
}
