/*
 * Assigns the text, date and status image views, found by id, to a ViewHolderTextRight, and throws
 * if any of them is missing from the layout. unbind clears all three fields once and throws
 * IllegalStateException on a second call.
 */
package fm.nassifzeytoun.chat.chat.viewholders;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fm.nassifzeytoun.R;

public class ViewHolderTextRight_ViewBinding implements Unbinder {
  private ViewHolderTextRight target;

  public ViewHolderTextRight_ViewBinding(ViewHolderTextRight target, View source) {
    this.target = target;

    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'",
        AppCompatTextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'",
        AppCompatTextView.class);
    target.statusImage = Utils.findRequiredViewAsType(source, R.id.status_image, "field 'statusImage'",
        ImageView.class);
  }

  @Override
  public void unbind() {
    ViewHolderTextRight target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first lets the null check above catch any later unbind.
    this.target = null;

    target.text = null;
    target.date = null;
    target.statusImage = null;
  }
}
