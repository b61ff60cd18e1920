/*
 * Once setRecordView has linked a RecordView, the button handles all its touches itself. Down
 * starts the grow animation and begins recording, and moves are forwarded for slide-to-cancel. Up
 * or cancel shrinks the button and ends recording. Without a RecordView it behaves like a normal
 * view, and clicks reach the listener.
 */
package fm.nassifzeytoun.chat.recorderSlide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Hold-to-record button: grows while held and passes its touches to its {@link RecordView}.
 */
public class RecordButton extends AppCompatImageView {

    private final ScaleAnim scaleAnim;
    private RecordView recordView;
    private OnRecordClickListener onRecordClickListener;

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleAnim = new ScaleAnim(this);
        // Reached only while no RecordView is set. With one set, onTouchEvent never calls super,
        // which is what turns a touch into a click.
        setOnClickListener(v -> {
            if (onRecordClickListener != null)
                onRecordClickListener.onClick(v);
        });
    }

    public void setRecordView(RecordView recordView) {
        this.recordView = recordView;
    }

    public void setOnRecordClickListener(OnRecordClickListener onRecordClickListener) {
        this.onRecordClickListener = onRecordClickListener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recordView == null)
            return super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scaleAnim.start();
                recordView.onActionDown(this, event);
                break;
            case MotionEvent.ACTION_MOVE:
                recordView.onActionMove(this, event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scaleAnim.stop();
                recordView.onActionUp(this);
                break;
        }
        // Returning true keeps the button receiving the rest of the gesture after ACTION_DOWN.
        return true;
    }
}
