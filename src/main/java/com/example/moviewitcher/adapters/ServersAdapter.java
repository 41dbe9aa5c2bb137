/*
 * Shows a server picker as one RecyclerView list that mixes quality header rows with server rows,
 * choosing each row's layout from the runtime class of its entry in items. getItemViewType tags
 * each position, onCreateViewHolder inflates the layout for that tag, and onBindViewHolder casts
 * the entry back to its model to fill the row. Taps on a server row's button reach the registered
 * listener with the adapter position, which counts header rows too.
 */
package com.example.moviewitcher.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.moviewitcher.R;
import com.example.moviewitcher.models.QualityModel;
import com.example.moviewitcher.models.ServerModel;

import java.util.List;

public class ServersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Every entry must be a QualityModel or a ServerModel, since any other class is tagged 2 and
     * then cast to ServerModel when bound.
     */
    public List<Object> items;

    private final Context context;

    /**
     * Read at tap time by the server holders, so it may be set before or after rows exist; while
     * null, taps do nothing.
     */
    private onItemClickListener listener;

    public ServersAdapter(Context context, List<Object> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // The tags 1 and 2 are the only values onCreateViewHolder and onBindViewHolder handle.
        if(items.get(position) instanceof QualityModel)
            return 1;
        return 2;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if(viewType==1){
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.server_list_quality_item, parent, false);
                return new QualityViewHolder(view);
            }else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.server_list_item, parent, false);
                return new ServerViewHolder(view);
            }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()){
            case 1:
                QualityViewHolder qualityViewHolder = (QualityViewHolder)holder;
                qualityViewHolder.quality.setText(((QualityModel)items.get(position)).getQuality());
                break;
            case 2:
                ServerViewHolder serverViewHolder = (ServerViewHolder)holder;
                // One fixed server name is shown unchanged; every other name gets a label prefix.
                if(((ServerModel)items.get(position)).getName().equals("سيرفر احتياطي"))
                    serverViewHolder.name.setText(((ServerModel)items.get(position)).getName());
                else
                    serverViewHolder.name.setText("سيرفر : "+((ServerModel)items.get(position)).getName());

                // A status image id of 0 means no icon. Both branches set visibility because a
                // recycled holder may still show a previous row's icon; INVISIBLE keeps the icon's
                // space in the layout.
                if(((ServerModel)items.get(position)).getStatusImageId()!=0) {
                    serverViewHolder.serverState.setVisibility(View.VISIBLE);
                    serverViewHolder.serverState.setImageResource(((ServerModel) items.get(position)).getStatusImageId());
                }else
                    serverViewHolder.serverState.setVisibility(View.INVISIBLE);

                // Only the background changes with isBtnEnabled; the click handler below reports
                // the tap either way.
                if(((ServerModel)items.get(position)).isBtnEnabled())
                    serverViewHolder.choose.setBackground(context.getResources().getDrawable(R.drawable.text_view_border_selected));
                else
                    serverViewHolder.choose.setBackground(context.getResources().getDrawable(R.drawable.text_view_border_grey));
                break;
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** ---------------------------------------------------------------------------
     View Holders
     -------------------------------------------------------------------------- */
    class QualityViewHolder extends RecyclerView.ViewHolder {
        TextView quality;
        public QualityViewHolder(@NonNull View itemView) {
            super(itemView);
          quality = itemView.findViewById(R.id.quality);
        }
    }
    /**
     * Inner rather than static, so its click handler reads the adapter's current listener field.
     */
    class ServerViewHolder extends RecyclerView.ViewHolder {

        ImageView serverState;
        TextView name;
        Button choose;

        public ServerViewHolder(@NonNull View itemView) {
            super(itemView);

            serverState = itemView.findViewById(R.id.server_state_image);
            name = itemView.findViewById(R.id.server_name);
            choose = itemView.findViewById(R.id.server_choose_btn);

            choose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        // The position indexes items including header rows: with items [quality,
                        // server, server], tapping the second server reports 2.
                        listener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    /** ---------------------------------------------------------------------------
     Listener
     -------------------------------------------------------------------------- */
    public void setOnItemClickListener(ServersAdapter.onItemClickListener mListener){
        listener = mListener;
    }
    public interface onItemClickListener{
        void onItemClick(int position);
    }

}
