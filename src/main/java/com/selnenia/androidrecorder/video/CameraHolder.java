/*
 * Holds an optional camera handle and frees it on release, clearing the field so that repeated
 * release calls do nothing.
 */
package com.selnenia.androidrecorder.video;

import android.hardware.Camera;

public class CameraHolder
{
    private Camera   camera;

    public CameraHolder()
    {
        CameraCounter.getCameraCount();
    }

    public void release()
    {
        if (camera != null)
        {
            camera.release();
            camera = null;
        }
    }
}
