/*
 * Callback that receives the DownloadTask when that download resumes.
 */
package fm.nassifzeytoun.uploader.download.listener;

import fm.nassifzeytoun.uploader.download.DownloadTask;

public interface OnResumeListener {
    void onResume(DownloadTask task);
}
