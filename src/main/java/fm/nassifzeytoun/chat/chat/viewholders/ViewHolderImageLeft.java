/*
 * Binds an incoming image message to a list item. setData takes the caption, JID and chat id from
 * the message row at the given position. It takes the media id and thumbnail URL from the first
 * media row, and loadImage hands that URL to Fresco with a new controller and hierarchy. Tapping
 * the image opens GalleryActivity with the chat id, JID and this item's position.
 */
package fm.nassifzeytoun.chat.chat.viewholders;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.chat.media.CircleProgressBarDrawable;
import fm.nassifzeytoun.chat.media.GalleryActivity;
import fm.nassifzeytoun.chat.media.MediaActivity;
import fm.nassifzeytoun.utilities.FontUtils;

public class ViewHolderImageLeft extends RecyclerView.ViewHolder {
    @BindView(R.id.image)
    public SimpleDraweeView image;
    @BindView(R.id.text)
    public AppCompatTextView text;
    @BindView(R.id.date)
    public AppCompatTextView date;
    String jid;
    /**
     * The adapter position passed to setData; it is forwarded as the "position" extra so the
     * gallery can start at this item.
     */
    int cursorPosition;
    View parentView;
    String chatID;
    /**
     * Read from the media row in setData but not used elsewhere in this class.
     */
    String mediaID;

    public ViewHolderImageLeft(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        parentView = itemView;

        date.setTypeface(FontUtils.getTypeface(itemView.getContext()));
        text.setTypeface(FontUtils.getTypeface(itemView.getContext()));


    }

    public static ViewHolderImageLeft newInstance(View view) {
        return new ViewHolderImageLeft(view);
    }

    public void setData(Cursor cursor, Cursor cursorMessages, int cursorPosition) {

        this.cursorPosition = cursorPosition;
        cursorMessages.moveToPosition(cursorPosition);

        text.setText(cursorMessages.getString(cursorMessages.getColumnIndex("message")));
        jid = cursorMessages.getString(cursorMessages.getColumnIndex("JID"));
        chatID = cursorMessages.getString(cursorMessages.getColumnIndex("idChat"));
        // The time label is derived from idChat parsed as a long, the same value stored in chatID;
        // a non-numeric value throws here.
        String time = MediaActivity.getTimeString(Long.parseLong((cursorMessages.getString(cursorMessages.getColumnIndex("idChat")))));
        date.setText(time);
        // When the media cursor has no rows, the image is not touched and keeps whatever the
        // holder last loaded.
        if (cursor.moveToFirst()) {
            mediaID = cursor.getString(cursor.getColumnIndex("idMedia"));
            String thumbUrl = cursor.getString(cursor.getColumnIndex("thumbUrl"));
            loadImage(thumbUrl);
        }
    }

    private void loadImage(String url) {
        Uri imageUri = Uri.parse(url);
        // Every callback is empty, so load success and failure have no effect beyond what Fresco
        // shows itself.
        final ControllerListener controllerListener = new ControllerListener<ImageInfo>() {
            @Override
            public void onSubmit(String id, Object callerContext) {
            }

            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
            }

            @Override
            public void onIntermediateImageFailed(String id, Throwable throwable) {
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
            }

            @Override
            public void onRelease(String id) {
            }
        };
        // A new controller is built on each bind, so a recycled holder switches to the new URI.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(imageUri)
                .setControllerListener(controllerListener)
                .build();
        image.setController(controller);

        // FIT_XY stretches the image to the view's bounds, and CircleProgressBarDrawable is shown
        // while the image loads.
        GenericDraweeHierarchy draweeHierarchy = new GenericDraweeHierarchyBuilder(parentView.getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY)
                .setProgressBarImage(new CircleProgressBarDrawable())
                .build();
        image.setHierarchy(draweeHierarchy);
    }


    @OnClick(R.id.image)
    void showBigImage() {
        // The "images-list" extra carries the chat id, not a list.
        parentView.getContext().startActivity(new Intent(parentView.getContext(), GalleryActivity.class).putExtra("images-list", chatID).putExtra("JID", jid).putExtra("position", cursorPosition));
    }
}
