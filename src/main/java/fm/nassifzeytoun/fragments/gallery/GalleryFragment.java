/*
 * Shows one album's images in a three-column grid built from the list passed to newInstance.
 * Tapping an image opens GalleryDetailsFragment at that image. For items not yet available, the
 * tap instead asks MainActivity for purchasing options. The list is read and bound in
 * onCreateView, so the click handler and the details screen work on the same items and positions.
 */
package fm.nassifzeytoun.fragments.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnenia.core.common_resources.ActionBarOptions;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.ui.gallery.GalleryAdapter;
import fm.nassifzeytoun.datalayer.Models.ImageGallery.GalleryItem;
import fm.nassifzeytoun.fragments.BaseFragment;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.widget.SpaceItemDecoration;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;

public class GalleryFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private GalleryAdapter adapter;
    private RelativeLayout rootLayout;
    /**
     * Images from the "galleries" argument. Positions reported by the adapter index into this
     * list.
     */
    private ArrayList<GalleryItem> items;

    private void setupAdapter() {
        adapter = new GalleryAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);

        adapter.setListener(new GalleryAdapter.GalleryClickListener() {
            @Override
            public void onGalleryClick(int position) {
                GalleryItem item = items.get(position);
                // Only -1 and 1 open the details. Any other value, such as 0, goes to purchasing.
                if (item.getPurchasability() == -1 || item.getPurchasability() == 1) {
                    FragmentManager childFm = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = childFm.beginTransaction();
                    // Passes the whole list plus the tapped position, so the details pager can
                    // swipe to nearby images. Example: tapping the third cell opens the details at
                    // index 2.
                    transaction.add(R.id.container, GalleryDetailsFragment.newInstance(items, position));
                    transaction.addToBackStack(getString(R.string.TAG_GALLERY_DETAILS));
                    // commitAllowingStateLoss lets the commit go through even after the activity's
                    // state has been saved. The cost is that this transaction is lost if that
                    // state is later restored.
                    transaction.commitAllowingStateLoss();
                    // Runs the pending transaction at once, so the details fragment is attached
                    // before this click returns.
                    childFm.executePendingTransactions();
                } else {
                    purchaseItem(item.getId());
                }
            }
        });

    }

    private void purchaseItem(String itemId) {
        // Encoding and JSON failures from loading purchase options are only logged.
        try {
            ((MainActivity) getActivity()).loadPurchasingOptions(itemId);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static GalleryFragment newInstance(ArrayList<GalleryItem> galleries) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("galleries", galleries);
        fragment.setArguments(args);
        return fragment;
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.Gallery));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = withLoadingView(inflater, R.layout.fragment_gallery, R.color.dark_background);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        GridLayoutManager linearLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(10));
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.root);

        // Read before setupAdapter, which builds the adapter from this list.
        items = getArguments().getParcelableArrayList("galleries");
        setupAdapter();

        showContentView();

        return rootView;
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
