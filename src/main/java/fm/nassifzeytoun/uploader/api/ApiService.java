/*
 * Declares the two upload endpoints: a form-encoded prepare call, answered with a single-message
 * response, and a multipart call that sends one chunk at a time.
 */
package fm.nassifzeytoun.uploader.api;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import fm.nassifzeytoun.uploader.response.multi.MultiMessageResponse;
import fm.nassifzeytoun.uploader.response.single.SingleMessageResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ApiService {

    /**
     * The company ID travels as a string here, while PrepareKaraokeRequest holds it as an int.
     */
    @POST(ApiConstants.PREPARE_FILE_TO_UPLOAD)
    @FormUrlEncoded
    Call<SingleMessageResponse> prepareFileToUpload(
            @Field("fileGuid") String fileGuid,
            @Field("subscriberGuid") String subscriberGuid,
            @Field("token") String token,
            @Field("companyID") String companyID,
            @Field("actualSize") long actualSize,
            @Field("fileName") String fileName);

    /**
     * Each text field is a separate RequestBody part, so callers must wrap strings themselves. The
     * chunk bytes go as a MultipartBody.Part whose part name and file name come from the caller.
     */
    @POST(ApiConstants.UPLOAD_FILE)
    @Multipart
    Call<MultiMessageResponse> uploadFile(
            @Part("itemGuid") RequestBody itemGuid,
            @Part("subscriberGuid") RequestBody subscriberGuid,
            @Part("token") RequestBody token,
            @Part("companyID") RequestBody companyID,
            @Part("share") RequestBody share,
            @Part("fileGuid") RequestBody fileGuid,
            @Part("chunkName") RequestBody chunkName,
            @Part MultipartBody.Part chunk
    );
}
