/*
 * A LinearLayoutManager whose smooth scrolls move slowly and stop with the target item aligned to
 * the top of the list. smoothScrollToPosition builds a scroller that takes its direction from this
 * manager, sets a slow per-pixel speed, and starts the scroll toward the requested position.
 */
package fm.nassifzeytoun.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SmoothScrollLinearLayoutManager extends LinearLayoutManager {

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        TopSmoothScroller smoothScroller = new TopSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Points toward the target, whether it lies above or below the visible items.
                return SmoothScrollLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics metrics) {
                // Returns milliseconds per pixel, i.e. 110 ms per inch; at 440 dpi that is 0.25 ms
                // per pixel, which is slower than LinearSmoothScroller's default of 25 ms per
                // inch.
                return 110f / metrics.densityDpi;
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    protected SmoothScrollLinearLayoutManager() {
        super(null);
    }

    private class TopSmoothScroller extends LinearSmoothScroller {

        public TopSmoothScroller(Context context) {
            super(context);
        }

        @Override
        protected int getVerticalSnapPreference() {
            // -1 is LinearSmoothScroller.SNAP_TO_START, so the scroll ends with the target's top
            // edge at the top of the list.
            return -1;
        }

    }
}
