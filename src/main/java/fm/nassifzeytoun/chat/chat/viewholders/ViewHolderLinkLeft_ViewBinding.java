/*
 * Connects ViewHolderLinkLeft's seven view fields to the row's child views by id, and sends taps
 * on the main layout to openLink through a debouncing click listener. The main layout is only a
 * click target and has no field. unbind clears every field and the listener, and throws
 * IllegalStateException if called again.
 */
package fm.nassifzeytoun.chat.chat.viewholders;

import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import fm.nassifzeytoun.R;

public class ViewHolderLinkLeft_ViewBinding implements Unbinder {
  private ViewHolderLinkLeft target;

  /**
   * Held only so unbind can remove the click listener from the main layout.
   */
  private View viewMainLayout;

  public ViewHolderLinkLeft_ViewBinding(final ViewHolderLinkLeft target, View source) {
    this.target = target;

    View view;
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", AppCompatTextView.class);
    target.linkTV = Utils.findRequiredViewAsType(source, R.id.link, "field 'linkTV'", AppCompatTextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", AppCompatTextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", AppCompatTextView.class);
    target.site_name = Utils.findRequiredViewAsType(source, R.id.site_name, "field 'site_name'", AppCompatTextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", SimpleDraweeView.class);
    target.loader = Utils.findRequiredViewAsType(source, R.id.loader, "field 'loader'", ProgressBar.class);
    // Each required lookup throws when its id is missing from the row layout, so the layout must
    // contain all of them.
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
    ViewHolderLinkLeft target = this.target;
    // Setting target to null below makes a second unbind fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.date = null;
    target.linkTV = null;
    target.description = null;
    target.title = null;
    target.site_name = null;
    target.image = null;
    target.loader = null;

    viewMainLayout.setOnClickListener(null);
    viewMainLayout = null;
  }
}
