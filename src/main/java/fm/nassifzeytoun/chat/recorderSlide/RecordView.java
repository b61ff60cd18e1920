/*
 * Drives the recording gesture for RecordButton. On press it checks microphone permission, then
 * starts the chronometer, shows itself and plays the start sound. A leftward slide past
 * cancelBounds cancels, and release finishes. The recording, startX and startTime fields carry
 * state from the down event to later events, so one button must send them in down, move, up order.
 */
package fm.nassifzeytoun.chat.recorderSlide;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fm.nassifzeytoun.R;

/**
 * The recording strip shown while the record button is held: a mic, the running time and the
 * slide-to-cancel hint. It turns the button's touches into {@link OnRecordListener} events.
 */
public class RecordView extends LinearLayout {

    private final ImageView smallMic;
    private final Chronometer counter;
    private final TextView slideToCancel;
    private Activity activity;
    private OnRecordListener recordListener;
    private OnBasketAnimationEnd basketAnimationEnd;
    private float cancelBounds;
    private boolean lessThanSecondAllowed;
    private int startSound, finishSound, errorSound;
    private boolean recording;
    private float startX;
    private long startTime;

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        smallMic = new ImageView(context);
        smallMic.setImageResource(R.drawable.mini_mic);
        counter = new Chronometer(context);
        slideToCancel = new TextView(context);
        slideToCancel.setPadding(24, 0, 0, 0);
        addView(smallMic);
        addView(counter);
        addView(slideToCancel);
        setVisibility(GONE);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setCancelBounds(float cancelBounds) {
        // Takes dp and stores pixels: 80 on a density-2 screen gives 160 px.
        this.cancelBounds = cancelBounds * getResources().getDisplayMetrics().density;
    }

    public void setSmallMicColor(int color) {
        smallMic.setColorFilter(color);
    }

    public void setLessThanSecondAllowed(boolean allowed) {
        lessThanSecondAllowed = allowed;
    }

    public void setSlideToCancelText(String text) {
        slideToCancel.setText(text);
    }

    /**
     * These are raw resource ids; 0 means no sound, since play then returns early.
     */
    public void setCustomSounds(int startSound, int finishSound, int errorSound) {
        this.startSound = startSound;
        this.finishSound = finishSound;
        this.errorSound = errorSound;
    }

    public void setOnRecordListener(OnRecordListener recordListener) {
        this.recordListener = recordListener;
    }

    public void setOnBasketAnimationEndListener(OnBasketAnimationEnd basketAnimationEnd) {
        this.basketAnimationEnd = basketAnimationEnd;
    }

    private void play(int sound) {
        if (sound == 0)
            return;
        // create returns null when the resource cannot be played. Each player releases itself once
        // playback completes.
        MediaPlayer player = MediaPlayer.create(getContext(), sound);
        if (player != null) {
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
    }

    private void stop() {
        recording = false;
        counter.stop();
        setVisibility(GONE);
    }

    void onActionDown(View button, MotionEvent event) {
        if (recordListener == null)
            return;
        recordListener.onpressed();
        // Permission is checked only when an activity was set. When permission is missing,
        // recording stays false and the release is ignored.
        if (activity != null && ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            recordListener.onPermissionNeeded();
            return;
        }
        recording = true;
        startX = event.getRawX();
        startTime = SystemClock.elapsedRealtime();
        counter.setBase(startTime);
        counter.start();
        setVisibility(VISIBLE);
        play(startSound);
        recordListener.onStart();
    }

    void onActionMove(View button, MotionEvent event) {
        // startX minus the current x is the leftward distance. With cancelBounds at 160 px,
        // dragging from 500 to 330 (170 px) cancels. stop() clears recording, so this fires once
        // and the later up event does nothing.
        if (recording && startX - event.getRawX() > cancelBounds) {
            stop();
            play(errorSound);
            recordListener.onCancel();
            if (basketAnimationEnd != null)
                basketAnimationEnd.onAnimationEnd();
        }
    }

    void onActionUp(View button) {
        if (!recording)
            return;
        stop();
        long time = SystemClock.elapsedRealtime() - startTime;
        // Example: an 800 ms hold with short recordings disallowed plays the error sound and calls
        // onLessThanSecond instead of onFinish.
        if (!lessThanSecondAllowed && time < 1000) {
            play(errorSound);
            recordListener.onLessThanSecond();
        } else {
            play(finishSound);
            recordListener.onFinish(time);
        }
    }
}
