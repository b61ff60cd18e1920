/*
 * Binds ChatPageActivity's views and clicks using ButterKnife helpers. The constructor finds the
 * recycler view, the attach button, the text input, the send button and the parent layout in the
 * source view, and fails if a required id is missing or has the wrong type. Clicks on the three
 * controls go to onViewClicked through debouncing listeners. unbind clears those fields and
 * listeners and may run only once.
 */
package fm.nassifzeytoun.chat.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fm.nassifzeytoun.R;

public class ChatPageActivity_ViewBinding implements Unbinder {
  private ChatPageActivity target;

  private View attachBtnView;

  private View textInputView;

  private View sendBtnView;

  public ChatPageActivity_ViewBinding(ChatPageActivity target) {
    // Uses the window's decor view as root, so the activity's content view must be set before
    // binding.
    this(target, target.getWindow().getDecorView());
  }

  public ChatPageActivity_ViewBinding(final ChatPageActivity target, View source) {
    this.target = target;

    View view;
    target.chatsRecyclerview = Utils.findRequiredViewAsType(source, R.id.chats_recyclerview, "field 'chatsRecyclerview'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.attach_btn, "field 'attachBtn' and method 'onViewClicked'");
    target.attachBtn = Utils.castView(view, R.id.attach_btn, "field 'attachBtn'", ImageView.class);
    // The clickable views are kept so that unbind can detach their listeners.
    attachBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_input, "field 'textInput' and method 'onViewClicked'");
    target.textInput = Utils.castView(view, R.id.text_input, "field 'textInput'", AppCompatEditText.class);
    textInputView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.send_btn, "field 'sendBtn' and method 'onViewClicked'");
    target.sendBtn = Utils.castView(view, R.id.send_btn, "field 'sendBtn'", ImageView.class);
    sendBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mParentLayout = Utils.findRequiredViewAsType(source, R.id.main_chat_page, "field 'mParentLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ChatPageActivity target = this.target;
    // A second call throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chatsRecyclerview = null;
    target.attachBtn = null;
    target.textInput = null;
    target.sendBtn = null;
    target.mParentLayout = null;

    attachBtnView.setOnClickListener(null);
    attachBtnView = null;
    textInputView.setOnClickListener(null);
    textInputView = null;
    sendBtnView.setOnClickListener(null);
    sendBtnView = null;
  }
}
