/*
 * Shows movies as rows with a poster, name, type and release year, from a list the caller passes
 * in. Binding reads the model at each position and resets every field, so a recycled row never
 * shows data from the movie it held before. Row taps and long presses go to two separate
 * listeners. Each is optional and is looked up when the gesture happens, and a long press is
 * consumed only when its listener exists.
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
import com.example.moviewitcher.models.MovieModel;

import java.util.List;

public class MovieListAdapter extends RecyclerView.Adapter<MovieListAdapter.MovieViewHolder> {

    private List<MovieModel> items;

    // Context for Glide.
    private Context context;
    /**
     * Either listener may stay null, and the matching gesture is then ignored.
     */
    private onItemClickListener listener ;
    private onLongClickListener longClickListener ;


    public MovieListAdapter(Context context , List<MovieModel> items) {
        this.items = items;
        this.context = context;
    }


    @Override
    public MovieViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.movie_view_holder, parent, false);
        return new MovieViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MovieViewHolder holder, int position) {

        // Any failure while loading the poster, such as a null poster map, is swallowed so the
        // text fields below still bind; the cell's image is cleared so no earlier poster stays.
        try {
            // Loads the "medium" entry of the poster map, caching both the source and the resized
            // image on disk.
            Glide.with(context)
                    .setDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                            .fitCenter())
                    .load(items.get(position).getPoster().get("medium"))
                    .into(holder.image);
        } catch (Exception e ) {
            Glide.with(context).clear(holder.image);
        }

        holder.name.setText(items.get(position).getName());
        holder.type.setText(items.get(position).getType());

        // A year is shown only when details exist and the year is positive; e.g. details with year
        // 2010 show "2010", while missing details or a year of 0 clear the text.
        if (items.get(position).getDetails() !=null) {
        if (items.get(position).getDetails().getYear() > 0 ) {
            holder.year.setText(String.valueOf(items.get(position).getDetails().getYear()));
        }else {
            holder.year.setText("");
        }
        }else {
            holder.year.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class MovieViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView name , type , year;

        public MovieViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.movie_view_holder_image);
            name = itemView.findViewById(R.id.movie_view_holder_name);
            type = itemView.findViewById(R.id.movie_view_holder_type);
            year = itemView.findViewById(R.id.movie_view_holder_year);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is read at tap time, so it follows moves since binding; it
                        // can be RecyclerView.NO_POSITION (-1) while an update is pending.
                        listener.onClickListener(getAdapterPosition());
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    if (longClickListener != null) {
                        longClickListener.onLongClickListener(getAdapterPosition());
                    }
                    // A handled long press is consumed, so the click listener does not also fire
                    // when the finger lifts.
                    return longClickListener != null;
                }
            });
        }


    }



    public void setOnItemClickListener(onItemClickListener mListener) {
        listener = mListener;
    }

    /**
     * Setting null here lets long presses fall through to the click listener again once the finger
     * lifts.
     */
    public void setOnItemLongClickListener (onLongClickListener mListener) {
        longClickListener = mListener ;
    }

    public interface onLongClickListener {
        void onLongClickListener (int pos) ;
    }

    public interface onItemClickListener {
        void onClickListener(int pos);
    }


}
