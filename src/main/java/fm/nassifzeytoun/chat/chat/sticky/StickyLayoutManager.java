/*
 * Extends the linear layout so that, after every layout pass and every vertical scroll, each
 * visible child is checked against the handler's header positions. When elevation is switched on,
 * header children are raised 4dp in Z and all other children are set back to 0, so they cast no
 * shadow.
 */
package fm.nassifzeytoun.chat.chat.sticky;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Linear layout that raises the header rows named by its {@link StickyHeaderHandler} above the
 * message rows.
 */
public class StickyLayoutManager extends LinearLayoutManager {

    private final StickyHeaderHandler headerHandler;
    /**
     * This is false by default, so headers lie flat until elevateHeaders(true) is called. A change
     * takes effect at the next layout or scroll, because no relayout is requested.
     */
    private boolean elevateHeaders;

    public StickyLayoutManager(Context context, int orientation, boolean reverseLayout, StickyHeaderHandler headerHandler) {
        super(context, orientation, reverseLayout);
        this.headerHandler = headerHandler;
    }

    public void elevateHeaders(boolean elevate) {
        elevateHeaders = elevate;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        raiseHeaders();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        // Scrolling binds new rows, so the Z values are applied again after each scroll.
        raiseHeaders();
        return scrolled;
    }

    private void raiseHeaders() {
        SparseArray<String> headers = headerHandler.getAdapterData();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // getPosition gives the child's adapter position, which is looked up as a key in the
            // header map. A null map means no child counts as a header.
            boolean header = headers != null && headers.indexOfKey(getPosition(child)) >= 0;
            // At a display density of 2.0, a header gets a Z of 8px. Non-header children are
            // always set to 0 so that recycled former headers lose their elevation.
            child.setTranslationZ(header && elevateHeaders ? 4 * child.getResources().getDisplayMetrics().density : 0);
        }
    }
}
