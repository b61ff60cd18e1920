package fm.nassifzeytoun.fragments;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import fm.nassifzeytoun.R;

/** Finds the lists and tabs a job test walks through on its way from home. */
public final class Screens {
    private Screens() {
    }

    /** The fragment's recycler_view, laid out so its rows can be clicked; null until its view is there. */
    public static RecyclerView list(Fragment f) {
        RecyclerView list = f == null || f.getView() == null ? null : f.getView().findViewById(R.id.recycler_view);
        if (list != null) {
            list.measure(0, 0);
            list.layout(0, 0, 1000, 5000);
        }
        return list;
    }

    /** The tab of the given type among the parent's child fragments, or null. */
    public static Fragment child(Fragment parent, Class<? extends Fragment> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments())
            if (type.isInstance(f)) return f;
        return null;
    }
}
