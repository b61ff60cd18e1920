/*
 * Runs chunked file uploads, one background task per file, and mirrors each in a notification with
 * progress and a pause or play button. A new upload first fetches server file info through a
 * FileInfoRequester unless its GUID is already known; three maps then tie GUID to info, info to
 * worker and GUID to notification ID. Each worker splits the file, sends chunks the server lacks,
 * and after each one reports to the listener, saves the queue in shared preferences and refreshes
 * the notification. Pausing swaps the running worker for an idle copy that resume starts.
 */
package fm.nassifzeytoun.upload;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.gson.Gson;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.notification.cache.NotificationCacheManager;
import fm.nassifzeytoun.queue.manager.FileQueue;
import fm.nassifzeytoun.queue.manager.QueSerializer;
import fm.nassifzeytoun.queue.manager.UploadQueue;
import fm.nassifzeytoun.upload.listener.SingleFileCallback;
import fm.nassifzeytoun.upload.listener.UploadListener;
import fm.nassifzeytoun.upload.model.UploadFileInfo;
import fm.nassifzeytoun.upload.status.ChunkStatus;
import fm.nassifzeytoun.filesplit.FileSplitResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class UploadManager {
  private static final String TAG_QUE = "TAG_QUE";
  private static final String TAG_SHARED_PREFERRENCES = "TAG_SHARED_PREFERRENCES";
  public static final String TAG_LOG = "UploadManager";
  public static final String TAG_GUID = "TAG_GUID";
  /**
   * Wraps the queue; its getQue rereads the saved JSON on each call and updateQue writes the queue
   * back.
   */
  private UploadQueue queManager;
  /**
   * Keyed by file GUID; filled when file info arrives or a notification is shown, and emptied for
   * a file when it finishes or is fully cancelled.
   */
  private HashMap<String, UploadFileInfo> hmFileServerInfo = new HashMap<>();
  /**
   * At most one worker per info: the worker constructor stops and replaces any earlier one.
   */
  private HashMap<UploadFileInfo, UploadWorker> hmWorkers = new HashMap<>();
  private UploadListener listener;
  private NotificationBuilder notificationBuilder;
  private Context context;
  private FileQueue que = FileQueue.getEmptyInstance();
  private FileCreator fileCreator;
  private NotificationManager notificationManager;
  private GuidNotificationMapper guidNotificationMapper = new GuidNotificationMapper();
  /**
   * Next ID for an upload with no notification yet: the first gets 900, the next 901, and so on.
   */
  private int notificationID = 900;

  public UploadManager(final Context context, final QueSerializer serializer, final FileCreator fileCreator, final UploadListener listener, final NotificationBuilder notificationBuilder) {
    Log.d(TAG_LOG, "Initialize Upload Manager");
    this.context = context;
    this.listener = listener;
    this.fileCreator = fileCreator;
    this.notificationBuilder = notificationBuilder;

    // Restores the queue saved by an earlier run, falling back to an empty queue when nothing is
    // stored.
    this.que = getQueFromCache(serializer);
    if (this.que == null)
      this.que = FileQueue.getEmptyInstance();

    //initialize queue
    queManager = new UploadQueue() {
      @Override
      public void updateQue(FileQueue que) {
        UploadManager.this.que = que;
        updateQueCache(que);
      }

      // Rereads shared preferences on every call, so the field holds what was last saved.
      @Override
      public FileQueue getQue() {
        UploadManager.this.que = getQueFromCache(serializer);
        if (UploadManager.this.que == null)
          UploadManager.this.que = FileQueue.getEmptyInstance();
        return UploadManager.this.que;
      }
    };
    queManager.init(serializer);
    notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
  }


  /**
   * Reuses the update path with readyForDelete set, which cancels the notification and drops it
   * from the notification cache.
   */
  private void deleteNotification(String guid) {
    updateNotificationByGuid(guid, true);
  }

  /**
   * Null when no queue has been saved yet; every caller substitutes an empty queue.
   */
  private FileQueue getQueFromCache(QueSerializer serializer) {
    String json = context.getSharedPreferences(TAG_SHARED_PREFERRENCES, Context.MODE_PRIVATE).getString(TAG_QUE, null);
    if (json == null)
      return null;
    return new Gson().fromJson(json, FileQueue.class);
  }

  private UploadWorker getWorker(UploadFileInfo fileserverInfo) {
    return hmWorkers.get(fileserverInfo);
  }

  /**
   * Null when the GUID is unknown or its worker has been removed.
   */
  private UploadWorker getWorkerByGuid(String guid) {
    UploadFileInfo fileserverInfo = hmFileServerInfo.get(guid);
    return hmWorkers.get(fileserverInfo);
  }

  /**
   * Does nothing without a notification builder. A null ID takes the next counter value; a given
   * ID reuses the upload's existing notification, as for a resumed or restarted upload.
   */
  private void showNotification(UploadFileInfo uploadFileInfo, Integer notificationID) {
    if (notificationBuilder == null)
      return;
    int id;
    if (notificationID == null) {
      id = this.notificationID;
      this.notificationID++;
    } else {
      id = notificationID;
    }
    // Built as ongoing, then mapped to the GUID and info before updateNotification, which finds
    // both through this ID.
    notificationBuilder.build(id, true);
    guidNotificationMapper.put(uploadFileInfo.getFileGUID(), id);
    hmFileServerInfo.put(uploadFileInfo.getFileGUID(), uploadFileInfo);
    updateNotification(id, false);
    Log.d(TAG_LOG, "Show notification \nGUID>>>" + uploadFileInfo.getFileGUID() + "\nNotificationID" + notificationID);
  }

  /**
   * Removes then re-adds the entry so the queue holds this info's current state.
   */
  private void updateCache(UploadFileInfo fileserverInfo) {
    Log.d(TAG_LOG, "Update Cache>>>" + fileserverInfo.getFileGUID());
    queManager.removeFile(fileserverInfo);
    queManager.addFile(fileserverInfo);
  }

  /**
   * Works on the notification and views the builder stored for this ID; a ready file gets its
   * notification cancelled instead of refreshed.
   */
  private void updateNotification(int notificationID, boolean readyForDelete) {
    Log.d(TAG_LOG, "Update Notification\nNotificationID>>>" + notificationID + "\nIs File Ready>>>" + (readyForDelete ? "Yes" : "No"));

    RemoteViews rvBig = notificationBuilder.getBigRemoteByID(notificationID);
    RemoteViews rvSmall = notificationBuilder.getSmallRemoteByID(notificationID);
    String GUID = guidNotificationMapper.getGUID(notificationID);
    UploadFileInfo fileServerInfo = hmFileServerInfo.get(GUID);
    Notification notification = notificationBuilder.getNotificationByID(notificationID);
    NotificationBuilder.NotificationSettings settings = notificationBuilder.getSettings();

    if (!readyForDelete) {
      updateRemoveView(rvBig, notification, notificationID, settings, fileServerInfo);
      updateRemoveView(rvSmall, notification, notificationID, settings, fileServerInfo);
      notificationManager.notify(notificationID, notification);
      // Records the ID in the notification cache; the delete branch removes it again.
      NotificationCacheManager.getInstance(getApplicationContext()).addNotification(notificationID);
    } else {
      NotificationCacheManager.getInstance(getApplicationContext()).removeNotification(notificationID);
      notificationManager.cancel(notificationID);
    }

  }

  private void updateNotificationByGuid(String guid, boolean reayForDelete) {
    Integer notificationID = guidNotificationMapper.getNotificationID(guid);
    updateNotification(notificationID, reayForDelete);
  }

  private void updateQueCache(FileQueue que) {
    Log.d(TAG_LOG, "Update Que Cache");
    // Replaces the stored JSON; commit writes synchronously, so the queue is stored before the
    // method returns.
    SharedPreferences.Editor editor = context.getSharedPreferences(TAG_SHARED_PREFERRENCES, Context.MODE_PRIVATE).edit();
    editor.remove(TAG_QUE);
    editor.putString(TAG_QUE, new Gson().toJson(que));
    editor.commit();
  }


  /**
   * Fills one view tree from the upload's state: pause icon and pause intent while the worker
   * runs, play icon and play intent otherwise, then progress out of 100 and the display name.
   */
  private void updateRemoveView(RemoteViews rv, Notification notification, int notificationID, NotificationBuilder.NotificationSettings settings, UploadFileInfo fileServerInfo) {
    int progress = fileServerInfo.getProgress();
    UploadWorker worker = getWorker(fileServerInfo);

    if (settings.btnPause != null) {
      PendingIntent pendingIntent;
      Intent intent;
      if (worker.isWorking()) {
        intent = settings.intentPause;
        // The GUID extra identifies which upload the tapped button belongs to.
        intent.putExtra(TAG_GUID, fileServerInfo.getFileGUID());
      } else {
        intent = settings.intentPlay;
        intent.putExtra(TAG_GUID, fileServerInfo.getFileGUID());
      }
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
        // A time-based request code makes each PendingIntent distinct, so FLAG_UPDATE_CURRENT does
        // not overwrite another button's intent; FLAG_IMMUTABLE is added from Android M, where it
        // exists.
        pendingIntent = PendingIntent.getBroadcast(ApplicationContext.getInstance(), (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      } else {
        pendingIntent = PendingIntent.getBroadcast(ApplicationContext.getInstance(), (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
      }
      // Set the button icon based on the pause state of the worker
      if (worker.isWorking()) {
        rv.setImageViewResource(settings.btnPause, settings.pauseButtonIcon);
      } else {
        rv.setImageViewResource(settings.btnPause, settings.playButtonIcon);
      }
      rv.setOnClickPendingIntent(settings.btnPause, pendingIntent);
    }
    if (settings.progressBar != null)
      rv.setProgressBar(settings.progressBar, 100, progress, false);
    if (settings.titleResource != null)
      rv.setTextViewText(settings.titleResource, fileServerInfo.getDisplayName());
    notificationManager.notify(notificationID, notification);
  }

  /**
   * Only sends the request; FileInfoCallback starts the worker once the info arrives.
   */
  private synchronized void uploadAfterReceivingFileServerInfo(ChunkUploader fileUploader, FileInfoRequester FileInfoRequester, String guid, String fileName, long chunkSize, String totalChunks, File file, String displayName) {
    Log.d(TAG_LOG, "uploadAfterReceivingFileServerInfo \nGUID >>>" + guid + "\nFileName >>>" + fileName);

    FileInfoRequester requester = FileInfoRequester;
    requester.requestAsync(guid, new FileInfoCallback(fileUploader, totalChunks, file, displayName), fileName, chunkSize, totalChunks);
  }

  protected abstract Application getApplicationContext();

  /**
   * Only an upload that is not running can be cancelled, so pause it first. stopDelete(true) also
   * drops the notification, queue entry and GUID mapping.
   */
  public void cancelUpload(String guid) {
    Log.d(TAG_LOG, "Cancel Upload>>>" + guid);
    if (isInProgress(guid))
      throw new IllegalArgumentException("Can not stopDelete operation, stop uploading first");
    UploadFileInfo file = hmFileServerInfo.get(guid);
    UploadWorker worker = hmWorkers.get(file);
    worker.stopDelete(true);
    hmWorkers.remove(file);
  }

  /**
   * Pauses every pending upload before cancelling all of this app's notifications.
   */
  public void destroyManager() {
    pauseAll();
    notificationManager.cancelAll();
    notificationManager = null;
  }

  public synchronized List<UploadFileInfo> getAllUploads() {
    return this.queManager.getAllFiles();
  }

  /**
   * Files whose ready flag is still false, in the order getAllFiles returns them.
   */
  public synchronized List<UploadFileInfo> getPendingUploads() {
    List<UploadFileInfo> list = new ArrayList<>();
    for (UploadFileInfo info : this.queManager.getAllFiles()) {
      if (!info.getIsReady())
        list.add(info);
    }
    return list;
  }

  /**
   * False for an unknown GUID or one with no worker; otherwise the info's uploading flag.
   */
  public boolean isInProgress(String guid) {
    UploadFileInfo fileServerInfo = hmFileServerInfo.get(guid);
    if (fileServerInfo == null)
      return false;
    UploadWorker worker = hmWorkers.get(fileServerInfo);
    if (worker == null)
      return false;
    else
      return worker.isWorking();
  }

  /**
   * Returns early when the upload is not running. After the swap the notification is rebuilt as
   * not ongoing and refreshed, so it shows the play button.
   */
  public void pause(UploadFileInfo fileServerInfo) {
    Log.d(TAG_LOG, "Pause Guid>>>" + fileServerInfo.getFileGUID());

    UploadWorker worker = hmWorkers.get(fileServerInfo);

    if (!worker.isWorking()) {
      return;
    }
    // Cloning stops the running worker and registers an idle copy that resume() can start
    worker.clone();
    notificationBuilder.build(guidNotificationMapper.getNotificationID(fileServerInfo.getFileGUID()), false);
    updateNotificationByGuid(fileServerInfo.getFileGUID(), false);
  }

  public void pauseAll() {
    Log.d(TAG_LOG, "Pause All");
    List<UploadFileInfo> files = getPendingUploads();
    // An exception for one file is printed and the loop moves on to the others.
    for (UploadFileInfo file : files) {
      try {
        pause(file.getFileGUID());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * The notification is rebuilt as ongoing before the running check. execute needs a task that has
   * not run yet, and the copy registered by pause is one, since an AsyncTask can execute only
   * once.
   */
  public void resume(UploadFileInfo fileServerInfo) {
    Log.d(TAG_LOG, "Resume Guid>>>" + fileServerInfo.getFileGUID());
    UploadWorker worker = hmWorkers.get(fileServerInfo);
    notificationBuilder.build(guidNotificationMapper.getNotificationID(fileServerInfo.getFileGUID()), true);
    if (worker.isWorking()) {
      return;
    }
    worker.execute();
    updateNotificationByGuid(fileServerInfo.getFileGUID(), false);
  }

  /**
   * Returns a token made from the current time in milliseconds, which the listener callbacks
   * receive for this upload. A known GUID reuses its stored info and notification ID and starts a
   * worker at once; an unknown, null or empty GUID goes through the file-info request first.
   */
  public synchronized String upload(ChunkUploader fileUploader, FileInfoRequester fileInfoRequester, String guid, String fileName, long chunkSize, File file, String displayName) {
    Log.d(TAG_LOG, "Upload File \nGUID>>>" + guid + "\nDisplayName>>>" + displayName);
    String token = System.currentTimeMillis() + "";
    Integer notificationID = ((guid != null && !guid.equalsIgnoreCase("")) ? guidNotificationMapper.getNotificationID(guid) : null);

    if (hmFileServerInfo.containsKey(guid)) {
      new UploadWorker(fileUploader, hmFileServerInfo.get(guid), token, file, notificationID).execute();
    } else {
      uploadAfterReceivingFileServerInfo(fileUploader, fileInfoRequester, guid, fileName, chunkSize, token, file, displayName);
    }
    return token;
  }

  public void pause(String guid) {
    pause(hmFileServerInfo.get(guid));
  }

  public void resume(String guid) {
    resume(hmFileServerInfo.get(guid));
  }

  /**
   * Starts the upload once the server info arrives, reusing the GUID's notification ID if one is
   * mapped. Exceptions are printed, not thrown, so no worker starts if onFileInfoReceived throws.
   */
  private class FileInfoCallback implements SingleFileCallback {
    private File file;
    private String token;
    private ChunkUploader fileUploader;
    private String displayName;

    public FileInfoCallback(ChunkUploader fileUploader, String token, File file, String displayName) {
      this.token = token;
      this.file = file;
      this.fileUploader = fileUploader;
      this.displayName = displayName;
    }

    @Override
    public void onComplete(UploadFileInfo fileInfo) {
      try {
        Log.d(TAG_LOG, "On Request Completed");
        fileInfo.setDisplayName(displayName);
        listener.onFileInfoReceived(UploadManager.this, fileInfo, token);
        hmFileServerInfo.put(fileInfo.getFileGUID(), fileInfo);

        Integer notificationID = guidNotificationMapper.getNotificationID(fileInfo.getFileGUID());

        new UploadWorker(fileUploader, fileInfo, token, file, notificationID).execute();
      } catch (Exception e) {
        e.printStackTrace();
      }

    }

    @Override
    public void onFailed(Exception e) {
      try {
        Log.d(TAG_LOG, "On Request Failed");
        listener.onRequestFileInfoFailed(UploadManager.this, e, token);
      } catch (Exception ee) {
        ee.printStackTrace();
      }
    }
  }

  /**
   * GUID to notification ID in both directions; the reverse lookup scans every entry.
   */
  private class GuidNotificationMapper {
    HashMap<String, Integer> guidNotificationMapper = new HashMap<>();

    String getGUID(Integer notificationID) {
      Iterator<Map.Entry<String, Integer>> entries = guidNotificationMapper.entrySet().iterator();
      while (entries.hasNext()) {
        Map.Entry<String, Integer> entry = entries.next();
        // Compares IDs as strings, so a null ID matches no entry and the method returns null.
        if ((entry.getValue() + "").equalsIgnoreCase("" + notificationID)) {
          return entry.getKey();
        }
      }
      return null;
    }

    Integer getNotificationID(String guid) {
      return guidNotificationMapper.get(guid);
    }

    void put(String guid, int notificationID) {
      guidNotificationMapper.put(guid, notificationID);
    }
  }

  /**
   * One background run of one file's upload, sharing the file info with the manager. The info's
   * uploading flag is the stop signal, which the chunk loop checks before each chunk.
   */
  private class UploadWorker extends AsyncTask<Void, Void, Void> {


    UploadFileInfo fileServerInfo;
    String token;
    File file;
    ChunkUploader fileUploader;
    private Exception ex;
    private Integer existingNotificationID = null;

    /**
     * Registering replaces any earlier worker for this info, stopping it without deleting
     * anything.
     */
    public UploadWorker(ChunkUploader fileUploader, UploadFileInfo fileServerInfo, String token, File file, Integer notificationID) {
      this.fileServerInfo = fileServerInfo;
      this.token = token;
      this.file = file;
      this.existingNotificationID = notificationID;
      this.fileUploader = fileUploader;
      if (hmWorkers.containsKey(fileServerInfo)) {
        hmWorkers.get(fileServerInfo).stopDelete(false);
        hmWorkers.remove(fileServerInfo);
      }
      hmWorkers.put(fileServerInfo, this);
    }

    /**
     * Reads the shared info's flag, so a replaced worker and its successor report the same state.
     */
    public boolean isWorking() {
      return fileServerInfo.isUploading();
    }

    @Override
    protected void onPreExecute() {
      Log.d(TAG_LOG, "On Pre Download");
      fileServerInfo.setUploading(true);
      updateCache(fileServerInfo);
      listener.onPreUploadFile(UploadManager.this, fileServerInfo, token);
      showNotification(fileServerInfo, existingNotificationID);
      super.onPreExecute();
    }

    /**
     * Clears the uploading flag so the chunk loop stops, then cancels the task. With isCompletly
     * true it also removes the notification, worker, queue entry and GUID mapping.
     */
    public void stopDelete(boolean isCompletly) {
      Log.d(TAG_LOG, "Uploading Canceled by Client\nGUID>>>" + fileServerInfo.getFileGUID());
      fileServerInfo.setUploading(false);
      cancel(true);
      if (isCompletly) {
        deleteNotification(fileServerInfo.getFileGUID());
        hmWorkers.remove(fileServerInfo);
        queManager.removeFile(fileServerInfo);
        hmFileServerInfo.remove(fileServerInfo.getFileGUID());
      }
    }

    /**
     * Looks up the current notification ID so the copy keeps the same notification.
     */
    @Override
    public UploadWorker clone() {
      Log.d(TAG_LOG, "Cloning \nGUID >>>" + fileServerInfo.getFileGUID() + "\nToken >>>" + token);
      Integer notificationID = guidNotificationMapper.getNotificationID(fileServerInfo.getFileGUID());
      return new UploadWorker(fileUploader, fileServerInfo, token, file, notificationID);
    }

    @Override
    protected Void doInBackground(Void... voids) {
      try {
        Log.d(TAG_LOG, "Start Uploading in Background");
        // The file is split again on each run; chunks already on the server are skipped below, so
        // a resumed upload continues where it stopped.
        FileSplitResult result = fileCreator.create(file.getAbsolutePath(), fileServerInfo);
        for (File chunk : result.getChunks()) {
          Log.d(TAG_LOG, "Uploading Status while Looping through Chunks>>>\n" + (fileServerInfo.isUploading() ? "*Uploading*" : "*Not Uploading*"));
          // A cleared flag, from pause or cancel, ends the run between chunks; a chunk already
          // being sent still finishes.
          if (!fileServerInfo.isUploading())
            return null;

          // Position in the split list, used as the chunk number sent to the server.
          int chunkNumber = result.getChunks().indexOf(chunk);
          // Decides from the info's pending-chunk list whether the server already holds this
          // chunk.
          boolean alreadyUploaded = UploadFileInfo.isChunkAlreadyOnServer(chunkNumber, fileServerInfo.getPendingChunks());

          if (!alreadyUploaded) {
            Log.d(TAG_LOG, "Uploading Chunk\n GUID >>> " + fileServerInfo.getFileGUID() + "\n ChunkNumber>>>" + chunkNumber);
            ChunkStatus status = fileUploader.upload(fileServerInfo, chunkNumber, chunk);
            Log.wtf("UploadManagerjdoe", "UploadChunk Response>>>" + new Gson().toJson(status));
            Log.wtf("UploadManagerjdoe", "proceededChunkNumber>>> " + chunkNumber);
            // A null status ends this run as an error; the chunk stays uncommitted and is retried on the next run.
            if (status == null)
              throw new IllegalStateException("No status for chunk " + chunkNumber);

            // Integer division counting this chunk: chunk index 2 of 8 gives 300 / 8 = 37, the last one 100.
            long progress = (((chunkNumber + 1) * 100) / fileServerInfo.getTotalNumberChunks());

            // Progress reaches the listener before the chunk is committed and the queue saved.
            listener.onUpdate(UploadManager.this, fileServerInfo, chunkNumber, progress, token);
            fileServerInfo.commitChunkUploaded(chunkNumber);
            fileServerInfo.setIsReady(status.getIsFileReady());
            updateCache(fileServerInfo);
            try {
              Log.d(TAG_LOG, "Update Notification after successfully uploading \nGUID>>>" + fileServerInfo.getFileGUID() + "\nChunk>>>" + chunkNumber + "\nIs File Ready>>>" + (status.getIsFileReady() ? "Yes" : "No"));
              // A ready file has its notification cancelled; otherwise the views are refreshed.
              // Failures here are printed and do not stop the upload.
              updateNotificationByGuid(fileServerInfo.getFileGUID(), status.getIsFileReady());
            } catch (Exception e) {
              e.printStackTrace();
              Log.d(TAG_LOG, "Error Occurred while Updating Notification Bar");
            }
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        // Kept for onPostExecute, which treats any exception as a failed run.
        ex = e;
        Log.d(TAG_LOG, "Error Occurred while Uploading Chunk");
      }
      return null;
    }

    /**
     * Runs on the main thread after the loop. A clean run whose flag is cleared was paused or
     * cancelled and keeps its state; one still uploading has finished and is removed from the maps
     * and queue. An error pauses the upload by GUID before the listener hears of it.
     */
    @Override
    protected void onPostExecute(Void v) {
      super.onPostExecute(v);
      if (ex == null) {
        Log.d(TAG_LOG, "Chunks Uploaded Successfully\nGUID>>>" + fileServerInfo.getFileGUID());
        if (!fileServerInfo.isUploading())
          return;
        hmWorkers.remove(fileServerInfo);
        queManager.removeFile(fileServerInfo);
        hmFileServerInfo.remove(fileServerInfo.getFileGUID());
        listener.onUploadFinish(UploadManager.this, fileServerInfo, token);
      } else {
        Log.d(TAG_LOG, "Upload Paused due to and error\n" + ex.getMessage());
        pause(fileServerInfo.getFileGUID());
        listener.onUploadFinishedWithError(UploadManager.this, fileServerInfo, token);
      }
    }
  }
}
