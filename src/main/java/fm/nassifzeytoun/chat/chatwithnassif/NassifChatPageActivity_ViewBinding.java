/*
 * Binds the chat page's views to fields of its activity and routes clicks on the attach button,
 * the text input and the send button to the activity's onViewClicked. The constructor looks up
 * each view by id in the given root and fails if one is missing or of the wrong type. unbind then
 * clears the fields and listeners so the views are no longer held. The three clicked views are
 * kept so their listeners can be removed later.
 */
package fm.nassifzeytoun.chat.chatwithnassif;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fm.nassifzeytoun.R;

public class NassifChatPageActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also marks the binding as used up.
   */
  private NassifChatPageActivity target;

  private View view7f09008f;

  private View view7f090347;

  private View view7f0902ff;

  public NassifChatPageActivity_ViewBinding(NassifChatPageActivity target) {
    // Searches the window's decor view, so the activity's layout must already be set when this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  public NassifChatPageActivity_ViewBinding(final NassifChatPageActivity target, View source) {
    this.target = target;

    View view;
    target.chatsRecyclerview = Utils.findRequiredViewAsType(source, R.id.chats_recyclerview, "field 'chatsRecyclerview'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.attach_btn, "field 'attachBtn' and method 'onViewClicked'");
    target.attachBtn = Utils.castView(view, R.id.attach_btn, "field 'attachBtn'", ImageView.class);
    view7f09008f = view;
    // The debouncing listener ignores repeated clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_input, "field 'textInput' and method 'onViewClicked'");
    target.textInput = Utils.castView(view, R.id.text_input, "field 'textInput'", AppCompatEditText.class);
    view7f090347 = view;
    // The text input shares the same handler, so onViewClicked must tell the views apart by the
    // view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.send_btn, "field 'sendBtn' and method 'onViewClicked'");
    target.sendBtn = Utils.castView(view, R.id.send_btn, "field 'sendBtn'", ImageView.class);
    view7f0902ff = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mParentLayout = Utils.findRequiredViewAsType(source, R.id.main_chat_page, "field 'mParentLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    NassifChatPageActivity target = this.target;
    // A second call throws, since the target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chatsRecyclerview = null;
    target.attachBtn = null;
    target.textInput = null;
    target.sendBtn = null;
    target.mParentLayout = null;

    // Removing the listeners drops the anonymous classes that still point at the activity.
    view7f09008f.setOnClickListener(null);
    view7f09008f = null;
    view7f090347.setOnClickListener(null);
    view7f090347 = null;
    view7f0902ff.setOnClickListener(null);
    view7f0902ff = null;
  }
}
