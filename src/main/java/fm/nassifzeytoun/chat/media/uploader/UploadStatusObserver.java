/*
 * Process-wide singleton that fans upload events out to registered listeners.
 * UploadDocumentsService calls updateProgress for each progress tick and progressFinish once the
 * server answers with code 200. UI components register with AddListener and unregister with
 * RemoveListener. Each listener receives itself as the first callback argument.
 */
package fm.nassifzeytoun.chat.media.uploader;

import java.util.ArrayList;

public class UploadStatusObserver {
    static UploadStatusObserver uploadStatusObserver;

    /**
     * Created lazily on first use and then shared by every caller in the process.
     */
    public static UploadStatusObserver getInstance() {
        if (uploadStatusObserver == null)
            uploadStatusObserver = new UploadStatusObserver();
        return uploadStatusObserver;
    }

    private ArrayList<UploadStatusListener> uploadStatusListenerArrayList = new ArrayList<>();

    public interface UploadStatusListener {
        void uploadProgress(UploadStatusListener mainActivityInterface, int percentage, String path);

        void progressFinish(UploadStatusListener mainActivityInterface, String filePath);
    }

    /**
     * Duplicates are detected by reference, so adding the same listener twice keeps a single entry
     * and it is notified once per event.
     */
    public void AddListener(UploadStatusListener mainActivityInterface) {
        for (UploadStatusListener uploadStatusListener : uploadStatusListenerArrayList) {
            if (uploadStatusListener == mainActivityInterface)
                return;
        }
        uploadStatusListenerArrayList.add(mainActivityInterface);
    }

    public void RemoveListener(UploadStatusListener mainActivityInterface ) {
        if(mainActivityInterface == null)
            return;
        // Removes only the first matching entry; a listener that was never added leaves the list
        // unchanged.
        uploadStatusListenerArrayList.remove(mainActivityInterface);
    }

    /**
     * Iterates a copy, so listeners may remove themselves from inside this callback.
     */
    public void progressFinish(String filePath) {
        for (UploadStatusListener uploadStatusListener : new ArrayList<>(uploadStatusListenerArrayList)) {
            uploadStatusListener.progressFinish(uploadStatusListener, filePath);
        }

    }

    public void updateProgress(int percentage , String path) {

        // Called on the main thread from ProgressRequestBody's posted updates through
        // UploadDocumentsService.onProgressUpdate.
        for (UploadStatusListener uploadStatusListener : uploadStatusListenerArrayList) {
            uploadStatusListener.uploadProgress(uploadStatusListener, percentage, path);
        }

    }
}
