// Stand-in for Fetch 1.x (com.tonyodev.fetch, not served by any registry): queues HTTP downloads, runs them one at a
// time on a background thread with HttpURLConnection (resuming with a Range request), and reports each change to the
// listeners on the main thread. Requests live as long as the process.
package com.tonyodev.fetch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch.exception.EnqueueException;
import com.tonyodev.fetch.listener.FetchListener;
import com.tonyodev.fetch.request.Request;
import com.tonyodev.fetch.request.RequestInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Fetch {
    public static final int STATUS_QUEUED = 900;
    public static final int STATUS_DOWNLOADING = 901;
    public static final int STATUS_PAUSED = 902;
    public static final int STATUS_DONE = 903;
    public static final int STATUS_ERROR = 904;
    public static final int STATUS_REMOVED = 905;
    public static final int DEFAULT_EMPTY_VALUE = -1;
    public static final int ERROR_UNKNOWN = -101;
    public static final int ERROR_FILE_NOT_CREATED = -102;
    public static final int ERROR_CONNECTION_TIMEOUT = -104;
    public static final int ERROR_UNKNOWN_HOST = -105;
    public static final int ERROR_HTTP_NOT_FOUND = -106;
    public static final int ERROR_SERVER_ERROR = -110;
    public static final int ERROR_REQUEST_ALREADY_EXIST = -113;

    private static final Map<Long, Job> JOBS = new LinkedHashMap<>();
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static long nextId = System.currentTimeMillis();

    private final List<FetchListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    private Fetch() {
    }

    /**
     * The context is ignored in this stub, while the library's Fetch uses it to reach the service
     * and database it downloads with.
     */
    public static Fetch newInstance(Context context) {
        return new Fetch();
    }

    public void addFetchListener(FetchListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public long enqueue(Request request) {
        synchronized (JOBS) {
            if (find(request) != null)
                throw new EnqueueException("request already exists", ERROR_REQUEST_ALREADY_EXIST);
            Job job = new Job(++nextId, request);
            JOBS.put(job.id, job);
            start(job);
            return job.id;
        }
    }

    public RequestInfo get(long id) {
        synchronized (JOBS) {
            Job job = JOBS.get(id);
            return job == null ? null : job.info();
        }
    }

    public RequestInfo get(Request request) {
        synchronized (JOBS) {
            Job job = find(request);
            return job == null ? null : job.info();
        }
    }

    public List<RequestInfo> get() {
        synchronized (JOBS) {
            List<RequestInfo> list = new ArrayList<>();
            for (Job job : JOBS.values())
                list.add(job.info());
            return list;
        }
    }

    public void pause(long id) {
        synchronized (JOBS) {
            Job job = JOBS.get(id);
            if (job != null && (job.status == STATUS_QUEUED || job.status == STATUS_DOWNLOADING))
                job.status = STATUS_PAUSED;
        }
    }

    public void resume(long id) {
        synchronized (JOBS) {
            Job job = JOBS.get(id);
            if (job != null && (job.status == STATUS_PAUSED || job.status == STATUS_ERROR))
                start(job);
        }
    }

    public void remove(long id) {
        synchronized (JOBS) {
            Job job = JOBS.remove(id);
            if (job != null) {
                job.status = STATUS_REMOVED;
                new File(job.request.getFilePath()).delete();
            }
        }
    }

    private Job find(Request request) {
        for (Job job : JOBS.values())
            if (job.request.getFilePath().equals(request.getFilePath()) && job.request.getUrl().equals(request.getUrl()))
                return job;
        return null;
    }

    private void start(Job job) {
        job.status = STATUS_QUEUED;
        job.error = DEFAULT_EMPTY_VALUE;
        EXECUTOR.execute(() -> run(job));
    }

    private void report(Job job) {
        RequestInfo info = job.info();
        int status = info.getStatus(), error = job.error;
        main.post(() -> {
            for (FetchListener listener : listeners)
                listener.onUpdate(info.getId(), status, info.getProgress(), info.getDownloadedBytes(), info.getFileSize(), error);
        });
    }

    private void run(Job job) {
        if (job.status != STATUS_QUEUED)
            return;
        job.status = STATUS_DOWNLOADING;
        File file = new File(job.request.getFilePath());
        HttpURLConnection connection = null;
        try {
            job.downloaded = file.length();
            connection = (HttpURLConnection) new URL(job.request.getUrl()).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            if (job.downloaded > 0)
                connection.setRequestProperty("Range", "bytes=" + job.downloaded + "-");
            int code = connection.getResponseCode();
            if (code == 404) {
                fail(job, ERROR_HTTP_NOT_FOUND);
                return;
            }
            if (code / 100 != 2) {
                fail(job, ERROR_SERVER_ERROR);
                return;
            }
            if (code != HttpURLConnection.HTTP_PARTIAL)
                job.downloaded = 0;
            job.size = job.downloaded + connection.getContentLengthLong();
            File dir = file.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                fail(job, ERROR_FILE_NOT_CREATED);
                return;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file, job.downloaded > 0)) {
                byte[] buffer = new byte[8192];
                int lastProgress = -1;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    if (job.status != STATUS_DOWNLOADING) {
                        if (job.status == STATUS_PAUSED)
                            report(job);
                        return;
                    }
                    out.write(buffer, 0, n);
                    job.downloaded += n;
                    if (job.progress() != lastProgress) {
                        lastProgress = job.progress();
                        report(job);
                    }
                }
            }
            job.size = job.downloaded;
            job.status = STATUS_DONE;
            report(job);
        } catch (UnknownHostException e) {
            fail(job, ERROR_UNKNOWN_HOST);
        } catch (SocketTimeoutException e) {
            fail(job, ERROR_CONNECTION_TIMEOUT);
        } catch (IOException | RuntimeException e) {
            fail(job, ERROR_UNKNOWN);
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    private void fail(Job job, int error) {
        if (job.status == STATUS_REMOVED)
            return;
        job.status = STATUS_ERROR;
        job.error = error;
        report(job);
    }

    private static class Job {
        final long id;
        final Request request;
        volatile int status = STATUS_QUEUED;
        volatile int error = DEFAULT_EMPTY_VALUE;
        volatile long downloaded;
        volatile long size = -1;

        Job(long id, Request request) {
            this.id = id;
            this.request = request;
        }

        int progress() {
            if (status == STATUS_DONE)
                return 100;
            return size > 0 ? (int) (downloaded * 100 / size) : 0;
        }

        RequestInfo info() {
            return new RequestInfo(id, status, request.getUrl(), request.getFilePath(), progress(), downloaded, size);
        }
    }
}
