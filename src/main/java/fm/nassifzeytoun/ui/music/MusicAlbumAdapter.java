/*
 * Binds MusicAlbum records to RecyclerView rows that show a cover image, the album name and a
 * track count. Each row is inflated in onCreateViewHolder and its views are found once by
 * MusicAlbumHolder. onBindViewHolder fills them and attaches a tap handler that passes the album
 * at that position to the optional MusicAlbumClickListener.
 */
package fm.nassifzeytoun.ui.music;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.MusicGallery.MusicAlbum;

import java.util.ArrayList;

public class MusicAlbumAdapter extends RecyclerView.Adapter<MusicAlbumAdapter.MusicAlbumHolder> {

    private ArrayList<MusicAlbum> albums;
    private Activity activity;
    private MusicAlbumClickListener listener;

    public MusicAlbumAdapter(Activity activity, ArrayList<MusicAlbum> albums) {
        this.albums = albums;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(MusicAlbumHolder holder, final int position) {

        // A null or empty image URL shows the placeholder cover.
        if (albums.get(position).getImage() != null && !albums.get(position).getImage().equals("")) {
            Glide.with(activity).load(albums.get(position).getImage()).centerCrop().placeholder(R.drawable.default_place_holder_cover).into(holder.thumb);
        } else {
            // Cancelling any pending load for the recycled view keeps an earlier row's cover from
            // landing on top of the placeholder.
            Glide.with(activity).clear(holder.thumb);
            holder.thumb.setImageResource(R.drawable.default_place_holder_cover);
        }

        holder.name.setText(albums.get(position).getName());
        // The count is the size of the album's track list; for example, 12 tracks give "12"
        // followed directly by the Tracks string resource, with no separator added here.
        if (albums.get(position).getTracks() != null) {
            holder.trackCount.setText(albums.get(position).getTracks().size() + activity.getResources().getString(R.string.Tracks));
        } else {
            // A null track list is shown with fixed text rather than through the string resource.
            holder.trackCount.setText("0 Tracks");
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    // The listener is read at tap time, so a null listener simply drops the tap.
                    listener.onAlbumClick(albums.get(position));
                }
            }
        });
    }

    @Override
    public MusicAlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_music_album, parent, false);
        return new MusicAlbumHolder(view);
    }

    /**
     * Null is accepted and makes taps do nothing.
     */
    public void setListener(MusicAlbumClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    public class MusicAlbumHolder extends RecyclerView.ViewHolder {

        private ImageView thumb;
        private TextView name;
        private TextView trackCount;

        public MusicAlbumHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.album_thumb);
            name = (TextView) itemView.findViewById(R.id.album_name);
            trackCount = (TextView) itemView.findViewById(R.id.album_track);
        }
    }

    /**
     * Receives the whole MusicAlbum of the tapped row.
     */
    public interface MusicAlbumClickListener {
        void onAlbumClick(MusicAlbum album);
    }

}
