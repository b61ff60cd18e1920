/*
 * Finds the text and date views by id and assigns them to a ViewHolderTextLeft, and unbind clears
 * both fields and refuses a second call.
 */
package fm.nassifzeytoun.chat.chat.viewholders;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fm.nassifzeytoun.R;

public class ViewHolderTextLeft_ViewBinding implements Unbinder {
  private ViewHolderTextLeft target;

  public ViewHolderTextLeft_ViewBinding(ViewHolderTextLeft target, View source) {
    this.target = target;

    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'",
        AppCompatTextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'",
        AppCompatTextView.class);
  }

  @Override
  public void unbind() {
    ViewHolderTextLeft target = this.target;
    // A second unbind finds target already null and throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
    target.date = null;
  }
}
