/*
 * Draws the drawer-toggle arrow and then paints a filled yellow circle near its top-right corner,
 * with optional bold white text centred on it. Both paints are built once in the constructor.
 * draw() lays the badge over whatever the superclass has drawn. The two setters change the shared
 * state and request a redraw only when the value really changes.
 */
package fm.nassifzeytoun.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;

import java.util.Objects;

public class BadgeDrawable extends androidx.appcompat.graphics.drawable.DrawerArrowDrawable {

    private Paint circlePaint, textPaint;

    private String text;

    private boolean visible = true;

    public BadgeDrawable(Context con) {
        super(con);

        circlePaint = new Paint();
        circlePaint.setColor(ApplicationContext.getInstance().getResources().getColor(R.color.yellow));
        circlePaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Text size is fixed at 30% of the intrinsic height when the drawable is built, so later
        // changes to the bounds do not rescale the text.
        textPaint.setTextSize(getIntrinsicHeight() * 0.3f);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (!visible) {
            return;
        }

        Rect bounds = getBounds();
        float width = bounds.width();
        // Positions come from the bounds: with 100x100 bounds the centre is (85, 15) and the
        // radius is 30. The circle therefore reaches 115 on the x axis and -15 on the y axis, past
        // the bounds.
        float radius = width * 0.3f;
        float x = width * 0.85f;
        float y = bounds.height() * 0.15f;

        canvas.drawCircle(x, y, radius, circlePaint);

        if (text != null && text.length() != 0) {
            Rect rect = new Rect();

            textPaint.getTextBounds(text, 0, text.length(), rect);
            // drawText places the baseline at the given y, so adding half the measured text height
            // (integer division) moves the glyphs down until they sit roughly centred on the
            // circle's centre.
            canvas.drawText(text, x, y + (rect.height() / 2), textPaint);
        }
    }

    public void setBadgeVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            invalidateSelf();
        }
    }

    public void setBadgeText(String text) {
        // Objects.equals also treats null as equal to null, so setting null twice does not trigger
        // a second invalidateSelf().
        if (!Objects.equals(this.text, text)) {
            this.text = text;
            invalidateSelf();
        }
    }
}
