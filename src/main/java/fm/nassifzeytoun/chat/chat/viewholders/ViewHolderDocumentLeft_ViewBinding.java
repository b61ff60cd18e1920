/*
 * Wires ViewHolderDocumentLeft to its layout. The constructor looks up each required view by id
 * and casts it into the holder's field. It also routes clicks on linearlayout to showBigImage.
 * unbind nulls those fields and removes the listener, and a second unbind throws.
 */
package fm.nassifzeytoun.chat.chat.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fm.nassifzeytoun.R;

public class ViewHolderDocumentLeft_ViewBinding implements Unbinder {
    private ViewHolderDocumentLeft target;

    private View linearLayoutView;

    public ViewHolderDocumentLeft_ViewBinding(final ViewHolderDocumentLeft target, View source) {
        this.target = target;

        target.text = Utils.findRequiredViewAsType(source, R.id.title, "field 'text'", AppCompatTextView.class);
        target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", AppCompatTextView.class);
        target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
        target.textView = Utils.findRequiredViewAsType(source, R.id.text_downloader, "field 'textView'", AppCompatTextView.class);
        target.loader = Utils.findRequiredViewAsType(source, R.id.loader, "field 'loader'", ProgressBar.class);
        // The description string only names the missing binding in the error thrown when the
        // layout lacks this id.
        linearLayoutView = Utils.findRequiredView(source, R.id.linearlayout, "method 'showBigImage'");
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so one tap does
        // not start two downloads.
        linearLayoutView.setOnClickListener(new DebouncingOnClickListener() {
                                            @Override
                                            public void doClick(View p0) {
                                                target.showBigImage();
                                            }
                                        }
        );
    }

    @Override
    public void unbind() {
        ViewHolderDocumentLeft target = this.target;
        // A null target means unbind already ran; throwing stops a double clear.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.text = null;
        target.date = null;
        target.image = null;
        target.textView = null;
        target.loader = null;

        linearLayoutView.setOnClickListener(null);
        linearLayoutView = null;
    }
}
