/*
 * Lazily created single entry point to the persisted download record; it loads a
 * DownloadCacheObject with the application context once and delegates every lookup and update to
 * it.
 */
package fm.nassifzeytoun.chat.chatMediaFileManager;

import fm.nassifzeytoun.ApplicationContext;

public class DownloadCache {

    private static DownloadCache instance;

    private DownloadCacheObject downloadCacheObject;

    private DownloadCache() {
        // Loads the stored record through PersistentObject.load, so earlier downloads stay known
        // after a restart.
        downloadCacheObject = (DownloadCacheObject) new DownloadCacheObject().load(ApplicationContext.getInstance());
    }

    /**
     * Created on first use by either ChatMediaFileManager or a direct caller.
     */
    public static DownloadCache getInstance() {
        if (instance == null) {
            instance = new DownloadCache();
        }

        return instance;
    }

    public void addUrl(String url, long downloadId) {
        downloadCacheObject.addUrl(url, downloadId);
    }

    public long getDownloadID(String url) {
        return downloadCacheObject.getDownloadID(url);
    }

    public String getLocalPath(String url) {
        return downloadCacheObject.getLocalPath(url);
    }

    public boolean hasLocalPath(String url) {
        return downloadCacheObject.hasLocalPath(url);
    }

    public void setLocalFile(String url, String path) {
        downloadCacheObject.setLocalFile(url, path);
    }
}
