/*
 * Lists one album's tracks and lets the user play or pause, share, buy or download each one,
 * keeping each row's playing flag in step with the player in MainActivity. The album and an
 * optional song id come from the arguments. onViewCreated reads them and starts the matching song,
 * and every onResume rebuilds the adapter. The player callbacks onPlaying, onNextTrack and
 * onPreviousTrack resync the flags through syncPlayingState, while onPaused clears them all.
 * Tracks whose purchasability is 0 go to purchaseItem instead of playing or downloading.
 */
package fm.nassifzeytoun.fragments.album;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.ui.music.MusicTrackAdapter;
import fm.nassifzeytoun.datalayer.Models.MusicGallery.MusicAlbum;
import fm.nassifzeytoun.datalayer.Models.MusicGallery.MusicTrack;
import fm.nassifzeytoun.datalayer.Models.Playlist;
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

public class MusicTrackListFragment extends BaseFragment implements View.OnClickListener,
        MusicPlayerActivity.PlayerListener {
    private MusicAlbum album;
    private ArrayList<MusicTrack> tracks;
    private RecyclerView trackList;
    private MusicTrackAdapter adapter;
    /**
     * Song id read from the arguments in onViewCreated; it is null when newInstance got null.
     */
    private String songId = "";
    /**
     * Row picked for download, kept so that onRequestPermissionsResult can retry the same row
     * after the storage permission is granted.
     */
    private int selectedIndex;

    /**
     * Without storage permission it asks for it with request code 2. With permission, an unsaved
     * track is queued through DownloadHelper, and an already saved track opens a cancel or delete
     * dialog.
     */
    private void downloadTrack() {
        if (PermissionPrefs.hasPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (tracks.get(selectedIndex) != null) {
                if (!Playlist.isSaved(tracks.get(selectedIndex))) {
                    DownloadHelper m = new DownloadHelper(getActivity());
                    long id = m.enqueueDownload(Uri.parse(tracks.get(selectedIndex).getPath()), tracks.get(selectedIndex).getMusicID(),
                            tracks.get(selectedIndex).getName());
                    // The track is recorded in Playlist only when enqueueDownload returns
                    // something other than -101. The row and the activity's playlist are refreshed
                    // in both cases.
                    if (id != -101) {
                        Playlist.saveMusicTrackInPlaylist(tracks.get(selectedIndex), id);
                    }
                    adapter.notifyDataSetChanged();
                    ((MainActivity) getActivity()).refreshPlaylist();
                } else {
                    // A saved track whose download status is 1 is offered cancellation; any other
                    // status offers deletion of the stored download.
                    if (Playlist.getDownloadStatus(tracks.get(selectedIndex).getMusicID()) == 1) {
                        confirmCancelDownload(tracks.get(selectedIndex));
                    } else {
                        confirmDeleteDownload(tracks.get(selectedIndex));
                    }
                }
            }
        } else {
            // Request code 2 must match the case handled in onRequestPermissionsResult.
            PermissionPrefs.requestPermissionWithRationale(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    getString(R.string.WRITE_EXTERNAL_STORAGE), 2);
        }
    }


    /**
     * On Yes it removes the Playlist entry and the downloaded data keyed by the music id, then
     * refreshes the rows and the activity's playlist; No does nothing.
     */
    private void confirmDeleteDownload(final MusicTrack track) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        builder.setMessage(getString(R.string.Confirm_Delete_song));
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                Playlist.deletePlaylist(track);
                new DownloadHelper(getActivity()).deleteDownload(track.getMusicID());
                adapter.notifyDataSetChanged();
                ((MainActivity) getActivity()).refreshPlaylist();
            }
        });
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * songid may be null, as both shown callers pass. The keys "music_album" and "song_id" are
     * read back in onViewCreated and onResume.
     */
    public static MusicTrackListFragment newInstance(MusicAlbum album,String songid) {
        MusicTrackListFragment fragment = new MusicTrackListFragment();
        Bundle args = new Bundle();
        args.putParcelable("music_album", album);
        args.putString("song_id", songid);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Sets the flag on the row matching the activity's current track from the player state and
     * clears the flag on every other row.
     */
    private void syncPlayingState() {
        // With no current track the flags are left as they are. Example: rows A, B and C with B
        // current and playing give only B true; if B is current but paused, all three end false.
        if (getActivity() != null && ((MainActivity) getActivity()).getCurrentTrack() != null) {
            for (int i = 0; i < tracks.size(); i++) {
                if (tracks.get(i).getMusicID().equals(((MainActivity) getActivity())
                        .getCurrentTrack().getMusicID())) {
                    if (((MainActivity) getActivity()).isMusicPlaying()) {
                        tracks.get(i).setPlaying(true);
                    } else {
                        tracks.get(i).setPlaying(false);
                    }

                } else {
                    tracks.get(i).setPlaying(false);
                }
            }
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on every onResume with a fresh adapter, so list state is rebuilt from tracks each time.
     */
    private void setUpTrackList() {
        adapter = new MusicTrackAdapter(getActivity(), tracks, true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        trackList.setLayoutManager(layoutManager);
        // Because this method runs again on every resume, the guard keeps a single top-spacing
        // decoration instead of stacking one per resume.
        if (trackList.getItemDecorationCount() == 0) {
            trackList.addItemDecoration(new FirstItemTopSpacingDecoration(10));
        }
        trackList.setAdapter(adapter);
        adapter.setListener(new MusicTrackAdapter.MusicTrackClickListener() {
            @Override
            public void onShareClick(int index) {
                if (tracks.get(index) != null) {
                    AppUtils.shareText(getActivity(), tracks.get(index).getShareText());
                }
            }

            @Override
            public void onAddPlaylistClick(int index) {
                // Purchasability 0 sends the track to purchase instead of download.
                if(tracks.get(index).getPurchasability() == 0){
                   purchaseItem(tracks.get(index).getMusicID());
                }
                else {
                    selectedIndex = index;
                    downloadTrack();
                }
            }

            @Override
            public void onPlayPauseClick(int index) {
                if(tracks.get(index).getPurchasability() == 0){
                    purchaseItem(tracks.get(index).getMusicID());
                }
                else {
                    // Pausing the row that is already playing only toggles the player; setTrack
                    // and playTrack are not called.
                    if (tracks.get(index).isPlaying()) {//was playing make pause
                        tracks.get(index).setPlaying(false);
                        adapter.notifyDataSetChanged();
                        ((MainActivity) getActivity()).togglePlayPause();
                    } else {
                        // Clears every flag first so that only the chosen row shows as playing.
                        for (int i = 0; i < tracks.size(); i++) {
                            tracks.get(i).setPlaying(false);
                        }
                        tracks.get(index).setPlaying(true);
                        adapter.notifyDataSetChanged();
                        ((MainActivity) getActivity()).setTrack(tracks.get(index));
                        // Builds the play queue from the album's tracks whose purchasability is -1
                        // or 1 and stores it on the album before playTrack. Example:
                        // purchasabilities 1, 0, -1 give a queue of the first and third tracks.
                        // This local trackList hides the field of the same name.
                        ArrayList<MusicTrack>trackList = new ArrayList<>();
                        for(MusicTrack track : album.getTracks()){
                            if(track.getPurchasability() == -1
                                    || track.getPurchasability() == 1){
                                trackList.add(track);
                            }
                        }
                        album.setTracks(trackList);
                        ((MainActivity) getActivity()).playTrack(tracks.get(index), album, false);
                    }
                }

            }
        });

        // Applies the player's current state to the new rows.
        syncPlayingState();
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * On Yes it reads the Playlist entry to get its download id before deleting the entry, then
     * cancels the download and removes the stored data and the entry; No does nothing.
     */
    private void confirmCancelDownload(final MusicTrack track) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        builder.setMessage(getString(R.string.Stop_download));
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                Playlist playlist = Playlist.getPlaylist(track.getMusicID());
                new DownloadHelper(getActivity()).cancelDownload(playlist.getDownloadID());
                new DownloadHelper(getActivity()).deleteDownload(track.getMusicID());
                Playlist.deletePlaylist(track);
                adapter.notifyDataSetChanged();
                ((MainActivity) getActivity()).refreshPlaylist();
            }
        });
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }


    /**
     * Any encoding or JSON exception from the purchase call is printed and not rethrown.
     */
    private void purchaseItem(String itemId){
        try {
            ((MainActivity)getActivity()).purchase(itemId);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Linear search that compares getitemId, not getMusicID, with the given id. It returns the
     * first match, or null when tracks is null or nothing matches.
     */
    MusicTrack findTrackById(String id) {
        if (tracks == null) {
            return null;
        }
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).getitemId().equals(id)) {
                return tracks.get(i);
            }
        }
        return null;
    }


    @Override
    public boolean enableActionBarHome(com.selnenia.core.common_resources.ActionBarOptions cfg) {
        super.enableActionBarHome(cfg);
        return true;
    }

    @Override
    public boolean showActionBar(com.selnenia.core.common_resources.ActionBarOptions cfg) {
        super.showActionBar(cfg);
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The tracks are already local, so the loading view is dropped at once. The fragment then
        // registers itself for player callbacks.
        loadingView.setLoading(false);
        showContentView();
        ((MainActivity) getActivity()).setPlayerListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = withLoadingView(inflater,R.layout.fragment_music_track_list_exclusive,R.color.dark_background);
        trackList = (RecyclerView) view.findViewById(R.id.recycler_view);
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Storage permission result from downloadTrack: if granted, the download is retried
            // for selectedIndex; otherwise a denial toast is shown.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    downloadTrack();

                } else {

                    Toast.makeText(getActivity(), getString(R.string.WRITE_EXTERNAL_STORAGE_DENIED), Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getArguments() != null) {
            // Re-reads the album from the arguments on every resume and rebuilds the list from it.
            album = getArguments().getParcelable("music_album");
            if (album != null) {
                tracks = album.getTracks();
                setUpTrackList();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        songId = getArguments().getString("song_id");
        // Fills album and tracks here so findTrackById works before onResume has run.
        album = getArguments().getParcelable("music_album");
        if (album != null) {
            tracks = album.getTracks();
        }
       // Auto-play happens only for a non-empty id that matches a row. A purchasability of 0
       // starts a purchase instead, and a row already playing is left alone.
       if(songId != null && !songId.isEmpty()){
           MusicTrack track = findTrackById(songId);
           if(track != null){
               if(track.getPurchasability() == 0){
                   purchaseItem(track.getMusicID());
               }
               else {
                   if(!track.isPlaying()){
                       for (int i = 0; i < tracks.size(); i++) {
                           tracks.get(i).setPlaying(false);
                       }
                       track.setPlaying(true);
                       // The adapter is only created in onResume
                       if (adapter != null) {
                           adapter.notifyDataSetChanged();
                       }
                       ((MainActivity) getActivity()).setTrack(track);
                       ArrayList<MusicTrack>trackList = new ArrayList<>();
                       for(MusicTrack trackItem : album.getTracks()){
                           if(trackItem.getPurchasability() == -1
                                   || trackItem.getPurchasability() == 1){
                               trackList.add(trackItem);
                           }
                       }
                       album.setTracks(trackList);
                       ((MainActivity) getActivity()).playTrack(track, album, false);
                   }
               }
           }
       }

    }

    @Override
    public String setActionBarTitle(com.selnenia.core.common_resources.ActionBarOptions cfg) {
        super.setActionBarTitle(cfg);
        // An empty title is returned for this screen.
        return "";
    }


    @Override
    public void onPaused() {
        // Clears every row's playing flag when the player reports a pause.
        if (getActivity() != null && tracks != null) {
            for (int i = 0; i < tracks.size(); i++) {
                tracks.get(i).setPlaying(false);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onNextTrack() {
        syncPlayingState();
    }

    @Override
    public void onPreviousTrack() {
        syncPlayingState();
    }

    @Override
    public void onPlaying() {
        syncPlayingState();
    }
}
