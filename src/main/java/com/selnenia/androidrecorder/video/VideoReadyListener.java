/*
 * Callback fired when playback is prepared and its surface exists.
 */
package com.selnenia.androidrecorder.video;

public interface VideoReadyListener
{
    void onReady();
}
