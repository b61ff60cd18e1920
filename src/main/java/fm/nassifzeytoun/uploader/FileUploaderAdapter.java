/*
 * Uploads one chunk file as a multipart request, tagged with the item, subscriber, token, company
 * and share values the adapter holds. The adapter can be written to a Parcel and is also stored as
 * JSON by FileUploaderRegistry, so those six fields are its only saved state. Every constructor
 * rebuilds the API service instead of carrying it along.
 */
package fm.nassifzeytoun.uploader;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;

import fm.nassifzeytoun.upload.ChunkUploader;
import fm.nassifzeytoun.upload.model.UploadFileInfo;
import fm.nassifzeytoun.upload.status.ChunkStatus;
import fm.nassifzeytoun.uploader.api.ApiClient;
import fm.nassifzeytoun.uploader.api.ApiService;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class FileUploaderAdapter implements ChunkUploader, Parcelable {

    private String localPathOnAndroid;
    private String itemGuid;
    private String subscriberGuid;
    private String token;
    private  String companyID;
    private boolean share;

    /**
     * transient keeps Gson from writing the service into the stored JSON.
     */
    private transient ApiService apiService;

    /**
     * Gson uses this no-argument constructor when it rebuilds stored adapters, which is how the
     * service is recreated after loading.
     */
    public FileUploaderAdapter() {
        apiService = new ApiClient().getApiService();
    }

    public FileUploaderAdapter(String localPathOnAndroid, String itemGuid, String subscriberGuid,
                               String token, String companyID, boolean share){
        this.itemGuid = itemGuid;
        this.subscriberGuid = subscriberGuid;
        this.token = token;
        this.companyID = companyID;
        this.share = share;
        this.localPathOnAndroid = localPathOnAndroid;
        apiService = new ApiClient().getApiService();
    }

    private String getFileNameFromFilePath(String url) {
        // With no content disposition or MIME type given, the name is derived from the last path
        // segment.
        String filename = URLUtil.guessFileName(url, null, null);
        return filename;
    }


    public static String getMimeType(String url) {
        String type = null;
        // If the path has no known extension, the lookup finds no type and null is returned.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }



    public ApiService getApiService() {
        return apiService;
    }

    public String getCompanyID() {
        return companyID;
    }

    public String getItemGuid() {
        return itemGuid;
    }

    public String getLocalPathOnAndroid() {
        return localPathOnAndroid;
    }

    public String getSubscriberGuid() {
        return subscriberGuid;
    }

    public String getToken() {
        return token;
    }

    public boolean isShare() {
        return share;
    }

    public void setLocalPathOnAndroid(String localPathOnAndroid) {
        this.localPathOnAndroid = localPathOnAndroid;
    }

    @Override
    public ChunkStatus upload(UploadFileInfo uploadFileInfo, int uploadingChunkNumber,
                              File chunkFile) throws IOException {

        // The chunk is sent as raw bytes in a form part named "file", under the chunk file's own
        // name.
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("file", chunkFile.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"),
                                chunkFile));

        String fileTitle = getFileNameFromFilePath(chunkFile.getPath());
        // Each text field is built as "" + value, so a null field is sent as the text "null", and
        // share is sent as "true" or "false".
        RequestBody fItemGuid =
                RequestBody.create(MediaType.parse("text/plain"), "" + itemGuid);
        RequestBody fSubscriberGuid =
                RequestBody.create(MediaType.parse("text/plain"), "" + subscriberGuid);
        RequestBody fToken =
                RequestBody.create(MediaType.parse("text/plain"), "" + token);
        RequestBody fCompanyID =
                RequestBody.create(MediaType.parse("text/plain"), "" + companyID);
        RequestBody fShare =
                RequestBody.create(MediaType.parse("text/plain"), "" + share);
        RequestBody fileGuid =
                RequestBody.create(MediaType.parse("text/plain"), "" + uploadFileInfo.getFileGUID());
        RequestBody fileTitleRequestBody =
                RequestBody.create(MediaType.parse("text/plain"), "" + fileTitle);

        // The call blocks until the server answers, and an IOException from the network reaches
        // the caller. The ChunkStatus is taken from two levels of nested data in the response
        // body.
        ChunkStatus chunkStatus = apiService.uploadFile(fItemGuid, fSubscriberGuid,
                fToken, fCompanyID, fShare,fileGuid, fileTitleRequestBody, body).execute().body().getData().getData();
        Log.d("UploadManager", chunkStatus.toString());
        return chunkStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order, five strings and then share as 1 or 0; the Parcel
        // constructor must read them back in the same order.
        dest.writeString(this.localPathOnAndroid);
        dest.writeString(this.itemGuid);
        dest.writeString(this.subscriberGuid);
        dest.writeString(this.token);
        dest.writeString(this.companyID);
        dest.writeInt(this.share ? 1 : 0);
    }

    public FileUploaderAdapter(Parcel source) {
        this.localPathOnAndroid = source.readString();
        this.itemGuid = source.readString();
        this.subscriberGuid = source.readString();
        this.token = source.readString();
        this.companyID = source.readString();
        // Any value other than 1 reads back as false.
        this.share = source.readInt() == 1;
        apiService = new ApiClient().getApiService();
    }

    public static final Creator<FileUploaderAdapter> CREATOR =
            new Creator<FileUploaderAdapter>() {
                @Override
                public FileUploaderAdapter createFromParcel(Parcel source) {
                    return new FileUploaderAdapter(source);
                }

                @Override
                public FileUploaderAdapter[] newArray(int size) {
                    return new FileUploaderAdapter[size];
                }
            };
}
