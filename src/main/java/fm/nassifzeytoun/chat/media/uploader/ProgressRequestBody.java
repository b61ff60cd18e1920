/*
 * OkHttp request body that streams a file in 2048-byte chunks and reports upload progress. For
 * each chunk it posts a ProgressUpdater to the main thread, which calls the listener's
 * onProgressUpdate with a percentage and the file path. UploadDocumentsService passes itself as
 * that listener.
 */
package fm.nassifzeytoun.chat.media.uploader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import okio.BufferedSink;

public class ProgressRequestBody extends RequestBody {
    private static final int DEFAULT_BUFFER_SIZE = 2048;
    private String mPath;
    private UploadCallbacks mListener;

    private File mFile;

    public ProgressRequestBody(final File file,
                               final UploadCallbacks listener) {

        this.mFile = file;
        this.mListener = listener;
    }

    @Override
    public MediaType contentType() {
        // Every instance declares this content type, whatever kind of file it wraps.
        return MediaType.parse("image/*");
    }

    @Override
    public long contentLength() {
        // Matches the byte count writeTo sends, so OkHttp can set an exact Content-Length for this
        // part.
        return mFile.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Progress is posted before each chunk is counted. For a 5000-byte file the reads are
        // 2048, 2048 and 904 bytes, so the posted percentages are 0, 40 and 81.
        long fileLength = mFile.length();
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        FileInputStream in = new FileInputStream(mFile);
        long uploaded = 0;

        try {
            int read;
            // The handler is bound to the main looper, so progress callbacks run on the UI thread
            // while writeTo itself runs on OkHttp's thread.
            Handler handler = new Handler(Looper.getMainLooper());
            while ((read = in.read(buffer)) != -1) {

                // update progress on UI thread
                handler.post(new ProgressUpdater(uploaded, fileLength));

                uploaded += read;
                sink.write(buffer, 0, read);
            }
        } finally {
            // Runs even when the sink write throws, so the file stream is not left open after a
            // failed upload.
            in.close();
        }
    }

    /**
     * Captures the byte count at the moment of posting, so a later chunk does not change the value
     * this update reports.
     */
    private class ProgressUpdater implements Runnable {
        private long mUploaded;
        private long mTotal;
        public ProgressUpdater(long uploaded, long total) {
            mUploaded = uploaded;
            mTotal = total;
        }

        @Override
        public void run() {
            // The long arithmetic is truncated by the int cast; for example, 100 * 2048 / 5000
            // gives 40.
            mListener.onProgressUpdate((int)(100 * mUploaded / mTotal), mFile.getPath());
        }
    }
}
