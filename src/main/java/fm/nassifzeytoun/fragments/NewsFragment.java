/*
 * Fetches the news feed from the server and splits it into a swipeable pager of highlighted
 * stories above a vertical list of regular ones. onViewCreated starts loadNews, which posts a
 * request built by RequestDataProvider and parses the JSON reply as
 * ServerResponse<ArrayList<NewsItem>>. The handler's onStart and onFinish toggle the loading view,
 * and onServerSuccess sorts items by display level into the pager and the list. Data and server
 * errors show an indefinite snackbar whose Retry runs loadNews again, while connectivity errors
 * only toast. The client is kept in a field so onDestroyView can cancel its requests, and videos
 * are released on pause and on every page change.
 */
package fm.nassifzeytoun.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.selnenia.core.common_resources.ActionBarOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.reflect.TypeToken;
import me.relex.circleindicator.CircleIndicator;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.adapters.NewsAdapter;
import fm.nassifzeytoun.adapters.TabsPagerAdapter;
import fm.nassifzeytoun.datalayer.Models.NewsItem;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.RequestDataProvider;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.Server.ServerResponse;
import fm.nassifzeytoun.datalayer.Server.ServerResponseHandler;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.utilities.AppUtils;
import fm.nassifzeytoun.widget.FirstItemTopSpacingDecoration;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;

public class NewsFragment extends BaseFragment {
    /**
     * Replaced on each loadNews call, retries included, so onDestroyView cancels only the most
     * recent client's requests.
     */
    private MyHttpClient client;
    private ViewPager pager;
    private CircleIndicator indicator;
    private RecyclerView recyclerView;
    private RelativeLayout root;
    private AppCompatTextView highlightText, dateText;

    /**
     * Loads the news from the server async, and shows them on the screen
     */
    private void loadNews() throws JSONException, UnsupportedEncodingException {
        // The request needs an activity as its context, so nothing is sent while the fragment is
        // detached; the field then stays as it was.
        if (getActivity() == null) {
            return;
        }

        client = new MyHttpClient();


        RequestModel requestModel = new RequestDataProvider(getActivity()).getNews();

        // The anonymous TypeToken subclass keeps the full generic type at runtime, so the handler
        // can deserialize the nested list of NewsItem; a plain class literal would lose the
        // element type.
        Type responseType = new TypeToken<ServerResponse<ArrayList<NewsItem>>>() {}.getType();

        client.post(getActivity(), requestModel.getUrl(), requestModel.getEntity(), "application/json", new ServerResponseHandler<ArrayList<NewsItem>>(responseType) {
            @Override
            public void onConnectivityError(String errorMessage) {
                // Connectivity failures only toast and offer no Retry, unlike data and server
                // failures below.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onDataError(String errorMessage) {
                showRetrySnackbar(errorMessage);

            }

            @Override
            public void onFinish() {
                super.onFinish();

                // onFinish follows every outcome, so the loading view is hidden whether the
                // request succeeded or failed.
                loadingView.setLoading(false);
                showContentView();
            }

            @Override
            public void onServerFailure(String failureMessage) {
                showRetrySnackbar(failureMessage);
            }

            @Override
            public void onStart() {
                super.onStart();

                loadingView.setLoading(true);
                showLoadingView();
            }

            @Override
            public void onServerSuccess(ArrayList<NewsItem> newsList, String successMessage) {
                // The reply can arrive after the user has left this screen; without this check the
                // child fragment manager and views of a detached fragment would be touched.
                if (!isAdded() || getActivity() == null) {
                    return;
                }

                ArrayList<NewsItem> highlightedNews = new ArrayList<>();
                ArrayList<NewsItem> regularNews = new ArrayList<>();


                // Example: display levels [1, 0, 2, 0] give one pager page and two list rows; the
                // item with level 2, like any level other than 0 or 1, appears in neither.
                for (int i = 0; i < newsList.size(); i++) {
                    if (newsList.get(i).getDisplayLevel() == 1) {
                        highlightedNews.add(newsList.get(i));
                    } else if (newsList.get(i).getDisplayLevel() == 0) {
                        regularNews.add(newsList.get(i));
                    }
                }
                showNewsPages(highlightedNews);
                showNewsList(regularNews);
            }
        });
    }

    public static NewsFragment newInstance() {
        return new NewsFragment();
    }

    /**
     * Sets the news pages
     */
    private void showNewsPages(ArrayList<NewsItem> items) {

        // The child fragment manager makes the page fragments belong to this fragment, and a fresh
        // adapter per call means a retry rebuilds all pages.
        TabsPagerAdapter adapter = new TabsPagerAdapter(getChildFragmentManager());
        for (NewsItem item : items) {
            adapter.addFragmentWithSubtitle(NewsImageFragment.newInstance(item, true), item.getTitle(), item.getDateIn());
        }

        pager.setAdapter(adapter);
        indicator.setViewPager(pager);

        /**
         * Changing the displayed heading of the viewpager when the user moves through pages
         */
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {

                //Heading
                highlightText.setText(adapter.getPageTitle(position));

                //Date
                dateText.setText(AppUtils.formatLocalizedDate(adapter.getSubtitle(position).toString()));

                JCVideoPlayer.releaseAllVideos();
            }
        });

        //initial title when the news pages first appear on the screen
        if (items.size() > 0) {
            // onPageSelected does not fire for the first page when the adapter is set, so page 0's
            // heading and date are filled in here; with no highlighted items both texts keep their
            // layout values.
            highlightText.setText(adapter.getPageTitle(0));
            dateText.setText(AppUtils.formatLocalizedDate(adapter.getSubtitle(0).toString()));
        }

    }

    /**
     * Shows a snackbar that contains a retry button
     */
    private void showRetrySnackbar(String errorMessage) {
        if (getActivity() == null) {
            return;
        }

        // LENGTH_INDEFINITE keeps the message on screen until the user acts on or dismisses it, so
        // Retry stays reachable.
        Snackbar snackbar = Snackbar.make(root, errorMessage, Snackbar.LENGTH_INDEFINITE);

        /**
         * Sets the retry button
         */
        snackbar.setActionTextColor(Color.RED).setAction(getString(R.string.Retry), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Retry builds a new client and repeats the whole load; JSON or encoding
                    // exceptions thrown while building the request are only logged.
                    loadNews();
                } catch (JSONException e) {
                    e.printStackTrace();

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
        snackbar.show();
    }

    /**
     * Sets the UI for the list of news
     */
    private void showNewsList(ArrayList<NewsItem> items) {

        if (getActivity() == null) {
            return;
        }

        // A new adapter and layout manager are created on each call, so a retry replaces the
        // previous list rather than appending to it.
        NewsAdapter adapter = new NewsAdapter(getActivity(), items);
        LinearLayoutManager linearLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.addItemDecoration(new FirstItemTopSpacingDecoration(0));
        recyclerView.setLayoutManager(linearLayout);
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);


        /**
         * On a news items was clicked, opens the details of the news item
         */
        adapter.setClickListener(new NewsAdapter.NewsClickListener() {
            @Override
            public void onNewsClick(NewsItem item) {
                openNewsItem(item);
            }
        });
    }

    /**
     * Assumes the fragment is attached to a MainActivity: the unchecked cast and getActivity()
     * would fail otherwise.
     */
    void openNewsItem(NewsItem item) {

        NewsDetailsFragment fragment = NewsDetailsFragment.newInstance(item);
        //Sets the current fragment in the main activity to the news details fragment
        ((MainActivity) getActivity()).setCurrentFragment(fragment);

        // The details screen replaces whatever is in R.id.container, which includes this news
        // fragment.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment);
        // Naming the back stack entry TAG_NEWS lets Back pop the details screen and return to the
        // news feed.
        ft.addToBackStack(getString(R.string.TAG_NEWS));
        // commitAllowingStateLoss lets the switch happen even after the activity has saved its
        // state, at the cost that the transaction can be lost if that state is later restored.
        ft.commitAllowingStateLoss();
    }


    @Override
    public boolean enableActionBarHome(ActionBarOptions arg0) {
        super.enableActionBarHome(arg0);
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onViewCreated runs before this method, so the news request has already been issued when
        // the loading view is cleared here.
        loadingView.setLoading(false);
        showContentView();
        setPlayer();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the other fragments, the cast here is unchecked, so any attached host must be a
        // MainActivity.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.News_feed));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = withLoadingView(inflater, R.layout.fragment_news, R.color.white);
        root = (RelativeLayout) view.findViewById(R.id.root);
        pager = (ViewPager) view.findViewById(R.id.pager);
        indicator = (CircleIndicator) view.findViewById(R.id.indicator);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_news);
        highlightText = (AppCompatTextView) view.findViewById(R.id.highlight_text);
        dateText = (AppCompatTextView) view.findViewById(R.id.date);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The client is null if loadNews returned early for lack of an activity; passing true lets
        // in-flight requests be interrupted, so their callbacks do not touch a destroyed view.
        if (client != null) {
            client.cancelAllRequests(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any video in the pages once the fragment is no longer in the foreground.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // The request starts only after the views are bound in onCreateView, so the response
            // callbacks can fill them in.
            loadNews();
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String setActionBarTitle(ActionBarOptions arg0) {
        super.setActionBarTitle(arg0);
        return getString(R.string.News_feed);
    }

    @Override
    public boolean showActionBar(ActionBarOptions arg0) {
        super.showActionBar(arg0);
        return true;
    }


}
