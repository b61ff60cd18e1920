/*
 * Callbacks that ChatMediaFileManager passes on to each registered observer for a download's
 * pause, error, progress, finish and resume, each with the DownloadTask concerned.
 */
package fm.nassifzeytoun.chat.chatMediaFileManager;

import fm.nassifzeytoun.uploader.download.DownloadTask;
import fm.nassifzeytoun.uploader.download.FileDownloader;

public interface ChatMediaFileListener {

    void notifyOnChatMediaFilePaused(DownloadTask pojoText);

    void notifyOnChatMediaFileError(DownloadTask pojoText, FileDownloader.DownloadError error);

    void notifyOnChatMediaFileProgress(DownloadTask pojoText, int progress);

    void notifyOnDownloadFinish(DownloadTask pojoText);

    void notifyOnChatMediaFileResumed(DownloadTask pojoText);


}
