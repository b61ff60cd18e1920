package fm.nassifzeytoun.uploader.download.listener;

/** Registered with FileDownloader before a download; it has no callback of its own. */
public interface PreDownloadListener {
}
