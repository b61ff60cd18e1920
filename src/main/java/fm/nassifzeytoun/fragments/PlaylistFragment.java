/*
 * Shows the locally stored playlist as a list and keeps each row's playing flag in step with
 * MainActivity's player. onActivityCreated loads the Playlist records, builds a MusicAlbum from
 * their downloaded files, prunes entries whose downloads are gone, then binds the adapter. The
 * adapter's delete and play/pause callbacks edit the shared playlists list and drive MainActivity.
 * Player state arrives two ways: PlayerListener callbacks from MainActivity, and an
 * ACTION_UPDATE_BAR broadcast received between onResume and onPause. The flag-changing paths end
 * with notifyDataSetChanged so the rows redraw.
 */
package fm.nassifzeytoun.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnenia.core.common_resources.ActionBarOptions;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.adapters.PlaylistAdapter;
import fm.nassifzeytoun.datalayer.Models.MusicGallery.MusicAlbum;
import fm.nassifzeytoun.datalayer.Models.MusicGallery.MusicTrack;
import fm.nassifzeytoun.datalayer.Models.Playlist;
import fm.nassifzeytoun.datalayer.local.SecurePreferences;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.ui.MusicPlayerActivity;
import fm.nassifzeytoun.utilities.DownloadHelper;

import java.io.File;
import java.util.ArrayList;

public class PlaylistFragment extends BaseFragment implements MusicPlayerActivity.PlayerListener {

    private RecyclerView recyclerView;
    /**
     * The adapter receives this list. Deletion, pruning and flag updates all change it in place,
     * and adapter positions index into it.
     */
    private ArrayList<Playlist> playlists;
    private PlaylistAdapter adapter;
    /**
     * Built in onActivityCreated from the playlist tracks. playTrack receives it as the playback
     * album, and highlightSong does nothing while it is null.
     */
    private MusicAlbum album;
    private ImageView playlistImage;
    private LinearLayout rootLayout;
    private TextView emptyView;

    public static PlaylistFragment newInstance() {
        PlaylistFragment fragment = new PlaylistFragment();

        return fragment;
    }

    /**
     * Only ACTION_UPDATE_BAR is acted on; the other actions in the onResume filter reach here and
     * fall through. A missing songId extra gives null, which highlightSong treats as clearing
     * every row.
     */
    private BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_UPDATE_BAR")) {
                //get song id
                String currentId = intent.getStringExtra("songId");
                highlightSong(currentId);
            }
        }
    };

    /**
     * Drops entries whose downloaded file cannot be found, deleting their stored record too. It
     * iterates over a copy so that playlists.remove inside the loop cannot raise
     * ConcurrentModificationException. A null file means delete and remove; an exception falls
     * back to the entry's download status.
     */
    private void removeMissingPlaylists() {
        try {
            DownloadHelper dH = new DownloadHelper(getActivity());
            for (Playlist p : new ArrayList<>(playlists)) {
                try {
                    if (dH.getDownloadedFile(p.getMusicID()) == null)
                    {
                        p.delete();
                        playlists.remove(p);
                    }

                } catch (Exception e) {
                    // Status 3 deletes the file and the record. Status 5 removes the entry only
                    // when its per-song folder under external storage is absent. Any other status
                    // hides the row from the list but keeps its stored record.
                    int status = dH.getDownloadStatus(p.getDownloadID());
                    if (status == 3) {
                        e.printStackTrace();
                        dH.deleteDownloadedFile(p.getMusicID());
                        p.delete();
                        playlists.remove(p);
                    } else if (status == 5) {
                        File folder = Environment.getExternalStorageDirectory();
                        File downloadDir = new File(folder, "Sample_Artist/Files/" + p.getMusicID());
                        if (!downloadDir.exists()) {
                            Playlist.deleteSong(p.getMusicID());
                            downloadDir.delete();
                            playlists.remove(p);
                        }
                    } else {
                        playlists.remove(p);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Sets the entry that matches MainActivity's current track from the player state and clears
     * the flag on every other row.
     */
    private void updatePlayingState() {
        // Without an activity or a current track, the flags keep their previous values.
        if (getActivity() == null) return;
        if (((MainActivity) getActivity()).getCurrentTrack() == null)
            return;
        for (int i = 0; i < playlists.size(); i++) {
            // The row matching the current track's music ID mirrors isMusicPlaying, and every
            // other row is cleared. For example, with rows A, B, C and B loaded but paused, all
            // three end false.
            if (playlists.get(i).getMusicID().equals(((MainActivity) getActivity()).getCurrentTrack().getMusicID())) {
                if (((MainActivity) getActivity()).isMusicPlaying()) {
                    playlists.get(i).setPlaying(true);
                } else {
                    playlists.get(i).setPlaying(false);

                }
            } else {
                playlists.get(i).setPlaying(false);
            }
        }
        // The adapter stays null until setupAdapter runs, which happens only for a non-empty
        // playlist.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public boolean enableActionBarHome(ActionBarOptions actionBarOptions) {
        super.enableActionBarHome(actionBarOptions);
        return true;
    }

    /**
     * Binds the list to a vertical RecyclerView and wires the row actions. Its only caller runs it
     * when playlists is non-empty, and it ends with updatePlayingState so the first drawn flags
     * match the player.
     */
    private void setupAdapter() {
        adapter = new PlaylistAdapter(getActivity(), playlists);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);

        adapter.setOnPlaylistActionListener(new PlaylistAdapter.OnPlaylistActionListener() {
            @Override
            public void onDelete(int position) {

                // Nothing changes unless the positive button is pressed.
                androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder
                        = new androidx.appcompat.app.AlertDialog.Builder(getActivity());

                alertDialogBuilder.setMessage(getString(R.string.Confirm_Delete_song));
                alertDialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The row at position is read for its download and music IDs before it is
                        // removed. Then the download is removed, the file deleted and the record
                        // deleted by download ID, and MainActivity is told the playlist changed.
                        new DownloadHelper(getActivity()).removeDownload(playlists.get(position).getDownloadID());
                        new DownloadHelper(getActivity()).deleteDownloadedFile(playlists.get(position).getMusicID());
                        Playlist.delete(playlists.get(position).getDownloadID());
                        playlists.remove(position);
                        adapter.notifyDataSetChanged();
                        ((MainActivity) getActivity()).onPlaylistChanged();
                    }
                });
                alertDialogBuilder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //if this button is clicked, just close
                        // the dialog box and do nothing
                    }
                });
                alertDialogBuilder.show();

            }

            @Override
            public void onPlayPause(int position) {

                // Tapping a playing row clears only its own flag and hands a toggle to
                // MainActivity.
                if (playlists.get(position).isPlaying()) {
                    playlists.get(position).setPlaying(false);
                    adapter.notifyDataSetChanged();
                    ((MainActivity) getActivity()).togglePlayPause();
                } else {
                    //check if any other item is currently playing and mark it as stopped
                    for (int i = 0; i < playlists.size(); i++) {
                        playlists.get(i).setPlaying(false);
                    }

                    playlists.get(position).setPlaying(true);
                    adapter.notifyDataSetChanged();

                    // The player's current track is compared with this row only when the stored
                    // selectedSong is non-empty and a current track exists. Otherwise the row's
                    // track is set and passed to playTrack with the album.
                    String selectedSong = SecurePreferences.getInstance(ApplicationContext.getInstance()).getString("selectedSong");
                    if (((MainActivity) getActivity()).getCurrentTrack() != null && selectedSong != null && !selectedSong.equals("")) {
                        if (playlists.get(position).getMusicID().equals(((MainActivity) getActivity()).getCurrentTrack().getMusicID())) {
                            // For the track already loaded, exclusive playback just toggles it;
                            // otherwise setTrack and playTrack load it again. A different track is
                            // always loaded through setTrack and playTrack.
                            if (((MainActivity) getActivity()).isExclusivePlayback()) {
                                ((MainActivity) getActivity()).togglePlayPause();
                            } else {
                                ((MainActivity) getActivity()).setTrack(playlists.get(position).getMusicTrack());

                                ((MainActivity) getActivity()).playTrack(playlists.get(position).getMusicTrack(), album, true);
                            }
                        } else {
                            ((MainActivity) getActivity()).setTrack(playlists.get(position).getMusicTrack());

                            ((MainActivity) getActivity()).playTrack(playlists.get(position).getMusicTrack(), album, true);

                        }
                    } else {
                        ((MainActivity) getActivity()).setTrack(playlists.get(position).getMusicTrack());

                        ((MainActivity) getActivity()).playTrack(playlists.get(position).getMusicTrack(), album, true);

                    }

                }
            }
        });


        updatePlayingState();
    }


    /**
     * Marks only the row whose music ID equals currentId, and null clears all rows. Example: rows
     * with IDs 7, 9 and 12 and currentId "9" leave only the second row flagged. Skipped until both
     * the adapter and the album exist.
     */
    private void highlightSong(String currentId) {
        if (adapter == null || album == null) return;
        for (int i = 0; i < playlists.size(); i++) {
            if (currentId == null) {
                playlists.get(i).setPlaying(false);
            } else if (playlists.get(i).getMusicID().equals(currentId)) {

                playlists.get(i).setPlaying(true);

            } else {
                playlists.get(i).setPlaying(false);
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Track changes and play events recompute the flags from MainActivity instead of relying on
     * the previous row state.
     */
    @Override
    public void onNextTrack() {
        updatePlayingState();
    }

    @Override
    public void onPreviousTrack() {
        updatePlayingState();

    }

    @Override
    public void onPlaying() {
        updatePlayingState();

    }

    /**
     * Clears every flag without consulting MainActivity. The guards cover callbacks that arrive
     * before onActivityCreated or when no adapter was built.
     */
    @Override
    public void onPaused() {
        if (getActivity() == null) return;
        if (playlists == null || adapter == null) return;

        for (int i = 0; i < playlists.size(); i++) {
            playlists.get(i).setPlaying(false);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadingView.setLoading(false);
        showContentView();
        setPlayer();

        // Playlist.getAll supplies the records that the album tracks and the list are built from.
        playlists = Playlist.getAll();

        album = new MusicAlbum();
        // The ID is the current time in milliseconds as a string, so each fragment creation yields
        // a new album ID.
        album.setId("" + System.currentTimeMillis());
        album.setName(getActivity().getResources().getString(R.string.menu_playlist));
        album.setDescription(getActivity().getResources().getString(R.string.menu_playlist));
        album.setImage("");
        album.setThumbnail("");
        album.setLaunchDate("");

        ArrayList<MusicTrack> list = new ArrayList<>();
        if (playlists.size() > 0) {

            for (int i = 0; i < playlists.size(); i++) {
                try {

                    Playlist p = playlists.get(i);

                    MusicTrack t = new MusicTrack();
                    t.setMusicID(p.getMusicID());
                    t.setName(p.getName());
                    t.setImage(p.getImage());
                    t.setThumbnail(p.getThumbnail());
                    t.setShareText("");
                    // When getDownloadedFile returns null, getPath throws and the catch skips that
                    // entry, so the album holds only tracks with a file found.
                    t.setPath(new DownloadHelper(getActivity()).getDownloadedFile(p.getMusicID()).getPath());
                    t.setDisplayLevel(1);
                    t.setComments(new ArrayList<>());
                    t.setLength(p.getLength());
                    t.setDate("");
                    t.setPlaying(p.isPlaying());
                    list.add(t);
                } catch (Exception e) {

                    e.printStackTrace();
                }

            }

            // setTracks runs only for a non-empty playlist. With none, the album keeps whatever
            // MusicAlbum's constructor gives it.
            album.setTracks(list);
        }
        ((MainActivity) getActivity()).setPlayerListener(this);
        // Pruning runs after the album's tracks are built. The visibility choice below uses the
        // pruned count.
        removeMissingPlaylists();
        if (playlists.size() > 0) {
            playlistImage.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            setupAdapter();
        } else {
            emptyView.setVisibility(View.VISIBLE);
            playlistImage.setVisibility(View.GONE);
        }


        // The initial highlight uses the stored selectedSong only when MainActivity has a current
        // track; otherwise all rows are cleared. highlightSong returns early if no adapter was
        // created.
        String selectedSong = SecurePreferences.getInstance(ApplicationContext.getInstance()).getString("selectedSong");
        if (((MainActivity) getActivity()).getCurrentTrack() != null && selectedSong != null && !selectedSong.equals(""))
            highlightSong(selectedSong);
        else
            highlightSong(null);
    }


    /**
     * Casts the host to MainActivity, so this fragment requires that activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.menu_playlist));
        ((MainActivity) getActivity()).setPlayerListener(this);
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These view lookups must precede onActivityCreated, which sets visibility on
        // playlistImage and emptyView and hands recyclerView to setupAdapter.
        android.view.View myFragmentView = withLoadingView(inflater, R.layout.fragment_playlist, R.color.dark_background);


        recyclerView = myFragmentView.findViewById(R.id.recycler_view);
        playlistImage = myFragmentView.findViewById(R.id.img_playlist);
        rootLayout = myFragmentView.findViewById(R.id.root);
        emptyView = myFragmentView.findViewById(R.id.emptyView);
        return myFragmentView;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public String setActionBarTitle(ActionBarOptions actionBarOptions) {
        super.setActionBarTitle(actionBarOptions);
        return getString(R.string.menu_playlist);
    }


    @Override
    public boolean showActionBar(ActionBarOptions actionBarOptions) {
        super.showActionBar(actionBarOptions);
        return true;
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume. Android throws IllegalArgumentException when
        // unregistering a receiver that is not registered, so the two calls must stay matched.
        getActivity().unregisterReceiver(playbackReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Five actions are registered, but onReceive handles only ACTION_UPDATE_BAR.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_PLAY_PAUSE");
        intentFilter.addAction("ACTION_FORWARD");
        intentFilter.addAction("ACTION_PREVIOUS");
        intentFilter.addAction("ACTION_CLOSE");
        intentFilter.addAction("ACTION_UPDATE_BAR");

        getActivity().registerReceiver(playbackReceiver, intentFilter);
    }
}
