/*
 * Callback that the FileDownloader constructor invokes once its setup finishes.
 */
package fm.nassifzeytoun.uploader.download;

public interface OnServiceReadyListener {
    void onServiceReady();
}
