/*
 * Asks the user to accept terms and reports the answer as a Boolean through
 * OnTermsResponseListener, with a separate callback for opening the full terms. The answered flag
 * ties the button handlers to onDismiss, so each showing reports at most one answer. Accept
 * reports true; cancel or any other dismissal reports false. The read-terms link leaves the dialog
 * open.
 */
package fm.nassifzeytoun.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import fm.nassifzeytoun.R;

public class TermsDialog extends DialogFragment {

    OnTermsResponseListener termsListener;

    OnReadTermsListener readTermsListener;

    private Button acceptButton;
    private Button cancelButton;

    /**
     * Set by either button before dismiss(), then read and cleared in onDismiss.
     */
    private boolean answered;

    TextView readTermsButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.terms_dialog, container);

        setCancelable(true);

        readTermsButton = (TextView) rootView.findViewById(R.id.readTermsConditions);
        readTermsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Called without a null check, so setReadTermsListener must be called before the
                // link can be tapped.
                readTermsListener.onReadTerms();
            }
        });

        acceptButton = (Button) rootView.findViewById(R.id.acceptTermsBtn);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accept reports true, then dismiss() runs onDismiss, which reports nothing more
                // because an answer was already given.
                answered = true;
                if (termsListener != null) {
                    termsListener.onTermsResponse(true);
                }
                dismiss();
            }
        });

        cancelButton = (Button) rootView.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel reports false here only; onDismiss does not report it again.
                answered = true;
                if (termsListener != null) {
                    termsListener.onTermsResponse(false);
                }
                dismiss();
            }
        });

        return rootView;
    }

    /**
     * Runs on every dismissal, including back press and outside touch since the dialog is
     * cancelable, and reports false unless a button already gave the answer.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        if (!answered && termsListener != null) {
            termsListener.onTermsResponse(false);
        }
        // Cleared so that the same instance, if shown again, starts unanswered and a plain
        // dismissal again reports false.
        answered = false;
        super.onDismiss(dialog);
    }

    public void setTermsListener(OnTermsResponseListener termsListener) {
        this.termsListener = termsListener;
    }

    public void setReadTermsListener(OnReadTermsListener readTermsListener) {
        this.readTermsListener = readTermsListener;
    }

    public interface OnTermsResponseListener {
        void onTermsResponse(Boolean agree);
    }

    public interface OnReadTermsListener {
        void onReadTerms();
    }
}
