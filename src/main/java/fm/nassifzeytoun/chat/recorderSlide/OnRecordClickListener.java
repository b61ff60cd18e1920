/*
 * Single-method callback that receives the View that was clicked.
 */
package fm.nassifzeytoun.chat.recorderSlide;

import android.view.View;

public interface OnRecordClickListener {
    void onClick(View v);
}
