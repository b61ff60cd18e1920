/*
 * Configures one MediaRecorder to capture camera video with audio into an MPEG-4 file, and tracks
 * whether a recording is running. startRecording unlocks the given camera, sets sources, format,
 * size and encoders, then prepares and starts. If any step throws, it resets the recorder and
 * tries once more without a frame rate. stopRecording stops only when the flag is set, then resets
 * the recorder for reuse, and release frees it for good.
 */
package com.selnenia.androidrecorder.video;

import android.hardware.Camera;
import android.media.MediaRecorder;

import java.io.IOException;

public class MediaRecorderWrapper
{
    private MediaRecorder recorder;
    private boolean   recording;

    public MediaRecorderWrapper()
    {
        recorder = new MediaRecorder();
    }

    public void release()
    {
        recorder.release();
        recorder = null;
    }

    public boolean startRecording(Camera camera, String path, Camera.Size resolution, int orientation)
    {
        if(resolution == null)
        {
            // A missing resolution falls back to 800 by 480 pixels, built as a Size of the given
            // camera.
            resolution = camera.new Size(800, 480);
        }

        try
        {
            // The camera must be unlocked before the recorder can take it over; a failure here
            // goes to the retry path.
            camera.unlock();

            recorder.setCamera(camera);
            recorder.setOrientationHint(orientation);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setAudioSamplingRate(48000);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // Sources are set before the output format, and the format before size and encoders,
            // because the recorder throws when these steps come out of order.
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoSize(resolution.width, resolution.height);

            recorder.setAudioChannels(2);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setVideoEncodingBitRate(3000000);
            recorder.setVideoFrameRate(30);
            recorder.setOutputFile(path);

            recorder.setAudioEncodingBitRate(190000);
            recorder.prepare();
            recorder.start();
            recording = true;
        }
        catch (IOException | RuntimeException e)
        {
            // Retry without setting the frame rate
            e.printStackTrace();

            try
            {
                // reset returns the recorder to its initial state, so the whole setup can be
                // repeated from the first step.
                recorder.reset();
                camera.unlock();

                recorder.setCamera(camera);
                recorder.setOrientationHint(orientation);
                recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                recorder.setAudioSamplingRate(48000);
                recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setVideoSize(resolution.width, resolution.height);

                recorder.setAudioChannels(2);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                recorder.setVideoEncodingBitRate(3000000);
                recorder.setOutputFile(path);

                recorder.setAudioEncodingBitRate(190000);
                recorder.prepare();
                recorder.start();
                recording = true;
            }
            catch (IOException | RuntimeException e2)
            {
                e2.printStackTrace();
            }
        }

        // True when either attempt reached start, false when both attempts failed on a first call.
        return recording;
    }

    public boolean stopRecording()
    {
        if (recording)
        {
            // The flag is cleared before stop, so a stop that throws still leaves the wrapper
            // marked as not recording.
            recording = false;
            recorder.stop();
            recorder.reset();
            return true;
        }

        return false;
    }

}
