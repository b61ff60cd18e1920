/*
 * Plays a singer video and a lyrics video together from local files named after the Karaoke
 * argument, while the front camera previews into a TextureView and records the user. onCreateView
 * creates the two VideoControllers and loads their paths. When the TextureView's surface is ready,
 * the camera is opened, a VideoRecorder is created and the preview is sized. Pressing Start plays
 * both tracks. When the singer controller calls onReady, recording begins to a fresh file. When
 * the singer track finishes or Stop is pressed, showPlayback releases everything and replaces this
 * screen with KaraokeRecordingFragment, passing recordedPath. releaseResources nulls the players
 * so it can safely run again from onPause and onDestroyView.
 */
package fm.nassifzeytoun.fragments;

import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selnenia.androidrecorder.video.VideoController;
import com.selnenia.androidrecorder.video.VideoReadyListener;
import com.selnenia.androidrecorder.video.VideoRecorder;
import com.selnenia.androidrecorder.video.VideoSource;
import com.selnenia.core.common_resources.ActionBarOptions;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.Karaoke;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.utilities.AppUtils;
import fm.nassifzeytoun.utilities.ImageUtils;

import java.io.IOException;

public class KaraokePlayerFragment extends BaseFragment implements View.OnClickListener, TextureView.SurfaceTextureListener {


	/**
	 * Created only in onCreateView and set to null by releaseResources, so after a release they
	 * are gone until the view is rebuilt.
	 */
	private VideoController singerPlayer, lyricsPlayer;
	private SurfaceView singerVideoView, lyricsVideoView;
	private TextureView userCameraView;
	/**
	 * The video and lyrics paths are worked out in onCreateView. recordedPath stays null unless
	 * startRecording reports success, so showPlayback can pass null.
	 */
	private String videoFilePath, lyricsFilePath, videoExtension, lyricsExtension, recordedPath;
	private RelativeLayout cameraLayout;
	private Camera camera;
	private TextView songNameView;
	private Button startButton;
	/**
	 * Toggles the single button between its Start and Stop roles.
	 */
	private boolean started;
	private Karaoke karaoke;
	private VideoRecorder cameraRecorder;
	/**
	 * bestPreviewSize is chosen once per camera open and used for both the preview and the
	 * recording size. configurePreview copies it into previewSize.
	 */
	private Camera.Size bestPreviewSize = null, previewSize = null;


	/**
	 * Callback for video source when capturing from camera
	 */
	private VideoSource recordingCallback = new VideoSource() {

	};
	/**
	 * Moves the work onto the UI thread because it touches the player controls and the camera
	 * recorder. Any exception is printed, and recording then simply does not start.
	 */
	private VideoReadyListener singerCompletionListener = new VideoReadyListener() {
		@Override
		public void onReady() {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						singerPlayer.hideControls();
						String path = AppUtils.newVideoFilePath();
						// recordedPath is set only once recording has started.
						if (cameraRecorder.startRecording(path, bestPreviewSize))
							recordedPath = path;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		}
	};
	/**
	 * Only hides the lyrics controls; recording is driven by the singer track alone.
	 */
	private VideoReadyListener lyricsCompletionListener = new VideoReadyListener() {
		@Override
		public void onReady() {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						lyricsPlayer.hideControls();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	};

	public KaraokePlayerFragment() {
	}

	/**
	 * Binds the preview to the texture, locks 30 fps when that range is offered, rotates the
	 * preview to match the display, and scales the TextureView content so the preview fills the
	 * view without distortion.
	 */
	private void configurePreview(SurfaceTexture texture, int width, int height) {

		try {
			camera.setPreviewTexture(texture);
		} catch (Throwable ex) {
			Log.e("CameraManager", "Exception in setPreviewTexture()", ex);
		}

		try {
			Camera.Parameters parameters = camera.getParameters();
			previewSize = bestPreviewSize;
			// The range is in frames per second times 1000, so this fixes the preview at 30 fps
			// when the camera supports that range.
			for (int[] range : parameters.getSupportedPreviewFpsRange()) {
				if (range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] == 30000
						&& range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] == 30000) {
					parameters.setPreviewFpsRange(30000, 30000);
					break;
				}
			}


			// Long side divided by short side, so the value is at least 1 in either orientation. A
			// 1080×1920 view gives 1.778.
			float screenProp;
			if (width > height) {
				screenProp = width / (float) height;
			} else {
				screenProp = height / (float) width;
			}

			// Preview width over height. For a 1280×960 preview this is 1.333.
			float cameraProp = previewSize.width / (float) previewSize.height;
			Display defaultDisplay = getActivity().getWindowManager().getDefaultDisplay();
			// set display orientation
			float scaleX, scaleY;
			boolean portrait = true;
			scaleX = 1.f;
			scaleY = 1.f;
			if (previewSize != null)
			{
				parameters.setPreviewSize(previewSize.width, previewSize.height);


				// ROTATION_0 maps to 90 and ROTATION_180 maps to 270, and both stay portrait.
				// ROTATION_90 maps to 0 and ROTATION_270 maps to 180, and both count as landscape.
				// Any other value is treated as landscape with the orientation left as it is.
				if (defaultDisplay.getRotation() == Surface.ROTATION_0
						|| defaultDisplay.getRotation() == Surface.ROTATION_180) {
					camera.setDisplayOrientation(defaultDisplay.getRotation() == Surface.ROTATION_0 ? 90 : 270);
				} else if (defaultDisplay.getRotation() != Surface.ROTATION_90
						&& defaultDisplay.getRotation() != Surface.ROTATION_270) {
					portrait = false;
				} else {
					portrait = false;
					camera.setDisplayOrientation(defaultDisplay.getRotation() == Surface.ROTATION_90 ? 0 : 180);
				}

				int w = width;
				int h = height;

				// fill view preserve ratio
				if (portrait && cameraProp > screenProp)
				{
					h = (int) (w * cameraProp);
					scaleX = 1.f;
					scaleY = (float) h / height;
				} else if (portrait && cameraProp < screenProp)
				{
					w = (int) (h / cameraProp);
					scaleX = (float) w / (float) width;
					scaleY = 1.f;
				} else if (!portrait && cameraProp < screenProp)
				{
					w = width;
					h = (int) (w / cameraProp);
					scaleX = 1.f;
					scaleY = (float) h / height;
				} else if (!portrait && cameraProp > screenProp)
				{
					h = height;
					w = (int) (h * cameraProp);
					scaleX = (float) w / (float) width;
					scaleY = 1.f;
				}
				// stop preview before making changes
				camera.stopPreview();

				// start preview with new settings
				camera.setParameters(parameters);
				camera.startPreview();

			}
			// setScale has no pivot, so scaling grows from the top-left corner and any overflow is
			// cut off at the right or bottom edge.
			Matrix matrix = new Matrix();
			matrix.setScale(scaleX, scaleY);
			userCameraView.setTransform(matrix);

		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the Karaoke under "karaoke", which onCreateView reads back. A fragment built any
	 * other way has no argument and fails there.
	 */
	public static KaraokePlayerFragment newInstance(Karaoke karaoke) {
		KaraokePlayerFragment karaokeFragment = new KaraokePlayerFragment();
		Bundle args = new Bundle();
		args.putParcelable("karaoke", karaoke);
		karaokeFragment.setArguments(args);
		return karaokeFragment;
	}

	/**
	 * Both tracks are set back to position 0 so they begin together when startRecording starts
	 * them.
	 */
	private void prepareTracks() {

		singerPlayer.setVideoPath(videoFilePath);
		lyricsPlayer.setVideoPath(lyricsFilePath);

		singerPlayer.seekTo(0);
		lyricsPlayer.seekTo(0);

	}

	// Go to play back screen
	private void showPlayback() {
		// Releasing first stops the players and the recording before recordedPath is handed on.
		// commitAllowingStateLoss lets the add go through even after the activity has saved its
		// state, where a plain commit would throw.
		try {
			releaseResources();
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.remove(this);
			transaction.commit();
			fragmentManager.popBackStack();

			//Add the new fragment
			transaction = fragmentManager.beginTransaction();
			transaction.add(R.id.container, KaraokeRecordingFragment.newInstance(karaoke, recordedPath));
			transaction.addToBackStack(getString(R.string.TAG_KARAOKE_PLAY_BACK));
			transaction.commitAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startRecording() {

		// Does nothing once releaseResources has run, for example after onPause. Recording itself
		// is started from the singer ready listener, not here.
		if (lyricsPlayer != null && singerPlayer != null) {


			lyricsPlayer.start();
			singerPlayer.start();

			singerPlayer.setCompletionListener(new VideoController.VideoCompletionListener() {
				@Override
				public void onFinished() {
					// Skips the screen change when the fragment is no longer attached to an
					// activity.
					if (getActivity() != null)
						showPlayback();
				}
			});
		}
	}

	@Override
	public boolean enableActionBarHome(ActionBarOptions options) {
		super.enableActionBarHome(options);
		return true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Posting defers the song name and hiding the player view until the current main-thread
		// work is done.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (karaoke != null)
					songNameView.setText(karaoke.getName());


				if (getActivity() != null)
					((MainActivity)getActivity()).hidePlayerView();

			}
		});
	}

	@Override
	public void onClick(View v) {
		try {


			if (v.getId() == R.id.btnStart) {
				// A second tap acts as Stop and goes straight to the playback screen.
				if (started) {
					started = false;
					showPlayback();
					startButton.setText(getString(R.string.start));
				} else {
					started = true;
					startRecording();
					startButton.setText(getString(R.string.stop));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The host must be a MainActivity, or the cast throws. The keep-screen-on flag set here is
		// cleared in onDestroyView.
		super.onCreate(savedInstanceState);

		//Setting the title of the toolbar.
		((MainActivity) getActivity()).setToolbarTitle(getString(R.string.Karaoke));
		// Keep the screen on while this fragment is visible
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Use this instead of inflate to use our default loading view
		View rootView = withLoadingView(inflater, R.layout.fragment_karaoke_player_new, R.color.dark_background);

		// Stop the loading view
		loadingView.setLoading(false);
		showContentView();

		// Initialize the default variables
		lyricsVideoView = rootView.findViewById(R.id.lyricsVideoView);
		singerVideoView = rootView.findViewById(R.id.singerVideoView);
		startButton = rootView.findViewById(R.id.btnStart);
		startButton.setOnClickListener(this);
		songNameView = rootView.findViewById(R.id.name);
		karaoke = getArguments().getParcelable("karaoke");


		//init controllers


		singerPlayer = new VideoController(getActivity(), singerVideoView, singerCompletionListener);
		lyricsPlayer = new VideoController(getActivity(), lyricsVideoView, lyricsCompletionListener);
		// Takes the extension including its dot, so "song.mp4" gives ".mp4". The path must contain
		// a dot.
		videoExtension = karaoke.getVideoPath().substring(karaoke.getVideoPath().lastIndexOf("."));
		lyricsExtension = karaoke.getLyricsVideoPath().substring(karaoke.getLyricsVideoPath().lastIndexOf("."));
		// Singer and lyrics files share the Karaoke ID, and the lyrics name has an "l" prefix.
		// With ID 12 and ".mp4", the names passed on are "12.mp4" and "l12.mp4", both under the
		// videos directory.
		videoFilePath = AppUtils.getVideosDir() + AppUtils.getFileName(karaoke.getID() + videoExtension);
		lyricsFilePath = AppUtils.getVideosDir() + AppUtils.getFileName("l" + karaoke.getID() + lyricsExtension);
		prepareTracks();

		// Initialize the recording views and objects
		cameraLayout = rootView.findViewById(R.id.cameraLayout);
		userCameraView = rootView.findViewById(R.id.userCameraView);
		// The camera is opened only once this listener reports that the surface is available.
		userCameraView.setSurfaceTextureListener(this);


		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// releaseResources stops any recording first, and only then is the recorder itself
		// released.
		releaseResources();
		if (cameraRecorder != null)
			cameraRecorder.release();

	}

	@Override
	public void onPause() {
		super.onPause();
		// The players are not recreated on resume; only a new onCreateView builds them again.
		releaseResources();

	}

	@Override
	public String setActionBarTitle(ActionBarOptions options) {
		super.setActionBarTitle(options);
		return getString(R.string.Karaoke);
	}

	@Override
    public boolean showActionBar(ActionBarOptions options) {
        super.showActionBar(options);
        return true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        try {
			// Any previous recorder is released before a new one is created for this camera
			// instance.
			camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
			bestPreviewSize = ImageUtils.getBestPreviewSize(camera);
			if (cameraRecorder != null)
				cameraRecorder.release();
			cameraRecorder = new VideoRecorder(recordingCallback, camera);
			camera.setPreviewTexture(surface);
			// configurePreview may set the display orientation again based on the current
			// rotation.
			ImageUtils.setCameraDisplayOrientation(getActivity(), 1, camera);
            configurePreview(surface, width, height);
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself. The camera is
        // released here so it can be opened again the next time the surface becomes available.
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.release();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // Reapplies the fps, orientation and scaling for the new view size.
        configurePreview(surface, width, height);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

	/**
	 * The players are nulled so repeat calls from onPause and onDestroyView skip them.
	 * stopRecording runs on every call. The recorder itself is released in onDestroyView or when a
	 * new one replaces it.
	 */
	private void releaseResources() {
		if (singerPlayer != null) {
			singerPlayer.release();
			singerPlayer = null;
		}
		if (lyricsPlayer != null) {
			lyricsPlayer.release();
			lyricsPlayer = null;
		}
		if(cameraRecorder!=null)
		{
			try {
				cameraRecorder.stopRecording();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}

	}
}
