/*
 * The base URL is a string resource plus "Client/", read when the class loads, so
 * ApplicationContext must exist by then; both paths are relative to it.
 */
package fm.nassifzeytoun.uploader.api;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;

public class ApiConstants {

    public static final String BASE_URL = ApplicationContext.getInstance().getString(R.string.api_upload_base_url) + "Client/";

    public static final String PREPARE_FILE_TO_UPLOAD = "API_PrepareKaraoke.ashx";
    public static final String UPLOAD_FILE = "API_SaveKaraoke_Chunks.ashx";

}
