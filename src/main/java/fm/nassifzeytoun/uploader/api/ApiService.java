package fm.nassifzeytoun.uploader.api;

import p.b0;
import p.w;

import fm.nassifzeytoun.uploader.response.multi.MultiMessageResponse;
import fm.nassifzeytoun.uploader.response.single.SingleMessageResponse;

import t.y.d_2;
import t.y.j_2;
import t.y.m_2;
import t.y.o_2;

/**
 * The quoted names are what the server receives. Renaming a Java parameter does not change them.
 */
public interface ApiService {

    /**
     * These names match the SerializedName keys in PrepareKaraokeRequest.
     */
    @m_2(ApiConstants.PREPARE_FILE_TO_UPLOAD)
    @d_2
    t.b<SingleMessageResponse> prepareFileToUpload(
            @t.y.b("fileGuid") String fileGuid,
            @t.y.b("subscriberGuid") String subscriberGuid,
            @t.y.b("token") String token,
            @t.y.b("companyID") String companyID,
            @t.y.b("actualSize") long actualSize,
            @t.y.b("fileName") String fileName);

    /**
     * companyID travels as a string part here, while PrepareKaraokeRequest holds it as an int.
     */
    @m_2(ApiConstants.UPLOAD_FILE)
    @j_2
    t.b<MultiMessageResponse> uploadFile(
            @o_2("itemGuid") b0 itemGuid,
            @o_2("subscriberGuid") b0 subscriberGuid,
            @o_2("token") b0 token,
            @o_2("companyID") b0 companyID,
            @o_2("share") b0 share,
            @o_2("fileGuid") b0 fileGuid,
            @o_2("chunkName") b0 chunkName,
            @o_2 w.b chunk
    );
}
