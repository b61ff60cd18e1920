package fm.nassifzeytoun.chat.media.uploader;

import p.MultipartBody;

import t.Call;
import t.y.Part;
import t.y.m_2;
import t.y.r_2;
import t.y.Multipart;

/**
 * Upload endpoints; every call yields the raw response text, which the caller unquotes and parses
 * as JSON. Credentials and application ID travel as extra parts.
 */
public interface MyApiEndpointInterface {

    @Multipart
    @m_2("/UploadImage.ashx")
    Call<String> uploadImage(@Part MultipartBody.Part file, @r_2("UserName") String userNameRequestBody, @r_2("Password") String passwordRequestBody, @r_2("applicationID") String applicationID);

    /**
     * Two file parts: the video itself and its preview image.
     */
    @Multipart
    @m_2("/UploadVideo.ashx")
    Call<String> uploadVideo(@Part MultipartBody.Part file, @Part MultipartBody.Part filePreview, @r_2("UserName") String userNameRequestBody, @r_2("Password") String passwordRequestBody, @r_2("applicationID") String applicationID);

    @Multipart
    @m_2("/UploadAudio.ashx")
    Call<String> uploadAudio(@Part MultipartBody.Part file, @r_2("UserName") String userNameRequestBody, @r_2("Password") String passwordRequestBody, @r_2("applicationID") String applicationID);

    @Multipart
    @m_2("/UploadFile.ashx")
    Call<String> uploadFile(@Part MultipartBody.Part file, @r_2("UserName") String userNameRequestBody, @r_2("Password") String passwordRequestBody, @r_2("applicationID") String applicationID);
}
