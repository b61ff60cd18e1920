/*
 * Shows the details of one news item: the item passed to newInstance is unwrapped in onCreate, and
 * onViewCreated then posts a request for it by ID. A successful response fills a swipeable pager
 * with one image or video page per attached file, sets the description, date and title, and keeps
 * the returned details in newsDetails for the share buttons. The request's start and finish
 * callbacks toggle the loading view, and errors show a snackbar whose Retry runs the same request
 * again. The three share icons go through onShareClick to a Facebook share dialog, a WhatsApp send
 * intent, or the Twitter app with a web fallback. Pending requests are cancelled when the view is
 * destroyed, and all video players are released on pause and whenever the pager changes page.
 */
package fm.nassifzeytoun.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.reflect.TypeToken;
import me.relex.circleindicator.CircleIndicator;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.adapters.TabsPagerAdapter;
import fm.nassifzeytoun.datalayer.Models.NewsById;
import fm.nassifzeytoun.datalayer.Models.NewsDetails;
import fm.nassifzeytoun.datalayer.Models.NewsFile;
import fm.nassifzeytoun.datalayer.Models.NewsItem;
import fm.nassifzeytoun.datalayer.Models.VideoGallery.VideoItem;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.RequestDataProvider;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.Server.ServerResponse;
import fm.nassifzeytoun.datalayer.Server.ServerResponseHandler;
import fm.nassifzeytoun.fragments.VideoGallery.VideoPlayerFragment;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.utilities.AppUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.parceler.Parcels;

import com.selnenia.core.common_resources.ActionBarOptions;

public class NewsDetailsFragment extends BaseFragment {
    private ViewPager pager;
    private CircleIndicator indicator;
    private MyHttpClient httpClient;
    private RelativeLayout root;
    private NewsItem newsItem;
    ImageView facebookImage ;
    ImageView whatsappImage ;
    ImageView twitterImage ;
    AppCompatTextView description ;
    AppCompatTextView date ;
    AppCompatTextView title;
    /**
     * Created in onCreate through initCallbackManager, registered with the share dialog in
     * shareLink, and fed by onActivityResult, so the result of the Facebook dialog reaches the
     * registered callback.
     */
    public CallbackManager callbackManager;
    /**
     * Starts as an empty object so a share click before the response arrives calls getters on a
     * real object instead of a null reference; the success handler replaces it with the server's
     * details.
     */
    NewsDetails newsDetails = new NewsDetails();

    /**
     * Does nothing while detached, since both the provider and the post need the activity. A new
     * client is stored on every call, including Retry calls, so onDestroyView cancels through
     * whichever client was created last. newsItem must already be set by onCreate because its ID
     * builds the request.
     */
    private void loadNews() throws JSONException, UnsupportedEncodingException {
        if (getActivity() == null) {
            return;
        }
        httpClient = new MyHttpClient();
        RequestDataProvider provider = new RequestDataProvider(getActivity());
        RequestModel params = provider.getNewsByID(newsItem.getNewsID());
        // The anonymous TypeToken subclass keeps the full generic type ServerResponse<NewsById>,
        // which erasure would otherwise lose, so the handler can parse the body into NewsById.
        Type type = new TypeToken<ServerResponse<NewsById>>() {
        }.getType();
        httpClient.post(getActivity(), params.getUrl(), params.getEntity(), "application/json", new ServerResponseHandler<NewsById>(type) {
            @Override
            public void onServerSuccess(NewsById newsById, String message) {
                // The response can arrive after the user has left the screen; returning here keeps
                // the handler from writing to views of a fragment that is no longer attached.
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                // The pager is filled before the text fields, and the details are stored last so
                // later share clicks use the server's title and share text.
                showNewsFiles(newsById.getNewsFiles());
                description.setText(newsById.getNews().getDescription());
                date.setText( AppUtils.formatLocalizedDate(newsById.getNews().getDateIn()));
                title.setText(newsById.getNews().getTitle());
                newsDetails = newsById.getNews();
            }

            @Override
            public void onConnectivityError(String message) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onDataError(String message) {
                showError(message);
            }

            // Mirrors onStart: it clears the loading state and shows the content area again, so a
            // failed load still leaves the layout visible underneath the error snackbar.
            @Override
            public void onFinish() {
                super.onFinish();
                loadingView.setLoading(false);
                showContentView();
            }

            @Override
            public void onServerFailure(String message) {
                showError(message);
            }

            @Override
            public void onStart() {
                super.onStart();
                loadingView.setLoading(true);
                showLoadingView();
            }
        });
    }

    /**
     * The item is wrapped with Parceler so it can live in the arguments bundle and survive
     * recreation; the "news_item" key must match the one read in onCreate.
     */
    public static NewsDetailsFragment newInstance(NewsItem newsItem) {
        NewsDetailsFragment fragment = new NewsDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable("news_item", Parcels.wrap(newsItem));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a fresh adapter on every call. Files of type 0 become image pages that use the file's
     * video thumbnail URL as the picture, and every other type becomes a video page with that
     * thumbnail and the file path. For example, files of types [0, 1] give two pages, an image
     * then a video, and the indicator shows two dots. An empty list gives a pager with no pages.
     */
    private void showNewsFiles(ArrayList<NewsFile> newsFiles) {
        TabsPagerAdapter adapter = new TabsPagerAdapter(getChildFragmentManager());
        for (NewsFile newsFile : newsFiles) {
            if (newsFile.getType() == 0) {
                NewsItem item = new NewsItem();
                item.setThumbImageURL(newsFile.getVideoThumbURL());
                adapter.addFragment(NewsImageFragment.newInstance(item, false), "");
            } else {
                VideoItem item = new VideoItem();
                item.setImage(newsFile.getVideoThumbURL());
                item.setThumbnail(newsFile.getVideoThumbURL());
                item.setPath(newsFile.getFilePath());
                item.setName("");
                item.setShareText("");
                adapter.addFragment(VideoPlayerFragment.newInstance(item, true), "");
            }
        }
        // The placeholder background is hidden only when at least one page exists, so an item
        // without files keeps showing it.
        if (newsFiles.size() > 0) {
            getView().findViewById(R.id.pager_background).setVisibility(View.GONE);
        }
        try {
            pager.setAdapter(adapter);
        } catch (Exception e) {
            e.toString();
        }
        indicator.setViewPager(pager);
        // Releasing every player on page selection stops a video that was playing on the page the
        // user swiped away from.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                JCVideoPlayer.releaseAllVideos();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The snackbar is indefinite, so it stays on screen until the user acts. Retry calls loadNews
     * again, whose start callback puts the loading view back.
     */
    private void showError(String message) {
        if (getActivity() == null) return;
        Snackbar snackbar = Snackbar.make(root, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setActionTextColor(Color.RED);
        snackbar.setAction(getString(R.string.Retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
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
     * Looks for an activity that accepts plain-text ACTION_SEND and whose package name starts with
     * the Twitter app's prefix, then pins the intent to that component so no chooser is shown.
     * When none matches, it opens the web tweet composer with the URL-encoded text and shows a
     * toast saying the app was not found.
     */
    private void shareOnTwitter(String shareText) {
        boolean twitterExits = false;

        Intent share = new Intent(android.content.Intent.ACTION_SEND);

        share.putExtra(Intent.EXTRA_TEXT, shareText);
        share.setType("text/plain");
        PackageManager pm = getActivity().getPackageManager();
        List<ResolveInfo> res = pm.queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);

        for (final ResolveInfo app : res) {
            if (app.activityInfo.packageName.startsWith("com.twitter.android")) {
                final ActivityInfo activity = app.activityInfo;
                share.setClassName(activity.packageName, activity.name);
                twitterExits = true;
                break;
            }
        }
        if (twitterExits) {
            startActivity(share);
        } else {
            Intent tweetIntent = new Intent();
            tweetIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            tweetIntent.setAction(Intent.ACTION_VIEW);
            tweetIntent.setData(Uri.parse("https://twitter.com/intent/tweet?text=" + encodeText(shareText)));
            startActivity(tweetIntent);
            Toast.makeText(getActivity(), "Twitter app isn\'t found", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Applies form URL encoding in UTF-8, so spaces become '+' and reserved characters are
     * percent-escaped. For example, "a b&c" becomes "a+b%26c". If the exception is raised, the
     * builder stays empty and an empty string is returned.
     */
    private String encodeText(String itemTitle) {
        StringBuilder retBuf = new StringBuilder();
        try {

            retBuf.append(URLEncoder.encode(itemTitle, "UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            Log.wtf(NewsDetailsFragment.class.getName(), "UTF-8 should always be supported", ex);

        }
        return retBuf.toString();
    }

    /**
     * The SDK is initialised only once, with the request code offset taken from LoginFragment, so
     * activity results from its dialogs use codes starting at that offset. Each call creates a new
     * manager and stores it in the shared field.
     */
    public CallbackManager initCallbackManager(Fragment fragment) {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getActivity().getApplicationContext(), LoginFragment.callbackRequestCodeOffset);
        }
        callbackManager = CallbackManager.Factory.create();
        return  callbackManager;
    }
    /**
     * The callback is registered on the field's manager, so this only receives results that
     * onActivityResult forwards to that same manager. The link content takes its URL from imageUrl
     * and uses title as the quote text.
     */
    public void shareLink(Fragment fragment, String title, String description, String imageUrl) {
        ShareDialog shareDialog = new ShareDialog(fragment);

        shareDialog.registerCallback(callbackManager, new FacebookCallback<com.facebook.share.Sharer.Result>() {
            @Override
            public void onSuccess(com.facebook.share.Sharer.Result result) {

            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {

                error.printStackTrace();

            }

        });

        ShareLinkContent linkContent = new ShareLinkContent.Builder()

                .setContentUrl(Uri.parse(imageUrl))

                .setQuote(title)
                .build();


        shareDialog.show(linkContent);
    }

    void shareFacebook(String title, String imageUrl) {
        shareLink(this, title, "", imageUrl);
    }

    /**
     * Codes 0, 1 and 2 match the listeners set in onCreateView; any other value does nothing. Text
     * comes from newsDetails, so before the response arrives these calls read the empty object's
     * values.
     */
    void onShareClick(int type) {
        switch (type) {
            case 0:
                // do facebook share
                shareFacebook(newsDetails.getTitle(), newsDetails.getShareText());
                break;
            case 1:
                // do whatsapp share
                shareOnWhatsapp(newsDetails.getShareText());
                break;
            case 2:
                // do twitter share
                shareOnTwitter(newsDetails.getShareText());
                break;
        }
    }
    /**
     * Setting the package limits the intent to the WhatsApp app. If it is not installed,
     * startActivity throws ActivityNotFoundException and a toast is shown instead.
     */
    void shareOnWhatsapp(String shareText) {
        try {
            Intent waIntent = new Intent(Intent.ACTION_SEND);
            waIntent.setType("text/plain");

            String text = shareText;

            waIntent.setPackage("com.whatsapp");
            waIntent.putExtra(Intent.EXTRA_TEXT, text);

            getActivity().startActivity(waIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "WhatsApp app isn\'t found", Toast.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    public boolean enableActionBarHome(ActionBarOptions options) {
        super.enableActionBarHome(options);
        return true;
    }

    /**
     * Clears any loading state left from view creation and shows the content before the request in
     * onViewCreated toggles it again.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadingView.setLoading(false);
        showContentView();
        setPlayer();
    }

    /**
     * Forwards every result to the callback manager so the Facebook share dialog can deliver its
     * outcome to the callback registered in shareLink.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs before the view exists, so newsItem and callbackManager are both ready before loadNews
     * or any share click uses them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            newsItem = Parcels.unwrap(getArguments().getParcelable("news_item"));
        }
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.News_feed));
        }
        initCallbackManager(this);
    }

    /**
     * Binds every view the response handler and the share actions write to. Each icon passes its
     * own code to onShareClick: 0 for Facebook, 1 for WhatsApp and 2 for Twitter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = withLoadingView(inflater, R.layout.fragment_details_news, R.color.white);
        root = (RelativeLayout) view.findViewById(R.id.root);
        pager = (ViewPager) view.findViewById(R.id.pager);
        indicator = (CircleIndicator) view.findViewById(R.id.indicator);
        facebookImage = view.findViewById(R.id.fb_image);
        whatsappImage = view.findViewById(R.id.whatsapp_image);
        twitterImage = view.findViewById(R.id.twiter_image);
        description = view.findViewById(R.id.description);
        date = view.findViewById(R.id.date);
        title = view.findViewById(R.id.title);
        facebookImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShareClick(0);
            }
        });
        whatsappImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShareClick(1);
            }
        });
        twitterImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShareClick(2);
            }
        });

        return view;
    }

    /**
     * Cancels in-flight requests so their responses stop arriving after the views they update have
     * been torn down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (httpClient != null) {
            httpClient.cancelAllRequests(true);
        }
    }

    /**
     * Stops playback when the fragment leaves the foreground, so videos inside the pager do not
     * keep playing.
     */
    @Override
    public void onPause() {
        super.onPause();
        JCVideoPlayer.releaseAllVideos();
    }

    /**
     * The request starts only here, after onCreateView has bound the text fields and the pager
     * that the success handler writes to.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            loadNews();
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String setActionBarTitle(ActionBarOptions options) {
        super.setActionBarTitle(options);
        return getString(R.string.News_feed);
    }

    @Override
    public boolean showActionBar(ActionBarOptions options) {
        super.showActionBar(options);
        return true;
    }
}
