/*
 * Callback given the download task that has been paused.
 */
package fm.nassifzeytoun.uploader.download.listener;

import fm.nassifzeytoun.uploader.download.DownloadTask;

public interface OnPauseListener {
    void onPause(DownloadTask task);
}
