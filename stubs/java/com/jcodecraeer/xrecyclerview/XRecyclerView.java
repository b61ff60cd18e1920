// Stand-in for XRecyclerView (com.jcodecraeer:xrecyclerview, not served): a RecyclerView whose adapter is wrapped
// with a pull-to-refresh header row (position 0) and a load-more footer row.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int TYPE_HEADER = Integer.MIN_VALUE, TYPE_FOOTER = Integer.MIN_VALUE + 1;
    private final ProgressBar headerBar, footerBar;
    private final FrameLayout header, footer;
    private final int threshold;
    private LoadingListener listener;
    private boolean pullRefreshEnabled = true, loadingMoreEnabled = true, refreshing, loadingMore;
    private float lastY = -1, pull;
    private Adapter inner;
    private Wrapper wrap;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = (int) (50 * context.getResources().getDisplayMetrics().density);
        header = new FrameLayout(context);
        // A bare ProgressBar whose height follows the pull, where XRecyclerView shows an arrow
        // refresh header with status text.
        headerBar = new ProgressBar(context);
        header.addView(headerBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        footer = new FrameLayout(context);
        footerBar = new ProgressBar(context);
        footerBar.setVisibility(GONE);
        footer.addView(footerBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, threshold));
        for (View v : new View[]{header, footer})
            v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (!enabled) loadMoreComplete();
    }

    /**
     * This stub ignores the style, whereas XRecyclerView's method picks the footer's loading
     * indicator animation.
     */
    public void setLoadingMoreProgressStyle(int style) {
    }

    public void setLoadingListener(LoadingListener listener) {
        this.listener = listener;
    }

    public void refreshComplete() {
        refreshing = false;
        setHeaderHeight(0);
    }

    public void loadMoreComplete() {
        loadingMore = false;
        footerBar.setVisibility(GONE);
    }

    private void setHeaderHeight(int height) {
        headerBar.getLayoutParams().height = height;
        headerBar.requestLayout();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (inner != null) inner.unregisterAdapterDataObserver(wrap.observer);
        inner = adapter;
        wrap = adapter == null ? null : new Wrapper();
        if (adapter != null) adapter.registerAdapterDataObserver(wrap.observer);
        super.setAdapter(wrap);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        if (layout instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layout;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return wrap != null && (position == 0 || position == wrap.getItemCount() - 1) ? grid.getSpanCount() : 1;
                }
            });
        }
        super.setLayoutManager(layout);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (pullRefreshEnabled && !refreshing && listener != null) {
            int action = e.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                if (lastY != -1 && header.getParent() != null && header.getTop() >= 0) {
                    pull = Math.max(0, pull + (e.getRawY() - lastY) / 2);
                    setHeaderHeight((int) pull);
                }
                lastY = e.getRawY();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (pull >= threshold) {
                    refreshing = true;
                    setHeaderHeight(threshold);
                    listener.onRefresh();
                } else setHeaderHeight(0);
                lastY = -1;
                pull = 0;
            }
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE && loadingMoreEnabled && !loadingMore && !refreshing && listener != null
                && wrap != null && getChildCount() > 0
                && getChildAdapterPosition(getChildAt(getChildCount() - 1)) >= wrap.getItemCount() - 2) {
            loadingMore = true;
            footerBar.setVisibility(VISIBLE);
            listener.onLoadMore();
        }
    }

    private class Wrapper extends Adapter<ViewHolder> {
        final AdapterDataObserver observer = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notifyItemRangeChanged(start + 1, count);
            }

            @Override
            public void onItemRangeChanged(int start, int count, Object payload) {
                notifyItemRangeChanged(start + 1, count, payload);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notifyItemRangeInserted(start + 1, count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notifyItemRangeRemoved(start + 1, count);
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                notifyItemMoved(from + 1, to + 1);
            }
        };

        @Override
        public int getItemCount() {
            return inner.getItemCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_HEADER : position == getItemCount() - 1 ? TYPE_FOOTER : inner.getItemViewType(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER)
                return new ViewHolder(viewType == TYPE_HEADER ? header : footer) {
                };
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type != TYPE_HEADER && type != TYPE_FOOTER) inner.onBindViewHolder(holder, position - 1);
        }
    }
}
