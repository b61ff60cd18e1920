/*
 * Shows a three-column grid of photo albums passed in through the fragment arguments. Tapping an
 * album stacks a grid of that album's images on top of this screen. newInstance stores the list in
 * a Bundle, onCreateView reads it back under the same key and hands it to the adapter, and
 * setupAdapter wires the click that opens the next screen. The toolbar title is set on attach and
 * set again on resume.
 */
package fm.nassifzeytoun.fragments.gallery;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnenia.core.common_resources.ActionBarOptions;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.ui.gallery.GalleryAlbumAdapter;
import fm.nassifzeytoun.datalayer.Models.ImageGallery.GalleryAlbum;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.fragments.BaseFragment;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.widget.SpaceItemDecoration;

import java.util.ArrayList;

public class GalleryAlbumsFragment extends BaseFragment {
    private LinearLayout rootLayout;
    private RecyclerView recyclerView;
    /**
     * Album list read from the "Gallery" argument in onCreateView; the adapter shows this same
     * list.
     */
    private ArrayList<GalleryAlbum> albums;
    private GalleryAlbumAdapter adapter;
    private MyHttpClient httpClient;

    public static GalleryAlbumsFragment newInstance(ArrayList<GalleryAlbum> albums) {
        GalleryAlbumsFragment fragment = new GalleryAlbumsFragment();
        Bundle args = new Bundle();
        // The key must match the one read in onCreateView, or the grid is built from a null list.
        args.putParcelableArrayList("Gallery", albums);
        fragment.setArguments(args);
        return fragment;
    }

    private void setupAdapter() {
        adapter = new GalleryAlbumAdapter(getActivity(), albums);
        recyclerView.setAdapter(adapter);

        adapter.setListener(new GalleryAlbumAdapter.AlbumClickListener() {
            @Override
            public void onAlbumClick(GalleryAlbum album) {
                // Uses the activity's fragment manager rather than the child one, so the image
                // grid goes into the activity's R.id.container and not inside this fragment's
                // view.
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // add keeps this fragment underneath. Pressing back pops the back-stack entry and
                // shows the albums again.
                transaction.add(R.id.container, GalleryFragment.newInstance(album.getImageItems()));
                transaction.addToBackStack(getString(R.string.TAG_GALLERY));
                transaction.commit();
            }
        });

        // Called after the adapter is set, so the content view appears with items already bound.
        showContentView();
    }

    @Override
    public boolean enableActionBarHome(ActionBarOptions actionBarOptions) {
        super.enableActionBarHome(actionBarOptions);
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

        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.Gallery));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = withLoadingView(inflater, R.layout.fragment_gallery_albums, R.color.dark_background);

        rootLayout = (LinearLayout) rootView.findViewById(R.id.root);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // Three columns, with a 10-unit gap between cells from SpaceItemDecoration.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(10));
        // Needs the arguments set by newInstance. The list is read before setupAdapter because the
        // adapter is built from it.
        albums = getArguments().getParcelableArrayList("Gallery");
        setupAdapter();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (httpClient != null) {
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
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.gallery));
    }

    @Override
    public String setActionBarTitle(ActionBarOptions actionBarOptions) {
        super.setActionBarTitle(actionBarOptions);
        return getString(R.string.Gallery);
    }

    @Override
    public boolean showActionBar(ActionBarOptions actionBarOptions) {
        super.showActionBar(actionBarOptions);
        return true;
    }
}
