/*
 * Shows one comment attachment full screen, either as a zoomable image or in a video player.
 * newInstance puts the Comment in the arguments, onCreate reads it back, and onCreateView binds
 * the views, registers the static player event hook and calls bindContent. bindContent chooses the
 * view from the comment type. onDestroyView releases all videos and clears the static hook, since
 * it belongs to the player class and not to this fragment.
 */
package fm.nassifzeytoun.fragments.Wall;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selnenia.core.common_resources.ActionBarOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import fm.jiecao.jcvideoplayer_lib.JCUserAction;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.VideoGallery.Comment;
import fm.nassifzeytoun.fragments.BaseFragment;
import fm.nassifzeytoun.widget.TouchImageView;

public class VideoPreviewFragment extends BaseFragment {

    private TouchImageView imageView;
    private JCVideoPlayerStandard videoPlayer;
    private Comment comment;

    /**
     * The file path is given to the player as the media source and the subscriber name as its
     * title.
     */
    private void setupVideo() {
        videoPlayer.setUp(comment.getFilePath(), 0, comment.getNameSubscriber());
        videoPlayer.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Loads the file into the zoomable view with Glide, center-cropped, showing the square
     * placeholder while it loads.
     */
    private void loadImage() {

        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.default_place_holder_square);
        RequestManager requestManager = Glide.with(getContext());
        requestManager.setDefaultRequestOptions(options);
        requestManager.load(comment.getFilePath()).centerCrop().into(imageView);

    }

    /**
     * A null comment, or a type that is neither 1 nor 3, leaves both views as the layout inflated
     * them.
     */
    private void bindContent() {
        if (comment == null)
            return;
        // comment type 1 is an image, type 3 a video
        if (comment.getCommentType() == 1) {
            videoPlayer.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);

            loadImage();
        } else if (comment.getCommentType() == 3) {
            videoPlayer.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            setupVideo();
        }
    }

    public static VideoPreviewFragment newInstance(Comment comment) {
        VideoPreviewFragment fragment = new VideoPreviewFragment();
        Bundle args = new Bundle();
        args.putParcelable("Comment", comment);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean enableActionBarHome(ActionBarOptions actionBarOptions) {
        super.enableActionBarHome(actionBarOptions);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through newInstance; without arguments, getArguments() is null and
        // this line throws.
        comment = getArguments().getParcelable("Comment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wall_preview, container, false);
        imageView = view.findViewById(R.id.iv_wall_preview);
        videoPlayer = view.findViewById(R.id.video_player);
        // The hook is static and shared by every player; only event type 0 is forwarded, and only
        // when the activity reports that it can handle it.
        JCVideoPlayer.setJcUserAction(new JCUserAction() {
            @Override
            public void onEvent(int type, String url, int screen, Object... objects) {
                switch (type) {
                    case 0:
                        if (getBaseActivity() != null && getBaseActivity().canHandleVideoAction())
                            getBaseActivity().handleVideoAction();
                        break;
                }

            }
        });
        bindContent();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops all playback and removes the hook, so it no longer refers to a fragment whose
        // views are gone.
        JCVideoPlayer.releaseAllVideos();
        JCVideoPlayer.setJcUserAction(null);

    }

    @Override
    public String setActionBarTitle(ActionBarOptions actionBarOptions) {
        super.setActionBarTitle(actionBarOptions);
        return "Comment";
    }

    @Override
    public boolean showActionBar(ActionBarOptions actionBarOptions) {
        super.showActionBar(actionBarOptions);
        return true;
    }

}
