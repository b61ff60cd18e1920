/*
 * Renders playlist tracks as numbered rows with play/pause and delete buttons, and reports button
 * taps to an optional listener by row index. Each bind reads the Playlist at that index. A playing
 * track swaps the play icon for pause and shows an animated VU meter in place of the track time; a
 * stopped track does the reverse. Play state comes only from each item's isPlaying flag, so a row
 * changes look only when it is bound again.
 */
package fm.nassifzeytoun.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.Playlist;

import io.gresse.hugo.vumeterlibrary.VuMeterView;

import java.util.ArrayList;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistViewHolder> {

    private ArrayList<Playlist> playlists;
    private Activity activity;
    private OnPlaylistActionListener listener;

    public PlaylistAdapter(Activity activity, ArrayList<Playlist> playlists) {
        this.playlists = playlists;
        this.activity = activity;
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_playlist_track, parent, false);
        return new PlaylistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PlaylistViewHolder holder, final int position) {

        // Numbers are 1-based: position 0 shows "1", position 4 shows "5".
        holder.trackNumberView.setText("" + (position + 1));

        // Both branches set the icon and both visibilities, because a recycled holder may still
        // carry the other state's icon and visibility.
        if (playlists.get(position).isPlaying()) {
            holder.playPauseButton.setImageResource(R.drawable.ic_action_pause);
            holder.vuMeter.setVisibility(View.VISIBLE);
            holder.trackTimeView.setVisibility(View.INVISIBLE);
            // The meter is started each time a playing row binds; stopped rows only hide it.
            holder.vuMeter.animate();
            holder.vuMeter.resume(true);
        } else {
            holder.playPauseButton.setImageResource(R.drawable.ic_action_play);
            holder.vuMeter.setVisibility(View.INVISIBLE);
            holder.trackTimeView.setVisibility(View.VISIBLE);
        }

        holder.trackNameView.setText(playlists.get(position).getName());

        // A null length falls back to "00:00". The text is set even while the time view is hidden
        // for a playing track.
        if (playlists.get(position).getLength() != null) {
            holder.trackTimeView.setText(playlists.get(position).getLength());
        } else {
            holder.trackTimeView.setText("00:00");
        }

        holder.playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the bind-time index, not the item, so the listener maps it back to
                    // its own list.
                    listener.onPlayPause(position);
                }
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Uses the same index-based reporting as play/pause; the adapter itself
                    // removes nothing from the list.
                    listener.onDelete(position);
                }
            }
        });
    }

    public class PlaylistViewHolder extends RecyclerView.ViewHolder {

        private ImageView playPauseButton;
        private TextView trackNameView;
        private TextView trackTimeView;
        private TextView trackNumberView;
        private VuMeterView vuMeter;
        private ImageView deleteButton;

        public PlaylistViewHolder(View itemView) {
            super(itemView);
            playPauseButton = itemView.findViewById(R.id.song_play_pause);
            trackNameView = itemView.findViewById(R.id.track_name);
            trackTimeView = itemView.findViewById(R.id.track_time);
            trackNumberView = itemView.findViewById(R.id.track_number);
            vuMeter = itemView.findViewById(R.id.vumeter);
            deleteButton = itemView.findViewById(R.id.song_delete);
        }
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    /**
     * Both callbacks receive the adapter position of the tapped row.
     */
    public interface OnPlaylistActionListener {
        void onPlayPause(int position);
        void onDelete(int position);
    }

    public void setOnPlaylistActionListener(OnPlaylistActionListener listener) {
        this.listener = listener;
    }

}
