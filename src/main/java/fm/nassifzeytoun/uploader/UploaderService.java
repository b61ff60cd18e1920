/*
 * Keeps one process-wide upload front end that records each file's uploader settings and Karaoke
 * in FileUploaderRegistry and KaraokeRegistry, keyed by the file name taken from its path, then
 * hands the file to a lazily built UploadManager. Building the instance replays the uploads that
 * the manager reports as pending, reading their settings back from the registry. Manager callbacks
 * become UploadBroadcasts calls, and listeners attach through BroadcastReceiver. The cancel,
 * pause, resume, in-progress and destroy calls use the uploadManager field directly, so the
 * manager must already exist; the constructor normally builds it through getPengingUploades.
 */
package fm.nassifzeytoun.uploader;

import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.webkit.URLUtil;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.datalayer.Models.Karaoke;
import fm.nassifzeytoun.fragments.inbox.KaraokeUpload;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.upload.ChunkUploader;
import fm.nassifzeytoun.upload.UploadManager;
import fm.nassifzeytoun.upload.model.UploadFileInfo;
import fm.nassifzeytoun.upload.listener.UploadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UploaderService implements UploadListener {
    public static final String ACTION_PAUSE_UPLOAD = "ACTION_PAUSE_UPLOAD";
    public static final String ACTION_PLAY_UPLOAD = "ACTION_PLAY_UPLOAD";
    public static final String TAG_LOG = "UploaderService";

    /**
     * Shared instance, created on the first getCurrentInstance call from either overload and then
     * reused.
     */
    private static UploaderService instance;

    public static UploaderService getCurrentInstance() {
        if (instance == null)
            instance = new UploaderService(ApplicationContext.getInstance());
        return instance;
    }

    /**
     * The context argument is ignored, so this overload builds the same ApplicationContext-backed
     * instance as the no-argument one.
     */
    public static UploaderService getCurrentInstance(Context context) {
        if (instance == null)
            instance = new UploaderService(ApplicationContext.getInstance());
        return instance;
    }

    private Context mContext;

    private UploadManager uploadManager;

    /**
     * Replays pending uploads under their stored file GUID instead of null. Each file's failure is
     * caught on its own, so a missing registry entry or a bad company ID skips only that file. If
     * reading the pending list fails, the null list throws in the loop, and the outer catch logs
     * an error.
     */
    public UploaderService(Context context) {
        this.mContext = context;
        try {

            Log.d(TAG_LOG, "Start Service Recovery From Cache");
            List<UploadFileInfo> pendingUploads = getPengingUploades();
            // The copy is taken before the loop because the loop removes each entry and upload
            // puts a new one back under the same name.
            HashMap<String, ChunkUploader> uploaderListCopy = FileUploaderRegistry.getInstance().getCopy();
            for (UploadFileInfo mUploadFileInfo : pendingUploads) {
                try {

                    Log.d(TAG_LOG, "Service Recovery From Cache- Start Uploading File - " + mUploadFileInfo.getFileGUID());
                    FileUploaderRegistry.getInstance().remove(mUploadFileInfo.getFileName());

                    FileUploaderAdapter chunkUploader = (FileUploaderAdapter) uploaderListCopy.get(mUploadFileInfo.getFileName());

                    Karaoke karaoke = KaraokeRegistry.getInstance().getKaraokeByFileName(mUploadFileInfo.getFileName());
                    // The adapter stores the company ID as a string, so it is parsed back to int
                    // here; a non-numeric value throws and skips this file.
                    upload(chunkUploader.getLocalPathOnAndroid(), chunkUploader.getSubscriberGuid(), chunkUploader.getToken(), Integer.parseInt(chunkUploader.getCompanyID()), chunkUploader.isShare(), karaoke, mUploadFileInfo.getFileGUID(), mUploadFileInfo.getDisplayName());
                    Log.d(TAG_LOG, "Service Recovery From Cache- Uploading File - " + mUploadFileInfo.getFileGUID());

                } catch (Exception ex1) {
                    ex1.printStackTrace();
                }
            }

            Log.d(TAG_LOG, "Service Recovery From Cache finish successfully");
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d(TAG_LOG, "Service Recovery From Cache - Error Occurred");
        }
    }

    /**
     * URLUtil.guessFileName keeps the last path segment, so "/sdcard/rec/song.mp4" gives
     * "song.mp4". Both registries and the manager use this name as the key.
     */
    private String getFileNameFromFilePath(String filePath) {
        String fileName;
        fileName = URLUtil.guessFileName(filePath, null, null);
        return fileName;
    }

    /**
     * Built once, on first use, with Gson serialization, chunk file creation, a notification that
     * opens MainActivity with the pause and play actions, and this object as listener. The
     * anonymous subclass supplies the application object from ApplicationContext.
     */
    private UploadManager getUploaderManager() {

        if (uploadManager == null) {
            GsonSerializer mGsonSerializer = new GsonSerializer();
            ChunkFileCreator chunkFileCreator = new ChunkFileCreator();
            DownloadNotification downloadNotification = new DownloadNotification(mContext, MainActivity.class, ACTION_PAUSE_UPLOAD, ACTION_PLAY_UPLOAD);
            uploadManager = new UploadManager(mContext, mGsonSerializer, chunkFileCreator, this, downloadNotification) {
                @Override
                protected Application getApplicationContext() {
                    return ApplicationContext.getInstance();
                }
            };
        }
        return uploadManager;
    }

    public void cancelUpload(String fileName) {
        Log.d(TAG_LOG, "Cancel Upload File >>> " + fileName);
        uploadManager.cancelUpload(fileName);
    }

    public void destroyService() {
        Log.d(TAG_LOG, "Destroy Service");
        uploadManager.destroyManager();
    }

    /**
     * Returns null when the pending list could not be read and an empty list when nothing is
     * pending. Each entry pairs the upload info with the Karaoke registered under its file name.
     */
    public ArrayList<KaraokeUpload> getFilesInProgress() {
        ArrayList<KaraokeUpload> karaokeUploads;
        List<UploadFileInfo> uploads = getPengingUploades();
        if (uploads == null)
            return null;

        karaokeUploads = new ArrayList<>();
        for (UploadFileInfo mUploadFileInfo : uploads) {
            karaokeUploads.add(new KaraokeUpload(mUploadFileInfo, getKaraokeByFileName(mUploadFileInfo.getFileName())));
        }
        return karaokeUploads;
    }

    public Karaoke getKaraokeByFileName(String fileName) {
        return KaraokeRegistry.getInstance().getKaraokeByFileName(fileName);
    }

    /**
     * Any exception, whether from building the manager or from reading the list, is logged and
     * turned into null, so callers must handle a null result.
     */
    public List<UploadFileInfo> getPengingUploades() {

        try {
            return getUploaderManager().getPendingUploads();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Only queries the manager by id; the log text does not reflect a state change.
     */
    public boolean isInProgress(String id) {
        Log.d(TAG_LOG, "Change Upload status for \nGUID >>>" + id + " In Progress");
        return uploadManager.isInProgress(id);
    }

    @Override
    public void onFileInfoReceived(UploadManager uploadManager, UploadFileInfo fileInfo, String viewTag) {
        Log.d(TAG_LOG, "Request File Info Received");
        UploadBroadcasts.broadcastOnFileInfoReceived(mContext, fileInfo, viewTag);
    }

    @Override
    public void onPreUploadFile(UploadManager uploadManager, UploadFileInfo fileInfo, String viewTag) {

        Log.d(TAG_LOG, "Preparing file to Upload");
        UploadBroadcasts.broadcastOnPreUploadFile(mContext, fileInfo, viewTag);
    }

    @Override
    public void onRequestFileInfoFailed(UploadManager uploadManager, Exception error, String viewTag) {
        Log.d(TAG_LOG, "Request File Info Failed");
        UploadBroadcasts.broadcastOnRequestFileInfoFailed(mContext, viewTag);
    }

    @Override
    public void onUpdate(UploadManager uploadManager, UploadFileInfo fileInfo, int progress, long bytesPerSecond, String viewTag) {
        Log.d(TAG_LOG, "Upload Update :: \nGUID>>>" + fileInfo.getFileGUID() + "\nProgress>>>" + progress);
        UploadBroadcasts.broadcastOnUpdate(mContext, fileInfo, progress, bytesPerSecond, viewTag);

    }

    /**
     * Drops the Karaoke once the broadcast is sent. The FileUploaderRegistry entry for the file is
     * left in place.
     */
    @Override
    public void onUploadFinish(UploadManager uploadManager, UploadFileInfo fileInfo, String viewTag) {
        Log.d(TAG_LOG, "Upload Finish Successfully");
        UploadBroadcasts.broadcastOnUploadFinish(mContext, fileInfo, viewTag);
        KaraokeRegistry.getInstance().remove(fileInfo.getFileName());
    }

    /**
     * Unlike the success path, this leaves the Karaoke in KaraokeRegistry.
     */
    @Override
    public void onUploadFinishedWithError(UploadManager uploadManager, UploadFileInfo fileInfo, String viewTag) {
        Log.d(TAG_LOG, "Upload Finish With Error");
        UploadBroadcasts.broadcastOnUploadFinishedWithError(mContext, fileInfo, viewTag);
    }

    public void pause(String fileName) {
        Log.d(TAG_LOG, "Pause File >>> " + fileName);
        uploadManager.pause(fileName);

    }

    public void register(BroadcastReceiver.UploadListener mDownloadListener) {
        Log.d(TAG_LOG, "Register to Broadcast Receiver");
        BroadcastReceiver.register(mDownloadListener);

    }

    public void resume(String url) {
        Log.d(TAG_LOG, "Resuming File >>> " + url);
        uploadManager.resume(url);
    }

    public void unregister(BroadcastReceiver.UploadListener mDownloadListener) {
        Log.d(TAG_LOG, "Unregister to Broadcast Receiver");
        BroadcastReceiver.unregister(mDownloadListener);
    }

    /**
     * Entry point for new uploads: passes null as the file GUID, while constructor recovery passes
     * the stored one.
     */
    public String upload(String filePath, String mSubscriberGuid, String mToken, int mCompanyID, boolean mShare, Karaoke karaoke, String displayName) {

        return upload(filePath, mSubscriberGuid, mToken, mCompanyID, mShare, karaoke, null, displayName);

    }

    /**
     * Both registries are filled before the manager starts, so callbacks and later recovery can
     * resolve the file by name. karaoke must be non-null because its ID is read. The company ID is
     * stored as a string in the adapter but passed as an int to FileInfoRequester. The manager's
     * return value is passed through unchanged.
     */
    public String upload(String filePath, String mSubscriberGuid, String mToken, int mCompanyID, boolean mShare, Karaoke karaoke, String fileGuid, String displayName) {

        Log.d(TAG_LOG, "Uploading ...");

        File file = new File(filePath);

        String pdfFileNameForm = getFileNameFromFilePath(file.getPath());

        FileUploaderAdapter fileUploaderAdapter = new FileUploaderAdapter(filePath, karaoke.getID(), mSubscriberGuid, mToken, mCompanyID + "", mShare);
        FileUploaderRegistry.getInstance().put(pdfFileNameForm, fileUploaderAdapter);

        FileInfoRequester mFileInfoRequester = new FileInfoRequester(mSubscriberGuid, mToken, mCompanyID);

        KaraokeRegistry.getInstance().put(pdfFileNameForm, karaoke);

        // File.length() returns 0 when the file does not exist, and that size is passed on as is.
        return getUploaderManager().upload(fileUploaderAdapter, mFileInfoRequester, fileGuid, pdfFileNameForm, file.length(), file, displayName);

    }
}
