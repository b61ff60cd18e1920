/*
 * One-button form of the message dialog, reusing MessageDialog's listener interfaces. newInstance
 * puts the title, the description and an optional image link in the arguments. onCreateView reads
 * them with fallbacks, loads the image with Glide and wires the single confirm button. The
 * cancelOnDismiss flag makes onDismiss call cancelListener for a back press or an outside touch,
 * but not for a dismissal after confirm. Confirm does not close the dialog itself.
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

public class OneButtonMessageDialog extends DialogFragment {

    /**
     * Set by newInstance from the caller and not kept in the arguments.
     */
    protected Context context;
    private MessageDialog.OnConfirmListener confirmListener;
    private MessageDialog.OnCancelListener cancelListener;


    private String description;

    private TextView confirmButton;


    /**
     * Cleared by the confirm button, so onDismiss calls cancelListener only for other dismissals.
     */
    private boolean cancelOnDismiss = true;

    private String title;
    private String imageLink;
    private ImageView imageView;

    public static OneButtonMessageDialog newInstance(String title, String description, String imagelink, Context context) {
        OneButtonMessageDialog dialog = new OneButtonMessageDialog();
        dialog.context = context;
        Bundle bundle = new Bundle();
        bundle.putString("Title", title);
        bundle.putString("Desc", description);
        // A null link leaves its key out, so the image view ends up hidden.
        if (imagelink != null) {
            bundle.putString("Imagelink", imagelink);
        }
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setConfirmListener(MessageDialog.OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_dob_popup_one_button, container);

        TextView title = (TextView) rootView.findViewById(R.id.title);
        TextView desc = (TextView) rootView.findViewById(R.id.desc);
        confirmButton = (TextView) rootView.findViewById(R.id.btnContinue);

        imageView = (ImageView) rootView.findViewById(R.id.image_operator);
        setCancelable(true);

        // Unlike MessageDialog, a missing title keeps the title view visible and shows the text
        // "Title".
        if (getArguments() != null && getArguments().getString("Title") != null) {
            this.title = getArguments().getString("Title");
        } else {
            this.title = "Title";
        }

        // A missing description shows the fixed text "Login".
        if (getArguments() != null && getArguments().getString("Desc") != null) {
            this.description = getArguments().getString("Desc");
        } else {
            this.description = "Login";
        }

        if (getArguments() != null && getArguments().getString("Imagelink") != null) {
            this.imageLink = getArguments().getString("Imagelink");
        }

        // Only a non-empty link is loaded, center-cropped and with the placeholder shown while it
        // loads. A null or empty link hides the image view.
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
                // Never reset, so once confirm is tapped the cancel callback stays off for the
                // rest of this instance's life.
                cancelOnDismiss = false;
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });

        return rootView;
    }

    /**
     * A dismissal calls onCancel unless it follows a confirm.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // With no cancelListener set, dismissals report nothing.
        if (cancelListener != null && cancelOnDismiss) {
            cancelListener.onCancel();
        }
    }

    /**
     * The cancel callback runs from onDismiss for any dismissal that happens before a confirm.
     */
    public void setCancelListener(MessageDialog.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

}
