/*
 * Builds an indefinite Snackbar whose look is replaced by a custom layout with a message and two
 * text buttons. The default padding is removed and the default text is hidden. The
 * snackbar_dual_action layout is inflated, filled with the message and labels, and added to the
 * Snackbar's own layout. Each button calls its listener and then dismisses the Snackbar. The
 * Snackbar is returned unshown, so the caller must call show().
 */
package fm.nassifzeytoun.snackbar;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import fm.nassifzeytoun.R;

public class SnackbarHelper {

    public static Snackbar showDualActionSnackbar(
            final Activity activity,
            View containerView,
            final String message,
            final String lbOne,
            final String lbTwo,
            final View.OnClickListener onClickListenerOne,
            final View.OnClickListener onClickListenerTwo
    ) {

        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // LENGTH_INDEFINITE keeps the Snackbar up until a button or the caller dismisses it.
        final Snackbar snackbar = Snackbar.make(containerView, "", Snackbar.LENGTH_INDEFINITE);

        Snackbar.SnackbarLayout snackBarLayout = (Snackbar.SnackbarLayout) snackbar.getView();

        snackBarLayout.setPadding(0, 0, 0, 0);
        TextView tv = (TextView) snackBarLayout.findViewById(fm.nassifzeytoun.R.id.snackbar_text);
        // INVISIBLE hides the default text but keeps its space in the layout.
        tv.setVisibility(View.INVISIBLE);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View snackView = activity.getLayoutInflater().inflate(R.layout.snackbar_dual_action, null);

        TextView one = (TextView) snackView.findViewById(R.id.txtOne);
        TextView two = (TextView) snackView.findViewById(R.id.txtTwo);
        TextView mMessage = (TextView) snackView.findViewById(R.id.tvMessage);

        // Appending an empty string makes a null argument show as the text null instead of
        // throwing.
        mMessage.setText(message + "");
        one.setText(lbOne + "");
        two.setText(lbTwo + "");

        one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If the listener throws, or is null, the exception is printed and dismiss is
                    // skipped, so the Snackbar stays visible.
                    onClickListenerOne.onClick(v);
                    snackbar.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    onClickListenerTwo.onClick(v);
                    snackbar.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // The custom view is added next to the hidden default views and fills the width.
        snackBarLayout.addView(snackView, lparams);

        return snackbar;
    }
}
