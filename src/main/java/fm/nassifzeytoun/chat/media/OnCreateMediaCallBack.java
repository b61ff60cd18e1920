/*
 * Callback contract for delivering media results to the chat: captured images, chosen or
 * compressed videos, audio, files, documents and locations, plus clearMedia to reset.
 */
package fm.nassifzeytoun.chat.media;

import android.graphics.Bitmap;
import android.net.Uri;

import fm.nassifzeytoun.chat.models.XmppMessage;

import java.io.File;

public interface OnCreateMediaCallBack {
    public void onImageCreated(String link,String path);
    public void onVideoCreated(Uri videoUri);
    public void onChoosingVideo(Uri videoUri);
    public void onChoosingAudio(Uri audioUri);
    public void onFileCreated(File file);
    public void onDocumentCreated(String name,String Url);
    public void onVideoCompressed(Bitmap thumbnail,String path,String link,XmppMessage message, String fileLink);
    public void onLocationCreated(double mLatitude,double mLongitude,String mLocationUrl);
    public void clearMedia();
}
