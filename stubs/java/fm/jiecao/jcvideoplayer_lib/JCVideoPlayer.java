// Stand-in for JCVideoPlayer (fm.jiecao:jiecaovideoplayer, not served by any registry), on android.widget.VideoView.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

/** A video view with a thumbnail and a start button; one player plays at a time. */
public class JCVideoPlayer extends FrameLayout {
    static JCUserAction userAction;
    static JCVideoPlayer current;

    public ImageView thumbImageView;
    protected VideoView videoView;
    protected TextView startButton;
    protected TextView titleView;
    protected String url;
    protected int screen;
    protected Object[] objects;

    public JCVideoPlayer(Context context) {
        this(context, null);
    }

    /**
     * Builds only a video, a thumbnail, a title and a start button, while the library's standard
     * player also has a seek bar, time labels and a full-screen button.
     */
    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        thumbImageView = new ImageView(context);
        addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        titleView = new TextView(context);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        startButton = new TextView(context);
        startButton.setText("Play");
        addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        startButton.setOnClickListener(v -> startVideo());
        videoView.setOnCompletionListener(mp -> showThumb());
    }

    public boolean setUp(String url, int screen, Object... objects) {
        if (url == null || url.equals(this.url)) return false;
        this.url = url;
        this.screen = screen;
        this.objects = objects;
        titleView.setText(objects != null && objects.length > 0 && objects[0] != null ? objects[0].toString() : "");
        return true;
    }

    public void startVideo() {
        if (url == null) return;
        // Only the start tap reaches the JCUserAction in this stub, while the library reports many
        // more events.
        if (userAction != null) userAction.onEvent(JCUserAction.ON_CLICK_START_ICON, url, screen, objects);
        if (current != null && current != this) current.release();
        current = this;
        thumbImageView.setVisibility(GONE);
        startButton.setVisibility(GONE);
        videoView.setVideoPath(url);
        videoView.start();
    }

    public void release() {
        videoView.stopPlayback();
        showThumb();
        if (current == this) current = null;
    }

    private void showThumb() {
        thumbImageView.setVisibility(VISIBLE);
        startButton.setVisibility(VISIBLE);
    }

    public static void releaseAllVideos() {
        if (current != null) current.release();
    }

    public static void setJcUserAction(JCUserAction action) {
        userAction = action;
    }
}
