/*
 * Connects a ViewHolderAudioLeft to its row layout. Each field is looked up by id in the source
 * view, cast to its type and assigned. The play, pause and uploading_image views get debouncing
 * click listeners that call playAudio, pauseAudio and upload. unbind undoes this by removing those
 * listeners and nulling every bound field, and it may run only once.
 */
package fm.nassifzeytoun.adapters.Wall;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fm.nassifzeytoun.R;

public class ViewHolderAudioLeft_ViewBinding implements Unbinder {
    private ViewHolderAudioLeft target;
    /**
     * Kept so unbind can remove the click listeners after the target's fields are cleared.
     */
    private View playView;
    private View pauseView;
    private View uploadView;

    /**
     * Throws an exception naming the field if a required view is missing or has the wrong type, so
     * the layout must contain all ten ids.
     */
    public ViewHolderAudioLeft_ViewBinding(final ViewHolderAudioLeft target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.play, "field 'mPlayButton' and method 'playAudio'");
        target.mPlayButton = Utils.castView(view, R.id.play, "field 'mPlayButton'", ImageView.class);
        playView = view;
        // DebouncingOnClickListener filters rapid repeated taps before calling playAudio; the
        // pause and upload views use the same wrapper.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.playAudio();
            }
        });
        view = Utils.findRequiredView(source, R.id.pause, "field 'mPauseButton' and method 'pauseAudio'");
        target.mPauseButton = Utils.castView(view, R.id.pause, "field 'mPauseButton'", ImageView.class);
        pauseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.pauseAudio();
            }
        });
        target.mDate = Utils.findRequiredViewAsType(source, R.id.date, "field 'mDate'", AppCompatTextView.class);
        target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.media_seekbar, "field 'mSeekBar'", SeekBar.class);
        target.mRunTime = Utils.findRequiredViewAsType(source, R.id.run_time, "field 'mRunTime'", TextView.class);
        target.mTotalTime = Utils.findRequiredViewAsType(source, R.id.total_time, "field 'mTotalTime'", TextView.class);
        target.reply = Utils.findRequiredViewAsType(source, R.id.replies, "field 'reply'", TextView.class);
        view = Utils.findRequiredView(source, R.id.uploading_image, "field 'uploadBtn' and method 'upload'");
        target.uploadBtn = Utils.castView(view, R.id.uploading_image, "field 'uploadBtn'", ImageView.class);
        uploadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.upload();
            }
        });
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_layout, "field 'progressLayout'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        // Clearing target first makes a second call throw. Afterwards the holder's view fields are
        // null, so play() would throw because mPlayButton is null.
        ViewHolderAudioLeft target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        playView.setOnClickListener(null);
        playView = null;
        pauseView.setOnClickListener(null);
        pauseView = null;
        target.mDate = null;
        target.mSeekBar = null;
        target.mRunTime = null;
        target.mTotalTime = null;
        target.reply = null;
        uploadView.setOnClickListener(null);
        uploadView = null;
        target.progressBar = null;
        target.progressLayout = null;
        target.mPlayButton = null;
        target.mPauseButton = null;
        target.uploadBtn = null;
    }
}
