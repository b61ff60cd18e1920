/*
 * Binds a list of VideoItem records to recycled RecyclerView rows, drawing each row's cover, name,
 * comment, like and view counts and its liked state. onCreateViewHolder inflates the row layout
 * and VideoHolder looks up the child views once; after that, onBindViewHolder only fills them for
 * a given position. The adapter keeps the list it was given rather than a copy, so it shares that
 * list with the caller. A tap on a row goes to whichever VideoClickListener was last set, if any.
 */
package fm.nassifzeytoun.adapters.video;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.VideoGallery.VideoItem;

import java.util.ArrayList;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoHolder> {

    /**
     * Row data; getItemCount and every bind read this same list, so its size decides how many rows
     * exist.
     */
    private ArrayList<VideoItem> videos;
    /**
     * Context handed to Glide for every image load and clear.
     */
    private Activity activity;
    /**
     * Null until setListener is called, and taps are ignored while it stays null.
     */
    private VideoClickListener listener;

    public VideoListAdapter(Activity activity, ArrayList<VideoItem> videos) {
        this.videos = videos;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(final VideoHolder holder,final int position) {

        // A load starts only for a non-null, non-empty image URL. Otherwise the row shows the
        // default cover.
        if (videos.get(position).getImage() != null && !videos.get(position).getImage().equals("")) {
            Glide.with(activity).load(videos.get(position).getImage()).centerCrop().placeholder(R.drawable.default_place_holder_cover).into(holder.thumb);
        } else {
            // Clearing cancels any pending load into this recycled view, so an image requested for
            // an earlier row cannot arrive later and replace the default cover.
            Glide.with(activity).clear(holder.thumb);
            holder.thumb.setImageResource(R.drawable.default_place_holder_cover);
        }

        holder.name.setText(videos.get(position).getName());
        // Counts are turned into text before setText, because an int passed to setText is read as
        // a string resource id.
        holder.commentCount.setText("" + videos.get(position).getNumberOfComments());
        holder.likeCount.setText("" + videos.get(position).getNumberOfLikes());
        holder.views.setText(String.valueOf(videos.get(position).getNumberOfViews()));

        // Both branches set the drawable, so a recycled row never keeps the like icon of the item
        // it showed before.
        if (videos.get(position).isLiked()){
            holder.likeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_video_on,0,0,0);
        }else {
            holder.likeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_video_off,0,0,0);
        }

        // The listener field is read at tap time, so a listener set after the rows were bound
        // still receives the tap, with the item at the position captured at bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.onVideoClick(videos.get(position));
                }
            }
        });

    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_video_list, parent, false);
        return new VideoHolder(view);
    }

    /**
     * May be called at any time, including with null to stop delivering taps.
     */
    public void setListener(VideoClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Caches the row's child views so each bind avoids repeated findViewById lookups.
     */
    public class VideoHolder extends RecyclerView.ViewHolder {

        private ImageView thumb;
        private TextView name;
        private TextView commentCount;
        private TextView likeCount;
        private TextView views;

        public VideoHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.video_thumb);
            name = (TextView) itemView.findViewById(R.id.video_name);
            commentCount = (TextView) itemView.findViewById(R.id.comment_count);
            likeCount = (TextView) itemView.findViewById(R.id.like_count);
            views = (TextView) itemView.findViewById(R.id.tv_video_views);
        }
    }

    /**
     * Receives the VideoItem of the tapped row.
     */
    public interface VideoClickListener {
        void onVideoClick(VideoItem item);
    }

}
