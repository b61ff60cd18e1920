/*
 * Persistent record of chat downloads keyed by URL, holding one map from URL to local path and one
 * from URL to download id. Each change is reported through notifyOnChange.
 */
package fm.nassifzeytoun.chat.chatMediaFileManager;

import persistence.cache.base.PersistentObject;

import java.util.HashMap;

public class DownloadCacheObject extends PersistentObject {

    private HashMap<String, String> hmDownloads = new HashMap<>();
    private HashMap<String, Long> hmDownloadIds = new HashMap<>();

    public void addUrl(String url, long id) {
        // An empty path marks a URL as started but not finished.
        hmDownloads.put(url, "");
        hmDownloadIds.put(url, id);

        notifyOnChange();
    }

    public long getDownloadID(String url) {
        // Unboxes the stored id, so a URL never passed to addUrl throws NullPointerException.
        return hmDownloadIds.get(url);
    }

    public String getLocalPath(String url) {
        String path = hmDownloads.get(url);
        // Unknown URLs and the empty marker both read as null, so hasLocalPath is true only after
        // setLocalFile stores a non-empty path.
        if (path == null || path.equalsIgnoreCase(""))
            return null;
        return path;
    }

    public boolean hasLocalPath(String url) {
        return getLocalPath(url) != null;

    }

    public void setLocalFile(String url, String path) {
        hmDownloads.put(url, path);

        notifyOnChange();

    }
}
