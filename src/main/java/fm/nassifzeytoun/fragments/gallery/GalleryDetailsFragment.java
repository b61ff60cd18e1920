/*
 * Shows gallery images in a horizontal pager that opens at a chosen index, with share and download
 * buttons in a bottom bar. The list and start position arrive as arguments from newInstance. They
 * are bound in onActivityCreated, after onCreateView has found the pager and wired both buttons to
 * onClick. Tapping an image either opens purchasing options or shows and hides the bottom bar,
 * depending on the item's purchasability. Download first checks the storage permissions, asks for
 * any that are missing, and tries again from onRequestPermissionsResult once one is granted.
 */
package fm.nassifzeytoun.fragments.gallery;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.selnenia.core.common_resources.ActionBarOptions;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.ui.gallery.GalleryItemAdapter;
import fm.nassifzeytoun.datalayer.Models.ImageGallery.GalleryItem;
import fm.nassifzeytoun.datalayer.local.SecurePreferences;
import fm.nassifzeytoun.fragments.BaseFragment;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.utilities.AppUtils;
import fm.nassifzeytoun.utilities.DownloadHelper;
import fm.nassifzeytoun.utilities.PermissionPrefs;
import fm.nassifzeytoun.widget.recyclerviewpager.RecyclerViewPager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;

public class GalleryDetailsFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout rootLayout, bottomLayout;
    private ArrayList<GalleryItem> items;
    private RecyclerViewPager pager;
    private ImageButton shareButton, downloadButton;

    /**
     * Tracks whether the bottom bar is shown. It is flipped together with the bar's visibility on
     * each image tap, so the two stay in step.
     */
    private boolean bottomVisible;

    public static GalleryDetailsFragment newInstance(ArrayList<GalleryItem> items, int position) {
        GalleryDetailsFragment fragment = new GalleryDetailsFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList("list", items);
        // Index of the image to open first; it is read back with a default of 0 if missing.
        args.putInt("position", position);
        fragment.setArguments(args);

        return fragment;
    }

    private void setupPager(int position) {
        final GalleryItemAdapter adapter = new GalleryItemAdapter(getActivity(), items);
        // When the stored "LANGUAGE_ID" is "2", the layout is reversed, so pages run in the
        // opposite horizontal direction. Any other value keeps the normal order.
        LinearLayoutManager layoutManager = SecurePreferences.getInstance(getActivity()).getString("LANGUAGE_ID").equals("2") ? new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true) : new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        pager.setLayoutManager(layoutManager);
        pager.setAdapter(adapter);
        pager.setVisibility(View.VISIBLE);
        // Jumps to the start page only after the adapter is attached, so the position refers to
        // bound items.
        pager.scrollToPosition(position);
        pager.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void onPageChanged(int oldPosition, int newPosition) {

            }

        });

        adapter.setListener(new GalleryItemAdapter.GalleryItemClickListener() {
            @Override
            public void onItemClick(GalleryItem item) {
                // Purchasability 0 sends the tap to purchasing. Every other value, including -1
                // and 1, toggles the bottom bar instead.
                if (item.getPurchasability() == 0) {
                    purchaseItem(item.getId());
                } else {
                    if (bottomVisible) {
                        bottomVisible = false;
                        bottomLayout.setVisibility(View.GONE);
                    } else {
                        bottomVisible = true;
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private void downloadItem() {
        // Downloads only when both storage permissions are held; otherwise write is asked for
        // before read. Example: with neither granted, code 2 asks for write. Once it is granted,
        // onRequestPermissionsResult calls this method again, which now finds read missing and
        // asks with code 1. A second grant then starts the download.
        if (
                PermissionPrefs.hasPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) &&
                        PermissionPrefs.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            try {
                DownloadHelper downloadHelper = new DownloadHelper(getActivity());
                // Downloads the page showing now, by pager.getCurrentPosition(), not the one that
                // was opened first.
                downloadHelper.download(items.get(pager.getCurrentPosition()));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else if (!PermissionPrefs.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE))
            PermissionPrefs.requestPermissionWithRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.WRITE_EXTERNAL_STORAGE), 2);
        else
            PermissionPrefs.requestPermissionWithRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.READ_EXTERNAL_STORAGE), 1);
    }

    private void purchaseItem(String itemId) {
        // Purchasing is handled by MainActivity. Encoding and JSON failures are only logged, so
        // the user sees nothing when they happen.
        try {
            ((MainActivity) getActivity()).loadPurchasingOptions(itemId);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean enableActionBarHome(ActionBarOptions actionBarOptions) {
        super.enableActionBarHome(actionBarOptions);
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The data comes from arguments rather than the network, so loading is cleared and the
        // content shown at once.
        loadingView.setLoading(false);
        showContentView();

        // Without arguments no pager is built and items stays null. Otherwise the pager found in
        // onCreateView, which has already run, is set up here.
        if (getArguments() != null) {
            items = getArguments().getParcelableArrayList("list");
            setupPager(getArguments().getInt("position", 0));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_download:
                // Only -1 and 1 count as downloadable. Any other value, such as 0, opens
                // purchasing for the current item.
                if (items.get(pager.getCurrentPosition()).getPurchasability() == -1 || items.get(pager.getCurrentPosition()).getPurchasability() == 1)
                    downloadItem();
                else
                    purchaseItem(items.get(pager.getCurrentPosition()).getId());
                break;

            case R.id.btn_share:
                // Shares the text of the image now on screen.
                AppUtils.shareText(getActivity(), items.get(pager.getCurrentPosition()).getShareText());
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.Gallery));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = withLoadingView(inflater, R.layout.fragment_gallery_details, R.color.transparent);

        pager = (RecyclerViewPager) rootView.findViewById(R.id.recycler_view);
        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.bottom_layout);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.root);
        shareButton = (ImageButton) rootView.findViewById(R.id.btn_share);
        downloadButton = (ImageButton) rootView.findViewById(R.id.btn_download);

        shareButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty result array, as when the request is interrupted, counts as denied and
                // shows the toast.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Calls downloadItem again rather than downloading directly, so the other
                    // storage permission is checked too.
                    downloadItem();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.READ_EXTERNAL_STORAGE_DENIED), Toast.LENGTH_SHORT).show();
                }
                break;

            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadItem();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.WRITE_EXTERNAL_STORAGE_DENIED), Toast.LENGTH_SHORT).show();
                }
                break;
        }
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
