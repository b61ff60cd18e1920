package com.selnenia.androidrecorder.video;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Sizes itself to the camera preview's aspect ratio. The measured width is the short side and the
 * height is derived from it.
 */
public class AdaptiveSurfaceView extends SurfaceView {

    private float  aspectRatio;
    private int    shortSide;
    private int    longSide;

    public AdaptiveSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Resolves the short side. UNSPECIFIED uses the preview side, AT_MOST uses the smaller of the
     * limit and the preview side, and EXACTLY uses the parent's size.
     */
    private int resolveDimension(int size, int mode) {
        // No constraint from the parent: use the preview's own side
        if (mode == MeasureSpec.UNSPECIFIED) {
            return shortSide;
        }

        // The parent gives a maximum in pixels
        if (mode != MeasureSpec.EXACTLY) {
            return Math.min(size, shortSide);
        }

        return size;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Both sides stay 0 until setPreviewSize is called.
        if (shortSide > 0 && longSide > 0) {
            // Resolve the width first and derive the height from the aspect ratio
            int shortSideSize = resolveDimension(widthSize, widthMode);
            // For example, sides 480 and 800 give an aspectRatio of about 1.667, so a width of 720
            // yields a height of 1200.
            int longSideSize = (int) ((float)shortSideSize * aspectRatio);

            if (heightMode != MeasureSpec.UNSPECIFIED && longSideSize > heightSize) {
                // Constrained on the height of the view
                longSideSize = heightSize;
                // The width shrinks to keep the ratio. A height of 1000 at ratio 1.667 gives a
                // width of 600.
                shortSideSize = (int) ((float) heightSize / aspectRatio);
            }

            setMeasuredDimension(shortSideSize, longSideSize);
        } else {
            // No preview size yet: default measurement
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setPreviewSize(Camera.Size size) {
        // Set the various dimensions based on orientation; in landscape the width side holds the larger dimension
        if (getResources().getDisplayMetrics().widthPixels < getResources().getDisplayMetrics().heightPixels) {
            shortSide = (size.width < size.height) ? size.width : size.height;
            longSide = (size.width < size.height) ? size.height : size.width;
        } else {
            // In landscape shortSide holds the larger dimension, so aspectRatio drops below 1 and
            // the height comes out smaller than the width.
            shortSide = (size.width > size.height) ? size.width : size.height;
            longSide = (size.width > size.height) ? size.height : size.width;
        }
        aspectRatio = (float) longSide / shortSide;

        // Once we have new preview dimensions, we request re-negotiation of the layout
        requestLayout();
    }
}
