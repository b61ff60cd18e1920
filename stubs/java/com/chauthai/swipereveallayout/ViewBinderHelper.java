package com.chauthai.swipereveallayout;

/**
 * Stands in for SwipeRevealLayout's ViewBinderHelper (com.chauthai.swipereveallayout, not served):
 * keeps the "only one row open at a time" setting the adapters give it.
 */
public class ViewBinderHelper {

    private boolean openOnlyOne;

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }
}
