/*
 * Connects ViewHolderLocationLeft's image and date fields to the row's views, and sends taps on
 * the location image to openMap through a debouncing click listener. unbind clears them once and
 * throws IllegalStateException on a second call.
 */
package fm.nassifzeytoun.chat.chat.viewholders;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import fm.nassifzeytoun.R;

public class ViewHolderLocationLeft_ViewBinding implements Unbinder {
  private ViewHolderLocationLeft target;

  private View viewLocationImage;

  public ViewHolderLocationLeft_ViewBinding(final ViewHolderLocationLeft target, View source) {
    this.target = target;

    View view;
    // One lookup serves as the image field and the click target, and the view is also kept for
    // unbind.
    view = Utils.findRequiredView(source, R.id.location_image, "field 'image' and method 'openMap'");
    target.image = Utils.castView(view, R.id.location_image, "field 'image'", SimpleDraweeView.class);
    viewLocationImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openMap();
      }
    });
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", AppCompatTextView.class);
  }

  @Override
  public void unbind() {
    ViewHolderLocationLeft target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.date = null;

    viewLocationImage.setOnClickListener(null);
    viewLocationImage = null;
  }
}
