/*
 * Connects ViewHolderAudioRight's annotated fields and click handlers to its row layout;
 * ButterKnife.bind in the holder's constructor finds this class by name and runs its constructor.
 * Each view is looked up by ID in source, cast to the field's type and assigned straight to the
 * target's package-visible or public fields. The play, pause and upload views also get click
 * listeners that call playAudio, pauseAudio and upload on the target.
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

public class ViewHolderAudioRight_ViewBinding implements Unbinder {
    /**
     * References to the three clickable views, kept alongside the listeners attached to them.
     */
    private View playButtonView;
    private View pauseButtonView;
    private View uploadButtonView;

    public ViewHolderAudioRight_ViewBinding(final ViewHolderAudioRight target, View source) {
        // findRequiredView fails with an error naming the field and method in the description
        // string when the layout lacks the ID, so a missing view shows up at bind time rather than
        // at first use.
        View playView = Utils.findRequiredView(source, R.id.play, "field 'mPlayButton' and method 'playAudio'");
        target.mPlayButton = Utils.castView(playView, R.id.play, "field 'mPlayButton'", ImageView.class);
        playButtonView = playView;
        // DebouncingOnClickListener collapses rapid repeated taps into one, so a double tap does
        // not call playAudio twice.
        playButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.playAudio();
            }
        });
        // The pause button is bound the same way and calls pauseAudio, which simply delegates to
        // pause().
        View pauseView = Utils.findRequiredView(source, R.id.pause, "field 'mPauseButton' and method 'pauseAudio'");
        target.mPauseButton = Utils.castView(pauseView, R.id.pause, "field 'mPauseButton'", ImageView.class);
        pauseButtonView = pauseView;
        pauseButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.pauseAudio();
            }
        });
        // These views have no click handlers and are only looked up, cast and assigned. The date
        // field must be set here because the holder's constructor sets its typeface right after
        // binding.
        target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", AppCompatTextView.class);
        target.statusImage = Utils.findRequiredViewAsType(source, R.id.status_image, "field 'statusImage'", ImageView.class);
        target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.media_seekbar, "field 'mSeekBar'", SeekBar.class);
        target.mRunTime = Utils.findRequiredViewAsType(source, R.id.run_time, "field 'mRunTime'", TextView.class);
        target.mTotalTime = Utils.findRequiredViewAsType(source, R.id.total_time, "field 'mTotalTime'", TextView.class);
        // The upload button's click calls upload(), which starts the upload whatever the current
        // uploadState.
        View uploadView = Utils.findRequiredView(source, R.id.uploading_image, "field 'uploadBtn' and method 'upload'");
        target.uploadBtn = Utils.castView(uploadView, R.id.uploading_image, "field 'uploadBtn'", ImageView.class);
        uploadButtonView = uploadView;
        uploadButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.upload();
            }
        });
        // The progress views are bound for initializePlayButton, which toggles them by upload
        // state.
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_layout, "field 'progressLayout'", RelativeLayout.class);
        target.reply = Utils.findRequiredViewAsType(source, R.id.replies, "field 'reply'", TextView.class);
    }

    @Override
    public void unbind() {

    }
}
