/*
 * Shows a message with an optional image and a confirm button and a cancel button. newInstance
 * puts the title, the description and an optional image link in the fragment arguments.
 * onCreateView reads them with fallbacks, loads the image with Glide and wires the buttons. The
 * cancelOnDismiss flag links the buttons to onDismiss: cancelListener hears a back press or an
 * outside touch once, but not a dismissal that follows confirm. Confirm does not close the dialog
 * itself.
 */
package fm.nassifzeytoun.dialogs.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import fm.nassifzeytoun.R;

public class MessageDialog extends DialogFragment {

    /**
     * Set by newInstance from the caller and not kept in the arguments.
     */
    protected Context context;
    private OnConfirmListener confirmListener;
    private OnCancelListener cancelListener;

    private String description;

    private TextView confirmButton;
    private TextView cancelButton;

    /**
     * Must be set before the view is created, because onCreateView reads these labels only once.
     */
    private String confirmText;
    private String cancelText;

    /**
     * Cleared by the confirm and cancel buttons, so onDismiss calls cancelListener only for other dismissals.
     */
    private boolean cancelOnDismiss = true;

    private String title;
    private String imageLink;
    private ImageView imageView;

    public static MessageDialog newInstance(String title, String description, String imagelink, Context context) {
        MessageDialog dialog = new MessageDialog();
        dialog.context = context;
        Bundle bundle = new Bundle();
        bundle.putString("Title", title);
        bundle.putString("Desc", description);
        // When the link is null its key is left out, so onCreateView finds no link and hides the
        // image.
        if (imagelink != null) {
            bundle.putString("Imagelink", imagelink);
        }
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public void setCancelListener(OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_dob_popup, container);

        setCancelable(true);
        TextView title = (TextView) rootView.findViewById(R.id.title);
        TextView desc = (TextView) rootView.findViewById(R.id.desc);
        confirmButton = (TextView) rootView.findViewById(R.id.btnContinue);
        cancelButton = (TextView) rootView.findViewById(R.id.btnCancel);
        imageView = (ImageView) rootView.findViewById(R.id.image_operator);
        setCancelable(true);

        // A label replaces the layout's own text only when it is non-null and non-empty.
        if (confirmText != null && !confirmText.isEmpty()) {
            confirmButton.setText(confirmText);
        }

        if (cancelText != null && !cancelText.isEmpty()) {
            cancelButton.setText(cancelText);
        }

        // A missing title hides the title view; the "Title" text is then set only on the hidden
        // view.
        if (getArguments() != null && getArguments().getString("Title") != null) {
            this.title = getArguments().getString("Title");
        } else {
            this.title = "Title";
            title.setVisibility(View.GONE);
        }

        // A missing description falls back to the fixed text "Login", which is shown.
        if (getArguments() != null && getArguments().getString("Desc") != null) {
            this.description = getArguments().getString("Desc");
        } else {
            this.description = "Login";
        }

        if (getArguments() != null && getArguments().getString("Imagelink") != null) {
            this.imageLink = getArguments().getString("Imagelink");
        }

        // An empty link counts as no link: the image view is hidden and Glide is not called.
        // Otherwise the image is center-cropped, with the placeholder shown while it loads.
        if (imageLink != null && !imageLink.isEmpty()) {
            imageView.setVisibility(View.VISIBLE);
            RequestBuilder<Drawable> builder = Glide.with(this)
                    .load(imageLink)
                    .centerCrop()
                    .placeholder(R.drawable.default_place_holder_square);
            builder.into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }

        title.setText(this.title);
        desc.setText(this.description);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is never set back to true. After confirm, no later dismissal of this
                // instance reports a cancel, even though confirm leaves the dialog open.
                cancelOnDismiss = false;
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });

        // Cancel calls onCancel here, then dismiss() runs onDismiss, which does not call it again.
        // The listener sees one call.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelOnDismiss = false;
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
                dismiss();
            }
        });

        return rootView;
    }

    /**
     * A dismissal calls onCancel unless it follows a confirm or the cancel button.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // super runs first and the cancel callback second, so the callback runs after the
        // fragment's own dismiss handling.
        super.onDismiss(dialog);
        if (cancelListener != null && cancelOnDismiss) {
            cancelListener.onCancel();
        }
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    public interface OnCancelListener {
        void onCancel();
    }
}
