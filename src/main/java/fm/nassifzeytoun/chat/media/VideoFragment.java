/*
 * Plays a video from a URL passed in the fragment's arguments and shows a spinner until playback
 * is ready. The host activity must implement OnFragmentInteractionListener, because onAttach casts
 * it to that type. The back button reports to the host with a null Uri so the host can close the
 * player.
 */
package fm.nassifzeytoun.chat.media;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import fm.nassifzeytoun.R;

/**
 * Plays one chat video over the gallery; its back button tells the host.
 */
public class VideoFragment extends Fragment {

    private static final String ARG_VIDEO_URL = "video_url";
    private OnFragmentInteractionListener listener;

    /**
     * Stores the URL in the argument bundle, which survives re-creation of the fragment;
     * onCreateView reads it back from there.
     */
    public static VideoFragment newInstance(String url) {
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_VIDEO_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host activity does not implement the listener.
        listener = (OnFragmentInteractionListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_fragment, container, false);
        view.findViewById(R.id.frame_video_container).setBackgroundColor(Color.BLACK);
        final ProgressBar progressBar = view.findViewById(R.id.video_fragment_progress);
        VideoView videoView = view.findViewById(R.id.video_view);
        MediaController mediaController = new MediaController(getActivity());
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        // The URL is only present when the fragment was built through newInstance. Trimming it
        // stops surrounding whitespace in the stored string from ending up in the Uri.
        videoView.setVideoURI(Uri.parse(getArguments().getString(ARG_VIDEO_URL).trim()));
        // The spinner stays visible until the player has prepared the stream.
        videoView.setOnPreparedListener(mp -> progressBar.setVisibility(View.GONE));
        videoView.start();
        view.findViewById(R.id.video_fragment_back).setOnClickListener(v -> listener.onFragmentInteraction(null));
        return view;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
