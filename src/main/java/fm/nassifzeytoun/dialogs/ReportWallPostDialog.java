/*
 * Collects a free-text report and passes it to a listener on submit. Unlike the other dialogs
 * here, it extends the framework android.app.DialogFragment, so it is shown through the framework
 * FragmentManager. It takes no arguments, and newInstance only constructs it.
 */
package fm.nassifzeytoun.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import fm.nassifzeytoun.R;

public class ReportWallPostDialog extends DialogFragment {

    OnReportSubmitListener listener;

    public static ReportWallPostDialog newInstance() {
        ReportWallPostDialog dialog = new ReportWallPostDialog();
        return dialog;
    }

    private TextView submitButton;
    private TextView cancelButton;

    private EditText descriptionInput;

    /**
     * The listener is read at submit time, so it may be set any time before the user taps submit.
     */
    public void setListener(OnReportSubmitListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dialog_report_wall_post, container);
        setCancelable(true);

        descriptionInput = (EditText) rootView.findViewById(R.id.description);
        submitButton = (TextView) rootView.findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TextUtils.isEmpty is true only for zero length. An empty field keeps the dialog
                // open, while a field holding only spaces is still submitted as is.
                if (TextUtils.isEmpty(descriptionInput.getText().toString()))
                    return;

                if (listener != null) {
                    listener.onReportSubmit(descriptionInput.getText().toString());
                }
                // Dismisses after any non-empty submit, whether or not a listener is set.
                dismiss();
            }
        });

        cancelButton = (TextView) rootView.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return rootView;
    }

    public interface OnReportSubmitListener {
        void onReportSubmit(String description);
    }
}
