/*
 * Shows one news item's thumbnail, loaded with Glide, and can open that item's details when
 * tapped. The item and the clickable flag travel in the fragment arguments, which onViewCreated
 * reads back before wiring the tap and starting the image load.
 */
package fm.nassifzeytoun.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;

import com.selnenia.core.common_resources.ActionBarOptions;
import com.bumptech.glide.Glide;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.NewsItem;
import fm.nassifzeytoun.ui.MainActivity;

import org.parceler.Parcels;

public class NewsImageFragment extends BaseFragment {
    private ImageView imageView;
    private NewsItem newsItem;
    /**
     * Defaults to false; it is kept when the arguments lack the key, because getBoolean falls back
     * to the current value.
     */
    boolean clickable = false;

    public NewsImageFragment() {

    }

    /**
     * The values are kept in the arguments and read back in onViewCreated, so a fragment rebuilt
     * by the system keeps them.
     */
    public static NewsImageFragment newInstance(NewsItem newsItem, boolean clickable) {
        NewsImageFragment imageFragment = new NewsImageFragment();
        Bundle args = new Bundle();
        args.putParcelable("news_item", Parcels.wrap(newsItem));
        args.putBoolean("clickable", clickable);
        imageFragment.setArguments(args);
        return imageFragment;
    }

    /**
     * Answers true after the base call, as showActionBar below does.
     */
    @Override
    public boolean enableActionBarHome(ActionBarOptions actionBarOptions) {
        super.enableActionBarHome(actionBarOptions);
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = withLoadingView(inflater, R.layout.fragment_image_view, R.color.dark_background);
        imageView = view.findViewById(R.id.image);
        // The image needs no data fetch before display, so loading is cleared and the content
        // shown while the view is created; Glide fills the image later.
        loadingView.setLoading(false);
        showContentView();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // Parcels.unwrap turns the stored wrapper back into a NewsItem; without arguments both
            // fields keep their defaults, so nothing is clickable and no image loads.
            newsItem = Parcels.unwrap(getArguments().getParcelable("news_item"));
            clickable = getArguments().getBoolean("clickable", clickable);
        }
        if (clickable) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored when no item was passed. The cast requires the host to be
                    // MainActivity, which is told the new current fragment before the transaction
                    // replaces the container.
                    if (newsItem != null) {
                        NewsDetailsFragment detailsFragment = NewsDetailsFragment.newInstance(newsItem);
                        ((MainActivity) getActivity()).setCurrentFragment(detailsFragment);
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.container, detailsFragment);
                        transaction.addToBackStack(getString(R.string.TAG_NEWS));
                        // commitAllowingStateLoss lets the replace go through even after the
                        // activity's state has been saved, at the cost that the change may be lost
                        // if that state is restored.
                        transaction.commitAllowingStateLoss();
                    }
                }
            });
        }
        if (newsItem != null) {
            // centerCrop fills the view by cropping the edges, and the placeholder cover shows
            // until the thumbnail arrives.
            Glide.with(getActivity()).load(newsItem.getThumbImageURL()).centerCrop().placeholder(R.drawable.default_place_holder_cover).into(imageView);
        }
    }

    @Override
    public String setActionBarTitle(ActionBarOptions actionBarOptions) {
        // Discards the base result and returns an empty string as the title.
        super.setActionBarTitle(actionBarOptions);
        return "";
    }

    @Override
    public boolean showActionBar(ActionBarOptions actionBarOptions) {
        super.showActionBar(actionBarOptions);
        return true;
    }
}
