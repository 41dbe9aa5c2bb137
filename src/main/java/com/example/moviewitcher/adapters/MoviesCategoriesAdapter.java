/*
 * Binds a list of category names to text rows and reports row clicks by adapter position to an
 * optional listener. The list is not copied, so changes to it appear only after the caller
 * notifies the adapter.
 */
package com.example.moviewitcher.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.moviewitcher.R;

import java.util.List;

/**
 * One text row per category name. Holds the caller's list, so the caller notifies after changing
 * it.
 */
public class MoviesCategoriesAdapter extends RecyclerView.Adapter<MoviesCategoriesAdapter.CategoryViewHolder> {

    private List<String> items;
    /**
     * May stay null; clicks are then ignored.
     */
    private onItemClickListener listener;

    public interface onItemClickListener {
        void onItemClick(int position);
    }

    public MoviesCategoriesAdapter(Context context, List<String> items) {
        this.items = items;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.movies_category_view_holder, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        holder.name.setText(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {

        TextView name;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.movies_category_name);

            // Set once when the holder is created rather than on each bind, so a recycled holder
            // never stacks listeners and reports its position at click time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // getAdapterPosition gives the current position, which stays correct after
                        // inserts or moves that happened since the row was bound.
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
