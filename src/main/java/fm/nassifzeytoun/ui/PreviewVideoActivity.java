/*
 * Plays a local video from the "image_file_path" extra in a JCVideoPlayer view. Picasso loads its
 * thumbnail through a custom "video:" request handler. On send, the screen returns the same path
 * with a trimmed caption as RESULT_OK. Starting playback pauses the app's music through the
 * inherited MusicPlayerActivity controls, via a static user-action listener that onDestroy clears
 * along with all players. The result uses the same keys as PreviewImageActivity, so callers read
 * image and video results alike.
 */
package fm.nassifzeytoun.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import fm.jiecao.jcvideoplayer_lib.JCUserAction;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import fm.nassifzeytoun.R;

public class PreviewVideoActivity extends MusicPlayerActivity implements View.OnClickListener {

    private String videoPath;
    private JCVideoPlayerStandard videoPlayer;
    private ImageButton sendButton;
    private EditText captionEditText;
    private RelativeLayout progressLayout;

    private void setupPlayer(String path) {
        // When no path was passed, the player is left unset and no thumbnail is requested.
        if (path != null) {
            videoPlayer.setUp(path, 0, "");
            videoPlayer.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The listener is static on JCVideoPlayer, so it outlives this activity unless
            // onDestroy resets it to null.
            JCVideoPlayer.setJcUserAction(new JCUserAction() {

                @Override
                public void onEvent(int type, String url, int screen, Object... objects) {
                    // Pause the music when video playback is started
                    if (type == 0) {
                        // togglePlayPause is reached only while music is playing, so a video event
                        // can pause the music but never start it.
                        if (isMusicPlaying())
                            togglePlayPause();
                    }
                }
            });

            // A Picasso instance holding the thumbnail handler is built for this load. Prefixing
            // the scheme turns "/sdcard/clip.mp4" into the URI "video:/sdcard/clip.mp4", which the
            // handler claims and turns back into the file path.
            VideoThumbnailHandler thumbnailHandler = new VideoThumbnailHandler();
            Picasso picasso = new Picasso.Builder(this)
                    .addRequestHandler(thumbnailHandler)
                    .build();
            picasso.load(VideoThumbnailHandler.scheme + ":" + path).into(videoPlayer.thumbImageView);

        }
    }

    /**
     * Unlike the image preview, this sends even when videoPath is null, returning a null path
     * under "image_file_path".
     */
    private void returnResult() {
        progressLayout.setVisibility(View.VISIBLE);
        Intent result = new Intent();
        Bundle b = new Bundle();
        b.putString("image_file_path", videoPath);
        b.putString("image_caption", captionEditText.getText().toString().trim());
        result.putExtras(b);
        progressLayout.setVisibility(View.GONE);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send:
                returnResult();

                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        videoPlayer = (JCVideoPlayerStandard) findViewById(R.id.video_player);
        sendButton = (ImageButton) findViewById(R.id.btn_send);
        captionEditText = (EditText) findViewById(R.id.et_caption);
        progressLayout = (RelativeLayout) findViewById(R.id.rl_progress);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle b = intent.getExtras();
            if (b != null) {
                videoPath = b.getString("image_file_path");
                setupPlayer(videoPath);

            }
        }

        sendButton.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and frees any player still running and removes the static listener, so it no
        // longer refers to this destroyed activity.
        JCVideoPlayer.releaseAllVideos();
        JCVideoPlayer.setJcUserAction(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Closing through home sets no result, so the caller sees RESULT_CANCELED.
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads thumbnails of local video files requested through the "video:" scheme.
     */
    public static class VideoThumbnailHandler extends RequestHandler {
        /**
         * The URI scheme this handler accepts; setupPlayer builds its request strings from the
         * same field, so the two stay in step.
         */
        public static String scheme = "video";

        @Override
        public boolean canHandleRequest(Request data) {
            String scheme = data.uri.getScheme();
            return (VideoThumbnailHandler.scheme.equals(scheme));
        }

        @Override
        public Result load(Request request, int networkPolicy) {
            // Builds the thumbnail from the URI's path part at the MINI_KIND size, and reports it
            // as loaded from disk.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(request.uri.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
            return new Result(bitmap, Picasso.LoadedFrom.DISK);
        }
    }
}
