/*
 * Builds a list whose row 0 is a header for one video, with player, like, comment and view counts,
 * share button, the user's avatar and a comment box, and whose later rows are comments, so row p
 * shows comments.get(p - 1). The header plays the video in an embedded player when its type is 0
 * and in a YouTube fragment otherwise, and both paths pause the app's music through MainActivity
 * when playback starts. User actions are forwarded to optional listeners, which get comment
 * indexes already shifted down by one.
 */
package fm.nassifzeytoun.adapters.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;

import fm.jiecao.jcvideoplayer_lib.JCUserAction;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.Profile;
import fm.nassifzeytoun.datalayer.Models.VideoGallery.Comment;
import fm.nassifzeytoun.datalayer.Models.VideoGallery.VideoItem;
import fm.nassifzeytoun.datalayer.Models.Wall.UserInfo;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.utilities.AppUtils;
import fm.nassifzeytoun.utilities.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class VideoCommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnShareListener shareListener;
    private OnLikeListener likeListener;
    private OnCommentPostListener commentListener;
    private OnReportListener reportListener;
    private OnDeleteListener deleteListener;
    private OnCommentClickListener commentClickListener;

    private String pendingComment;
    /**
     * Held by reference; the row count is its size plus one for the header.
     */
    private ArrayList<Comment> comments;
    private Activity activity;
    private VideoItem video;

    public VideoCommentsAdapter(Activity activity, ArrayList<Comment> comments, VideoItem video) {
        this.comments = comments;
        this.activity = activity;
        this.video = video;
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatar;
        public TextView nameView;
        public TextView textView;
        public TextView dateView;
        public ImageButton reportButton;
        private RelativeLayout background;
        /**
         * Keeps the layout's first background as a ConstantState so each rebind can build a fresh
         * copy; null when the layout has no background.
         */
        private Drawable.ConstantState defaultBackground;

        public CommentViewHolder(View v) {
            super(v);
            background = (RelativeLayout) v.findViewById(R.id.background);
            Drawable initialBackground = background.getBackground();
            defaultBackground = initialBackground != null ? initialBackground.getConstantState() : null;
            avatar = (ImageView) v.findViewById(R.id.comment_image);
            nameView = (TextView) v.findViewById(R.id.comment_name);
            textView = (TextView) v.findViewById(R.id.comment_text);
            reportButton = (ImageButton) v.findViewById(R.id.btnReport);
            dateView = (TextView) v.findViewById(R.id.comment_date);
        }
    }

    /**
     * Serves as the callback for YouTube fragment initialization.
     */
    public class VideoHeaderViewHolder extends RecyclerView.ViewHolder implements YouTubePlayer.OnInitializedListener {
        private ImageButton shareButton;
        private ImageButton sendButton;
        private JCVideoPlayerStandard videoPlayer;
        private YouTubePlayerFragment youtubeFragment;
        private TextView commentCount;
        public TextView viewsCount;
        private RelativeLayout youtubeLayout;
        private TextView likeView;
        public EditText commentInput;
        public ImageView profileImage;

        public VideoHeaderViewHolder(View v) {
            super(v);
            profileImage = (ImageView) v.findViewById(R.id.profile_image);
            commentInput = (EditText) v.findViewById(R.id.comment_text);
            commentCount = (TextView) v.findViewById(R.id.comment_count);
            likeView = (TextView) v.findViewById(R.id.comment_like);
            shareButton = (ImageButton) v.findViewById(R.id.btn_share);
            sendButton = (ImageButton) v.findViewById(R.id.btnSend);
            videoPlayer = (JCVideoPlayerStandard) v.findViewById(R.id.custom_videoplayer_standard);
            viewsCount = (TextView) v.findViewById(R.id.tv_video_views);
            // Looked up in the activity's fragment manager, not inside the row view.
            youtubeFragment = (YouTubePlayerFragment) activity.getFragmentManager().findFragmentById(R.id.youtube_view);
            youtubeLayout = (RelativeLayout) v.findViewById(R.id.YouTubePlayerViewLayout);
        }

        @Override
        public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult error) {
            // Recoverable errors show the platform dialog with request code 1; others show a toast
            // with the error text put into R.string.error_player.
            if (error.isUserRecoverableError()) {
                error.getErrorDialog(activity, 1).show();
            } else {
                String errorMessage = String.format(activity.getString(R.string.error_player), error.toString());
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
            // The video path is cued as the YouTube video id and the state listener is installed
            // only on a fresh start, not on a restore.
            if (!wasRestored) {
                player.cueVideo(video.getPath());

                player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                    @Override
                    public void onLoading() {

                    }

                    @Override
                    public void onLoaded(String videoId) {

                    }

                    @Override
                    public void onAdStarted() {
                        // togglePlayPause flips the state, so the isMusicPlaying check makes it
                        // only pause; the cast requires the activity to be a MainActivity.
                        if (((MainActivity) activity).isMusicPlaying()) {
                            ((MainActivity) activity).togglePlayPause();
                        }
                    }

                    @Override
                    public void onVideoStarted() {
                        if (((MainActivity) activity).isMusicPlaying()) {
                            ((MainActivity) activity).togglePlayPause();
                        }
                    }

                    @Override
                    public void onVideoEnded() {

                    }

                    @Override
                    public void onError(YouTubePlayer.ErrorReason errorReason) {

                    }
                });
            }
            // Set on both fresh and restored starts; it takes no action.
            player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                @Override
                public void onFullscreen(boolean b) {
                }
            });
        }
    }

    /**
     * Returns the Today or Yesterday string for those days, otherwise the date in the "MMM dd,
     * yyyy" pattern using the device's default zone.
     */
    public static String formatDate(long time, Context context) {
        if (DateUtils.isToday(time)) {
            return context.getString(R.string.today);
        } else if (DateUtils.isYesterday(time)) {
            return context.getString(R.string.yesterday);
        }
        return DateFormat.format("MMM dd, yyyy", time).toString();
    }

    @Override
    public int getItemCount() {
        // The extra row is the header, so an empty comment list still shows one row.
        return comments.size() + 1;
    }

    public void setOnCommentListener(OnCommentPostListener listener) {
        this.commentListener = listener;
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.deleteListener = listener;
    }

    public void setOnLikeListener(OnLikeListener listener) {
        this.likeListener = listener;
    }

    public void setOnCommentClickListener(OnCommentClickListener listener) {
        commentClickListener = listener;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Chooses the branch by holder class; onCreateViewHolder ties class to view type.
        if (holder instanceof VideoHeaderViewHolder) {
            final VideoHeaderViewHolder headerHolder = (VideoHeaderViewHolder) holder;

            headerHolder.likeView.setText(String.valueOf(video.getNumberOfLikes()));
            headerHolder.commentCount.setText(String.valueOf(video.getNumberOfComments()));

            // Type 0 plays the path in the embedded player; any other type hides it and uses the
            // YouTube fragment.
            if (video.getVideoType() == 0) {
                headerHolder.youtubeLayout.setVisibility(View.GONE);
                headerHolder.videoPlayer.setUp(video.getPath(), 0, video.getName());
                headerHolder.videoPlayer.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                headerHolder.videoPlayer.setVisibility(View.VISIBLE);
                // The user-action hook is static, so it covers every embedded player and is
                // replaced on each header bind; event type 0 pauses app music.
                JCVideoPlayer.setJcUserAction(new JCUserAction() {
                    @Override
                    public void onEvent(int type, String url, int screen, Object... objects) {
                        switch (type) {
                            case 0:
                                if (((MainActivity) activity).isMusicPlaying()) {
                                    ((MainActivity) activity).togglePlayPause();
                                }
                                break;
                        }
                    }
                });
            } else { // youtube
                headerHolder.videoPlayer.setVisibility(View.GONE);
                headerHolder.youtubeLayout.setVisibility(View.VISIBLE);
                headerHolder.youtubeFragment.initialize("YOUR_YOUTUBE_API_KEY", headerHolder);
            }
            headerHolder.viewsCount.setText(String.valueOf(video.getNumberOfViews()));

            // The thumbnail is loaded into the embedded player's thumb view for both video types.
            Glide.with(activity).load(video.getImage())
                    .placeholder(R.drawable.default_place_holder_cover)
                    .centerCrop()
                    .into(headerHolder.videoPlayer.thumbImageView);
            // No profile, or one with an empty image, shows the default avatar.
            Profile profile = ApplicationContext.getInstance().getUserProfile();

            if (profile != null && !TextUtils.isEmpty(profile.getProfileImage())) {
                Glide.with(activity).load(profile.getProfileImage())
                        .placeholder(R.drawable.ic_default_profile)
                        .centerCrop()
                        .into(headerHolder.profileImage);

            } else {
                headerHolder.profileImage.setImageResource(R.drawable.ic_default_profile);
            }

            // Counts and the like icon come from the video object, so a change shows only after
            // the caller updates it and rebinds.
            if (video.isLiked()) {
                headerHolder.likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_video_on, 0, 0, 0);
            } else {
                headerHolder.likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_video_off, 0, 0, 0);
            }
            headerHolder.likeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (likeListener != null) {
                        likeListener.onLike();
                    }
                }
            });
            headerHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shareListener != null) {
                        shareListener.onShare();
                    }
                }
            });
            // The Go key posts the text but, unlike the send button, does not clear the box;
            // returning true consumes the action.
            headerHolder.commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_GO) {
                        AppUtils.hideKeyboard(activity);
                        if (commentListener != null) {
                            commentListener.onCommentPosted(headerHolder.commentInput.getText().toString());
                        }
                        return true;
                    }
                    return false;
                }
            });
            headerHolder.profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // Without a comment listener the keyboard still hides but the text stays in the box.
            headerHolder.sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.hideKeyboard(activity);
                    if (commentListener != null) {
                        pendingComment = headerHolder.commentInput.toString();
                        commentListener.onCommentPosted(headerHolder.commentInput.getText().toString());
                        headerHolder.commentInput.setText("");
                    }
                }
            });

        } else if (holder instanceof CommentViewHolder) {
            CommentViewHolder commentHolder = (CommentViewHolder) holder;
            // Comment rows start at position 1, so each index below is shifted down by one.
            if (!TextUtils.isEmpty(comments.get(position - 1).getImageSubscriber()))

                Glide.with(activity).load(comments.get(position - 1).getImageSubscriber())
                        .placeholder(R.drawable.ic_default_profile)
                        .centerCrop()
                        .into(commentHolder.avatar);
            else {
                commentHolder.avatar.setImageResource(R.drawable.ic_default_profile);
            }
            // Rows whose isUserNassif() is true get their own colors and icon, and their button
            // click does nothing.
            if (comments.get(position - 1).isUserNassif()) {
                commentHolder.background.setBackgroundColor(AppUtils.getColorCompat(activity, R.color.nassif_post_background_color));
                commentHolder.reportButton.setImageResource(R.drawable.ic_nassif_post);
                commentHolder.nameView.setTextColor(AppUtils.getColorCompat(activity, R.color.nassif_post_text_color));
                commentHolder.textView.setTextColor(AppUtils.getColorCompat(activity, R.color.purple_load_earlier_text));
                commentHolder.dateView.setTextColor(AppUtils.getColorCompat(activity, R.color.nassif_post_text_color));
            } else {
                // Other rows get a fresh copy of the saved background, since a recycled view may
                // still carry the colored one.
                commentHolder.background.setBackground(commentHolder.defaultBackground != null ? commentHolder.defaultBackground.newDrawable() : null);
                commentHolder.nameView.setTextColor(AppUtils.getColorCompat(activity, R.color.white));
                commentHolder.textView.setTextColor(AppUtils.getColorCompat(activity, R.color.white));
                commentHolder.dateView.setTextColor(AppUtils.getColorCompat(activity, R.color.white));
                // The user's own comments show a remove icon, all others a report icon.
                if (comments.get(position - 1).getSubscriberGuid().equals(UserInfo.GetUserID(activity))) {
                    commentHolder.reportButton.setImageResource(R.drawable.ic_remove);
                } else {
                    commentHolder.reportButton.setImageResource(R.drawable.ic_report);
                }
            }
            // Own comments go to the delete listener and others to the report listener, both with
            // the comment index captured at bind.
            commentHolder.reportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!comments.get(position - 1).isUserNassif()) {
                        if (comments.get(position - 1).getSubscriberGuid().equals(UserInfo.GetUserID(activity))) {
                            if (deleteListener != null) {
                                deleteListener.onDelete(position - 1);
                            }
                        } else {
                            if (reportListener != null) {
                                reportListener.onReport(position - 1);
                            }
                        }
                    }

                }
            });
            commentHolder.nameView.setText(comments.get(position - 1).getNameSubscriber());
            commentHolder.textView.setText(comments.get(position - 1).getText());
            // The raw UTC string is shown first and stays if parsing fails.
            String dateStr = comments.get(position - 1).getDateInUTC();
            commentHolder.dateView.setText(dateStr);

            try {
                // Parses the output of formatUtcTimestamp with the "MMM dd, yyyy hh:mm aa" pattern
                // in the default locale, then replaces the text with the Today, Yesterday or date
                // form.
                long time = new SimpleDateFormat("MMM dd, yyyy hh:mm aa").parse(AppUtils.formatUtcTimestamp(comments.get(position - 1).getDateInUTC())).getTime();
                String formattedDate = formatDate(time, activity);
                commentHolder.dateView.setText(formattedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Avatar taps report the comment index, not the row position.
            commentHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (commentClickListener != null) {
                        commentClickListener.onCommentClick(position - 1);
                    }
                }
            });
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 is the header with its layout and type 1 a comment; any other type throws.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_comment_text, parent, false);
            return new VideoHeaderViewHolder(v);
        } else if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_comment_list, parent, false);
            return new CommentViewHolder(v);
        } else {
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
    }

    public void setOnReportListener(OnReportListener listener) {
        this.reportListener = listener;
    }

    public void setOnShareListener(OnShareListener listener) {
        shareListener = listener;
    }

    // the first row is the video header, comments follow from position 1
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * The listeners taking an int get a comment index, which is the row position minus one.
     */
    public interface OnCommentClickListener {
        public void onCommentClick(int position);
    }

    public interface OnReportListener {
        public void onReport(int position);
    }

    /**
     * Gets the comment box text as typed, possibly empty.
     */
    public interface OnCommentPostListener {
        public void onCommentPosted(String comment);
    }

    public interface OnLikeListener {
        public void onLike();
    }

    public interface OnShareListener {
        public void onShare();
    }

    public interface OnDeleteListener {
        public void onDelete(int position);
    }

}
