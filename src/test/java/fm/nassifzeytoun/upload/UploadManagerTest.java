/*
 * Tests FileSplitter and UploadManager in-process, with no server. The first test splits a random
 * file of 2 MiB plus 1000 bytes into 1 MiB parts and checks their names, the size of the last
 * part, and the bytes joined back together. The second test wires UploadManager to lambdas: a
 * ChunkUploader that records chunk numbers, a FileCreator that splits with the same naming, and a
 * file-info source that answers at once. A Recorder listener collects finished guids. AsyncTask
 * work runs inline on the calling thread, so one looper idle completes the whole upload.
 */
package fm.nassifzeytoun.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import fm.nassifzeytoun.filesplit.FileSplitResult;
import fm.nassifzeytoun.filesplit.FileSplitter;
import fm.nassifzeytoun.upload.listener.UploadListener;
import fm.nassifzeytoun.upload.model.UploadFileInfo;
import fm.nassifzeytoun.upload.status.ChunkStatus;
import fm.nassifzeytoun.uploader.GsonSerializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The plain Application is used instead of the app's own application class, so none of the app's
 * start-up runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadManagerTest {
    private static final int MIB = 1048576;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Shared by recording() and the assertions: 2×1048576+1000 bytes means two full parts and a
     * last part of 1000 bytes.
     */
    private byte[] data = new byte[2 * MIB + 1000];

    private File recording() throws Exception {
        // The fixed seed gives the same content every run.
        new Random(7).nextBytes(data);
        File file = tmp.newFile("song.mp3");
        Files.write(file.toPath(), data);
        return file;
    }

    @Test
    public void splitsIntoMegabytePartsInOrder() throws Exception {
        // The prefix "g1##song.mp3" becomes each part's name, followed by ".part_<1-based
        // index>.<total>".
        FileSplitResult result = FileSplitter.splitFile(recording(), "g1##song.mp3", tmp.newFolder().getPath(), MIB);

        List<File> chunks = result.getChunks();
        assertEquals(3, chunks.size());
        assertEquals("g1##song.mp3.part_1.3", chunks.get(0).getName());
        assertEquals("g1##song.mp3.part_3.3", chunks.get(2).getName());
        assertEquals(1000, chunks.get(2).length());
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (File chunk : chunks)
            joined.write(Files.readAllBytes(chunk.toPath()));
        // The joined parts equal the original bytes, so none were reordered, dropped or padded.
        assertArrayEquals(data, joined.toByteArray());
    }

    @Test
    public void uploadsOnlyThePendingChunksThenFinishes() throws Exception {
        File file = recording();
        File parts = tmp.newFolder();
        UploadFileInfo info = new UploadFileInfo();
        info.setFileGUID("g1");
        info.setFileName("song.mp3");
        info.setActualSize(file.length());
        info.setChunkSize(MIB);
        info.setPendingChunks(5); // chunks 0 and 2 are already on the server

        List<Integer> sent = new ArrayList<>();
        List<String> finished = new ArrayList<>();
        // Every chunk is answered with isFileReady true and only its number is recorded.
        ChunkUploader uploader = (fileInfo, chunkNumber, chunk) -> {
            sent.add(chunkNumber);
            ChunkStatus status = new ChunkStatus();
            status.setIsFileReady(true);
            return status;
        };
        FileCreator creator = (path, fileInfo) -> FileSplitter.splitFile(new File(path),
                fileInfo.getFileGUID() + "##" + fileInfo.getFileName(), parts.getPath(), MIB);
        // getApplicationContext is overridden because the manager is not attached to a context the
        // way a real component would be. The last constructor argument is null.
        UploadManager manager = new UploadManager(RuntimeEnvironment.getApplication(), new GsonSerializer(), creator, new Recorder(finished), null) {
            @Override
            protected Application getApplicationContext() {
                return RuntimeEnvironment.getApplication();
            }
        };

        // Runs each AsyncTask body on the calling thread instead of a pool, so the chunk uploads
        // happen inside upload() and the idle below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The file-info lambda calls onComplete synchronously with the prepared info, as if the
        // server had replied.
        manager.upload(uploader, (guid, callback, name, size, token) -> callback.onComplete(info), null, "song.mp3", file.length(), file, "Song");
        shadowOf(Looper.getMainLooper()).idle();

        // Only chunk 1 is sent, matching the existing note that chunks 0 and 2 are already
        // present.
        assertEquals(Collections.singletonList(1), sent);
        // Trace: 5 is 0b101; marking chunk 1 sets bit 1, giving 0b111, which is 7.
        assertEquals(7, info.getPendingChunks());
        assertEquals(Collections.singletonList("g1"), finished);
        // After finishing, the manager holds no pending upload and no longer counts g1 as running.
        assertTrue(manager.getPendingUploads().isEmpty());
        assertFalse(manager.isInProgress("g1"));
    }

    /**
     * Records only onUploadFinish; every other callback is accepted and ignored.
     */
    private static class Recorder implements UploadListener {
        private final List<String> finished;

        Recorder(List<String> finished) {
            this.finished = finished;
        }

        public void onFileInfoReceived(UploadManager u, UploadFileInfo info, String id) {
        }

        public void onPreUploadFile(UploadManager u, UploadFileInfo info, String id) {
        }

        public void onRequestFileInfoFailed(UploadManager u, Exception e, String id) {
        }

        public void onUpdate(UploadManager u, UploadFileInfo info, int chunk, long status, String id) {
        }

        public void onUploadFinish(UploadManager u, UploadFileInfo info, String id) {
            finished.add(info.getFileGUID());
        }

        public void onUploadFinishedWithError(UploadManager u, UploadFileInfo info, String id) {
        }
    }
}
