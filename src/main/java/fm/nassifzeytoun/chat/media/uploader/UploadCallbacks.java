/*
 * Receives upload progress percentages, errors and completion for a file identified by its path.
 */
package fm.nassifzeytoun.chat.media.uploader;

public interface UploadCallbacks {
    void onProgressUpdate(int percentage, String path);

    void onError(String path);

    void onFinish(String path);
}
