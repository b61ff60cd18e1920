/*
 * An empty marker type taken by the VideoRecorder constructor.
 */
package com.selnenia.androidrecorder.video;

public interface VideoSource
{
}
