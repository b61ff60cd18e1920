/*
 * A ViewPager whose swipe paging can be switched off. While it is disabled, both touch hooks
 * return false, so the pager neither intercepts nor handles touches and child views still receive
 * them.
 */
package fm.nassifzeytoun.fragments.Wall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPager extends androidx.viewpager.widget.ViewPager {
    private boolean swipeEnabled = true;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!swipeEnabled) return false;
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled) return false;
        return super.onTouchEvent(event);
    }

    public void setSwipeEnabled(boolean status) {
        // An unchanged value returns early, so a cancel is sent only on the change to disabled.
        if (swipeEnabled == status) return;
        swipeEnabled = status;
        if (!swipeEnabled) {
            // Cancel any drag that is in progress.
            MotionEvent cancelEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
            // The cancel goes to the superclass directly because the override here would drop it
            // now that swipeEnabled is false.
            super.onTouchEvent(cancelEvent);
            cancelEvent.recycle();
        }
    }
}
