/*
 * Coordinates file downloads through one lazily created Fetch instance and tracks each task in
 * downloadInfoMap under the numeric id Fetch assigns. download enqueues a request, or reuses an
 * existing Fetch record for it, then stores the task and posts an ongoing notification built from
 * the NotificationConfig. onUpdate sends each status callback to one of three paths: completion
 * through onDone, a progress refresh, or error handling. Each dispatcher copies its listener list
 * and calls every listener under its own try. The completion and error paths cancel the
 * notification and drop the task from the map, so later events for that id find no task and fail
 * inside onUpdate's catch. init or the constructor must run before getCurrentInstance returns
 * non-null, and setNotificationPool must be called before download for any notification to appear.
 */
package fm.nassifzeytoun.uploader.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.tonyodev.fetch.Fetch;
import com.tonyodev.fetch.exception.EnqueueException;
import com.tonyodev.fetch.listener.FetchListener;
import com.tonyodev.fetch.request.Request;
import com.tonyodev.fetch.request.RequestInfo;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.uploader.download.listener.DownloadFinishListener;
import fm.nassifzeytoun.uploader.download.listener.ErrorListener;
import fm.nassifzeytoun.uploader.download.listener.OnPauseListener;
import fm.nassifzeytoun.uploader.download.listener.OnProgressListener;
import fm.nassifzeytoun.uploader.download.listener.OnResumeListener;
import fm.nassifzeytoun.uploader.download.listener.PreDownloadListener;
import fm.nassifzeytoun.uploader.download.notification.NotificationTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Process-wide download coordinator. It keeps one DownloadTask per download id, forwards
 * downloader events to registered listeners and keeps one custom notification per download.
 * onUpdate is its implementation of FetchListener, and this instance is passed to
 * mFetch.addFetchListener on each download call.
 */
public class FileDownloader implements FetchListener {


    public static final String TAG_LOG = "FileDownloader";
    private final static String FILE_DOWNLOADER = "FILE_DOWNLOADER";
    private static String notificationTitle;
    private static int SmallIcon;
    private static String ContentText;
    private static Class<?> pendingActivity;
    /**
     * Set by the constructor itself, so whichever object was constructed most recently is the
     * current instance, even when init did not create it.
     */
    private static FileDownloader instance;
    /**
     * Static and read only in the constructor, so a listener passed to init after the instance
     * exists is stored but never called.
     */
    private static OnServiceReadyListener onServiceReadyListner;
    private Context mContext;
    /**
     * Null until getDownloaderInstance first runs; go through that method rather than reading this
     * field.
     */
    private Fetch fetch = null;
    /**
     * Keyed by the Fetch id. Entries are added in download and removed on completion or error.
     */
    private HashMap<Long, DownloadTask> downloadInfoMap = new HashMap<>();
    private ArrayList<PreDownloadListener> lstOnPreDownload = new ArrayList<>();
    private ArrayList<DownloadFinishListener> lstOnDownloadFinish = new ArrayList<>();
    private ArrayList<OnProgressListener> lstOnProgressChange = new ArrayList<>();
    private ArrayList<ErrorListener> lstOnError = new ArrayList<>();
    private ArrayList<OnPauseListener> lstOnPauseListener = new ArrayList<>();
    private ArrayList<OnResumeListener> lstOnResumeListener = new ArrayList<>();
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * Last notification id handed out. showNotification adds one before using it, so the first
     * download gets 1001 and the next 1002.
     */
    private int notificationID = 1000;
    /**
     * These four maps share the notification id as key and are filled together in
     * showNotification; updateNotification reads all four for the same id.
     */
    private HashMap<Integer, Notification> hmNotification = new HashMap();
    /**
     * Values are download ids as text, matching DownloadTask.getDownloadID. Entries stay after a
     * download ends, so a later task with the same id gets its old notification id back.
     */
    private HashMap<Integer, String> hmNotificationVsDownloadID = new HashMap();
    private HashMap<Integer, RemoteViews> hmSmallRemoteViews = new HashMap();
    private HashMap<Integer, RemoteViews> hmBigRemoteViews = new HashMap();
    /**
     * Set once through setNotificationPool. While it is null, showNotification returns null and no
     * notification is posted.
     */
    private NotificationConfig notificationPool = null;

    public FileDownloader(Context context) {
        mContext = context;
        Log.d(TAG_LOG, "Service Created");
        // Assigned before the ready callback runs, so the listener can already reach this object
        // through getCurrentInstance.
        instance = this;
        notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // A failing ready listener is only printed, so construction still completes.
        try {
            if (onServiceReadyListner != null) {
                onServiceReadyListner.onServiceReady();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Deletes the local target file, then searches Fetch's records for one whose trimmed URL
     * equals the task URL ignoring case. The matching record's id is stored on the task, and that
     * id is removed from Fetch.
     */
    private void deleteFileIfExist(Request request, Fetch fetch, DownloadTask downloadTask) {
        File fl = new File(request.getFilePath());
        if (fl.exists()) {
            fl.delete();
        }
        try {
            for (RequestInfo download : fetch.get()) {
                if (download.getUrl().trim().equalsIgnoreCase(downloadTask.getUrl())) {
                    downloadTask.setDownloadId(String.valueOf(download.getId()));
                }
            }
            // With no match, the task's existing id is used; a non-numeric id fails here and is
            // only printed by the catch.
            fetch.remove(Long.parseLong(downloadTask.getDownloadID()));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * Null until init or the constructor has run.
     */
    public static FileDownloader getCurrentInstance() {
        return instance;
    }



    /**
     * Parses the text id and looks it up in downloadInfoMap. For example, "12" with key 12 present
     * returns that task, "abc" raises DownloadIdNotRecognizedException, and an unknown number
     * raises DownloadIdNotFoundException. Both are rethrown through sneakyThrow, so callers such
     * as pause(String) need not declare them.
     */
    private DownloadTask getDownloadFileInfo(String downloadID) {
        try {
            long intID;
            try {
                intID = Long.parseLong(downloadID);
            } catch (Exception e) {
                throw new DownloadIdNotRecognizedException(downloadID);
            }
            if (downloadInfoMap.containsKey(intID)) {
                return downloadInfoMap.get(intID);
            } else {
                throw new DownloadIdNotFoundException(downloadID);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Creates the Fetch instance on the first call and returns that same one afterwards.
     */
    private Fetch getDownloaderInstance() {
        if (fetch == null) {
            fetch = Fetch.newInstance(mContext);
        }

        return fetch;
    }



    /**
     * Builds a fresh RemoteViews from notificationPool.layoutID on each call; notificationPool
     * must already be non-null.
     */
    private RemoteViews getSmallContentView() {
        RemoteViews smallView = new RemoteViews(mContext.getPackageName(), notificationPool.layoutID);
        return smallView;
    }

    /**
     * Stores the ready listener on every call but builds an instance only when none exists. The
     * listener therefore fires only if construction happens here.
     */
    public static void init(Context context, OnServiceReadyListener onServiceReadyListner) {
        Log.d(TAG_LOG, "Initializing Service");
        FileDownloader.onServiceReadyListner = onServiceReadyListner;
        if (instance == null) {
            instance = new FileDownloader(context);
        }

    }

    /**
     * Reports 100 percent before completion, so progress listeners always see a final value.
     * Finish listeners run next, then the notification is cancelled and the task is forgotten.
     */
    private void onDone(long downloadID, long downloadedBytes, long totalBytes) {
        Log.d(TAG_LOG, "Status Changed To Done>>>"
                + "\nDownloadID>>>" + downloadID
        );
        onProgress(downloadInfoMap.get(downloadID), 100, downloadedBytes, totalBytes);
        onDownloadCompleted(downloadInfoMap.get(downloadID), downloadedBytes, totalBytes);

        if (downloadInfoMap.get(downloadID).notificationID != null) {
            notificationManager.cancel(downloadInfoMap.get((downloadID)).notificationID);
            NotificationTracker.getInstance(ApplicationContext.getInstance()).removeNotification(downloadInfoMap.get(downloadID).notificationID);
        }

        // The entry is removed last, so the notification lookups above can still find the task.
        downloadInfoMap.remove(downloadID);
    }

    /**
     * Listeners are called on a copy of the list, so a listener may register or unregister during
     * the callback without disturbing the loop. One listener throwing is logged, and the remaining
     * listeners still run.
     */
    private void onDownloadCompleted(DownloadTask downloadTask, long downloadedBytes, long totalBytes) {

        try {
            ArrayList<DownloadFinishListener> copy = new ArrayList<>();
            copy.addAll(lstOnDownloadFinish);
            for (DownloadFinishListener l : copy) {
                try {
                    Log.d(TAG_LOG, "onDownloadFinish>>>"
                            + "\nDownloadID>>>" + (downloadTask.getDownloadID())
                    );
                    l.onDownloadFinish(downloadTask, downloadedBytes, totalBytes);
                } catch (Exception e) {
                    Log.d(TAG_LOG, "onDownloadFinish executed with Error>>>" + e.getMessage());
                    e.printStackTrace();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called from onUpdate after the task's error has been set, so listeners can read the error
     * either from the argument or from the task.
     */
    private void onError(DownloadTask downloadTask, DownloadError e, long downloadedBytes, long totalBytes) {

        ArrayList<ErrorListener> copy = new ArrayList<>();
        copy.addAll(lstOnError);
        for (ErrorListener l : copy) {
            try {
                Log.d(TAG_LOG, "onError>>>"
                        + "\nDownloadID>>>" + downloadTask.getDownloadID()
                );
                l.onError(downloadTask, e, downloadedBytes, totalBytes);

            } catch (Exception ee) {
                Log.d(TAG_LOG, "onError executed with Error>>>" + ee.getMessage());
                ee.printStackTrace();
            }

        }
    }

    /**
     * Runs straight after the pause request, from pause(DownloadTask), using the same
     * copy-and-isolate loop as onDownloadCompleted.
     */
    private void onPause(DownloadTask downloadTask) {
        ArrayList<OnPauseListener> copy = new ArrayList<>();
        copy.addAll(lstOnPauseListener);
        for (OnPauseListener l : copy) {
            try {
                Log.d(TAG_LOG, "onPause>>>"
                        + "\nDownloadID>>>" + downloadTask.getDownloadID()
                );
                l.onPause(downloadTask);

            } catch (Exception e) {
                Log.d(TAG_LOG, "onPause executed with Error>>>" + e.getMessage());
                e.printStackTrace();
            }

        }
    }

    /**
     * prog is a percentage from 0 to 100. onDone passes 100 directly, and onUpdate passes the
     * progress reported by Fetch.
     */
    private void onProgress(DownloadTask downloadTask, int prog, long downloadedBytes, long totalBytes) {
        ArrayList<OnProgressListener> copy = new ArrayList<>();
        copy.addAll(lstOnProgressChange);
        for (OnProgressListener l : copy) {
            try {
                Log.d(TAG_LOG, "onProgress>>>"
                        + "\nDownloadID>>>" + downloadTask.getDownloadID());
                l.onProgress(downloadTask, prog, downloadedBytes, totalBytes);

            } catch (Exception e) {
                Log.d(TAG_LOG, "onProgress executed with Error>>>" + e.getMessage());
                e.printStackTrace();
            }

        }

    }

    /**
     * Called from resume(DownloadTask) after fetch.resume; download does not call it when it
     * resumes an existing record.
     */
    private void onResume(DownloadTask downloadTask) {
        ArrayList<OnResumeListener> copy = new ArrayList<>();
        copy.addAll(lstOnResumeListener);
        for (OnResumeListener l : copy) {
            try {
                Log.d(TAG_LOG, "onResume>>>"
                        + "\nDownloadID>>>" + downloadTask.getDownloadID()
                );
                l.onResume(downloadTask);

            } catch (Exception e) {
                Log.d(TAG_LOG, "onResume executed with Error>>>" + e.getMessage());
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns the notification id used for the task, or null when there is no NotificationConfig
     * or the display name is null or empty. A download id already present in
     * hmNotificationVsDownloadID reuses its notification id; otherwise the counter advances, for
     * example from 1000 to 1001.
     */
    private Integer showNotification(DownloadTask downloadTask) {
        int mNotificationId = 0;
        if (notificationPool == null) {
            return null;
        }
        if (downloadTask.getDisplayName() == null || downloadTask.getDisplayName().equalsIgnoreCase("")) {
            return null;
        }

        // If several notification ids point at the same download id, the loop keeps whichever one
        // the HashMap iteration visits last.
        if (hmNotificationVsDownloadID.containsValue(downloadTask.getDownloadID())) {
            Iterator it = hmNotificationVsDownloadID.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry<Integer, String> pair = (Map.Entry<Integer, String>) it.next();
                if (("" + pair.getValue()).equalsIgnoreCase(downloadTask.getDownloadID())) {
                    mNotificationId = pair.getKey();
                }
            }
        } else {
            mNotificationId = notificationID + 1;
            notificationID = mNotificationId;
        }


        Log.d(TAG_LOG, "Show Notification>>>" + "\nNotificationID>>>" + mNotificationId
                + "\nDownloadID" + downloadTask.getDownloadID()
                + "\nDisplayName" + downloadTask.getDisplayName()
        );
        RemoteViews smallRView = getSmallContentView();
        RemoteViews bigRView = getSmallContentView();
        // The current time truncated to int becomes the request code, so calls made in different
        // milliseconds get different request codes and do not replace each other's intents.
        int activity_intent_id = (int) System.currentTimeMillis();
        PendingIntent contentIntent = null;
        // FLAG_IMMUTABLE exists only from API 23, so older devices get FLAG_UPDATE_CURRENT alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            contentIntent = PendingIntent.getActivity(ApplicationContext.getInstance(), activity_intent_id, new Intent()
                    , PendingIntent.FLAG_UPDATE_CURRENT
                            | PendingIntent.FLAG_IMMUTABLE
            );
        } else {
            contentIntent = PendingIntent.getActivity(ApplicationContext.getInstance(), activity_intent_id, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // One builder is shared by every notification, so each setting below overwrites the
        // previous call's value; build produces a separate Notification from the current settings.
        NotificationCompat.Builder mBuilder = getNotificationBuilder();
        mBuilder.setSmallIcon(notificationPool.smallIcon);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setContentIntent(contentIntent);

        mBuilder.setCustomContentView(smallRView);
        mBuilder.setCustomBigContentView(bigRView);
        // 2 is NotificationCompat's highest priority value.
        mBuilder.setPriority(2);
        // Ongoing notifications cannot be swiped away by the user, so they stay until onDone or
        // the error path cancels them.
        mBuilder.setOngoing(true);
        Notification notification = mBuilder.build();


        // Stored before updateNotification runs, because that method looks up all four maps by
        // this id.
        hmNotification.put(mNotificationId, notification);
        hmNotificationVsDownloadID.put(mNotificationId, downloadTask.getDownloadID());
        hmSmallRemoteViews.put(mNotificationId, smallRView);
        hmBigRemoteViews.put(mNotificationId, bigRView);

        // updateNotification fills in the title and progress and posts the notification once; the
        // notify below posts the same object again.
        updateNotification(mNotificationId);
        notificationManager.notify(mNotificationId, notification);
        return mNotificationId;

    }

    /**
     * Reads Fetch's current progress for the stored download id, writes it and the display name
     * into both RemoteViews, and reposts the stored Notification object. Entries for
     * notificationID must exist in all four maps, and the task must still be in downloadInfoMap.
     */
    private void updateNotification(int notificationID) {
        Notification notification = hmNotification.get(notificationID);
        RemoteViews remoteViewBig = hmBigRemoteViews.get((notificationID));
        RemoteViews remoteViewSmall = hmSmallRemoteViews.get((notificationID));
        String downloadID = hmNotificationVsDownloadID.get(notificationID);
        // Progress comes from Fetch's record, not from the progress stored on the task.
        RequestInfo dwnInfo = getDownloaderInstance().get(Long.parseLong(downloadID));
        int progress = dwnInfo.getProgress();
        DownloadTask downloadTask = downloadInfoMap.get(Long.parseLong(downloadID));
        String displayName = downloadTask.getDisplayName();
        updateRemoteView(remoteViewBig, displayName, progress);
        updateRemoteView(remoteViewSmall, displayName, progress);

        // Registers the id with NotificationTracker on every update; onDone and the error path
        // remove it.
        NotificationTracker.getInstance(ApplicationContext.getInstance()).addNotification(notificationID);
        notificationManager.notify(notificationID, notification);
        Log.d(TAG_LOG, "Update Notification>>" + "\nNotificationID>>>" + notificationID
                + "\nDownloadID>>>" + downloadTask.getDownloadID() + "\nDisplay Name>>>" + downloadTask.getDisplayName()
        );
    }

    /**
     * The progress bar maximum is 100, so percentage is expected to be between 0 and 100. Either
     * view id in the config may be null, which skips that element.
     */
    private void updateRemoteView(RemoteViews remoteView, String displayName, int percentage) {
        if (notificationPool.progressBarID != null) {
            remoteView.setProgressBar(notificationPool.progressBarID, 100, percentage, false);
        }
        if (notificationPool.titleID != null) {
            remoteView.setTextViewText(notificationPool.titleID, displayName);
        }

    }

    /**
     * Returns the download id. A negative id from mFetch.enqueue, or an EnqueueException thrown by it,
     * leads to the existing record from mFetch.get(request). If its progress is 100, the task finishes
     * through onDone at once, with no notification and without reaching mFetch.addFetchListener.
     */
    public long download(final DownloadTask downloadTask, boolean autoCancell) {
        Log.d(TAG_LOG, "Start Downloading");
        long downloadID = 0;
        Fetch mFetch = getDownloaderInstance();

        final Request request = new Request(downloadTask.getUrl(), downloadTask.getLocalFilePath(), downloadTask.getFileName());


        try {
            Log.d(TAG_LOG, "Try Downloading File>>>"
                    + "\nDownloadID>>>" + downloadTask.getDownloadID()
                    + "\nDisplay Name>>>" + downloadTask.getDisplayName()
            );
            downloadID = mFetch.enqueue(request);
            // A negative id is turned into an EnqueueException, so it takes the same recovery path
            // as a thrown enqueue failure.
            if (downloadID < 0) {
                throw new EnqueueException("Download ID -1***", -99);
            }
            Log.d(TAG_LOG, "Downloading New File>>>"
                    + "\nDownloadID>>>" + downloadTask.getDownloadID()
                    + "\nDisplay Name>>>" + downloadTask.getDisplayName()
            );
        } catch (EnqueueException error) {
            error.printStackTrace();
            // Looks up an existing record for the same request. If there is none, the method
            // returns -1 and the task is not stored.
            RequestInfo download = mFetch.get(request);
            if (download == null) {
                return -1;
            }
            downloadID = download.getId();
            if (download.getProgress() == 100) {
                downloadTask.setRequest(request);
                downloadTask.setDownloadId(downloadID + "");
                downloadInfoMap.put(downloadID, downloadTask);
                onDone(download.getId(), download.getDownloadedBytes(), download.getFileSize());
                return download.getId();
            } else {
                // An unfinished existing record is resumed and then tracked below exactly like a
                // new download.
                mFetch.resume(downloadID);
                Log.d(TAG_LOG, "Downloading Existing File>>>"
                        + "\nDownloadID>>>" + downloadTask.getDownloadID()
                        + "\nDisplay Name>>>" + downloadTask.getDisplayName()
                );
            }
        }
        mFetch.addFetchListener(this);
        downloadTask.setRequest(request);
        downloadTask.setDownloadId(downloadID + "");
        // The map key is the numeric id and the task holds the same value as text, so
        // getDownloadFileInfo can parse one back into the other.
        downloadInfoMap.put(downloadID, downloadTask);
        Log.d(TAG_LOG, "Display Notification>>"
                + "\nDownloadID>>>" + downloadTask.getDownloadID()
                + "\nDisplay Name>>>" + downloadTask.getDisplayName()
        );
        // Stays null when no notification is shown; onDone and the error path check for null
        // before cancelling.
        downloadTask.notificationID = showNotification(downloadTask);

        return downloadID;
    }





    /**
     * Created on first use and then reused for every notification this object posts.
     */
    public NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(mContext);
        }

        return notificationBuilder;
    }




    /**
     * Returns a shallow copy. Adding or removing entries in it leaves the downloader's map
     * unchanged, but the DownloadTask objects are shared.
     */
    public HashMap<Long, DownloadTask> getQue() {
        HashMap<Long, DownloadTask> hm = new HashMap();
        hm.putAll(downloadInfoMap);
        return hm;
    }


    @Override
    public void onUpdate(long downloadId, int status, int progress, long downloadedBytes, long fileSize, int error) {
        try {
            // 903: download done, 901: downloading
            if (status == 903) {
                onDone(downloadId, downloadedBytes, fileSize);
            } else if (status == 901) {
                Log.d(TAG_LOG, "Status Changed To Downloading>>>"
                        + "\nDownloadID>>>" + downloadId
                );
                // Progress is stored on the task before listeners run, so listeners can also read
                // it from the task.
                downloadInfoMap.get((downloadId)).setProgress(progress);
                onProgress(downloadInfoMap.get(downloadId), (int) progress, downloadedBytes, fileSize);
                updateNotification(downloadInfoMap.get((downloadId)).notificationID);
            } else if (error != -1) {
                Log.d(TAG_LOG, "Status Changed To Error>>>"
                        + "\nDownloadID>>>" + downloadId
                );
                try {
                    // Codes that getError does not map become UNRECOGNIZED_ERROR in the catch
                    // below.
                    downloadInfoMap.get(downloadId).setError(DownloadError.getError(error));
                } catch (ErrorNumberNotRecognizedException e) {
                    e.printStackTrace();
                    downloadInfoMap.get((downloadId)).setError(DownloadError.UNRECOGNIZED_ERROR);
                }
                onError(downloadInfoMap.get((downloadId)), downloadInfoMap.get((downloadId)).getError(), downloadedBytes, fileSize);
                if (downloadInfoMap.get((downloadId)).notificationID != null) {
                    NotificationTracker.getInstance(ApplicationContext.getInstance()).removeNotification(downloadInfoMap.get(downloadId).notificationID);
                    notificationManager.cancel(downloadInfoMap.get((downloadId)).notificationID);
                }
                // Once removed, the failed task is no longer tracked, and pause or resume by its
                // id throws DownloadIdNotFoundException.
                downloadInfoMap.remove(downloadId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * The id is resolved through getDownloadFileInfo, so an unknown or non-numeric id throws
     * before Fetch is touched.
     */
    public void pause(String downloadID) {
        Log.d(TAG_LOG, "Pause Downloader");
        DownloadTask downloadInfo = getDownloadFileInfo(downloadID);
        pause(downloadInfo);
    }


    /**
     * Each register method returns this for chaining. Adding the same listener twice makes it run
     * twice, and the matching unregister removes only one occurrence.
     */
    public FileDownloader registerForOnDownloadFinishListener(DownloadFinishListener listener) {
        lstOnDownloadFinish.add(listener);
        return this;
    }

    public FileDownloader registerForOnErrorListener(ErrorListener listener) {
        lstOnError.add(listener);
        return this;
    }

    public FileDownloader registerForOnPauseListener(OnPauseListener listener) {
        lstOnPauseListener.add(listener);
        return this;
    }

    public FileDownloader registerForOnResumeListener(OnResumeListener listener) {
        lstOnResumeListener.add(listener);
        return this;
    }

    public FileDownloader registerForPreDownloadListener(PreDownloadListener listener) {
        lstOnPreDownload.add(listener);
        return this;
    }

    public FileDownloader registerOnProgressListener(OnProgressListener listener) {
        lstOnProgressChange.add(listener);
        return this;
    }

    /**
     * Uses the same lookup as pause(String), so a finished or failed download's id throws instead
     * of resuming.
     */
    public void resume(String downloadID) {
        Log.d(TAG_LOG, "Resume Downloader");
        DownloadTask downloadInfo = getDownloadFileInfo(downloadID);
        resume(downloadInfo);

    }

    /**
     * Can be set only once; a second call throws IllegalArgumentException even if it passes the
     * same config.
     */
    public void setNotificationPool(NotificationConfig notificationPool) {
        if (this.notificationPool != null) {
            throw new IllegalArgumentException("Notification Pool already set");
        }

        this.notificationPool = notificationPool;
    }

    public FileDownloader unRegisterForOnDownloadFinishListener(DownloadFinishListener listener) {
        lstOnDownloadFinish.remove(listener);
        return this;
    }

    public FileDownloader unRegisterForOnErrorListener(ErrorListener listener) {
        lstOnError.remove(listener);
        return this;
    }

    public FileDownloader unRegisterForOnPauseListener(OnPauseListener listener) {
        lstOnPauseListener.remove(listener);
        return this;
    }

    public FileDownloader unRegisterForOnResumeListener(OnResumeListener listener) {
        lstOnResumeListener.remove(listener);
        return this;
    }

    public FileDownloader unRegisterForPreDownloadListener(PreDownloadListener listener) {
        lstOnPreDownload.remove(listener);
        return this;
    }

    public FileDownloader unRegisterOnProgressListener(OnProgressListener listener) {
        lstOnProgressChange.remove(listener);
        return this;
    }

    /**
     * Pause listeners are notified as soon as fetch.pause returns, not on a later status event. A
     * non-numeric download id throws NumberFormatException.
     */
    public void pause(DownloadTask downloadInfo) {
        Log.d(TAG_LOG, "Pause Downloader");
        Fetch fetch = getDownloaderInstance();
        fetch.pause(Long.parseLong(downloadInfo.getDownloadID()));
        onPause(downloadInfo);
    }

    /**
     * Resume listeners are notified as soon as fetch.resume returns. A non-numeric download id throws
     * NumberFormatException.
     */
    public void resume(DownloadTask downloadInfo) {
        Log.d(TAG_LOG, "Resume Downloader");
        Fetch fetch = getDownloaderInstance();
        fetch.resume(Long.parseLong(downloadInfo.getDownloadID()));
        onResume(downloadInfo);

    }

    public long download(DownloadTask downloadTask) {
        Log.d(TAG_LOG, "Download");
        return download(downloadTask, true);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the original checked exception
        // propagates unchanged. The RuntimeException return type only lets callers write throw in
        // front of the call.
        throw (T) thrown;
    }

    public enum DownloadError {
        ERROR_UNKNOWN,
        ERROR_FILE_NOT_CREATED,
        ERROR_WRITE_PERMISSION_DENIED,
        ERROR_NO_STORAGE_SPACE,
        ERROR_HTTP_NOT_FOUND,
        ERROR_UNKNOWN_HOST,
        ERROR_CONNECTION_TIMEOUT,
        ERROR_ILLEGAL_STATE,
        ERROR_SERVER_ERROR,
        ERROR_FILE_NOT_FOUND,
        ERROR_FILE_ALREADY_CREATED,
        ERROR_REQUEST_ALREADY_EXIST,
        ERROR_BAD_REQUEST,
        ERROR_ENQUEUE_ERROR,
        UNRECOGNIZED_ERROR;

        /**
         * Maps the error code passed to onUpdate onto a constant. Any code outside this table,
         * such as -103, -114 or -115, throws ErrorNumberNotRecognizedException.
         */
        protected static DownloadError getError(int error) throws ErrorNumberNotRecognizedException {
            switch (error) {
                case -117:
                    return DownloadError.ERROR_ENQUEUE_ERROR;
                case -116:
                    return DownloadError.ERROR_BAD_REQUEST;
                case -113:
                    return DownloadError.ERROR_REQUEST_ALREADY_EXIST;
                case -112:
                    return DownloadError.ERROR_FILE_ALREADY_CREATED;
                case -111:
                    return DownloadError.ERROR_FILE_NOT_FOUND;
                case -110:
                    return DownloadError.ERROR_SERVER_ERROR;
                case -109:
                    return DownloadError.ERROR_ILLEGAL_STATE;
                case -108:
                    return DownloadError.ERROR_NO_STORAGE_SPACE;
                case -107:
                    return DownloadError.ERROR_WRITE_PERMISSION_DENIED;
                case -106:
                    return DownloadError.ERROR_HTTP_NOT_FOUND;
                case -105:
                    return DownloadError.ERROR_UNKNOWN_HOST;
                case -104:
                    return DownloadError.ERROR_CONNECTION_TIMEOUT;
                case -102:
                    return DownloadError.ERROR_FILE_NOT_CREATED;
                case -101:
                    return DownloadError.ERROR_UNKNOWN;
                default:
                    throw new ErrorNumberNotRecognizedException(error);
            }

        }

    }
}
