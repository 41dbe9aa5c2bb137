/*
 * Lists user movie categories as rows with a name, an icon and a check mark shown when the model
 * asks for it, and reports taps on a row to a registered listener by adapter position. One layout
 * serves every row, so there is a single view holder type.
 */
package com.example.moviewitcher.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.moviewitcher.R;
import com.example.moviewitcher.utils.models.UserCategoryMovieModel;

import java.util.List;

public class UserCategoryMovieAdapter extends RecyclerView.Adapter<UserCategoryMovieAdapter.CategoryViewHolder> {

    public List<UserCategoryMovieModel> items;

    private final Context context;

    /**
     * Read by each holder at tap time, so setting it after rows are bound still takes effect;
     * while null, taps do nothing.
     */
    private onItemClickListener listener;

    public UserCategoryMovieAdapter(Context context, List<UserCategoryMovieModel> items) {
        this.items = items;
        this.context = context;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_sheet_view_holder, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        holder.name.setText(items.get(position).getName());
        holder.icon.setImageResource(items.get(position).getIconId());

        // Both branches set visibility because a recycled holder may carry the previous row's
        // check mark; INVISIBLE keeps the mark's space in the row.
        if(items.get(position).isShowCheckMark())
            holder.checkMark.setVisibility(View.VISIBLE);
        else
            holder.checkMark.setVisibility(View.INVISIBLE);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /** ---------------------------------------------------------------------------
     View Holders
     -------------------------------------------------------------------------- */
    class CategoryViewHolder extends RecyclerView.ViewHolder {

        TextView name ;
        ImageView icon;
        ImageView checkMark;

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.bottom_sheet_holder_icon);
            name = itemView.findViewById(R.id.bottom_sheet_holder_text);
            checkMark = itemView.findViewById(R.id.bottom_sheet_holder_check);

            // The whole row is the tap target, not only one child view.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        // The position passed is the row's index in items.
                        listener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    /** ---------------------------------------------------------------------------
     Listener
     -------------------------------------------------------------------------- */
    public void setOnItemClickListener(UserCategoryMovieAdapter.onItemClickListener mListener){
        listener = mListener;
    }
    public interface onItemClickListener{
        void onItemClick(int position);
    }


}
