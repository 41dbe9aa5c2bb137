/*
 * Shows search results with a poster, name, type and a heart marking favorites, from a list that
 * the caller owns. Each bind reads the model at that position and resets every view, the heart
 * icon included. One optional listener gets three kinds of tap: on the poster, on the heart and on
 * the rest of the row. Each reports the adapter position at tap time.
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
import com.example.moviewitcher.models.SearchMovieModel;

import java.util.List;

public class SearchMovieAdapter extends RecyclerView.Adapter<SearchMovieAdapter.MovieViewHolder> {

	private List<SearchMovieModel> items;

	// Context for Glide.
	private final Context context;
	private onItemClickListener listener ;


	public SearchMovieAdapter(Context context , List<SearchMovieModel> items) {
		this.items = items;
		this.context = context;
	}

	@Override
	public MovieViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.search_result_view_holder, parent, false);
		return new MovieViewHolder(view);
	}

	@Override
	public void onBindViewHolder(MovieViewHolder holder, int position) {
		// Guards the lookup of the "medium" key, which would throw on a null poster map. Without a
		// poster the image is cleared, so a recycled holder does not keep the previous row's poster.
		if (items.get(position).getPoster() !=null) {
			Glide.with(context)
					.setDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
							.fitCenter())
					.load(items.get(position).getPoster().get("medium"))
					.into(holder.image);
		} else {
			Glide.with(context).clear(holder.image);
		}


		holder.name.setText(items.get(position).getName());
		holder.type.setText(items.get(position).getType());

		// The heart follows isUserFav on each bind, so a flag the caller changes shows only after
		// that row is rebound.
		if (items.get(position).isUserFav()) {
			holder.heartImage.setImageResource(R.drawable.heart_icon_colored);
		}else {
			holder.heartImage.setImageResource(R.drawable.heart_icon_default);
		}


	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	class MovieViewHolder extends RecyclerView.ViewHolder {

		ImageView image;
		ImageView heartImage ;
		TextView name , type ;

		public MovieViewHolder(View itemView) {
			super(itemView);
			image = itemView.findViewById(R.id.search_view_holder_image_view);
			name = itemView.findViewById(R.id.search_view_holder_anime_name);
			type = itemView.findViewById(R.id.search_view_holder_anime_type);
			heartImage = itemView.findViewById(R.id.search_view_holder_heart);

			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position can be RecyclerView.NO_POSITION (-1) if a row is tapped while
					// an update is pending; with no listener the tap is ignored.
					if (listener != null )
						listener.onImageClicked(getAdapterPosition());
				}
			});

			// The poster and the heart handle their own taps, so onItemClick fires only for taps
			// on other parts of the row.
			heartImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null)
					listener.onHeartClicked(getAdapterPosition());
				}
			});


			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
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
		void onImageClicked(int pos);
		void onHeartClicked(int pos);
	}

}
