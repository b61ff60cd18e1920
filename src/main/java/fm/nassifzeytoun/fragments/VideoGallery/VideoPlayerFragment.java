/*
 * Plays one video, passed in the fragment arguments, with the JCVideoPlayer library. newInstance
 * stores the video and a show-title flag. onCreateView finds the player and shows content at once,
 * since nothing is fetched. onActivityCreated sets the player up with the video path, an optional
 * title and a thumbnail loaded with Glide. It also installs a JCUserAction listener that toggles
 * app music off when the player reports event type 0 while music is playing; onDestroy clears that
 * listener and onDestroyView releases all videos.
 */
package fm.nassifzeytoun.fragments.VideoGallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.selnenia.core.common_resources.ActionBarOptions;
import com.bumptech.glide.Glide;

import fm.jiecao.jcvideoplayer_lib.JCUserAction;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.VideoGallery.VideoItem;
import fm.nassifzeytoun.fragments.BaseFragment;

public class VideoPlayerFragment extends BaseFragment {
    private JCVideoPlayerStandard videoPlayer;
    private VideoItem video;
    private boolean showTitle;

    public VideoPlayerFragment() {
    }

    public static VideoPlayerFragment newInstance(VideoItem selectedVideo,boolean showTitle) {
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        Bundle args = new Bundle();
        args.putParcelable("video", selectedVideo);
        fragment.setArguments(args);
        args.putBoolean("showTitle", showTitle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are read here, after onCreateView has set videoPlayer; a missing video leaves
        // the player without a source.
        video = getArguments().getParcelable("video");
        // The field's own value, false, is the default when the flag is absent.
        showTitle = getArguments().getBoolean("showTitle", showTitle);
        if (video != null) {
            // The title is the video name only when showTitle is set, otherwise an empty string.
            videoPlayer.setUp(video.getPath(), 0, showTitle?video.getName():"");
            videoPlayer.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The listener is set through a static method on JCVideoPlayer rather than on this
            // player instance, and it stays in place until onDestroy sets it to null.
            JCVideoPlayer.setJcUserAction(new JCUserAction() {
                @Override
                public void onEvent(int type, String url, int screen, Object... objects) {
                    if (type == 0) {
                        if (getBaseActivity().isMusicPlaying())
                            getBaseActivity().togglePlayPause();
                    }
                }
            });
            Glide.with(getActivity()).load(video.getImage()).centerCrop().placeholder(R.drawable.default_place_holder_cover).into(videoPlayer.thumbImageView);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = withLoadingView(inflater, R.layout.fragment_video_view, R.color.dark_background);
        videoPlayer = (JCVideoPlayerStandard) view.findViewById(R.id.videoPlayer);
        loadingView.setLoading(false);
        showContentView();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        JCVideoPlayer.setJcUserAction(null);
    }

    @Override
    public String setActionBarTitle(ActionBarOptions options) {
        super.setActionBarTitle(options);
        return "";
    }

    @Override
    public boolean enableActionBarHome(ActionBarOptions options) {
        super.enableActionBarHome(options);
        return true;
    }

    @Override
    public boolean showActionBar(ActionBarOptions options) {
        super.showActionBar(options);
        return true;
    }

}
