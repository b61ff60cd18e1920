/*
 * Wires ViewHolderDocumentRight to its layout. The constructor looks up each required view by id
 * and casts it into the holder's field. It attaches click listeners to image, calling
 * showBigImage, and to main_layout, calling playVideo. unbind nulls the fields and removes both
 * listeners, and a second unbind throws.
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

public class ViewHolderDocumentRight_ViewBinding implements Unbinder {
    private ViewHolderDocumentRight target;

    private View imageView;
    private View mainLayoutView;

    public ViewHolderDocumentRight_ViewBinding(final ViewHolderDocumentRight target, View source) {
        this.target = target;

        target.text = Utils.findRequiredViewAsType(source, R.id.title, "field 'text'", AppCompatTextView.class);
        target.statusImage = Utils.findRequiredViewAsType(source, R.id.status_image, "field 'statusImage'", ImageView.class);
        target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", AppCompatTextView.class);
        // The image view is both a field and a click target, so it is found once and then cast,
        // rather than looked up twice.
        View view = Utils.findRequiredView(source, R.id.image, "field 'image' and method 'showBigImage'");
        target.image = Utils.castView(view, R.id.image, "field 'image'", ImageView.class);
        imageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showBigImage();
            }
        });
        target.textView = Utils.findRequiredViewAsType(source, R.id.text_downloader, "field 'textView'", AppCompatTextView.class);
        target.loader = Utils.findRequiredViewAsType(source, R.id.loader, "field 'loader'", ProgressBar.class);
        // The local variable is reused for main_layout, which is bound only for its click and is
        // kept so unbind can detach it.
        view = Utils.findRequiredView(source, R.id.main_layout, "method 'playVideo'");
        mainLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.playVideo();
            }
        });
    }

    @Override
    public void unbind() {
        ViewHolderDocumentRight target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields means a later unbind sees null and throws instead of
        // clearing again.
        this.target = null;

        target.text = null;
        target.statusImage = null;
        target.date = null;
        target.image = null;
        target.textView = null;
        target.loader = null;

        // Both listeners are removed so the views stop calling into the released holder.
        imageView.setOnClickListener(null);
        imageView = null;
        mainLayoutView.setOnClickListener(null);
        mainLayoutView = null;
    }
}
