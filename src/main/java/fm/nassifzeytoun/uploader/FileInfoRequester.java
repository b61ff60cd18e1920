/*
 * Asks the server to prepare a file for upload and returns the UploadFileInfo it sends back.
 * request makes the call synchronously on the calling thread, using the subscriber GUID, token and
 * company ID given at construction. requestAsync runs request inside an AsyncTask and reports
 * either the result or the caught exception to a SingleFileCallback on the main thread.
 */
package fm.nassifzeytoun.uploader;

import android.os.AsyncTask;
import android.util.Log;

import fm.nassifzeytoun.upload.listener.SingleFileCallback;
import fm.nassifzeytoun.upload.model.UploadFileInfo;
import fm.nassifzeytoun.uploader.api.ApiClient;
import fm.nassifzeytoun.uploader.api.ApiService;
import fm.nassifzeytoun.uploader.api.model.PrepareKaraokeRequest;
import fm.nassifzeytoun.uploader.response.single.SingleMessageResponse;

import java.io.IOException;

public class FileInfoRequester implements fm.nassifzeytoun.upload.FileInfoRequester {

    private String subscriberGuid;
    private String token;
    private int companyID;
    private ApiService apiService;

    public FileInfoRequester(String subscriberGuid, String token, int companyID) {
        this.subscriberGuid = subscriberGuid;
        this.token = token;
        this.companyID = companyID;
        apiService = new ApiClient().getApiService();
    }
    public UploadFileInfo request(String fileGuid, String fileTitle, long actualSize) throws IOException {
        PrepareKaraokeRequest prepareKaraokeRequest = new PrepareKaraokeRequest(
                fileGuid, subscriberGuid, token,
                companyID, actualSize, fileTitle);
        // execute() blocks until the response arrives, so this must run off the main thread. The
        // company ID is sent as its decimal text, so 12 becomes "12".
        SingleMessageResponse data = apiService.prepareFileToUpload(prepareKaraokeRequest.getFileGuid(),
                prepareKaraokeRequest.getSubscriberGuid(),
                prepareKaraokeRequest.getToken(),
                "" + prepareKaraokeRequest.getCompanyID(),
                prepareKaraokeRequest.getActualSize(),
                prepareKaraokeRequest.getFileName()).execute().body();
        try{
            // If the response body holds no nested data, the exception is caught and a fresh,
            // empty UploadFileInfo is returned instead of failing.
            UploadFileInfo fileInfo = data.getData().getData();
            Log.wtf("alex doe", data.getMessage());
            return fileInfo;
        }catch(Exception e){
            UploadFileInfo fileInfo = new UploadFileInfo();
            Log.wtf("alex doe exception", data.getMessage());
            return fileInfo;
        }

    }

    @Override
    public void requestAsync(final String fileGuid, final SingleFileCallback onRequestFinish, final String fileName, final long actualSize,
                             final String generalTopicAlaphabeticalOrder) {
        new AsyncTask<Void, Void, Void>() {
            Exception ex;
            UploadFileInfo data = null;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // An IOException from the network call is stored in ex. A missing payload has
                    // already been turned into an empty UploadFileInfo by request, so it reaches
                    // onComplete, not onFailed.
                    data = request(fileGuid, fileName, actualSize);
                } catch (Exception e) {
                    e.printStackTrace();
                    ex = e;
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                try {
                    if (ex != null) {
                        // onPostExecute runs on the main thread, so the callbacks may touch the
                        // UI; an exception thrown by a callback is printed and dropped.
                        onRequestFinish.onFailed(ex);
                    } else {
                        onRequestFinish.onComplete(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onPostExecute(result);
            }
        }.execute();
    }
}
