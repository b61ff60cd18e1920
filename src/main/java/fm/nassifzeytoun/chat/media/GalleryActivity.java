/*
 * Shows a swipeable pager of one contact's media (images, videos and audio), read from the media
 * content provider rows whose jid matches the intent extra. One cursor is opened in onCreate and
 * shared by the adapter, which moves it to a page's row before reading columns and builds the page
 * from the row's type. Image pages load through Fresco into a zoomable view. Video pages show a
 * thumbnail, and their play button pushes a VideoFragment over the pager on the back stack. Audio
 * pages are driven by the inner Audio class, which wraps a MediaPlayer and is stored as the page's
 * view tag so destroyItem and onDestroy can release it.
 */
package fm.nassifzeytoun.chat.media;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Animatable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.chat.media.zoomableDrawee.zoomable.ZoomableDraweeView;
import fm.nassifzeytoun.chat.provider.MediaContract;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements VideoFragment's listener so the fragment can ask the activity to go back, which
 * removes the fragment.
 */
public class GalleryActivity extends AppCompatActivity implements VideoFragment.OnFragmentInteractionListener {

    public static final String EXTRA_LIST_IMAGES = "images-list";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_JID = "JID";

    private ViewPager mViewPager;
    /**
     * Rows of the media provider filtered by jid. It is opened in onCreate, repositioned by every
     * adapter read, and closed in onBackPressed or onDestroy.
     */
    Cursor mediaCursor;
    int position = 0;
    String chatID = "";
    String JID = "";
    public FragmentTransaction fragmentTransaction;
    public FragmentManager fragmentManager;
    Fragment fragment;
    /**
     * The most recently built audio page; building a new audio page pauses it if it is playing.
     */
    Audio lastAudio;

    /**
     * Controls one audio page. It binds the play and pause images, seek bar and time labels, and
     * owns a MediaPlayer prepared asynchronously from mUri. Call initialize() once, then play() or
     * pause(); release() frees the player and must run when the page goes away.
     */
    public class Audio {
        private static final int AUDIO_PROGRESS_UPDATE_TIME = 100;//milli sec
        View view;
        ImageView mPlayButton;
        ImageView mPauseButton;
        SeekBar mSeekBar;
        TextView mRunTime;
        Handler mProgressUpdateHandler;
        TextView mTotalTime;
        Uri mUri;
        MediaPlayer mMediaPlayer;
        /**
         * mPrepared is set by the prepared callback and cleared by release(). mPlayWhenPrepared
         * records a play() request made before preparation finished, and onPrepared replays it.
         */
        boolean mPrepared, mPlayWhenPrepared;
        private ArrayList<MediaPlayer.OnCompletionListener> mCompletionListeners = new ArrayList<>();

        /**
         * Only looks up the views and stores the URI; no player exists until initialize().
         */
        public Audio(View view, Uri uri) {
            this.view = view;
            mPlayButton = (ImageView) view.findViewById(R.id.play);
            mSeekBar = (SeekBar) view.findViewById(R.id.media_seekbar);
            mRunTime = (TextView) view.findViewById(R.id.run_time);
            mPauseButton = (ImageView) view.findViewById(R.id.pause);
            mTotalTime = (TextView) view.findViewById(R.id.total_time);
            this.mUri = uri;
        }

        /**
         * Binds the Play button, set run time. It is necessary to call this method prior to use this {@link Audio}
         */
        public void initialize() {
            // setTotalTime and initMediaSeekBar read getDuration, so they run once the player
            // is prepared.
            initPlayer(view.getContext());
            // Shows 00:00 until playback ticks update it.
            updateRuntime(0);//initialize the run time

            mPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    play();
                }
            });
        }

        /**
         * Plays this {@link Audio}
         * It is necessary to call this method after calling initialize().
         */
        public void play() {
            // The pause button is wired on each play() rather than in initialize(), so pausing is
            // bound only once playback is requested.
            mPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pause();
                }
            });
            // A fresh handler on each call; mUpdateProgress reposts itself through whichever
            // handler this field holds.
            mProgressUpdateHandler = new Handler();
            if (mPlayButton == null) {
                throw new IllegalStateException("ERROR_PLAYVIEW_NULL");
            }
            if (mUri == null) {
                throw new IllegalStateException("Uri cannot be null. Call init() before calling this method");
            }
            // initPlayer always assigns the player, so a null player only happens when play()
            // runs before initialize(). A player still preparing starts once it is prepared; one
            // that failed to load is not started.
            if (mMediaPlayer == null || !mPrepared) {
                mPlayWhenPrepared = mMediaPlayer != null;
                return;
            }
            // The first tick runs after 100 ms, and from then on mUpdateProgress reschedules
            // itself while the player is playing.
            mProgressUpdateHandler.postDelayed(mUpdateProgress, AUDIO_PROGRESS_UPDATE_TIME);
            // Makes all controls visible, including both buttons; setPausable below hides play
            // once playback actually starts.
            setViewsVisibility();
            // start() is issued only when the player is not playing, so a repeated play() does not
            // restart the track.
            if (!mMediaPlayer.isPlaying()) {
                mMediaPlayer.start(); //prior to .start you must call prepare
                setPausable();
            }
        }

        public void pause() {
            if (mMediaPlayer == null) {
                return;
            }
            // The progress callback is not removed here. The next tick sees isPlaying() false and
            // does not repost, which ends the updates.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                setPlayable();
            }
        }

        /**
         * Called from destroyItem and onDestroy. It stops pending ticks, frees the native player
         * and clears mPrepared, so a later play() finds a null player, clears mPlayWhenPrepared
         * and returns.
         */
        private void release() {
            if (mProgressUpdateHandler != null) {
                mProgressUpdateHandler.removeCallbacks(mUpdateProgress);
            }
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            mPrepared = false;
        }

        private void showLoadError() {
            Toast.makeText(view.getContext(), "Unable to load this audio", Toast.LENGTH_SHORT).show();
        }

        private void fireCustomCompletionListeners(MediaPlayer mp) {
            for (MediaPlayer.OnCompletionListener listener : mCompletionListeners) {
                listener.onCompletion(mp);
            }
        }

        /**
         * Resets the page when the track ends: seek bar and run time go to zero and the play
         * button shows. Registered listeners are then notified before pending ticks are cancelled.
         */
        private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mSeekBar.setProgress(0);
                updateRuntime(0); //0 play time
                setPlayable();
                fireCustomCompletionListeners(mp);

                //stop audio progress view updates when completed
                if (mProgressUpdateHandler != null) {
                    mProgressUpdateHandler.removeCallbacks(mUpdateProgress);
                }
            }
        };

        private Runnable mUpdateProgress = new Runnable() {
            @Override
            public void run() {
                if (mSeekBar == null) {
                    return;
                }
                if (mProgressUpdateHandler != null) {
                    // Progress is in milliseconds, matching the seek bar maximum set from
                    // getDuration(), so the position maps straight onto the bar.
                    if (mMediaPlayer.isPlaying()) {
                        mSeekBar.setProgress(mMediaPlayer.getCurrentPosition());
                        int runTime = mMediaPlayer.getCurrentPosition();
                        updateRuntime(runTime);
                        mProgressUpdateHandler.postDelayed(mUpdateProgress, AUDIO_PROGRESS_UPDATE_TIME);
                    }
                }
            }
        };

        /**
         * Each view is optional, and a failed lookup is skipped instead of throwing.
         */
        private void setViewsVisibility() {
            if (mSeekBar != null) {
                mSeekBar.setVisibility(View.VISIBLE);
            }
            if (mRunTime != null) {
                mRunTime.setVisibility(View.VISIBLE);
            }
            if (mTotalTime != null) {
                mTotalTime.setVisibility(View.VISIBLE);
            }
            if (mPlayButton != null) {
                mPlayButton.setVisibility(View.VISIBLE);
            }
            if (mPauseButton != null) {
                mPauseButton.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Idle state: play visible, pause gone. setPausable below is the reverse, used while
         * playing.
         */
        private void setPlayable() {
            if (mPlayButton != null) {
                mPlayButton.setVisibility(View.VISIBLE);
            }
            if (mPauseButton != null) {
                mPauseButton.setVisibility(View.GONE);
            }
        }


        private void setPausable() {
            if (mPlayButton != null) {
                mPlayButton.setVisibility(View.GONE);
            }
            if (mPauseButton != null) {
                mPauseButton.setVisibility(View.VISIBLE);
            }
        }


        /**
         * Formats milliseconds as zero-padded mm:ss. 75,000 ms gives 1 minute and 75 − 60 = 15
         * seconds, shown as 01:15. Minutes are not wrapped into hours, so 3,725,000 ms shows
         * 62:05. Negative times throw.
         */
        private void updateRuntime(int runTime) {
            if (mRunTime == null) {
                return;
            }
            if (runTime < 0) {
                throw new IllegalArgumentException("ERROR_PLAYTIME_CURRENT_NEGATIVE");
            }
            StringBuilder playTime = new StringBuilder();
            playTime.append(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(runTime),
                    TimeUnit.MILLISECONDS.toSeconds(runTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(runTime))));
            mRunTime.setText(playTime);
        }


        /**
         * Runs from onPrepared, because getDuration() needs a prepared player. The bar's maximum
         * is the duration in milliseconds, the same unit getCurrentPosition() returns.
         */
        private void initMediaSeekBar() {
            if (mSeekBar == null) {
                return;
            }
            long duration = mMediaPlayer.getDuration();
            mSeekBar.setMax((int) duration);
            mSeekBar.setProgress(0);

            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Seeks only when the finger lifts, so dragging does not move playback; the
                    // run-time label then jumps to the released position.
                    mMediaPlayer.seekTo(seekBar.getProgress());
                    int newRunTime = seekBar.getProgress();
                    updateRuntime(newRunTime);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }
            });
        }

        /**
         * Errors from setDataSource and preparation are printed and shown to the user. The player
         * is non-null even when it could not load. Preparation is asynchronous, and the total time
         * and seek bar are set once it completes.
         */
        private void initPlayer(Context context) {
            // A new player on each call. initialize() is the only caller, so an Audio keeps one
            // player until release().
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mPrepared = true;
                    setTotalTime();
                    initMediaSeekBar();
                    // Replays a play() that arrived while the player was still preparing.
                    if (mPlayWhenPrepared)
                        play();
                }
            });
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    showLoadError();
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call the completion listener.
                    return true;
                }
            });
            // Failures here are only logged. A player left without a data source is still idle, so
            // prepareAsync below throws IllegalStateException and shows the load error.
            try {
                mMediaPlayer.setDataSource(context, mUri);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mMediaPlayer.prepareAsync();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                showLoadError();
            } catch (Exception e) {
                e.printStackTrace();
                showLoadError();
            }

            mMediaPlayer.setOnCompletionListener(onCompletionListener);
        }

        /**
         * Sets the total time of the media in the view. Can be set prior to call play().
         */
        private void setTotalTime() {
            if (mTotalTime == null) {
                return;
            }
            StringBuilder totalTime = new StringBuilder();
            long duration = 0;
            if (mMediaPlayer != null) {
                try {
                    duration = mMediaPlayer.getDuration(); //in ms
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A negative duration leaves the label unchanged, and a zero duration sets it to empty
            // text.
            if (duration < 0) {
                return;
            }
            if (duration != 0) {
                // Uses the same mm:ss formatting as updateRuntime.
                totalTime.append(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration),
                        TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))));
            }
            mTotalTime.setText(totalTime);
        }
    }

    public View createDrawableFromView(View v, String thumbnail) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        v.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        v.measure(metrics.widthPixels, metrics.heightPixels);
        v.layout(0, 0, metrics.widthPixels, metrics.heightPixels);

        SimpleDraweeView imageView = (SimpleDraweeView) v.findViewById(R.id.thumbnail);
        if (thumbnail.equals("0") || thumbnail.equals("")) {
            imageView.setImageResource(android.R.drawable.ic_menu_gallery);
        } else {
            if (!thumbnail.contains("http")) {
                imageView.setImageURI(Uri.parse("file://" + thumbnail));
            } else {
                imageView.setImageURI(Uri.parse(thumbnail));
            }
        }
        return v;
    }


    @Override
    public void onBackPressed() {
        List<Fragment> mediaFragments = getSupportFragmentManager().getFragments();
        // With no fragment attached, back leaves the activity, so the cursor is closed first. When
        // a VideoFragment from openMedia is on the back stack, back only pops it, and the pager
        // still needs the cursor.
        if (mediaFragments != null && mediaFragments.size() == 0) {
            if (mediaCursor != null) {
                mediaCursor.close();
            }
        }
        super.onBackPressed();
    }

    /**
     * Pages come straight from mediaCursor. Each page's view is also its key object, which
     * isViewFromObject compares by identity.
     */
    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mediaCursor.getCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Rows with an empty thumbUrl load the local file at localUrl; otherwise the "url" column
         * is loaded, not thumbUrl. The progress bar hides on the final image or on failure, and a
         * failure also reveals the retry button.
         */
        void loadImageInto(final View view, final int position) {
            mediaCursor.moveToPosition(position);
            final ZoomableDraweeView uriImageView = (ZoomableDraweeView) view.findViewById(R.id.image);
            final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progresssBar);
            final Button retry = (Button) view.findViewById(R.id.retry_btn);
            String imagePath = mediaCursor.getString(mediaCursor.getColumnIndex("thumbUrl"));
            String localUrl = mediaCursor.getString(mediaCursor.getColumnIndex("localUrl"));

            Uri uri;
            if (imagePath.isEmpty()) {
                //this is a local url loading
                uri = Uri.parse("file://" + localUrl);
            } else {
                uri = Uri.parse(mediaCursor.getString(mediaCursor.getColumnIndex("url")));
            }
            DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setControllerListener(new ControllerListener<ImageInfo>() {
                @Override
                public void onSubmit(String id, Object callerContext) {
                }

                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

                }

                @Override
                public void onIntermediateImageFailed(String id, Throwable throwable) {

                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    progressBar.setVisibility(View.GONE);
                    retry.setVisibility(View.VISIBLE);
                }

                @Override
                public void onRelease(String id) {

                }
            }).build();
            uriImageView.setController(controller);
            // The hierarchy fits the image inside the view and shows a circular progress drawable
            // while it loads.
            uriImageView.setHierarchy(new GenericDraweeHierarchyBuilder(getResources()).setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER).setProgressBarImage(new CircleProgressBarDrawable()).build());
        }

        @Override
        public View instantiateItem(ViewGroup viewGroup, final int position) {
            // The shared cursor moves to this page's row before any column is read, since other
            // pages and onCreate move it too.
            mediaCursor.moveToPosition(position);
            View view;
            // The type column picks the layout: 1 is a zoomable image, 2 a video thumbnail with a
            // play button, 3 audio controls. Any other value returns null.
            if (mediaCursor.getInt(mediaCursor.getColumnIndex("type")) == 1) {
                LayoutInflater infalInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = infalInflater.inflate(R.layout.custom_image_gallery, null);
                loadImageInto(view, position);
                viewGroup.addView(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                return view;
            } else if (mediaCursor.getInt(mediaCursor.getColumnIndex("type")) == 2) {
                LayoutInflater infalInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = infalInflater.inflate(R.layout.custom_play_video, null);
                ImageView btn_play = (ImageView) view.findViewById(R.id.play);
                btn_play.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        mediaCursor.moveToPosition(position);
                        String url = mediaCursor.getString(mediaCursor.getColumnIndex("compressedLink"));
                        if (url == null || url.isEmpty()) {
                            url = mediaCursor.getString(mediaCursor.getColumnIndex("localUrl"));
                        }
                        if (url == null || url.isEmpty()) {
                            url = mediaCursor.getString(mediaCursor.getColumnIndex("url"));
                        }
                        if (!url.startsWith("http") && !url.startsWith("file")) {
                            url = "file://" + url;
                        }
                        openMedia(url);
                    }

                });
                // The thumbnail prefers the local copy and falls back to thumbUrl when that is
                // null or empty.
                String thumbnail = mediaCursor.getString(mediaCursor.getColumnIndex("localThumbUrl"));
                if (thumbnail == null || thumbnail.isEmpty()) {
                    thumbnail = mediaCursor.getString(mediaCursor.getColumnIndex("thumbUrl"));
                }
                view = createDrawableFromView(view, thumbnail);

                viewGroup.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return view;
            } else if (mediaCursor.getInt(mediaCursor.getColumnIndex("type")) == 3) {
                LayoutInflater infalInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = infalInflater.inflate(R.layout.audio_fragment, null);
                // Audio uses localUrl, or url when localUrl is null or empty. It is parsed without
                // adding a scheme.
                String localUrl = mediaCursor.getString(mediaCursor.getColumnIndex("localUrl"));
                if (localUrl == null || localUrl.equals("")) {
                    localUrl = mediaCursor.getString(mediaCursor.getColumnIndex("url"));
                }
                Uri audioUri = Uri.parse(localUrl);
                // Building any audio page pauses the previously built one if it is playing. This
                // includes pages the pager creates ahead of the visible one.
                if (lastAudio != null) {
                    if (lastAudio.mMediaPlayer != null)
                        if (lastAudio.mMediaPlayer.isPlaying())
                            lastAudio.pause();
                }
                lastAudio = new Audio(view, audioUri);
                lastAudio.initialize();
                // The tag lets destroyItem and onDestroy find this Audio and release its player.
                view.setTag(lastAudio);
                viewGroup.addView(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                return view;
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Frees each audio player as its page leaves the pager's retained range.
            Object tag = ((View) object).getTag();
            if (tag instanceof Audio) {
                ((Audio) tag).release();
            }
            container.removeView((View) object);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);
        // Cast to HackyViewPager, so the layout's view_pager view must be of that class.
        mViewPager = (HackyViewPager) findViewById(R.id.view_pager);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The chat ID that selects the starting page comes from the EXTRA_LIST_IMAGES extra.
        chatID = getIntent().getStringExtra(EXTRA_LIST_IMAGES);
        position = getIntent().getIntExtra(EXTRA_POSITION, 0);
        JID = getIntent().getStringExtra(EXTRA_JID);
        // All media rows for this JID; page indices are cursor row positions.
        mediaCursor = ApplicationContext.getInstance().getContentResolver().
                query(MediaContract.Entry.CONTENT_URI, null, "jid=?", new String[]{String.valueOf(JID)}, null);

        SamplePagerAdapter samplePagerAdapter = new SamplePagerAdapter();
        mViewPager.setAdapter(samplePagerAdapter);
        // Scans from before the first row and opens the pager at the first row whose chatID equals
        // the extra. With no match, the pager stays on page 0.
        if (mediaCursor != null) {

            while (mediaCursor.moveToNext()) {
                if (mediaCursor.getString(mediaCursor.getColumnIndex("chatID")).equals(chatID)) {
                    int pos = mediaCursor.getPosition();
                    mViewPager.setCurrentItem(pos);
                    break;
                }
            }

        }

    }


    @Override
    public void onFragmentInteraction(Uri uri) {
        // Any interaction from VideoFragment is handled as back, which pops the fragment off the
        // back stack.
        onBackPressed();
    }


    public void openMedia(String url) {
        // Each call creates a new fragment and adds it over the pager in mediaFragmentContainer.
        // The back-stack entry makes back remove it, with animations for enter, exit, pop enter
        // and pop exit.
        fragment = VideoFragment.newInstance(url);
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_right_out, R.anim.slid_in,
                R.anim.slide_out);
        fragmentTransaction.addToBackStack(null);

        fragmentTransaction.add(R.id.mediaFragmentContainer, fragment);
        fragmentTransaction.commit();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up calls the superclass back directly and skips this class's cursor close; onDestroy
            // closes the cursor instead.
            case android.R.id.home:
                super.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Only pages the pager still holds as children are released here; destroyItem has already
        // released the rest.
        for (int i = 0; i < mViewPager.getChildCount(); i++) {
            Object tag = mViewPager.getChildAt(i).getTag();
            if (tag instanceof Audio) {
                ((Audio) tag).release();
            }
        }
        if (mediaCursor != null) {
            mediaCursor.close();
        }
        super.onDestroy();
    }

}
