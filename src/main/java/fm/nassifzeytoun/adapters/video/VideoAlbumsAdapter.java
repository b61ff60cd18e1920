/*
 * Shows a list of video albums, each row with a cover thumbnail loaded by Glide, the album name
 * and its description. A tap on a row passes that row's album to the single optional click
 * listener.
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
import fm.nassifzeytoun.datalayer.Models.VideoGallery.VideoAlbum;

import java.util.ArrayList;

public class VideoAlbumsAdapter extends RecyclerView.Adapter<VideoAlbumsAdapter.AlbumViewHolder> {
    /**
     * Held by reference and read directly by getItemCount and binding, so a caller that changes it
     * must notify the adapter.
     */
    private ArrayList<VideoAlbum> albums;
    private Activity activity;

    public VideoAlbumsAdapter(Activity activity, ArrayList<VideoAlbum> albums) {
        this.albums = albums;
        this.activity = activity;
    }

    /**
     * May stay null; it is read at click time, so taps before it is set do nothing.
     */
    private OnAlbumClickListener albumClickListener;

    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView nameView;
        private TextView trackView;

        public AlbumViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.video_thumb);
            nameView = (TextView) view.findViewById(R.id.video_name);
            trackView = (TextView) view.findViewById(R.id.video_track);
        }
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_video_album, parent, false);

        AlbumViewHolder viewHolder = new AlbumViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final AlbumViewHolder holder, final int position) {
        // The cover loads only for a non-null, non-empty URL; otherwise any pending load is
        // cleared and the default cover is shown.
        if (albums.get(position).getCoverImageThumbImage() != null && !albums.get(position).getCoverImageThumbImage().equals(""))

            Glide.with(activity).load(albums.get(position).getCoverImageThumbImage())
                    .centerCrop()
                    .placeholder(R.drawable.default_place_holder_cover)
                    .into(holder.thumbnail);
        else {
            // Clearing stops an earlier load meant for a recycled row from later replacing the
            // default cover.
            Glide.with(activity).clear(holder.thumbnail);
            holder.thumbnail.setImageResource(R.drawable.default_place_holder_cover);
        }

        holder.nameView.setText(albums.get(position).getAlbumName());
        // A null description clears the track text.
        if (albums.get(position).getAlbumDescription() != null) {
            holder.trackView.setText(albums.get(position).getAlbumDescription());
        } else {
            holder.trackView.setText("");
        }
        // Set again on each bind, replacing the listener left by the view's previous binding; it
        // captures this bind's position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (albumClickListener != null) {
                    albumClickListener.onAlbumClick(albums.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    public void setOnAlbumClickListener(OnAlbumClickListener listener) {
        this.albumClickListener = listener;
    }

    /**
     * Receives the album of the tapped row.
     */
    public interface OnAlbumClickListener {
        public void onAlbumClick(VideoAlbum album);
    }
}
