/*
 * Wires a ViewHolderLocationRight to its layout. ButterKnife.bind in the holder's constructor
 * builds this class, which finds the image, date and status views by id, stores them in the
 * holder's public fields and sends clicks on the image to openMap. unbind undoes this once,
 * clearing the fields and removing the click listener.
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

public class ViewHolderLocationRight_ViewBinding implements Unbinder {
  private ViewHolderLocationRight target;

  private View imageView;

  public ViewHolderLocationRight_ViewBinding(final ViewHolderLocationRight target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout, and the string only names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.location_image, "field 'image' and method 'openMap'");
    target.image = Utils.castView(view, R.id.location_image, "field 'image'", SimpleDraweeView.class);
    imageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openMap();
      }
    });
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", AppCompatTextView.class);
    target.statusImage = Utils.findRequiredViewAsType(source, R.id.status_image, "field 'statusImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    ViewHolderLocationRight target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.date = null;
    target.statusImage = null;

    imageView.setOnClickListener(null);
    imageView = null;
  }
}
