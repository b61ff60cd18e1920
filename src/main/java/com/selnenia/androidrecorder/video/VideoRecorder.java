/*
 * Records video from a camera that the caller supplies, handing the work to a MediaRecorderWrapper
 * with a fixed orientation hint of 270 degrees. release frees the holder, the recorder and the
 * camera itself.
 */
package com.selnenia.androidrecorder.video;

import android.hardware.Camera;

public class VideoRecorder
{
    private CameraHolder cameraHolder;
    private Camera   camera;
    private MediaRecorderWrapper   recorder;

    public VideoRecorder(VideoSource source, Camera activityCamera)
    {
        cameraHolder = new CameraHolder();
        recorder = new MediaRecorderWrapper();

        camera = activityCamera;
    }

    public void release()
    {
        cameraHolder.release();
        recorder.release();
        camera.release();
    }

    public boolean startRecording(String fileName, Camera.Size resolution)
    {
        return recorder.startRecording(camera, fileName, resolution, 270);
    }

    public boolean stopRecording()
    {
        return recorder.stopRecording();
    }
}
