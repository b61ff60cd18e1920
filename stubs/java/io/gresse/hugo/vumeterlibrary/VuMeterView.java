// Stand-in for VuMeterView (io.gresse.hugo.vumeterlibrary, not served by any registry).
package io.gresse.hugo.vumeterlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/** Bouncing bars that show music is playing: resume animates them, pause freezes them, stop drops them. */
public class VuMeterView extends View {
    private static final int BARS = 3;
    private final float[] levels = new float[BARS];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private boolean running;

    public VuMeterView(Context context) {
        this(context, null);
    }

    public VuMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFE0B040);
    }

    /**
     * The animate flag, here and in stop, is ignored in this stub, while the library's view uses
     * it to ease the change.
     */
    public void resume(boolean animate) {
        running = true;
        invalidate();
    }

    public void pause() {
        running = false;
    }

    public void stop(boolean animate) {
        running = false;
        for (int i = 0; i < BARS; i++) levels[i] = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / (float) (BARS * 2 - 1);
        for (int i = 0; i < BARS; i++) {
            if (running) levels[i] = 0.2f + random.nextFloat() * 0.8f;
            canvas.drawRect(i * 2 * w, getHeight() * (1 - levels[i]), i * 2 * w + w, getHeight(), paint);
        }
        if (running) postInvalidateDelayed(120);
    }
}
