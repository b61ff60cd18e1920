/*
 * Lists MusicTrack records in RecyclerView rows with a running number, the name and length, a
 * play/pause button with a level meter, an add-to-playlist toggle and a share button.
 * onBindViewHolder works out each row's look from the track's playing flag and from
 * Playlist.isSaved. It routes each of the three buttons to the optional MusicTrackClickListener by
 * position. The adapter never changes a track itself, so after a play, pause or save the caller
 * must update its data and notify the adapter for the row to change.
 */
package fm.nassifzeytoun.ui.music;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.MusicGallery.MusicTrack;
import fm.nassifzeytoun.datalayer.Models.Playlist;

import io.gresse.hugo.vumeterlibrary.VuMeterView;

import java.util.ArrayList;

public class MusicTrackAdapter extends RecyclerView.Adapter<MusicTrackAdapter.MusicTrackHolder> {

    private ArrayList<MusicTrack> tracks;
    private Activity activity;
    private MusicTrackClickListener listener;
    /**
     * When true, every row hides its add-to-playlist button; it is set only through the
     * three-argument constructor.
     */
    boolean hideAddPlaylist = false;

    /**
     * Leaves the add-to-playlist button shown on every row.
     */
    public MusicTrackAdapter(Activity activity, ArrayList<MusicTrack> tracks) {
        this.tracks = tracks;
        this.activity = activity;
        this.hideAddPlaylist = false;
    }

    public MusicTrackAdapter(Activity activity, ArrayList<MusicTrack> tracks, boolean hideAddPlaylist) {
        this.tracks = tracks;
        this.activity = activity;
        this.hideAddPlaylist = hideAddPlaylist;
    }

    @Override
    public void onBindViewHolder(MusicTrackHolder holder,final int position) {
        // Numbers are one-based: the row at position 0 shows "1".
        holder.number.setText(""+(position+1));
        // The playing track shows the pause icon and a running meter; any other track shows the
        // play icon and a paused meter.
        if (tracks.get(position).isPlaying()){
            holder.playPauseButton.setImageResource(R.drawable.ic_action_pause);
            holder.vuMeter.resume(true);
        }else {
            holder.playPauseButton.setImageResource(R.drawable.ic_action_play);
            holder.vuMeter.pause();
            holder.time.setVisibility(View.VISIBLE);
        }

        holder.name.setText(tracks.get(position).getName());
        // A missing length shows "00:00", so the text left by a recycled row is always replaced.
        if (tracks.get(position).getLength() != null) {
            holder.time.setText(tracks.get(position).getLength());
        }else {
            holder.time.setText("00:00");
        }
        // Saved state is read from Playlist on every bind, so the icon reflects a playlist change
        // only once the row is bound again.
        if (Playlist.isSaved(tracks.get(position))){
            holder.addPlaylistButton.setImageResource(R.drawable.ic_add_playlist_on);
        }else {
            holder.addPlaylistButton.setImageResource(R.drawable.ic_add_playlist_off);
        }

        // Visibility is set on every bind so that recycled rows follow the flag.
        holder.addPlaylistButton.setVisibility(hideAddPlaylist?View.GONE:View.VISIBLE);

        // Each of the three handlers reports the bound position, and the listener decides what
        // play, save or share does.
        holder.playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null)
                    listener.onPlayPauseClick(position);
            }
        });

        holder.addPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null)
                    listener.onAddPlaylistClick(position);
            }
        });
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null)
                    listener.onShareClick(position);
            }
        });
    }

    @Override
    public MusicTrackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_music_track, parent, false);
        return new MusicTrackHolder(view);
    }

    /**
     * Null is accepted and turns all three buttons into no-ops.
     */
    public void setListener(MusicTrackClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    /**
     * Caches the row's views, including the VuMeterView that onBindViewHolder resumes or pauses.
     */
    public class MusicTrackHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private TextView time;
        private TextView number;
        private ImageView playPauseButton,addPlaylistButton,shareButton;
        private VuMeterView vuMeter;

        public MusicTrackHolder(View itemView) {
            super(itemView);
            playPauseButton = (ImageView) itemView.findViewById(R.id.song_play_pause);
            name = (TextView) itemView.findViewById(R.id.track_name);
            time = (TextView) itemView.findViewById(R.id.track_time);
            number = (TextView) itemView.findViewById(R.id.track_number);
            vuMeter = (VuMeterView) itemView.findViewById(R.id.vumeter);
            addPlaylistButton = (ImageView) itemView.findViewById(R.id.add_playlist);
            shareButton = (ImageView) itemView.findViewById(R.id.share_music);
        }
    }

    /**
     * Each callback receives the zero-based position in the list passed to the constructor.
     */
    public interface MusicTrackClickListener {
        void onPlayPauseClick(int position);
        void onAddPlaylistClick(int position);
        void onShareClick(int position);
    }

}
