/*
 * Draws a circular count badge near the top-right of its bounds: an accent-colored ring around a
 * white disc, with the count centered in accent text. setText stores the count, hides the badge
 * when the count is "0", and requests a redraw. Text longer than two characters is shown as "99+"
 * inside a slightly larger circle. Alpha and color filter calls are ignored.
 */
package fm.nassifzeytoun.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import fm.nassifzeytoun.R;

public class BadgeDrawable extends Drawable {
    private Paint backgroundPaint;
    private Paint borderPaint;
    private Paint textPaint;
    private Rect textBounds = new Rect();
    private String text = "";
    /**
     * False until setText is first called, so a new badge draws nothing.
     */
    private boolean visible;


    public BadgeDrawable(Context context) {
        float textSize = context.getResources().getDimension(R.dimen.unit_12_text);

        borderPaint = new Paint();
        borderPaint.setColor(ContextCompat.getColor(context, R.color.white));
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.FILL);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(ContextCompat.getColor(context.getApplicationContext(), R.color.accent));
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setColor(ContextCompat.getColor(context, R.color.accent));
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    public void setText(String text) {
        this.text = text;
        // Only "0" hides the badge; an empty string stays visible, and null would throw here.
        visible = !text.equalsIgnoreCase("0");
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!visible) {
            return;
        }

        Rect bounds = getBounds();
        float width = bounds.right - bounds.left;
        float height = bounds.bottom - bounds.top;
        // The radius is a quarter of the larger side; for 48x48 bounds, radius = 12, centerX = 48
        // - 12 - 1 + 5 = 40 and centerY = 12 - 5 = 7, measured from the canvas origin rather than
        // from bounds.left.
        float radius = Math.max(width, height) / 2 / 2;
        float centerX = (width - radius - 1) + 5;
        float centerY = radius - 5;


        // The outer circle is 2 px wider than the inner one, which leaves a ring of background
        // color around the white disc.
        if (text.length() <= 2) {
            // Draw outer badge circle
            canvas.drawCircle(centerX, centerY, (int) (radius + 7.5), backgroundPaint);
            // Draw inner badge circle
            canvas.drawCircle(centerX, centerY, (int) (radius + 5.5), borderPaint);
        } else {
            // Draw outer badge circle
            canvas.drawCircle(centerX, centerY, (int) (radius + 8.5), backgroundPaint);
            // Draw inner badge circle
            canvas.drawCircle(centerX, centerY, (int) (radius + 6.5), borderPaint);
        }
        // Draw badge count text inside the circle
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // drawText places text by its baseline, so adding half the measured text height centers
        // the digits vertically on centerY.
        float textHeight = textBounds.bottom - textBounds.top;
        float textY = centerY + (textHeight / 2f);
        if (text.length() > 2)
            canvas.drawText("99+", centerX, textY, textPaint);
        else
            canvas.drawText(text, centerX, textY, textPaint);
    }
}
