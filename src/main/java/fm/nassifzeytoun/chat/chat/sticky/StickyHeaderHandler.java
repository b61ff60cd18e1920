package fm.nassifzeytoun.chat.chat.sticky;

import android.util.SparseArray;

/**
 * Tells the layout manager where the header rows are: adapter position to header label.
 */
public interface StickyHeaderHandler {
    SparseArray<String> getAdapterData();
}
