/*
 * Connects ViewHolderVideoRight's fields and click handlers to views found in the item layout. The
 * constructor looks up each required view by id and assigns it to the holder, and it routes taps
 * on the image and play views to showBigImage and playVideo. unbind reverses this by nulling the
 * fields and detaching both listeners.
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

public class ViewHolderVideoRight_ViewBinding implements Unbinder {
    private ViewHolderVideoRight target;

    private View imageClickedView;

    private View playClickedView;

    public ViewHolderVideoRight_ViewBinding(final ViewHolderVideoRight target, View source) {
        this.target = target;

        View view;
        // Each required lookup fails at bind time if the layout lacks the id or the view has the
        // wrong type, so a layout change shows up immediately.
        target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", AppCompatTextView.class);
        target.statusImage = Utils.findRequiredViewAsType(source, R.id.status_image, "field 'statusImage'", ImageView.class);
        target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", AppCompatTextView.class);
        target.loader = Utils.findRequiredViewAsType(source, R.id.loader, "field 'loader'", CircleProgressView.class);
        target.gifTextView = Utils.findRequiredViewAsType(source, R.id.gif_image, "field 'gifTextView'", GifTextView.class);
        view = Utils.findRequiredView(source, R.id.image, "field 'image' and method 'showBigImage'");
        target.image = Utils.castView(view, R.id.image, "field 'image'", SimpleDraweeView.class);
        imageClickedView = view;
        // DebouncingOnClickListener drops rapid repeat taps, so a double tap on play does not
        // start two uploads or open two gallery screens.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.showBigImage();
            }
        });
        view = Utils.findRequiredView(source, R.id.play, "field 'play' and method 'playVideo'");
        target.play = Utils.castView(view, R.id.play, "field 'play'", ImageView.class);
        // The clicked views are kept so that unbind can detach their listeners.
        playClickedView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.playVideo();
            }
        });
        target.textView = Utils.findRequiredViewAsType(source, R.id.text_downloader, "field 'textView'", AppCompatTextView.class);
    }

    @Override
    public void unbind() {
        ViewHolderVideoRight target = this.target;
        // A second unbind throws, because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.text = null;
        target.statusImage = null;
        target.date = null;
        target.loader = null;
        target.gifTextView = null;
        target.image = null;
        target.play = null;
        target.textView = null;

        // Detaching the listeners stops the views from holding the holder through the click
        // callbacks.
        imageClickedView.setOnClickListener(null);
        imageClickedView = null;
        playClickedView.setOnClickListener(null);
        playClickedView = null;
    }
}
