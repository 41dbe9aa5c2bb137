/*
 * Feeds a RecyclerView from a list that the caller owns, reading the episode at each position on
 * every bind. Click listeners are attached once per holder. They look up the listener field and
 * the position only when tapped, so the listener can be set or replaced after rows exist, and a
 * moved row reports its current position.
 */
package com.example.moviewitcher.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.example.moviewitcher.R;
import com.example.moviewitcher.models.EpisodeModel;

import java.util.List;

/**
 * Binds episodes to cards showing a thumbnail, a name and a watched mark (faint until watched). A
 * tap on the image or the card reports the position through onItemClick, a tap on the mark
 * through onWatchedClick.
 */
public class EpisodesAdapter extends RecyclerView.Adapter<EpisodesAdapter.EpisodeViewHolder> {


    /**
     * Public and not copied, so the caller may change it in place; getItemCount and every bind
     * read it directly.
     */
    public List<EpisodeModel> items;

    // Context for Glide.
    private final Context context;
    private onItemClickListener listener;

    public EpisodesAdapter(Context context , List<EpisodeModel> items) {
        this.items = items;
        this.context = context;
    }


    @Override
    public EpisodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_episode_view_holder, parent, false);
            return new EpisodeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EpisodeViewHolder holder, int position) {
            // Caches both the downloaded and the resized thumbnail on disk, and scales it to fit
            // inside the view without cropping.
            Glide.with(context)
                    .setDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                            .fitCenter())
                    .load(items.get(position).getThumb())
                    .into(holder.image);
            holder.name.setText(items.get(position).getName());
            // Set on every bind, so a recycled holder does not keep the previous episode's state;
            // e.g. a watched episode shows the mark at full opacity, an unwatched one at 0.3.
            holder.watched.setAlpha(items.get(position).isWatched() ? 1f : 0.3f);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class EpisodeViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView name  ;
        CardView episodeCardView ;
        ImageView watched;

        public EpisodeViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.episode_view_holder_image);
            name = itemView.findViewById(R.id.episode_view_holder_name);
            episodeCardView = itemView.findViewById(R.id.episode_card_view);
            watched = itemView.findViewById(R.id.episode_view_holder_watched);

            watched.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, taps are ignored. The position can be
                    // RecyclerView.NO_POSITION (-1) if the row is tapped while an update is still
                    // pending.
                    if (listener != null )
                        listener.onWatchedClick(getAdapterPosition());
                }
            });

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null ) {
                        listener.onItemClick(getAdapterPosition());
                    }
                }
            });


            // The image handles its own taps, so the card's listener covers taps elsewhere on the
            // card; both report the same onItemClick.
            episodeCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null )
                        listener.onItemClick(getAdapterPosition());
                }
            });
        }

    }


    // OnItemClickListener.
    public void setOnItemClickListener(onItemClickListener mListener) {
        listener = mListener;
    }
    public interface onItemClickListener {
        void onItemClick(int pos);
        void onWatchedClick(int pos);
    }
}
