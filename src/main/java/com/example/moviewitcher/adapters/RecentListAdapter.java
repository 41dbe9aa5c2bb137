/*
 * Lists recent entries with a movie name, an episode name, a time-ago label and the movie's
 * poster. typeView picks one of two row layouts when holders are created, and each layout must
 * contain the view ids that the holder looks up. Row taps, long presses and taps on the episode
 * name go to three methods of one optional listener, which receives the absolute adapter position
 * at tap time.
 */
package com.example.moviewitcher.adapters;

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
import com.example.moviewitcher.models.RecentModel;
import com.example.moviewitcher.utils.StaticMethods;

import java.util.List;

public class RecentListAdapter extends RecyclerView.Adapter<RecentListAdapter.RecentViewHolder> {


    public List<RecentModel> items;
    public int getTypeView() {
        return typeView;
    }

    public void setTypeView(int typeView) {
        this.typeView = typeView;
    }

    /**
     * 0 selects recent_view_item; any other value selects recent_view_item2. The value is read
     * only in onCreateViewHolder, and getItemViewType is not overridden. Set it before rows are
     * first created, because holders built earlier keep their layout and are reused.
     */
    private int typeView = 0 ;

    // Context for Glide.
    private final Context context;
    private onItemClickListener listener;

    public RecentListAdapter(Context context , List<RecentModel> items) {
        this.items = items;
        this.context = context;
    }


    @Override
    public RecentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        if (typeView == 0 ) {
             view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recent_view_item, parent, false);

        }else {
             view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recent_view_item2, parent, false);
        }
        return new RecentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecentViewHolder holder, int position) {

        holder.movieName.setText(items.get(position).getMovieModel().getName());
        holder.episodeName.setText(items.get(position).getEpisode_name());
        // The entry's date in milliseconds, which StaticMethods.getTimeAgo turns into the relative
        // label.
        long millisecond = items.get(position).getDate();
        holder.timeAgo.setText(StaticMethods.getTimeAgo(millisecond));

        // The poster is the "medium" entry of the movie's poster map, cached on disk in both
        // source and resized form.
        Glide.with(context)
                .setDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                        .fitCenter())
                .load(items.get(position).getMovieModel().getPoster().get("medium"))
                .into(holder.image);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class RecentViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView movieName  , episodeName ;
        TextView timeAgo, type;

        public RecentViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.recent_item_image_view);

            movieName = itemView.findViewById(R.id.recent_item_anime_name);
            episodeName = itemView.findViewById(R.id.recent_item_ep_name);
            timeAgo = itemView.findViewById(R.id.recent_item_time_ago);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null ) {
                        // With no listener set, the tap is ignored. The absolute position counts
                        // rows across all adapters joined to this RecyclerView, not just this one.
                        listener.onItemClick(getAbsoluteAdapterPosition());
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (listener != null) {
                        listener.onLongItemClick(getAbsoluteAdapterPosition());
                    }

                    // Returning true consumes the long press, so onItemClick does not also fire
                    // when the finger lifts.
                    return true;
                }
            });

            // The episode name has its own click listener, so a tap on it reports
            // onEpisodeNameClicked and does not reach the row's onItemClick.
            episodeName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        listener.onEpisodeNameClicked(getAbsoluteAdapterPosition());
                    }
                }
            });


        }



    }



    // OnItemClickListener.
    public void setOnItemClickListener(onItemClickListener onItemClickListener) {
        listener = onItemClickListener;
    }
    public interface onItemClickListener {
        void onItemClick(int pos);
        void onLongItemClick (int pos) ;
        void onEpisodeNameClicked(int pos);
    }


}
