/*
 * A frame that inflates loading_view and lets a ViewSwitcher show either a progress indicator or a
 * message with an optional button. Callers toggle the two states with setLoading and set the
 * message text, button visibility and click listener separately; initViews runs in the
 * constructor, so these views exist before any setter is used.
 */
package fm.nassifzeytoun.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import fm.nassifzeytoun.R;

public class LoadingView extends FrameLayout {
    private ViewSwitcher switcher;
    private TextView messageView;
    private Button button;
    private ProgressBar progressBar;

    public LoadingView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        FrameLayout.inflate(getContext(), R.layout.loading_view, this);

        switcher = (ViewSwitcher) findViewById(R.id.loading_view_switcher);
        messageView = (TextView) findViewById(R.id.loading_view_message);
        button = (Button) findViewById(R.id.loading_view_button);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Tints the indeterminate spinner blue by multiplying its colors.
        progressBar.getIndeterminateDrawable().setColorFilter(0xFF0243AA, PorterDuff.Mode.MULTIPLY);
    }

    public void setButtonOnClickListener(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }

    public void setDisplayButton(boolean displayButton) {
        button.setVisibility(displayButton ? View.VISIBLE : View.GONE);
    }

    public void setLoading(boolean loading) {
        // The layout's child order matters: index 0 is the loading view and index 1 is the message
        // view.
        switcher.setDisplayedChild(loading ? 0 : 1);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
