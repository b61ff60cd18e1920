/*
 * Shows the video albums handed in through the fragment arguments as a three-column grid, and
 * opens a VideoListFragment for the tapped album. The album list arrives only through newInstance,
 * which stores it under the "Videos" key. onCreateView reads that key back before setupAdapter
 * binds the list to the RecyclerView. Album taps push the list fragment on top of this one in the
 * shared container and record the step on the back stack, so going back returns to the grid. The
 * toolbar title is set to the video string on attach and again on each resume.
 */
package fm.nassifzeytoun.fragments.VideoGallery;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnenia.core.common_resources.ActionBarOptions;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.adapters.video.VideoAlbumsAdapter;
import fm.nassifzeytoun.datalayer.Models.VideoGallery.VideoAlbum;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.fragments.BaseFragment;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.widget.SpaceItemDecoration;

import java.util.ArrayList;

public class VideoAlbumsFragment extends BaseFragment {
    private ArrayList<VideoAlbum> albums;
    private LinearLayout rootLayout;
    private RecyclerView recyclerView;
    private VideoAlbumsAdapter adapter;
    private MyHttpClient myHttpClient;


    /**
     * Stores the albums as a parcelable list under "Videos". This is the only path that fills the
     * arguments, so creating the fragment any other way leaves getArguments() null and
     * onCreateView fails.
     */
    public static VideoAlbumsFragment newInstance(ArrayList<VideoAlbum> albums) {
        VideoAlbumsFragment fragment = new VideoAlbumsFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList("Videos", albums);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Needs recyclerView and albums to be set first, which is why onCreateView calls it last,
     * after the layout manager and the argument lookup.
     */
    private void setupAdapter() {
        adapter = new VideoAlbumsAdapter(getActivity(), albums);
        recyclerView.setAdapter(adapter);
        adapter.setOnAlbumClickListener(new VideoAlbumsAdapter.OnAlbumClickListener() {
            @Override
            public void onAlbumClick(VideoAlbum videoAlbum) {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                // Using add rather than replace keeps this fragment in the container beneath the
                // list, so popping the back stack shows the grid again without rebuilding it.
                ft.add(R.id.container, VideoListFragment.newInstance(videoAlbum));
                ft.addToBackStack(getString(R.string.TAG_VIDEO));
                ft.commit();
            }
        });
        showContentView();
    }

    @Override
    public boolean enableActionBarHome(ActionBarOptions actionBarOptions) {
        super.enableActionBarHome(actionBarOptions);
        return true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setPlayer();
    }


    /**
     * The cast requires the host activity to be MainActivity; any other host throws
     * ClassCastException here and again in onResume.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.Video));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = withLoadingView(inflater, R.layout.fragment_video_albums, R.color.dark_background);
        rootLayout = view.findViewById(R.id.root);
        recyclerView = view.findViewById(R.id.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(10));
        albums = getArguments().getParcelableArrayList("Videos");
        setupAdapter();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (myHttpClient != null) {
            myHttpClient.cancelAllRequests(true);
        }

    }

    @Override
    public void onDetach() {

        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.Video));
    }

    @Override
    public String setActionBarTitle(ActionBarOptions actionBarOptions) {
        super.setActionBarTitle(actionBarOptions);
        return getString(R.string.Video);
    }

    @Override
    public boolean showActionBar(ActionBarOptions actionBarOptions) {
        super.showActionBar(actionBarOptions);
        return true;
    }

}
