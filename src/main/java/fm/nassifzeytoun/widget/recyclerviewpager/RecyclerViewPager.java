/*
 * A PagerSnapHelper attached in the constructor settles each fling on one child. When scrolling
 * goes idle, the snapped child's adapter position is compared with currentPosition, and if it
 * differs, every listener hears the old and new positions in the order the listeners were added.
 */
package fm.nassifzeytoun.widget.recyclerviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView that snaps one item per page and tells its listeners when the page changes.
 */
public class RecyclerViewPager extends RecyclerView {
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final List<OnPageChangedListener> listeners = new ArrayList<>();
    private int currentPosition;

    public RecyclerViewPager(Context context) {
        this(context, null);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        snapHelper.attachToRecyclerView(this);
    }

    public void addOnPageChangedListener(OnPageChangedListener listener) {
        listeners.add(listener);
    }

    public int getCurrentPosition() {
        // Falls back to the remembered position when there is no layout manager, no snapped child,
        // or the child has no adapter position yet.
        View page = getLayoutManager() == null ? null : snapHelper.findSnapView(getLayoutManager());
        int position = page == null ? NO_POSITION : getChildAdapterPosition(page);
        return position == NO_POSITION ? currentPosition : position;
    }

    @Override
    public void scrollToPosition(int position) {
        // Stored before scrolling, so a later idle check compares against the page jumped to
        // instead of reporting that jump as a change.
        currentPosition = position;
        super.scrollToPosition(position);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        int position = getCurrentPosition();
        if (state == SCROLL_STATE_IDLE && position != currentPosition) {
            int old = currentPosition;
            currentPosition = position;
            for (OnPageChangedListener listener : listeners) {
                listener.onPageChanged(old, position);
            }
        }
    }

    public interface OnPageChangedListener {
        void onPageChanged(int oldPosition, int newPosition);
    }
}
