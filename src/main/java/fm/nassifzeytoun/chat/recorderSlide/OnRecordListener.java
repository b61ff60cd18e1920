/*
 * Callbacks for recording events; onFinish receives the recorded time.
 */
package fm.nassifzeytoun.chat.recorderSlide;

public interface OnRecordListener {
    void onStart();

    void onCancel();

    void onFinish(long recordTime);

    void onLessThanSecond();

    void onPermissionNeeded();

    void onpressed();
}
