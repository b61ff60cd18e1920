/*
 * Same dialog with an unblock message. setConfirmOptionListener simply hands the narrowed listener
 * to the base setter.
 */
package fm.nassifzeytoun.dialogs;

import fm.nassifzeytoun.R;

/**
 * Asks whether to unblock a friend before chatting.
 */
public class UnblockConfirmDialog extends ConfirmDialog {

    public void setConfirmOptionListener(ConfirmOptionListener listener) {
        setOptionListener(listener);
    }

    @Override
    protected int message() {
        return R.string.chat_unblock_confirm;
    }

    public interface ConfirmOptionListener extends OptionListener {
    }
}
