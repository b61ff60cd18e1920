/*
 * Binds the seven views of a ViewHolderVideoLeft by id and fails fast if any is missing. A
 * debouncing listener sends taps on the thumbnail to showBigImage. imageView keeps the clicked
 * view so unbind can detach that listener after clearing the holder's fields. unbind works once
 * and throws on a second call.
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

import pl.droidsonroids.gif.GifTextView;

public class ViewHolderVideoLeft_ViewBinding implements Unbinder {
  private ViewHolderVideoLeft target;

  /**
   * Kept separately because unbind clears target.image before it removes the listener.
   */
  private View imageView;

  public ViewHolderVideoLeft_ViewBinding(final ViewHolderVideoLeft target, View source) {
    this.target = target;

    View view;
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'",
        AppCompatTextView.class);
    target.gifTextView = Utils.findRequiredViewAsType(source, R.id.gif_image, "field 'gifTextView'",
        GifTextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'",
        AppCompatTextView.class);
    // The message names both the field and the method because one lookup serves the image field
    // and its click binding.
    view = Utils.findRequiredView(source, R.id.image, "field 'image' and method 'showBigImage'");
    target.image = Utils.castView(view, R.id.image, "field 'image'", SimpleDraweeView.class);
    imageView = view;
    // Debounces rapid repeat taps before calling showBigImage.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showBigImage();
      }
    });
    target.play = Utils.findRequiredViewAsType(source, R.id.play, "field 'play'",
        ImageView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.text_downloader, "field 'textView'",
        AppCompatTextView.class);
    target.loader = Utils.findRequiredViewAsType(source, R.id.loader, "field 'loader'",
        CircleProgressView.class);
  }

  @Override
  public void unbind() {
    ViewHolderVideoLeft target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
    target.gifTextView = null;
    target.date = null;
    target.image = null;
    target.play = null;
    target.textView = null;
    target.loader = null;

    // The listener captures target, so removing it stops the view from keeping the holder
    // reachable.
    imageView.setOnClickListener(null);
    imageView = null;
  }
}
