/*
 * Connects ViewHolderAudioRight to its layout. The constructor finds each required view by ID,
 * casts it into the holder's package-private fields, and routes clicks on play, pause and the
 * upload image to playAudio, pauseAudio and upload through debouncing listeners. ButterKnife.bind
 * in the holder's constructor creates this binding, and unbind() clears the same fields and
 * listeners.
 */
package fm.nassifzeytoun.chat.chat.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fm.nassifzeytoun.R;

@UiThread
public class ViewHolderAudioRight_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(), which makes a second unbind() throw.
   */
  private ViewHolderAudioRight target;

  /**
   * The clickable views are kept so unbind() can remove their listeners.
   */
  private View viewPlay;

  private View viewPause;

  private View viewUploadingImage;

  @UiThread
  public ViewHolderAudioRight_ViewBinding(final ViewHolderAudioRight target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks this ID; the description names the field and
    // method for the error message.
    view = Utils.findRequiredView(source, R.id.play, "field 'mPlayButton' and method 'playAudio'");
    target.mPlayButton = Utils.castView(view, R.id.play, "field 'mPlayButton'", ImageView.class);
    viewPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.playAudio();
      }
    });
    view = Utils.findRequiredView(source, R.id.pause, "field 'mPauseButton' and method 'pauseAudio'");
    target.mPauseButton = Utils.castView(view, R.id.pause, "field 'mPauseButton'", ImageView.class);
    viewPause = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.pauseAudio();
      }
    });
    // Views without click handlers are found and cast in a single call.
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", AppCompatTextView.class);
    target.statusImage = Utils.findRequiredViewAsType(source, R.id.status_image, "field 'statusImage'", ImageView.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.media_seekbar, "field 'mSeekBar'", SeekBar.class);
    target.mRunTime = Utils.findRequiredViewAsType(source, R.id.run_time, "field 'mRunTime'", TextView.class);
    target.mTotalTime = Utils.findRequiredViewAsType(source, R.id.total_time, "field 'mTotalTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.uploading_image, "field 'uploadBtn' and method 'upload'");
    target.uploadBtn = Utils.castView(view, R.id.uploading_image, "field 'uploadBtn'", ImageView.class);
    viewUploadingImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.upload();
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_layout, "field 'progressLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ViewHolderAudioRight target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPlayButton = null;
    target.mPauseButton = null;
    target.date = null;
    target.statusImage = null;
    target.mSeekBar = null;
    target.mRunTime = null;
    target.mTotalTime = null;
    target.uploadBtn = null;
    target.progressBar = null;
    target.progressLayout = null;

    // Removing the listeners drops the anonymous listeners that capture the former target.
    viewPlay.setOnClickListener(null);
    viewPlay = null;
    viewPause.setOnClickListener(null);
    viewPause = null;
    viewUploadingImage.setOnClickListener(null);
    viewUploadingImage = null;
  }
}
