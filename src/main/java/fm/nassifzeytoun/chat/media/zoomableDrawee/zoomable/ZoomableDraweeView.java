/*
 * A ScaleGestureDetector turns pinch gestures into a running scale factor. The factor is applied
 * through setScaleX and setScaleY, so the whole view grows rather than only the image drawn inside
 * it.
 */
package fm.nassifzeytoun.chat.media.zoomableDrawee.zoomable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.DraweeView;

/**
 * Drawee view that zooms its image with a pinch (1x to 4x).
 */
public class ZoomableDraweeView extends DraweeView<GenericDraweeHierarchy> {

    private float scale = 1f;
    private final ScaleGestureDetector detector;

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // The factor builds on the previous one and is clamped. From 3.5, a step of 1.5
                // gives 5.25, which is held at 4; zooming out never goes below 1.
                scale = Math.max(1f, Math.min(4f, scale * d.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // Consumes every touch so the detector receives the whole pointer sequence.
        return true;
    }
}
