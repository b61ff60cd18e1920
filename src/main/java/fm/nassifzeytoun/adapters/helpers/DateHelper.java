package fm.nassifzeytoun.adapters.helpers;

import android.content.Context;

import fm.nassifzeytoun.adapters.video.VideoCommentsAdapter;

/**
 * Dates shown in lists: "today", "yesterday" or "MMM dd, yyyy".
 */
public class DateHelper {

    public static String formatDate(long time, Context context) {
        return VideoCommentsAdapter.formatDate(time, context);
    }
}
