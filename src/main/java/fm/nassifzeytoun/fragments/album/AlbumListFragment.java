/*
 * Shows a given list of music albums in a three-column grid and, when an album is tapped, stacks a
 * track list for it over the current screen. The albums come in through the fragment arguments set
 * by newInstance, onCreateView reads them back after building the grid, and setUpAlbums binds them
 * to a MusicAlbumAdapter and switches from the loading view to the content. The toolbar and action
 * bar title are set to the Music string on attach, on resume and when the action bar asks for a
 * title.
 */
package fm.nassifzeytoun.fragments.album;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.ui.music.MusicAlbumAdapter;
import fm.nassifzeytoun.datalayer.Models.MusicGallery.MusicAlbum;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.fragments.BaseFragment;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.widget.SpaceItemDecoration;

import java.util.ArrayList;

public class AlbumListFragment extends BaseFragment{

    private RecyclerView albumList;
    private MusicAlbumAdapter adapter;
    private LinearLayout rootLayout;
    private ArrayList<MusicAlbum> albums;
    private MyHttpClient httpClient;

    /**
     * Stores the list under the key "albums", the same key onCreateView reads, so the albums are
     * kept with the fragment's arguments when the framework recreates it.
     */
    public static AlbumListFragment newInstance(ArrayList<MusicAlbum> albums) {
        AlbumListFragment fragment = new AlbumListFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList("albums",albums);
        fragment.setArguments(args);

        return fragment;
    }



    /**
     * Needs albumList and albums to be set first, which onCreateView does just before calling it.
     */
    private void setUpAlbums(){
        adapter = new MusicAlbumAdapter(getActivity(),albums);
        albumList.setAdapter(adapter);
        adapter.setListener(new MusicAlbumAdapter.MusicAlbumClickListener() {
            @Override
            public void onAlbumClick(MusicAlbum album) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                        .beginTransaction();
                // add, not replace, keeps this grid alive under the new fragment, and the back
                // stack entry lets Back return to the grid.
                transaction.add(R.id.container, TrackListFragment.newInstance(album, null));
                transaction.addToBackStack(getString(R.string.TAG_MUSIC_TRACK));
                // Commits even if the activity has already saved its state, at the cost that the
                // transaction may be lost if that state is restored.
                transaction.commitAllowingStateLoss();
            }
        });
        showContentView();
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
        setPlayer();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((MainActivity)getActivity()).setToolbarTitle(getString(R.string.Music));
    }





    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = withLoadingView(inflater,R.layout.fragment_music_albums,R.color.dark_background);

        rootLayout = (LinearLayout) view.findViewById(R.id.root);
        albumList = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Three albums per row, with SpaceItemDecoration(10) spacing the cells.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        albumList.setLayoutManager(layoutManager);
        albumList.addItemDecoration(new SpaceItemDecoration(10));

        // Must run before setUpAlbums, which hands this list to the adapter.
        albums = getArguments().getParcelableArrayList("albums");
        setUpAlbums();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(httpClient != null ){
            httpClient.cancelAllRequests(true);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).setToolbarTitle(getString(R.string.Music));
    }

    @Override
    public String setActionBarTitle(com.selnenia.core.common_resources.ActionBarOptions cfg) {
        super.setActionBarTitle(cfg);
        return getString(R.string.Music);
    }
}
