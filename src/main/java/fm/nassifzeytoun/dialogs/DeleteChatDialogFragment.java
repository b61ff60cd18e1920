/*
 * Reuses the confirm dialog with a delete message. The narrower listener type still gets both
 * answers through onOptionClicked.
 */
package fm.nassifzeytoun.dialogs;

import fm.nassifzeytoun.R;

/**
 * Asks whether to delete a conversation's history.
 */
public class DeleteChatDialogFragment extends ConfirmDialog {

    public void setOnDeleteOptionListener(OnDeleteOptionListener listener) {
        setOptionListener(listener);
    }

    @Override
    protected int message() {
        return R.string.chat_delete_confirm;
    }

    public interface OnDeleteOptionListener extends OptionListener {
    }
}
