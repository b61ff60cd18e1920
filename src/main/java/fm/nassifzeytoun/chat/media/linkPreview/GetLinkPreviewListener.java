/*
 * Callback pair that receives either a built LinkUtil.LinkPreview or the exception that stopped
 * it.
 */
package fm.nassifzeytoun.chat.media.linkPreview;

public interface GetLinkPreviewListener {

    void onSuccess(LinkUtil.LinkPreview linkPreview);

    void onFailed(Exception e);
}
