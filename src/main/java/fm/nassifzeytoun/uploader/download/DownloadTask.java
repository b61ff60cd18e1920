package fm.nassifzeytoun.uploader.download;

import com.tonyodev.fetch.request.Request;

import java.util.HashMap;

/**
 * Holds one download's state; ID, progress, error and request change only through protected
 * setters, so only this package or subclasses set them.
 */
public class DownloadTask {
    /** Download ID */
    private String downloadID;
    /** Remote URL */
    private String url;
    /** Local file path */
    private String localFilePath;
    /** Local file name */
    private String fileName;
    /** Display name */
    private String displayName;

    /** Download progress */
    private int progress;
    /** Download request */
    private Request request = null;
    /** Download error */
    private FileDownloader.DownloadError error = null;
    /** Tagged objects */
    private HashMap<String, Object> tags = new HashMap<String, Object>();

    /** Notification ID */
    protected Integer notificationID;

    /**
     * DownloadTask Constructor
     * @param url String
     * @param localFilePath String
     * @param fileName String
     * @param displayName String
     */
    public DownloadTask(String url, String localFilePath, String fileName,
            String displayName) {
        // The download ID is not set here; getDownloadID returns null until setDownloadId runs.
        this.url = url;
        this.localFilePath = localFilePath;
        this.fileName = fileName;
        this.displayName = displayName;

    }

    /**
     * Reusing a key replaces the earlier object; null keys and values are accepted.
     */
    public void addTag(String key, Object object) {
        this.tags.put(key, object);

    }

    public String getDisplayName() {
        return this.displayName;
    }

    /**
     * Return the download's id
     * @return ID
     */
    public String getDownloadID() {
        return downloadID;
    }

    public FileDownloader.DownloadError getError() {
        return this.error;
    }

    public String getFileName() {
        return fileName;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    /**
     * Return the current download progress
     * @return progress
     */
    public int getProgress() {
        return progress;
    }

    /**
     * Null until setRequest is called.
     */
    public Request getRequest() {
        return request;
    }

    /**
     * Returns null both for an unknown key and for a key stored with null.
     */
    public Object getTag(String key) {
        return this.tags.get(key);
    }

    public String getUrl() {
        return url;
    }

    public void removeTag(String key) {
        this.tags.remove(key);

    }

    protected void setError(FileDownloader.DownloadError error) {
        this.error = error;
    }

    protected void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Set the download request
     * @param request
     */
    protected void setRequest(Request request) {
        this.request = request;
    }

    /**
     * Set the String Download ID
     * @param downloadId
     */
    protected void setDownloadId(String downloadId) {
        this.downloadID = downloadId;
    }

}
