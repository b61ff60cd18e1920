/*
 * Pinches go through a ScaleGestureDetector whose listener multiplies the shared zoom Matrix and
 * the running scale. onTouchEvent feeds every event to that detector first, then turns
 * single-finger moves into translations of the same matrix while the image is zoomed past 1x.
 */
package fm.nassifzeytoun.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView the user zooms with two fingers (1x to 4x) and drags while zoomed.
 */
public class TouchImageView extends AppCompatImageView {
    private final ScaleGestureDetector scaleDetector;
    private final Matrix zoom = new Matrix();
    private float scale = 1f;
    private float lastX, lastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the new total zoom to 1..4 and turns it into a step: scale 3.5 with a
                // detector factor of 1.5 gives 5.25, which clamps to 4, so the step is 4/3.5 ≈
                // 1.14.
                float factor = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor())) / scale;
                if (scale == 1f) {
                    // Starting from the view's current matrix keeps the image where its scale type
                    // drew it, and MATRIX mode makes setImageMatrix take effect.
                    zoom.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                scale *= factor;
                zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(zoom);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && scale > 1f && !scaleDetector.isInProgress()) {
            zoom.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(zoom);
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
