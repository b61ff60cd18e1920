/*
 * Adds the spacing to the left, right and bottom of every item and to the top of the first item
 * only, so each gap between items equals one spacing, not two.
 */
package fm.nassifzeytoun.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class FirstItemTopSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public FirstItemTopSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;

        // Other items keep the top offset that RecyclerView passes in, which is zero.
        if(parent.getChildPosition(view) == 0)
            outRect.top = spacing;
    }
}
