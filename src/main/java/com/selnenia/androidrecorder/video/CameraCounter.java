/*
 * Reports how many cameras the device has, through the platform camera API.
 */
package com.selnenia.androidrecorder.video;

import android.hardware.Camera;

public class CameraCounter
{
    public static int getCameraCount()
    {
        return Camera.getNumberOfCameras();
    }
}
