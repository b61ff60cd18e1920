/*
 * Wires ViewHolderImageLeft to its layout. The constructor looks up text and date and casts them
 * into the holder's fields. It finds image once, both as a field and as the click target for
 * showBigImage. unbind nulls the fields and removes the listener, and a second unbind throws.
 */
package fm.nassifzeytoun.chat.chat.viewholders;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import fm.nassifzeytoun.R;

public class ViewHolderImageLeft_ViewBinding implements Unbinder {
    private ViewHolderImageLeft target;

    private View imageView;

    public ViewHolderImageLeft_ViewBinding(final ViewHolderImageLeft target, View source) {
        this.target = target;

        target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", AppCompatTextView.class);
        target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", AppCompatTextView.class);
        // The image is found once and then cast to SimpleDraweeView, because the same view also
        // receives the click listener.
        View view = Utils.findRequiredView(source, R.id.image, "field 'image' and method 'showBigImage'");
        target.image = Utils.castView(view, R.id.image, "field 'image'", SimpleDraweeView.class);
        imageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showBigImage();
            }
        });
    }

    @Override
    public void unbind() {
        ViewHolderImageLeft target = this.target;
        // A null target means unbind already ran, so a repeated call fails instead of clearing
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.text = null;
        target.date = null;
        target.image = null;

        imageView.setOnClickListener(null);
        imageView = null;
    }
}
