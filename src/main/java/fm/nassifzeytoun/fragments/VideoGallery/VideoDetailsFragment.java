/*
 * Shows one video's detail screen with a paged comment list, and sends the comment, like, unlike
 * and delete requests for that video. The video arrives as a parcelable argument, and
 * onActivityCreated loads the first comment page. Each request method posts through a new
 * MyHttpClient, and its handler shows and dismisses the loading view. setRecyclerView builds the
 * adapter once and wires the adapter's callbacks back into these request methods. Later pages
 * either replace or extend the shared comments list, depending on commentCursor, and successful
 * like or comment changes update the VideoItem counters and post a VideoUpdateList event on the
 * global bus.
 */
package fm.nassifzeytoun.fragments.VideoGallery;

import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubePlayerFragment;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.adapters.video.VideoCommentsAdapter;
import fm.nassifzeytoun.datalayer.Models.VideoGallery.Comment;
import fm.nassifzeytoun.datalayer.Models.VideoGallery.VideoItem;
import fm.nassifzeytoun.datalayer.Models.Wall.UserInfo;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.RequestDataProvider;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.Server.ServerResponse;
import fm.nassifzeytoun.datalayer.Server.ServerResponseHandler;
import fm.nassifzeytoun.dialogs.NoPostBlockedDialog;
import fm.nassifzeytoun.eventBus.GlobalBus;
import fm.nassifzeytoun.eventBus.VideoUpdateList;
import fm.nassifzeytoun.fragments.BaseFragment;
import fm.nassifzeytoun.fragments.chat.UserProfileFragment;
import fm.nassifzeytoun.sugar_db.util.ContextUtil;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.ui.ReportCommentActivity;
import fm.nassifzeytoun.utilities.AppUtils;
import com.selnenia.core.common_resources.ActionBarOptions;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;

public class VideoDetailsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Each request method replaces this client, so it holds only the client of the most recent
     * request; onLoadingViewHide and onDestroyView cancel requests through it.
     */
    private MyHttpClient httpClient;
    private VideoCommentsAdapter commentAdapter;
    private XRecyclerView recyclerView;
    private VideoItem video;
    /**
     * The same list object the adapter renders. It is set from the first server page and then
     * cleared or appended in place, so the adapter's reference stays valid.
     */
    private ArrayList<Comment> comments;
    private LinearLayout rootLayout;
    
    /**
     * Paging cursor sent to the server: "0" asks for the first page, and any other value is the ID
     * of the last comment already shown.
     */
    private String commentCursor = "0";

    /**
     * Stores the video under the "videoItem" key, which onActivityCreated reads back; without a
     * non-null item no comments are loaded.
     */
    public static VideoDetailsFragment newInstance(VideoItem video) {

        VideoDetailsFragment fragment = new VideoDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("videoItem", video);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Hides the loading view and shows content before the first comment request, whose own onStart
     * shows the loader again. Comments load only when the arguments hold a video, while setPlayer
     * runs in every case.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadingView.setLoading(false);
        showContentView();

        if (getArguments() != null) {

            video = getArguments().getParcelable("videoItem");
            if (video != null) {
                try {
                    loadComments(commentCursor);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        setPlayer();
    }

    /**
     * On the first call, creates the adapter over the given list and registers all its callbacks;
     * later calls merge the page into the existing list. With commentCursor "0" the list is
     * cleared and refilled, as after posting or deleting a comment, and other screens are told
     * through VideoUpdateList. Otherwise the new page is appended after the current items.
     */
    private void setRecyclerView(ArrayList<Comment> comments) {

        if (commentAdapter == null) {
            // Keeps the server's list as the shared list, so later pages are merged into this same
            // object.
            this.comments = comments;
            commentAdapter = new VideoCommentsAdapter(getActivity(), this.comments, video);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(commentAdapter);

            commentAdapter.setOnCommentListener(new VideoCommentsAdapter.OnCommentPostListener() {
                @Override
                public void onCommentPosted(String commentText) {
                    // Guests get a toast, and a comment that is empty after trimming is dropped
                    // without sending any request.
                    if (!UserInfo.isUserLoggedin(getActivity()))
                        Toast.makeText(getActivity(), getString(R.string.Please_Login_comments), Toast.LENGTH_SHORT).show();
                    else if (TextUtils.isEmpty(commentText.trim()))
                        return;
                    else {
                        try {
                            postComment(commentText);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            commentAdapter.setOnDeleteListener(new VideoCommentsAdapter.OnDeleteListener() {
                @Override
                public void onDelete(final int position) {
                    // Deletion waits for confirmation, and the negative button only closes the
                    // dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getString(R.string.Confirm_Delete_comment));
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                deleteComment(position);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                }
            });

            commentAdapter.setOnReportListener(new VideoCommentsAdapter.OnReportListener() {
                @Override
                public void onReport(int position) {
                    try {
                        // Comments for which this check returns true are never reported, and the
                        // tap is ignored.
                        if (comments.get(position).isUserNassif())
                            return;

                        if (!UserInfo.isUserLoggedin(getActivity()))
                            Toast.makeText(getActivity(), getString(R.string.Please_Login_like), Toast.LENGTH_SHORT).show();
                        else {
                            Intent intent = new Intent(getActivity(), ReportCommentActivity.class);
                            intent.putExtra("commentID", comments.get(position).getCommentID());
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        // Any exception here, such as a position outside the list, is printed and
                        // answered with the same login toast guests see.
                        e.printStackTrace();
                        Toast.makeText(getActivity(), getString(R.string.Please_Login_like), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            commentAdapter.setOnLikeListener(new VideoCommentsAdapter.OnLikeListener() {
                @Override
                public void onLike() {
                    // Toggles the like: a liked video is unliked and an unliked one is liked, but
                    // only for a logged-in user.
                    if (!UserInfo.isUserLoggedin(getActivity()))
                        Toast.makeText(getActivity(), getString(R.string.Please_Login_like), Toast.LENGTH_SHORT).show();
                    else if (video.isLiked()) {
                        try {
                            unlikeVideo();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        try {
                            likeVideo();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            commentAdapter.setOnShareListener(new VideoCommentsAdapter.OnShareListener() {
                @Override
                public void onShare() {
                    // Hands the video's share text to AppUtils, which needs no login.
                    AppUtils.shareText(getActivity(), video.getShareText());
                }
            });

            commentAdapter.setOnCommentClickListener(new VideoCommentsAdapter.OnCommentClickListener() {
                @Override
                public void onCommentClick(int position) {
                    // Opening a profile needs a logged-in user, so a guest's tap does nothing.
                    if(UserInfo.isUserLoggedin(getActivity())) {
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                        if (comments.get(position).getSubscriberGuid().equals(ApplicationContext.getInstance().getUserProfile().getSubscriberGuid()))  // own comment, no profile to open
                            return;

                        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                        // The profile is added over the container instead of replacing this
                        // fragment, and the back-stack entry tagged TAG_USER lets Back return to
                        // this screen.
                        transaction.add(R.id.container,
                                UserProfileFragment.newInstance(
                                        comments.get(position).getNameSubscriber(),
                                        comments.get(position).getImageSubscriber(),
                                        comments.get(position).getSubscriberGuid()));
                        transaction.addToBackStack(getString(R.string.TAG_USER));
                        transaction.commit();
                    }
                }
            });
        }
        else {
            // Cursor "0" means the first page was fetched again, so the old items are replaced
            // instead of being duplicated.
            if (commentCursor.equals("0")) {
                this.comments.clear();
                for (Comment v : comments)
                    this.comments.add(v);
                commentAdapter.notifyDataSetChanged();
                GlobalBus.getBus().post(new VideoUpdateList());
            } else {
                // A later page is appended after the items already shown, keeping the server's
                // order.
                for (Comment v : comments)
                    this.comments.add(v);
                commentAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Posts a request for one page of comments after the given cursor and passes a non-null result
     * to setRecyclerView. An empty page turns load-more off, so reaching the end stops further
     * fetching, and a null result leaves both the list and the load-more state unchanged.
     */
    private void loadComments(String cursor) throws JSONException, UnsupportedEncodingException {

        httpClient = new MyHttpClient();

        RequestDataProvider dataProvider = new RequestDataProvider(getActivity());
        final RequestModel request = dataProvider.getComments(1, video.getId(), cursor);

        // The anonymous TypeToken subclass keeps the generic type
        // ServerResponse<ArrayList<Comment>> at runtime, so Gson can parse the response into
        // Comment objects.
        Type type = new TypeToken<ServerResponse<ArrayList<Comment>>>() { }.getType();

        httpClient.post(getActivity(), request.getUrl(), request.getEntity(), "application/json", new ServerResponseHandler<ArrayList<Comment>>(type) {
            @Override
            public void onServerSuccess(ArrayList<Comment> comments, String message) {

                if(comments != null) {
                    // For example, a page of 20 comments keeps load-more on, and a page of 0
                    // comments turns it off.
                    recyclerView.setLoadingMoreEnabled(comments.size() != 0);

                    setRecyclerView(comments);
                }
            }

            @Override
            public void onServerFailure(String message) {
                // Errors are shown only while the fragment is attached and a message exists, since
                // a toast needs a context.
                if (getActivity() != null && message != null)
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onConnectivityError(String message) {
                if (getActivity() != null && message != null)
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDataError(String message) {
                if (getActivity() != null && message != null)
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoading();
                // Ending both the footer and header loading states lets XRecyclerView fire
                // onLoadMore again on the next scroll to the end.
                recyclerView.loadMoreComplete();
                recyclerView.refreshComplete();
            }
        });
    }

    /**
     * Sends a like for the video. On success it marks the video liked and raises the count by one,
     * for example from 10 to 11, then redraws the adapter and posts VideoUpdateList. Nothing local
     * changes if the adapter has not been built yet.
     */
    private void likeVideo() throws JSONException, UnsupportedEncodingException {

        httpClient = new MyHttpClient();

        RequestDataProvider dataProvider = new RequestDataProvider(getActivity());
        final RequestModel request = dataProvider.likeVideo(video.getId());

        // The String payload type means only the success callback and the message matter here.
        Type type = new TypeToken<ServerResponse<String>>() {}.getType();

        httpClient.post(getActivity(), request.getUrl(), request.getEntity(), "application/json", new ServerResponseHandler<String>(type) {
            @Override
            public void onServerSuccess(String data, String message) {
                if(commentAdapter != null) {
                    video.setLiked(true);
                    video.setNumberOfLikes(video.getNumberOfLikesint() + 1);
                    commentAdapter.notifyDataSetChanged();
                    GlobalBus.getBus().post(new VideoUpdateList());
                }
            }

            @Override
            public void onServerFailure(String message) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onConnectivityError(String message) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDataError(String message) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoading();
            }
        });
    }

    /**
     * Mirrors likeVideo. On success it clears the liked flag and lowers the count by one, for
     * example from 11 to 10, under the same adapter guard.
     */
    private void unlikeVideo() throws JSONException, UnsupportedEncodingException {
        httpClient = new MyHttpClient();

        RequestDataProvider dataProvider = new RequestDataProvider(getActivity());
        final RequestModel request = dataProvider.unLikeVideo(video.getId());

        Type type = new TypeToken<ServerResponse<String>>() {}.getType();

        httpClient.post(getActivity(), request.getUrl(), request.getEntity(), "application/json", new ServerResponseHandler<String>(type) {
            @Override
            public void onServerSuccess(String data, String message) {
                if(commentAdapter != null) {
                    video.setLiked(false);
                    video.setNumberOfLikes(video.getNumberOfLikesint() - 1);
                    commentAdapter.notifyDataSetChanged();
                    GlobalBus.getBus().post(new VideoUpdateList());
                }
            }

            @Override
            public void onServerFailure(String message) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onConnectivityError(String message) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDataError(String message) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoading();
            }
        });
    }

    /**
     * Posts the comment text for the video. A success that carries a message shows it, adds one to
     * the comment count, resets the cursor to "0" and reloads the first page, which replaces the
     * list in setRecyclerView. A special response from the handler opens NoPostBlockedDialog
     * instead.
     */
    private void postComment(String commentText) throws JSONException, UnsupportedEncodingException {

        httpClient = new MyHttpClient();

        RequestDataProvider dataProvider = new RequestDataProvider(getActivity());
        final RequestModel request = dataProvider.postComment(video.getId(), commentText, 1);

        Type type = new TypeToken<ServerResponse<String>>() { }.getType();

        ServerResponseHandler<String> responseHandler = new ServerResponseHandler<String>(type) {
            @Override
            public void onServerSuccess(String data, String message) {
                if (getActivity() != null && message != null) {

                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                    video.setNumberOfComments(video.getNumberOfCommentsint() + 1);
                    // The cursor is reset before reloading so that setRecyclerView takes the
                    // replace branch instead of appending the first page again.
                    commentCursor = "0";
                    try {
                        loadComments(commentCursor);
                    } catch (JSONException | UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onServerFailure(String message) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onConnectivityError(String message) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDataError(String message) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoading();
            }
        };

        // The special-response text is passed to NoPostBlockedDialog, whose contact button closes
        // it and opens a mail composer to the support address.
        responseHandler.setSpecialResponseListener(new ServerResponseHandler.SpecialResponse() {
            @Override
            public void onSpecialResponse(String response) {

                final NoPostBlockedDialog dialog = NoPostBlockedDialog.newInstance(response);
                dialog.show(getFragmentManager(), dialog.getClass().getSimpleName());

                dialog.setListener(new NoPostBlockedDialog.OnContactUsListener() {
                    @Override
                    public void onContactUs() {
                        dialog.dismiss();
                        // ACTION_SENDTO with a bare mailto URI limits the candidate apps to email
                        // clients.
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse("mailto:"));
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@fanapp.example" });
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Fan App - Support");

                        // The intent starts only if some app can handle it, since startActivity
                        // would otherwise throw ActivityNotFoundException.
                        if (intent.resolveActivity(ContextUtil.getPackageManager()) != null)
                            startActivity(intent);
                    }
                });
            }
        });

        httpClient.post(getActivity(), request.getUrl(), request.getEntity(), "application/json", responseHandler);
    }

    /**
     * Deletes the comment at the given position by its ID. On success it removes that item
     * locally, lowers the comment count by one, resets the cursor and reloads the first page,
     * which then replaces the list.
     */
    private void deleteComment(final int position) throws JSONException, UnsupportedEncodingException {
        httpClient = new MyHttpClient();

        RequestDataProvider dataProvider = new RequestDataProvider(getActivity());
        // The position must still point into comments when this runs, because the ID is read here
        // and the same index is removed on success.
        final RequestModel request = dataProvider.deleteComment(comments.get(position).getCommentID());

        Type type = new TypeToken<ServerResponse<String>>() { }.getType();

        httpClient.post(getActivity(), request.getUrl(), request.getEntity(), "application/json", new ServerResponseHandler<String>(type) {
            @Override
            public void onServerSuccess(String data, String message) {

                comments.remove(position);
                video.setNumberOfComments(video.getNumberOfCommentsint() - 1);
                commentCursor = "0";
                try {
                    loadComments(commentCursor);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                commentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onServerFailure(String message) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onConnectivityError(String message) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDataError(String message) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoading();
            }
        });
    }

    /**
     * Returning true keeps the action bar shown on this screen.
     */
    @Override
    public boolean showActionBar(ActionBarOptions actionBar) {
        super.showActionBar(actionBar);
        return true;
    }

    /**
     * Returning true enables the action bar's home button.
     */
    @Override
    public boolean enableActionBarHome(ActionBarOptions actionBar) {
        super.enableActionBarHome(actionBar);
        return true;
    }

    /**
     * The title is always the Video string, whatever the base call does.
     */
    @Override
    public String setActionBarTitle(ActionBarOptions actionBar) {
        super.setActionBarTitle(actionBar);
        return getString(R.string.Video);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    /**
     * The host must be MainActivity, or the cast throws ClassCastException.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MainActivity activity = ((MainActivity) getActivity());
        activity.setToolbarTitle(getString(R.string.Video));
    }

    /**
     * Sets the window's keyboard mode, inflates the layout inside the base loading view, and sets
     * up the comment list with pull-to-refresh off and load-more on.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // ADJUST_RESIZE shrinks the layout so content stays above the keyboard, and STATE_VISIBLE
        // asks for the keyboard to open when the screen appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        View view = withLoadingView(inflater, R.layout.fragment_video_details,
                R.color.dark_background);

        recyclerView = (XRecyclerView) view.findViewById(R.id.recycler_view);
        rootLayout = (LinearLayout) view.findViewById(R.id.root);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingMoreProgressStyle(4);

        // onRefresh only resets the cursor, and pull-to-refresh is disabled above.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                commentCursor = "0";
            }

            @Override
            public void onLoadMore() {
                try {
                    // The last comment's ID becomes the cursor, so the server returns comments
                    // after it. For example, if the last shown comment has ID "57", the next
                    // request sends cursor "57" and setRecyclerView appends the result.
                    commentCursor = comments.get(comments.size()-1).getCommentID();
                    loadComments(commentCursor);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });

        return view;
    }

    /**
     * Cancels all requests of the client held in httpClient, which is the client of the most
     * recent request.
     */
    @Override
    public void onLoadingViewHide() {
        if (httpClient != null)
            httpClient.cancelAllRequests(true);
    }

    /**
     * Releases every JCVideoPlayer video so playback stops when the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Dismisses the loader and cancels requests, then removes the YouTubePlayerFragment before the
     * view is destroyed. That fragment lives in the activity's android.app fragment manager rather
     * than the support one, so destroying this view does not remove it; it is removed explicitly.
     */
    @Override
    public void onDestroyView() {
        dismissLoading();

        if (httpClient != null)
            httpClient.cancelAllRequests(true);

        YouTubePlayerFragment youTubeFragment = (YouTubePlayerFragment)
                (getActivity().getFragmentManager().findFragmentById(R.id.youtube_view));

        if (youTubeFragment != null) {

            FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
            transaction.remove(youTubeFragment);
            transaction.commit();
        }

        super.onDestroyView();
    }
}
