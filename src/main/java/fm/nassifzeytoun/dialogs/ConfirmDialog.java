/*
 * Shows an alert with a message and yes/no buttons and passes the tap to one listener as a
 * boolean. Subclasses change only the message, by overriding message().
 */
package fm.nassifzeytoun.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import fm.nassifzeytoun.R;

/**
 * Asks a yes/no question: whether to block the friend of the open chat, unless a subclass gives another {@link #message()}.
 */
public class ConfirmDialog extends DialogFragment {

    /**
     * Holds at most one listener, and a later set replaces it. When none is set, taps are dropped.
     */
    private OptionListener listener;

    public void setOptionListener(OptionListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(message())
                .setPositiveButton(R.string.chat_dialog_yes, (d, which) -> answer(true))
                .setNegativeButton(R.string.chat_dialog_no, (d, which) -> answer(false))
                .create();
    }

    /**
     * Returns a string resource id. Overriding it is the only change a subclass needs to reuse the
     * whole dialog.
     */
    protected int message() {
        return R.string.chat_block_confirm;
    }

    private void answer(boolean yes) {
        // yes is true for the positive button and false for the negative.
        if (listener != null)
            listener.onOptionClicked(yes);
    }

    public interface OptionListener {
        void onOptionClicked(boolean yes);
    }
}
