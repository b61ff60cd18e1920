/*
 * Connects ViewHolderLinkRight's eight view fields, including the status icon, to the row's child
 * views by id. Taps on the main layout go to openLink through a debouncing click listener. The
 * main layout has no matching field and is kept only so the listener can be removed later. unbind
 * runs once: it nulls each field and the listener, and a repeat call throws IllegalStateException.
 */
package fm.nassifzeytoun.chat.chat.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import fm.nassifzeytoun.R;

public class ViewHolderLinkRight_ViewBinding implements Unbinder {
  private ViewHolderLinkRight target;

  /**
   * Kept so unbind can detach the click listener.
   */
  private View viewMainLayout;

  public ViewHolderLinkRight_ViewBinding(final ViewHolderLinkRight target, View source) {
    this.target = target;

    View view;
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", AppCompatTextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", AppCompatTextView.class);
    target.linkTV = Utils.findRequiredViewAsType(source, R.id.link, "field 'linkTV'", AppCompatTextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", AppCompatTextView.class);
    target.site_name = Utils.findRequiredViewAsType(source, R.id.site_name, "field 'site_name'", AppCompatTextView.class);
    target.status_image = Utils.findRequiredViewAsType(source, R.id.status_image, "field 'status_image'", ImageView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", SimpleDraweeView.class);
    target.loader = Utils.findRequiredViewAsType(source, R.id.loader, "field 'loader'", ProgressBar.class);
    // Required lookup: a row layout without main_layout fails here with an exception, instead of
    // leaving the tap unhandled.
    view = Utils.findRequiredView(source, R.id.main_layout, "method 'openLink'");
    viewMainLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openLink();
      }
    });
  }

  @Override
  public void unbind() {
    ViewHolderLinkRight target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes the null check above reject a second unbind.
    this.target = null;

    target.date = null;
    target.description = null;
    target.linkTV = null;
    target.title = null;
    target.site_name = null;
    target.status_image = null;
    target.image = null;
    target.loader = null;

    viewMainLayout.setOnClickListener(null);
    viewMainLayout = null;
  }
}
