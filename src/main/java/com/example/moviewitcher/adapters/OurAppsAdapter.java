/*
 * Lists app entries, each with an image and a name, from a list that the caller owns. Only the
 * download label in each row reacts to taps. It reports the row's position to an optional listener
 * that is looked up at tap time, so the listener can be set after rows are created.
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
import com.example.moviewitcher.models.OurAppsModel;

import java.util.List;

public class OurAppsAdapter extends RecyclerView.Adapter<OurAppsAdapter.OurAppsViewHolder> {

    private final Context context;
    /**
     * Public and not copied; the item count and every bind read it directly, so in-place edits
     * show once the RecyclerView is notified.
     */
    public List<OurAppsModel> items;
    private onItemClickListener listener ;

    public OurAppsAdapter(Context context, List<OurAppsModel> items) {
        this.items = items;
        this.context = context;
    }


    @Override
    public OurAppsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_our_apps_view_holder,parent,false);

        return new OurAppsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OurAppsViewHolder holder, int position) {

        // Caches both the downloaded and the resized image on disk, and fits the image inside the
        // view.
        Glide.with(context)
                .setDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                        .fitCenter())
                .load(items.get(position).getImage())
                .into(holder.image);
        holder.name.setText(items.get(position).getName());

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class OurAppsViewHolder extends RecyclerView.ViewHolder{

        ImageView image ;
        TextView name ;
        TextView download ;

        public OurAppsViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.our_apps_image);
            name = itemView.findViewById(R.id.our_apps_name);
            download = itemView.findViewById(R.id.our_apps_download);

            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null ) {
                        // getAbsoluteAdapterPosition gives the position in the RecyclerView's
                        // whole adapter. That differs from the position within this adapter when
                        // it is combined with others, e.g. in a ConcatAdapter.
                        listener.onDownloadClicked(getAbsoluteAdapterPosition());
                    }
                }
            });

        }
    }

    public void setOnItemClickListener(onItemClickListener mListener) {
        listener = mListener;
    }
    public interface onItemClickListener {
        void onDownloadClicked(int pos);

    }

}
