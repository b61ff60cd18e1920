// Stand-in for the YouTube Android Player API's YouTubePlayer (a Google download, in no registry).
package com.google.android.youtube.player;

/** A YouTube player handed out once initialisation succeeds. */
public interface YouTubePlayer {
    void cueVideo(String videoId);

    void setPlayerStyle(PlayerStyle style);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void setOnFullscreenListener(OnFullscreenListener listener);

    enum PlayerStyle { DEFAULT, MINIMAL, CHROMELESS }

    /**
     * This stub has only three reasons, while the YouTube API's ErrorReason has more, such as
     * EMBEDDING_DISABLED.
     */
    enum ErrorReason { NETWORK_ERROR, NOT_PLAYABLE, UNKNOWN }

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean fullscreen);
    }
}
