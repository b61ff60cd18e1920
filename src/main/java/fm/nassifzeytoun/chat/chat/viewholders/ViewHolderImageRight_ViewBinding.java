/*
 * Connects ViewHolderImageRight's public view fields to the row's child views by id, and sends
 * taps on the image to showBigImage through a debouncing click listener. unbind undoes this once:
 * it clears the fields and the listener, and a second call throws IllegalStateException.
 */
package fm.nassifzeytoun.chat.chat.viewholders;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.widget.circleprogressview.CircleProgressView;

public class ViewHolderImageRight_ViewBinding implements Unbinder {
  private ViewHolderImageRight target;

  /**
   * Kept so unbind can detach the click listener from the image view.
   */
  private View viewImage;

  public ViewHolderImageRight_ViewBinding(final ViewHolderImageRight target, View source) {
    this.target = target;

    View view;
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", AppCompatTextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", AppCompatTextView.class);
    target.loader = Utils.findRequiredViewAsType(source, R.id.loader, "field 'loader'", CircleProgressView.class);
    target.statusImage = Utils.findRequiredViewAsType(source, R.id.status_image, "field 'statusImage'", ImageView.class);
    // The image view is looked up once and serves both as the field and as the click target.
    view = Utils.findRequiredView(source, R.id.image, "field 'image' and method 'showBigImage'");
    target.image = Utils.castView(view, R.id.image, "field 'image'", SimpleDraweeView.class);
    viewImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showBigImage();
      }
    });
  }

  @Override
  public void unbind() {
    ViewHolderImageRight target = this.target;
    // target is nulled just below, so this check makes unbind single-use.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
    target.date = null;
    target.loader = null;
    target.statusImage = null;
    target.image = null;

    viewImage.setOnClickListener(null);
    viewImage = null;
  }
}
