/*
 * Draws an arc for Fresco's progress, sweeping clockwise from the top. The level runs from 0 to
 * 10000, and nothing is drawn at either end.
 */
package fm.nassifzeytoun.chat.media;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.facebook.drawee.drawable.ProgressBarDrawable;

/**
 * Fresco progress image drawn as an arc that grows with the load level (0..10000).
 */
public class CircleProgressBarDrawable extends ProgressBarDrawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int level;

    public CircleProgressBarDrawable() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        paint.setColor(0xFF2196F3);
    }

    @Override
    protected boolean onLevelChange(int level) {
        this.level = level;
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        // Level 0 means loading has not started and 10000 means it is complete; in both cases the
        // arc is hidden.
        if (level == 0 || level == 10000)
            return;
        Rect bounds = getBounds();
        // The radius is one tenth of the shorter side. For 200x100 bounds, the radius is 10px
        // around the center.
        float radius = Math.min(bounds.width(), bounds.height()) / 10f;
        RectF oval = new RectF(bounds.centerX() - radius, bounds.centerY() - radius, bounds.centerX() + radius, bounds.centerY() + radius);
        // A start of -90 degrees is the top of the circle. For example, level 2500 gives 2500 *
        // 360 / 10000 = 90 degrees of sweep.
        canvas.drawArc(oval, -90, level * 360f / 10000, false, paint);
    }
}
