/*
 * Shows one purchasing option and asks the user to confirm it. newInstance stores the option as a
 * Parcelable in the fragment arguments. onCreateView reads it back, fills the title and the
 * product message, and hands that same option object to the listener when continue is tapped.
 * Cancel, back press and an outside touch only close the dialog.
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
import fm.nassifzeytoun.datalayer.Models.PurchasingOption;

public class PurchasingOptionDialog extends DialogFragment {

    OnOptionConfirmListener listener;

    /**
     * Filled from the arguments in onCreateView and later passed to the listener on confirm.
     */
    PurchasingOption option;
    public static PurchasingOptionDialog newInstance(PurchasingOption option) {
        PurchasingOptionDialog dialog = new PurchasingOptionDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("option", option);
        dialog.setArguments(bundle);
        return dialog;
    }

    TextView continueButton;
    TextView cancelButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_purchasing_super_option, container);
        TextView title = rootView.findViewById(R.id.title);
        TextView desc = (TextView) rootView.findViewById(R.id.desc);
        continueButton = (TextView) rootView.findViewById(R.id.btnContinue);
        cancelButton = (TextView) rootView.findViewById(R.id.btnCancel);

        setCancelable(true);

        // Needs creation through newInstance, since the arguments and the option are used without
        // null checks.
        option = getArguments().getParcelable("option");
        title.setText(option.getTitle());
        desc.setText(option.getProductMessage());

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm does not dismiss the dialog; with no listener set, the continue button
                // has no effect.
                if (listener != null) {
                    listener.onConfirm(option);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return rootView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public void setListener(OnOptionConfirmListener listener) {
        this.listener = listener;
    }

    public interface OnOptionConfirmListener {
        void onConfirm(PurchasingOption option);
    }
}
