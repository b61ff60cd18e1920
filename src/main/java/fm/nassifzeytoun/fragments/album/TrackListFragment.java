/*
 * Shows one album's header and track list and keeps each track's playing flag in step with the
 * player owned by MainActivity. The album arrives as a Parcelable argument and is bound in
 * onResume, which also builds the RecyclerView adapter once, registers a playback broadcast
 * receiver and may start a song whose id was passed at creation. Row clicks go through the adapter
 * listener: tracks with purchasability 0 open the purchase flow, and the others play or pause
 * through MainActivity or toggle a download via DownloadHelper and Playlist. Player callbacks and
 * "ACTION_UPDATE_BAR" broadcasts rewrite the playing flags on the shared musicTracks list and then
 * refresh the adapter. The receiver is registered in onResume and unregistered in onPause, so
 * those two calls must stay paired.
 */
package fm.nassifzeytoun.fragments.album;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnenia.core.common_resources.ActionBarOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.ui.music.MusicTrackAdapter;
import fm.nassifzeytoun.datalayer.Models.MusicGallery.MusicAlbum;
import fm.nassifzeytoun.datalayer.Models.MusicGallery.MusicTrack;
import fm.nassifzeytoun.datalayer.Models.Playlist;
import fm.nassifzeytoun.datalayer.local.SecurePreferences;
import fm.nassifzeytoun.fragments.BaseFragment;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.ui.MusicPlayerActivity;
import fm.nassifzeytoun.utilities.AppUtils;
import fm.nassifzeytoun.utilities.DownloadHelper;
import fm.nassifzeytoun.utilities.PermissionPrefs;
import fm.nassifzeytoun.widget.FirstItemTopSpacingDecoration;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Implements PlayerListener so that MainActivity can report play, pause and track changes once
 * onActivityCreated registers this fragment; the View.OnClickListener method is left empty.
 */
public class TrackListFragment extends BaseFragment implements View.OnClickListener, MusicPlayerActivity.PlayerListener {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private RecyclerView recyclerView;
    private ImageView albumCover;
    private TextView albumName, trackNumber, releasedDate;
    /**
     * Read again from the arguments on every onResume; before playback its track list is replaced
     * with the playable subset.
     */
    private MusicAlbum album;
    private MusicTrackAdapter trackAdapter;
    /**
     * Taken from album.getTracks() when the album is bound and handed to the adapter, so playing
     * flags set here are what the rows display.
     */
    private ArrayList<MusicTrack> musicTracks;
    /**
     * Id of the track just clicked, compared with MainActivity's current track to decide between
     * resuming and starting over.
     */
    private String pendingSongId;
    /**
     * Row remembered across a permission request so that onRequestPermissionsResult can retry the
     * download for the same track.
     */
    private int selectedIndex;
    private String songId = "";

    /**
     * The filter registers five actions, but this receiver reacts to "ACTION_UPDATE_BAR" alone and
     * ignores the rest.
     */
    private BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("ACTION_UPDATE_BAR")) {
                setPlayingSong(intent.getStringExtra("songId"));
            }
        }
    };

    /**
     * The song id may be null or empty; playSongFromArguments then does nothing.
     */
    public static TrackListFragment newInstance(MusicAlbum musicAlbum, String songId) {
        TrackListFragment fragment = new TrackListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music_album", musicAlbum);
        bundle.putString("song_id", songId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = withLoadingView(inflater, R.layout.fragment_music_track_list, R.color.dark_background);
        // Views are only looked up here; their contents are filled in onResume, once the album
        // argument has been read.
        recyclerView = view.findViewById(R.id.recycler_view);
        albumCover = view.findViewById(R.id.album_cover);
        albumName = view.findViewById(R.id.album_name);
        trackNumber = view.findViewById(R.id.track_number);
        releasedDate = view.findViewById(R.id.released_date);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loading state is cleared at once because all album data is already in the arguments
        // and nothing is fetched.
        loadingView.setLoading(false);
        showContentView();
        ((MainActivity) getActivity()).setPlayerListener(this);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean showActionBar(ActionBarOptions actionBarOptions) {
        super.showActionBar(actionBarOptions);
        return true;
    }

    @Override
    public String setActionBarTitle(ActionBarOptions actionBarOptions) {
        super.setActionBarTitle(actionBarOptions);
        return getString(R.string.TAG_MUSIC_TRACK);
    }

    @Override
    public boolean enableActionBarHome(ActionBarOptions actionBarOptions) {
        super.enableActionBarHome(actionBarOptions);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Everything below runs on each resume, so header texts and cover are rebound every time
        // the fragment returns to the foreground.
        if (getArguments() != null) {
            album = getArguments().getParcelable("music_album");
            if (album != null) {

                // With no image URL the cover view keeps whatever the layout gives it, and Glide
                // is not called.
                if (!TextUtils.isEmpty(album.getImage())) {
                    RequestOptions p = new RequestOptions();
                    p.placeholder(R.drawable.default_place_holder_cover);

                    RequestManager requestManager = Glide.with((getActivity()));
                    requestManager.setDefaultRequestOptions(p);
                    requestManager.load(album.getImage()).centerCrop().into(albumCover);
                }

                musicTracks = album.getTracks();

                // The year string is appended directly to the "Released" label, with no separator
                // added here.
                releasedDate.setText(getString(R.string.Released) + AppUtils.formatYear(album.getLaunchDate()));
                albumName.setText(album.getName());

                // Without a track list the count text is left unset, e.g. a 12-track album shows
                // "12 " followed by the Tracks string.
                if (musicTracks != null)
                    trackNumber.setText(musicTracks.size() + " " + getString(R.string.Tracks));
                // The adapter is created once; later resumes only ask it to redraw.
                if (trackAdapter != null) {
                    trackAdapter.notifyDataSetChanged();
                } else {
                    setupRecyclerView();
                }
            }
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_PLAY_PAUSE");
        intentFilter.addAction("ACTION_FORWARD");
        intentFilter.addAction("ACTION_PREVIOUS");
        intentFilter.addAction("ACTION_CLOSE");
        intentFilter.addAction("ACTION_UPDATE_BAR");
        getActivity().registerReceiver(playbackReceiver, intentFilter);
        // Runs after the adapter exists because it calls trackAdapter.notifyDataSetChanged when it
        // starts a track.
        playSongFromArguments();
    }

    @Override
    public void onPlaying() {
        // Play, previous and next all defer to syncPlayingState, which reads the stored song id
        // and asks MainActivity whether music is playing.
        syncPlayingState();
    }

    @Override
    public void onPreviousTrack() {
        syncPlayingState();
    }

    @Override
    public void onNextTrack() {
        syncPlayingState();
    }

    @Override
    public void onPaused() {
        // When paused, every row loses its playing flag; the stored song id is left unchanged for
        // the next sync.
        if (getActivity() != null) {
            for (int i = 0; i < musicTracks.size(); i++) {
                musicTracks.get(i).setPlaying(false);
            }
            trackAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onPause() {
        // Must mirror the registration in onResume; registering again on the next resume relies on
        // this unregister.
        getActivity().unregisterReceiver(playbackReceiver);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 is the request code passed in handleDownloadClick; on a grant the download is
        // retried for selectedIndex.
        if (requestCode == 2) {
            try {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    handleDownloadClick();
                } else {
                    // Permission denied
                    Toast.makeText(getActivity(), getString(R.string.WRITE_EXTERNAL_STORAGE_DENIED),
                            Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the list once: vertical layout, a first-item top spacing of 10, the click listener,
     * and finally a sync so rows reflect what is already playing.
     */
    private void setupRecyclerView() {
        trackAdapter = new MusicTrackAdapter(getActivity(), musicTracks);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new FirstItemTopSpacingDecoration(10));

        recyclerView.setAdapter(trackAdapter);
        trackAdapter.setListener(new MusicTrackAdapter.MusicTrackClickListener() {
            @Override
            public void onShareClick(int index) {
                if (musicTracks.get(index) != null) {
                    AppUtils.shareText(getActivity(), musicTracks.get(index).getShareText());
                }
            }

            @Override
            public void onAddPlaylistClick(int index) {
                try {
                    // Purchasability 0 sends the user to the purchase flow; any other value goes
                    // to the download toggle for that row.
                    if (musicTracks.get(index).getPurchasability() == 0) {
                        purchaseItem(musicTracks.get(index).getMusicID());
                    } else {
                        // The index is stored first because handleDownloadClick reads
                        // selectedIndex rather than taking an argument.
                        selectedIndex = index;
                        handleDownloadClick();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPlayPauseClick(int index) {
                // Three cases: not purchasable opens the purchase flow, a row already flagged as
                // playing pauses, and anything else resumes or starts playback.
                if (musicTracks.get(index).getPurchasability() == 0) {
                    purchaseItem(musicTracks.get(index).getMusicID());
                } else if (musicTracks.get(index).isPlaying()) {
                    //if music playing, then stop it
                    musicTracks.get(index).setPlaying(false);
                    trackAdapter.notifyDataSetChanged();
                    ((MainActivity) getActivity()).togglePlayPause();
                } else {
                    pendingSongId = musicTracks.get(index).getMusicID();
                    // Resumes instead of restarting when the player has been started, the clicked
                    // track is MainActivity's current track and playback is not stopped.
                    if (ApplicationContext.isPlayerStarted()
                            && pendingSongId.equals(((MainActivity) getActivity()).getCurrentTrack().getMusicID())
                            && !((MainActivity) getActivity()).isPlaybackStopped()) {
                        ((MainActivity) getActivity()).togglePlayPause();
                    }else {
                        // Starting over: every flag is cleared so exactly one row, the clicked
                        // one, ends up marked as playing.
                        ApplicationContext.setPlayerStarted(true);
                        for (int i = 0; i < musicTracks.size(); i++) {
                            musicTracks.get(i).setPlaying(false);
                        }
                        musicTracks.get(index).setPlaying(true);
                        // The id saved here under "selectedSong" is what syncPlayingState later
                        // matches against.
                        SecurePreferences.getInstance(getActivity()).put("selectedSong", musicTracks.get(index).getMusicID());
                        trackAdapter.notifyDataSetChanged();
                        ((MainActivity) getActivity()).setTrack(musicTracks.get(index));
                        // Only tracks with purchasability -1 or 1 go into the album handed to
                        // playTrack; for tracks with values 1, 0 and -1 the first and third are
                        // kept.
                        ArrayList<MusicTrack> purchasedTracks = new ArrayList<>();
                        for (MusicTrack track : album.getTracks()) {
                            if (track.getPurchasability() == -1
                                    || track.getPurchasability() == 1) {
                                purchasedTracks.add(track);
                            }
                        }
                        album.setTracks(purchasedTracks);
                        ((MainActivity) getActivity()).playTrack(musicTracks.get(index), album, false);
                    }
                }
            }
        });
        // Called last, once trackAdapter is set, because syncPlayingState notifies the adapter.
        syncPlayingState();
    }

    /**
     * Toggles a track's download: an unsaved track starts downloading, a saved one with download
     * status 1 offers to stop, and any other saved one offers deletion.
     */
    private void handleDownloadClick() {
        if (PermissionPrefs.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (musicTracks.get(selectedIndex) != null) {
                if (!Playlist.isSaved(musicTracks.get(selectedIndex))) {
                    DownloadHelper downloadHelper = new DownloadHelper(getActivity());
                    // Uses the track's path as the download URI and its music id and name for the
                    // request.
                    long downloadId = downloadHelper.startDownload(Uri.parse(musicTracks.get(selectedIndex).getPath()),
                            musicTracks.get(selectedIndex).getMusicID(),
                            musicTracks.get(selectedIndex).getName());
                    // The playlist entry is recorded only when startDownload returns a value other
                    // than -101.
                    if (downloadId != -101)
                        Playlist.saveMusicTrackInPlaylist(musicTracks.get(selectedIndex), downloadId);
                    trackAdapter.notifyDataSetChanged();
                    ((MainActivity) getActivity()).refreshPlaylistCount();
                } else if (Playlist.getDownloadStatus(musicTracks.get(selectedIndex).getMusicID()) == 1) {
                    confirmStopDownload(musicTracks.get(selectedIndex));
                } else {
                    confirmDeleteTrack(musicTracks.get(selectedIndex));
                }
            }
        } else {
            // Without the storage permission the request is made with code 2, and the click is
            // replayed from onRequestPermissionsResult.
            PermissionPrefs.requestPermissionWithRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    getString(R.string.WRITE_EXTERNAL_STORAGE),
                    2);
        }
    }

    private void confirmStopDownload(final MusicTrack callback) {
        // The download id is read from the playlist entry; with no entry, or once the fragment is
        // detached, no dialog is shown.
        final Playlist playlist = Playlist.getPlaylist(callback.getMusicID());
        if (playlist != null && getActivity() != null) {

            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setMessage(getString(R.string.Stop_download));
            alert.setPositiveButton(android.R.string.yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancels the running download, deletes any partial file and then
                            // removes the playlist entry before refreshing the row and the
                            // playlist count.
                            new DownloadHelper(getActivity()).cancelDownload(playlist.getDownloadID());
                            new DownloadHelper(getActivity()).deleteDownloadedTrack(callback.getMusicID());

                            Playlist.deletePlaylist(callback);
                            trackAdapter.notifyDataSetChanged();
                            ((MainActivity) getActivity()).refreshPlaylistCount();
                        }
                    });

            alert.setNegativeButton(android.R.string.no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Do nothing.
                        }
                    });
            alert.show();
        }
    }

    private void confirmDeleteTrack(final MusicTrack callback) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setMessage(getString(R.string.Confirm_Delete_song));
        alert.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes the playlist entry first, then the downloaded file, then
                        // refreshes the row and the playlist count.
                        Playlist.deletePlaylist(callback);
                        new DownloadHelper(getActivity()).deleteDownloadedTrack(callback.getMusicID());
                        trackAdapter.notifyDataSetChanged();
                        ((MainActivity) getActivity()).refreshPlaylistCount();
                    }
                });

        alert.setNegativeButton(android.R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing.
                    }
                });
        alert.show();
    }

    /**
     * Marks the given song id as currently playing in the track list.
     */
    private void setPlayingSong(String songId) {
        // Does nothing before the adapter exists; a null id matches no track, so every flag is
        // cleared.
        if (trackAdapter != null) {
            for (int i = 0; i < musicTracks.size(); i++) {
                if (musicTracks.get(i).getMusicID().equals(songId)) {
                    musicTracks.get(i).setPlaying(true);
                } else {
                    musicTracks.get(i).setPlaying(false);
                }
            }
            trackAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Checks whether the currently active song id matches any track in the list
     * to update the playing indicator accordingly.
     */
    private void syncPlayingState() {
        if (getActivity() != null) {
            // With no stored "selectedSong" id the flags are left untouched and no redraw happens.
            if (SecurePreferences.getInstance(getActivity()).containsKey("selectedSong")) {
                String selectedSongId = SecurePreferences.getInstance(getActivity()).getString("selectedSong");
                for (int i = 0; i < musicTracks.size(); i++) {
                    if (musicTracks.get(i).getMusicID().equals(selectedSongId)) {
                        // A matching row is flagged only while MainActivity reports music playing,
                        // so a paused current track shows as not playing.
                        if (((MainActivity) getActivity()).isMusicPlaying()) {
                            musicTracks.get(i).setPlaying(true);
                        } else {
                            musicTracks.get(i).setPlaying(false);
                        }
                    } else {
                        musicTracks.get(i).setPlaying(false);
                    }
                }
                trackAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Launches the purchase flow for the given item id.
     */
    private void purchaseItem(String itemId) {
        // Both checked exceptions from launchPurchase are printed and swallowed, so a failed
        // launch leaves the list unchanged.
        try {
            ((MainActivity) getActivity()).launchPurchase(itemId);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up a track by its item id.
     */
    MusicTrack findTrackById(String trackId) {
        for (int i = 0; i < musicTracks.size(); i++) {
            // Matches on getitemId, not getMusicID, so the song id argument must carry the item
            // id.
            if (musicTracks.get(i).getitemId().equals(trackId)) {
                return musicTracks.get(i);
            }
        }
        return null;
    }

    void playSongFromArguments() {
        // Read on every resume, since the argument is never cleared once the song has been
        // handled.
        songId = getArguments().getString("song_id");
        if (songId != null && !songId.isEmpty()) {
            MusicTrack selectedTrack = findTrackById(songId);
            if (selectedTrack != null) {
                if (selectedTrack.getPurchasability() == 0) {
                    purchaseItem(selectedTrack.getMusicID());
                } else if (!selectedTrack.isPlaying()) {
                    for (int i = 0; i < musicTracks.size(); i++) {
                        musicTracks.get(i).setPlaying(false);
                    }
                    selectedTrack.setPlaying(true);
                    trackAdapter.notifyDataSetChanged();
                    ((MainActivity) getActivity()).setTrack(selectedTrack);
                    // Same filtering as the click path: only purchasability -1 or 1 is passed to
                    // playTrack with the album.
                    ArrayList<MusicTrack> purchasedTracks = new ArrayList<>();
                    for (MusicTrack track : album.getTracks()) {
                        if (track.getPurchasability() == -1
                                || track.getPurchasability() == 1) {
                            purchasedTracks.add(track);
                        }
                    }
                    album.setTracks(purchasedTracks);
                    ((MainActivity) getActivity()).playTrack(selectedTrack, album, false);
                }
            }
        }
    }
}
