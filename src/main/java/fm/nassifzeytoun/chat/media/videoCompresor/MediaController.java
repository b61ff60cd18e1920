/*
 * Remuxes a video into an MP4 file by copying every track's encoded samples from a MediaExtractor
 * into a MediaMuxer, with no decoding. convertVideo returns true on success. On any exception it
 * prints the stack trace and returns false. The extractor, and the muxer if one was created, are
 * released in every case.
 */
package fm.nassifzeytoun.chat.media.videoCompresor;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;

/**
 * Rewrites a video into an MP4 file, track by track, without re-encoding.
 */
public class MediaController {

    private static MediaController instance;

    public static MediaController getInstance() {
        if (instance == null)
            instance = new MediaController();
        return instance;
    }

    public boolean convertVideo(String sourcePath, String destinationPath) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(sourcePath);
            muxer = new MediaMuxer(destinationPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Maps each extractor track index to its muxer track index. Every track is selected,
            // so readSampleData returns samples from all of them in file order.
            int[] tracks = new int[extractor.getTrackCount()];
            for (int i = 0; i < tracks.length; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                extractor.selectTrack(i);
                tracks[i] = muxer.addTrack(format);
            }
            muxer.start();
            // This one 1 MiB buffer is reused for every sample. readSampleData returns a negative
            // size at end of stream, which ends the loop.
            ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while ((info.size = extractor.readSampleData(buffer, 0)) >= 0) {
                info.offset = 0;
                info.presentationTimeUs = extractor.getSampleTime();
                info.flags = extractor.getSampleFlags();
                muxer.writeSampleData(tracks[extractor.getSampleTrackIndex()], buffer, info);
                extractor.advance();
            }
            muxer.stop();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            extractor.release();
            if (muxer != null)
                muxer.release();
        }
    }
}
