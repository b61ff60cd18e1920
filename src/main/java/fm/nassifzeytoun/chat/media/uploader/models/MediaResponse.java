package fm.nassifzeytoun.chat.media.uploader.models;

/**
 * The upload server's answer: Response 1 on success, with the stored file's addresses in Data.
 */
public class MediaResponse {

    private int Response;
    private Data Data;

    public int getResponse() {
        return Response;
    }

    public Data getData() {
        return Data;
    }

    public static class Data {
        private String URL;
        private String ThumbnailURL;

        public String getURL() {
            return URL;
        }

        public String getThumbnailURL() {
            return ThumbnailURL;
        }
    }
}
