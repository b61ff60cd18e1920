// Stand-in for JCVideoPlayer's JCUserAction (fm.jiecao:jiecaovideoplayer, not served by any registry).
package fm.jiecao.jcvideoplayer_lib;

/** Receives the player's user events; type 0 is a tap on the start button. */
public interface JCUserAction {
    int ON_CLICK_START_ICON = 0;

    void onEvent(int type, String url, int screen, Object... objects);
}
