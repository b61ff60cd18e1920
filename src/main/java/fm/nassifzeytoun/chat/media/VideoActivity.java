/*
 * Full-screen player for the URL passed in the ARG_VIDEO_URL extra. It plays through a VideoView
 * with standard media controls and hides a progress bar once the video is prepared.
 */
package fm.nassifzeytoun.chat.media;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import fm.nassifzeytoun.R;

public class VideoActivity extends AppCompatActivity
{
    public MediaController mediaController;

    public static final String ARG_VIDEO_URL = "video_url";

    private ImageView iv_back;

    private String video_url;

    // VideoView instance
    private VideoView videoView;

    private ProgressBar progressbar;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_fragment);

        // Read once here; onResume parses it with surrounding whitespace trimmed.
        video_url = getIntent().getStringExtra(ARG_VIDEO_URL);

        iv_back = (ImageView)findViewById(R.id.video_fragment_back);

        // Find the video view and initialize it
        videoView = (VideoView) findViewById(R.id.video_view);

        FrameLayout rv = (FrameLayout)findViewById(R.id.frame_video_container);
        rv.setBackgroundColor(Color.BLACK);

        progressbar = (ProgressBar)findViewById(R.id.video_fragment_progress);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The controller, URI and start are redone on every resume, so each return to the activity
        // sets the video source again.
        mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(video_url.trim()));

        videoView.requestFocus();
        // VideoView remembers a start() made before preparation and begins playback once it is
        // prepared; the listener set below hides the spinner at that point.
        videoView.start();

        MediaPlayer.OnPreparedListener prep = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressbar.setVisibility(View.GONE);
             }
        };


        videoView.setOnPreparedListener(prep);

        // The back image behaves like the system back button.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

}
