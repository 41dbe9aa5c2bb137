/*
 * Binds ReplyModel entries into comment rows, each with a profile picture, a name, a text, a
 * relative time, a like state and a like count. onBindViewHolder fills each row and sets its
 * listeners. Those listeners pass the row's current adapter position to the single
 * onItemClickListener, which decides what each action does. Long texts are cut to four lines by
 * checkTextToEllipsize and ellipsizeText, which keep the expanded or shortened state in the
 * TextView's tag and switch it on each tap.
 */
package com.example.moviewitcher.activites;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.example.moviewitcher.R;
import com.example.moviewitcher.utils.StaticMethods;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepliesAdapter extends RecyclerView.Adapter<RepliesAdapter.ReviewCommentViewHolder> {

    /**
     * Public and shared with the caller. Code that changes it must notify the adapter, since
     * getItemCount reads its size directly.
     */
    public List<ReplyModel> items ;
    private final Context context;
    private onItemClickListener listener;

    /**
     * One listener receives every row action. Each callback gets the adapter position at the time
     * of the tap.
     */
    public interface onItemClickListener {
        void onProfileClicked(int position);
        void onOptionsClicked(int position);
        void onLongItemClicked(int position);
        void onLikeClicked(int position);
        void onReplyClicked(int position);
    }

    public RepliesAdapter(Context context, List<ReplyModel> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public ReviewCommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.review_comment_item_view_holder, parent, false);
        return new ReviewCommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ReviewCommentViewHolder holder, int position) {
        try{
            // A reply without a user map binds an empty name and the default picture.
            Map<String,Object> userMap = new HashMap<>();
            if (items.get(position).getUser() != null) {
                userMap.putAll(items.get(position).getUser() );
            }
            Glide.with(context).setDefaultRequestOptions(new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.profile_icon)
                    .fitCenter()
            ).load((String)userMap.get("pic")).into(holder.profileImage);
            holder.userName.setText((String)userMap.get("name")  );
            checkTextToEllipsize(holder.comment,items.get(position).getComment() );
            // The date is turned into epoch milliseconds for StaticMethods.getTimeAgo; a reply
            // without a date shows no time.
            if (items.get(position).getDate() != null) {
                long millisecond = items.get(position).getDate().toDate().getTime() ;
                holder.timeAgo.setText(StaticMethods.getTimeAgo(millisecond) );
            } else {
                holder.timeAgo.setText("");
            }
            // Any non-null like model selects the coloured heart; otherwise the default heart is
            // shown.
            if (items.get(position).getLikeModel() != null) {
                holder.likeImage.setImageResource(R.drawable.heart_icon_colored);
            }
            else {
                holder.likeImage.setImageResource(R.drawable.heart_icon_default);
            }
            // getLikes is shown as a plain decimal number.
            holder.likesCounter.setText(String.valueOf(items.get(position).getLikes()));

            // set listeners :
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (listener != null) {
                        listener.onLongItemClicked(holder.getAdapterPosition());
                    }
                    // Returning false leaves the long press unconsumed, so the view's normal click
                    // handling may still run when the press ends.
                    return false;
                }
            });

            holder.options.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onOptionsClicked(holder.getAdapterPosition());
                    }
                }
            });

            // checkTextToEllipsize sets a click listener on the comment, which makes that view
            // take touches itself. For that reason the row's long-press action is repeated here.
            holder.comment.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (listener != null) {
                        listener.onLongItemClicked(holder.getAdapterPosition());
                    }
                    return false;
                }
            });

            holder.likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onLikeClicked(holder.getAdapterPosition());
                    }
                }
            });

            holder.reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onReplyClicked(holder.getAdapterPosition());
                    }
                }
            });

            // The profile picture and the user name both lead to onProfileClicked.
            holder.profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onProfileClicked(holder.getAdapterPosition());
                    }
                }
            });

            holder.userName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onProfileClicked(holder.getAdapterPosition());
                    }
                }
            });

        }catch (Exception e){

        }
    }

    /**
     * Sets the full text capped at four lines. The post defers the line count check until the text
     * is laid out. Only text over four lines is shortened and given a tap toggle; a recycled view
     * loses the toggle and state of its previous text first.
     */
    private void checkTextToEllipsize(final TextView comment, final String mainText ) {
        comment.setOnClickListener(null);
        comment.setTag(null);
        comment.setMaxLines(4);
        comment.setText(mainText);
        comment.post(new Runnable() {
            @Override
            public void run() {

                // getLineCount counts every line of the laid-out text, even beyond the four that
                // maxLines shows, so this finds text that overflows.
                if (comment.getLineCount() > 4){
                    ellipsizeText(comment , mainText );

                    comment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A tag of "more" means the text is shortened, so a tap expands it.
                            // Any other tag collapses it again.
                            if (comment.getTag().equals("more")) {
                                // show more:
                                comment.setMaxLines(Integer.MAX_VALUE);
                                comment.setText(mainText);
                                comment.setTag("less");
                            } else {
                                // show less
                                ellipsizeText(comment, mainText);
                            }
                        }
                    });

                }
            }
        });

    }

    /**
     * Joins the text of the first four laid-out lines, removes dotdot.length() + MAGIC_NUMBER = 3
     * + 5 = 8 characters from the end and adds "...". For example, four lines of 200 characters
     * become 192 characters plus the dots, 195 in all. The line ends are offsets into mainText, so
     * the view must be showing mainText when this runs. On any exception, such as no layout yet or
     * a result too short, the full text is set and the tag is left unchanged.
     */
    private void ellipsizeText(TextView comment, String mainText) {
        try {
            String dotdot = "...";
            int MAGIC_NUMBER = 5;
            String showingText = "";
            int start = 0;
            for (int i = 0; i < 4; i++) {
                int end = comment.getLayout().getLineEnd(i);
                showingText += mainText.substring(start, end);
                start = end;
            }
            String newText = showingText.substring(0, showingText.length()
                    - (dotdot.length() + MAGIC_NUMBER));
            newText += dotdot;
            comment.setText(newText);
            comment.setTag("more");
        } catch (Exception e){
            comment.setText(mainText);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up each child view once per created row, so later binds reuse the stored references.
     */
    class ReviewCommentViewHolder extends RecyclerView.ViewHolder {

        ImageView profileImage ;
        TextView userName ;
        TextView comment ;
        TextView timeAgo ;
        ImageView likeImage ;
        TextView likesCounter ;
        ImageView reply ;
        LinearLayout likeLayout ;
        ImageView options ;

        public ReviewCommentViewHolder(View itemView) {
            super(itemView);
            profileImage = itemView.findViewById(R.id.review_comment_profile_image);
            userName = itemView.findViewById(R.id.review_comment_item_user_name);
            comment = itemView.findViewById(R.id.review_comment_item_comment);
            timeAgo = itemView.findViewById(R.id.review_comment_item_time_ago);
            likeImage = itemView.findViewById(R.id.review_comment_like_image);
            likesCounter = itemView.findViewById(R.id.review_comment_likes_counter);
            reply = itemView.findViewById(R.id.review_comment_comment_reply);
            likeLayout = itemView.findViewById(R.id.like_layout);
            options = itemView.findViewById(R.id.review_comment_comment_more_options);

        }
    }

    /**
     * Replaces any earlier listener. Passing null silences every row action, because each handler
     * checks for null.
     */
    public void setOnItemClickListener(onItemClickListener mListener) {
        listener = mListener;
    }

}
