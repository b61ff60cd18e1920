package fm.nassifzeytoun.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import fm.nassifzeytoun.R;

/**
 * Asks whether to delete a conversation's history.
 */
public class DeleteChatDialogFragment extends DialogFragment {

    private OnDeleteOptionListener listener;

    public void setOnDeleteOptionListener(OnDeleteOptionListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.chat_delete_confirm)
                .setPositiveButton(R.string.chat_dialog_yes, (d, which) -> answer(true))
                .setNegativeButton(R.string.chat_dialog_no, (d, which) -> answer(false))
                .create();
    }

    private void answer(boolean yes) {
        if (listener != null)
            listener.onOptionClicked(yes);
    }

    public interface OnDeleteOptionListener {
        void onOptionClicked(boolean yes);
    }
}
