/*
 * Shows an error message passed in through newInstance, with a contact action and a cancel action.
 * newInstance puts the text in the fragment arguments, and onCreateView reads it back and wires
 * the buttons. The contact action goes to the listener given by setListener. The dialog is
 * cancelable, so back press or an outside touch also closes it.
 */
package fm.nassifzeytoun.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import fm.nassifzeytoun.R;

public class NoPostBlockedDialog extends DialogFragment {

    /**
     * Held only in this field and not in the arguments; while it is null the contact button does
     * nothing.
     */
    OnContactUsListener listener;

    public static NoPostBlockedDialog newInstance(String errorMessage) {
        NoPostBlockedDialog dialog = new NoPostBlockedDialog();
        Bundle bundle = new Bundle();
        bundle.putString("errorMessage", errorMessage);
        dialog.setArguments(bundle);
        return dialog;
    }

    String errorMessage;
    TextView contactUsButton;
    TextView cancelButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_no_post_blocked, container);
        TextView desc = (TextView) rootView.findViewById(R.id.desc);
        contactUsButton = (TextView) rootView.findViewById(R.id.btnContactUs);
        cancelButton = (TextView) rootView.findViewById(R.id.btnCancel);
        setCancelable(true);

        // The arguments are read without a null check, so the dialog must be created through
        // newInstance.
        errorMessage = getArguments().getString("errorMessage");
        desc.setText(errorMessage);

        contactUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The contact action leaves the dialog open; closing it is up to the listener or
                // the user.
                if (listener != null) {
                    listener.onContactUs();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only closes the dialog and tells no listener.
                dismiss();
            }
        });

        return rootView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public void setListener(OnContactUsListener listener) {
        this.listener = listener;
    }

    public interface OnContactUsListener {
        void onContactUs();
    }
}
