/*
 * Binds GalleryAlbum records to RecyclerView rows that show a cover thumbnail, the album name and
 * its description. onCreateViewHolder inflates each row and AlbumHolder finds its three views
 * once. onBindViewHolder then fills them for a position and attaches a tap handler that hands the
 * album at that position to the optional AlbumClickListener. The albums list is held by reference,
 * so the row count and the bound data follow the caller's list.
 */
package fm.nassifzeytoun.ui.gallery;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.ImageGallery.GalleryAlbum;

import java.util.ArrayList;

public class GalleryAlbumAdapter extends RecyclerView.Adapter<GalleryAlbumAdapter.AlbumHolder> {

    private ArrayList<GalleryAlbum> albums;
    private Activity activity;
    private AlbumClickListener listener;

    public GalleryAlbumAdapter(Activity activity, ArrayList<GalleryAlbum> albums) {
        this.albums = albums;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(AlbumHolder holder, final int position) {

        // A null or empty cover URL shows the placeholder cover.
        if (albums.get(position).getCoverImageThumbImage() != null && !albums.get(position).getCoverImageThumbImage().equals("")) {
            Glide.with(activity).load(albums.get(position).getCoverImageThumbImage()).centerCrop().placeholder(R.drawable.default_place_holder_cover).into(holder.thumb);
        } else {
            // Cancels a pending Glide load from the recycled view's earlier row before the
            // placeholder is set, so a late image cannot replace it.
            Glide.with(activity).clear(holder.thumb);
            holder.thumb.setImageResource(R.drawable.default_place_holder_cover);
        }

        holder.name.setText(albums.get(position).getAlbumName());
        // A null description clears the text view.
        if (albums.get(position).getAlbumDescription() != null) {
            holder.description.setText(albums.get(position).getAlbumDescription());
        } else {
            holder.description.setText("");
        }
        // The listener field is read when the row is tapped, so a listener set after binding still
        // receives the tap.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.onAlbumClick(albums.get(position));
                }
            }
        });
    }

    @Override
    public AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_gallery_album, parent, false);
        return new AlbumHolder(view);
    }

    /**
     * Null is accepted and makes taps do nothing.
     */
    public void setListener(AlbumClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    /**
     * Holds the row's views; the description goes into the view with id gallery_track.
     */
    public class AlbumHolder extends RecyclerView.ViewHolder {

        private ImageView thumb;
        private TextView name;
        private TextView description;

        public AlbumHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.gallery_thumb);
            name = (TextView) itemView.findViewById(R.id.gallery_name);
            description = (TextView) itemView.findViewById(R.id.gallery_track);
        }
    }

    /**
     * Receives the whole GalleryAlbum of the tapped row.
     */
    public interface AlbumClickListener {
        void onAlbumClick(GalleryAlbum album);
    }

}
