/*
 * Retrofit endpoint definitions for the four media upload handlers. Factory.create builds the
 * implementation. Each call sends the file parts as a multipart body. User name, password and
 * application ID go as URL query parameters. The server's reply comes back as a raw String through
 * ToStringConverterFactory. Because the paths start with "/", Retrofit resolves them against the
 * host of the base URL and drops any path the base URL has.
 */
package fm.nassifzeytoun.chat.media.uploader;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Part;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Multipart;

public interface MyApiEndpointInterface {

    /**
     * Image, audio and generic-file uploads each send one file part, built by the caller with its
     * own form field name.
     */
    @Multipart
    @POST("/UploadImage.ashx")
    Call<String> uploadImage(@Part MultipartBody.Part file, @Query("UserName") String userNameRequestBody, @Query("Password") String passwordRequestBody, @Query("applicationID") String applicationID);

    /**
     * Video uploads carry two parts: the video file and a preview image part.
     */
    @Multipart
    @POST("/UploadVideo.ashx")
    Call<String> uploadVideo(@Part MultipartBody.Part file, @Part MultipartBody.Part filePreview, @Query("UserName") String userNameRequestBody, @Query("Password") String passwordRequestBody, @Query("applicationID") String applicationID);

    @Multipart
    @POST("/UploadAudio.ashx")
    Call<String> uploadAudio(@Part MultipartBody.Part file, @Query("UserName") String userNameRequestBody, @Query("Password") String passwordRequestBody, @Query("applicationID") String applicationID);

    @Multipart
    @POST("/UploadFile.ashx")
    Call<String> uploadFile(@Part MultipartBody.Part file, @Query("UserName") String userNameRequestBody, @Query("Password") String passwordRequestBody, @Query("applicationID") String applicationID);
}
