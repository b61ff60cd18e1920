/*
 * Process-wide bridge between FileDownloader and chat screens. Its single instance registers
 * itself for FileDownloader's finish, error, pause, resume and progress events, and it passes each
 * event to every registered ChatMediaFileListener. download starts a task and records its URL and
 * id in DownloadCache; on finish, the stored local path for that URL is filled in, and
 * getLocalFile and isChatMediaFile then report it. Observers are kept in a plain list and called
 * in order of registration.
 */
package fm.nassifzeytoun.chat.chatMediaFileManager;

import fm.nassifzeytoun.uploader.download.DownloadTask;
import fm.nassifzeytoun.uploader.download.FileDownloader;
import fm.nassifzeytoun.uploader.download.listener.DownloadFinishListener;
import fm.nassifzeytoun.uploader.download.listener.ErrorListener;
import fm.nassifzeytoun.uploader.download.listener.OnPauseListener;
import fm.nassifzeytoun.uploader.download.listener.OnResumeListener;
import fm.nassifzeytoun.uploader.download.listener.OnProgressListener;

import java.util.ArrayList;

public class ChatMediaFileManager implements DownloadFinishListener, ErrorListener, OnPauseListener, OnResumeListener, OnProgressListener {

    private static ChatMediaFileManager instance;

    private ArrayList<ChatMediaFileListener> lstObservers = new ArrayList<>();

    private ChatMediaFileManager() {
        // Loads the persisted cache before the downloader can deliver any event that writes to it.
        DownloadCache.getInstance();

        FileDownloader.getCurrentInstance().registerForOnDownloadFinishListener(this).registerForOnErrorListener(this).registerForOnPauseListener(this).registerForOnResumeListener(this).registerOnProgressListener(this);
    }

    public static synchronized ChatMediaFileManager getInstance() {
        if (instance == null) {
            instance = new ChatMediaFileManager();
        }
        return instance;
    }

    /**
     * Each observer call is wrapped on its own, so a listener that throws does not stop the rest
     * from being notified.
     */
    private void notifyOnChatMediaFileError(DownloadTask pojoText, FileDownloader.DownloadError error) {
        // Observers must not register or unregister from inside a callback, because the for-each
        // iterator would then throw ConcurrentModificationException outside the try.
        for (ChatMediaFileListener lst : lstObservers) {
            try {
                lst.notifyOnChatMediaFileError(pojoText, error);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyOnChatMediaFilePaused(DownloadTask pojoText) {
        for (ChatMediaFileListener lst : lstObservers) {
            try {
                lst.notifyOnChatMediaFilePaused(pojoText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyOnChatMediaFileProgress(DownloadTask pojoText, int progress) {
        for (ChatMediaFileListener lst : lstObservers) {
            try {
                lst.notifyOnChatMediaFileProgress(pojoText, progress);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyOnChatMediaFileResumed(DownloadTask pojoText) {
        for (ChatMediaFileListener lst : lstObservers) {
            try {
                lst.notifyOnChatMediaFileResumed(pojoText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyOnDownloadFinish(DownloadTask pojoText) {
        for (ChatMediaFileListener lst : lstObservers) {
            try {
                lst.notifyOnDownloadFinish(pojoText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as the four-argument download with a null tag.
     */
    public long download(String url, String localPath, String fileName) {
        return download(url, localPath, fileName, null);

    }

    /**
     * Returns null until that URL's download has finished, since the cache stores an empty path
     * until then.
     */
    public String getLocalFile(String url) {
        return DownloadCache.getInstance().getLocalPath(url);
    }

    public boolean isChatMediaFile(String url) {
        return DownloadCache.getInstance().hasLocalPath(url);
    }

    @Override
    public void onDownloadFinish(DownloadTask pojoText, long l, long l1) {
        // The two byte counts are dropped; only the task is needed to record the path.
        onDownloadFinish(pojoText);

    }

    @Override
    public void onError(DownloadTask pojoText, FileDownloader.DownloadError error, long l, long l1) {
        notifyOnChatMediaFileError(pojoText, error);
    }

    @Override
    public void onPause(DownloadTask pojoText) {
        notifyOnChatMediaFilePaused(pojoText);
    }

    @Override
    public void onProgress(DownloadTask pojoText, int i, long l, long l1) {
        notifyOnChatMediaFileProgress(pojoText, i);
    }

    @Override
    public void onResume(DownloadTask pojoText) {
        notifyOnChatMediaFileResumed(pojoText);
    }

    /**
     * FileDownloader identifies tasks by string, so the numeric id is turned into its decimal
     * text.
     */
    public void pause(long _id) {
        FileDownloader.getCurrentInstance().pause(_id + "");
    }

    /**
     * The list allows duplicates, so a listener registered twice is called twice per event;
     * unregister removes one occurrence.
     */
    public void register(ChatMediaFileListener chatMediaFileListener) {
        lstObservers.add(chatMediaFileListener);
    }

    public void resume(long _id) {
        FileDownloader.getCurrentInstance().resume(_id + "");
    }

    public void unregister(ChatMediaFileListener chatMediaFileListener) {
        lstObservers.remove(chatMediaFileListener);
    }

    public long download(String url, String localPath, String fileName, Object tag) {
        // The tag is stored under the URL as its key.
        DownloadTask d = new DownloadTask(url, localPath, fileName, null);
        d.addTag(url, tag);
        long downId = FileDownloader.getCurrentInstance().download(d);
        // Recording the URL also resets its local path to empty, so a repeated download of the
        // same URL counts as not downloaded until it finishes again.
        DownloadCache.getInstance().addUrl(url, downId);
        return downId;
    }

    void onDownloadFinish(DownloadTask pojoText) {
        // The path is the task's folder and file name joined by a slash: "/files/media" and
        // "clip.mp4" give "/files/media/clip.mp4".
        String path = pojoText.getLocalFilePath() + "/" + pojoText.getFileName();
        DownloadCache.getInstance().setLocalFile(pojoText.getUrl(), path);
        notifyOnDownloadFinish(pojoText);
    }
}
