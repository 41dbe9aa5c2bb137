/*
 * Binds a list of MoreLikeThisModel entries into RecyclerView rows, each with a Glide-loaded
 * image, a name and a type. The adapter keeps the caller's list as its data, so whoever changes
 * that list must notify the adapter afterwards. Row taps go from each holder's click handler to
 * the single listener set through setOnItemClickListener, which receives the adapter position.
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

public class MoreLikeThisAdapter extends RecyclerView.Adapter<MoreLikeThisAdapter.MoreLikeThisViewHolder>{

    private final Context context;
    /**
     * Holds the same list object the constructor received, so changes made by the owner are what
     * getItemCount and onBindViewHolder read next.
     */
    private List<MoreLikeThisModel> items;
    private onItemClickListener listener;

    public interface onItemClickListener {
        void onItemClick(int position);
    }

    public MoreLikeThisAdapter(Context context, List<MoreLikeThisModel> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public MoreLikeThisViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_like_this_recycler_view_holder, parent, false);
        return new MoreLikeThisViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MoreLikeThisViewHolder holder, int position) {

        // The default options apply to this Glide request manager: both source and transformed
        // images are cached on disk, and the image is scaled to fit the view. The model's image
        // string is the load source.
        Glide.with(context).setDefaultRequestOptions(new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .fitCenter()
        ).load(items.get(position).getImage()).into(holder.image);

        holder.name.setText(items.get(position).getName());
        holder.type.setText(items.get(position).getType());

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class MoreLikeThisViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView name ;
        TextView type ;

        public MoreLikeThisViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.similar_anime_recycler_holder_image);
            name = itemView.findViewById(R.id.similar_anime_recycler_holder_name);
            type = itemView.findViewById(R.id.similar_anime_recycler_holder_type);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps made before a listener is set are dropped. getAdapterPosition returns
                    // RecyclerView.NO_POSITION (-1) while an adapter update is pending, and that
                    // value is passed on unchanged.
                    if (listener != null) {
                        listener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(onItemClickListener mListener) {
        listener = mListener;
    }
}
