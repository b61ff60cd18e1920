/*
 * Keeps a process-wide map from file name to FileUploaderAdapter and saves it as JSON in private
 * SharedPreferences, so entries survive restarts. The single instance loads the map on the first
 * getInstance call. Each put or remove rewrites the whole map and commits it synchronously. Only
 * getInstance is synchronized; reads and writes of the map are not.
 */
package fm.nassifzeytoun.uploader;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.upload.ChunkUploader;

import java.util.HashMap;

//FileName VS FileUploaderAdapter
public class FileUploaderRegistry {

    private static final String SHARED_PREFERENCES = "SHARED_PREFERENCES_FileNameVsFileUploadereMapper";
    private static final String TAG_DATA = "TAG_DATA";

    private static FileUploaderRegistry instance;
    private HashMap<String, FileUploaderAdapter> fileNameVsFileUploadere = new HashMap<>();

    Gson gson = new Gson();

    private FileUploaderRegistry() {
        loadFromSharedPreferrences();
    }

    public synchronized static FileUploaderRegistry getInstance() {
        if (instance == null)
            instance = new FileUploaderRegistry();
        return instance;
    }

    private void loadFromSharedPreferrences() {

        // Mode 0 is Context.MODE_PRIVATE. A missing key means nothing has been stored yet and
        // yields an empty map.
        String serialized = ApplicationContext.getInstance().getSharedPreferences(SHARED_PREFERENCES, 0).getString(TAG_DATA, null);
        if (serialized == null) {
            fileNameVsFileUploadere = new HashMap<>();
            return;
        }

        // The TypeToken keeps the generic types, so Gson builds FileUploaderAdapter values rather
        // than plain maps.
        java.lang.reflect.Type type = new TypeToken<HashMap<String, FileUploaderAdapter>>() {
        }.getType();
        fileNameVsFileUploadere = new Gson().fromJson(serialized, type);
    }

    private void updateToSharedPreferrences() {
        SharedPreferences sp = ApplicationContext.getInstance().getSharedPreferences(
                SHARED_PREFERENCES, 0);
        SharedPreferences.Editor editor = sp.edit();
        String serialized = gson.toJson(fileNameVsFileUploadere);
        editor.putString(TAG_DATA, serialized);
        // commit writes before it returns, so the stored JSON matches the map as soon as put or
        // remove returns.
        editor.commit();
    }

    public HashMap<String, ChunkUploader> getCopy() {
        // The copy is shallow: the adapters are shared, but adding or removing keys in the copy
        // leaves the registry unchanged.
        HashMap<String, ChunkUploader> copy = new HashMap<>();
        copy.putAll(fileNameVsFileUploadere);
        return copy;
    }

    // NOTE: CAN RETURN NULL
    public ChunkUploader getFileUploadereByFileName(String fileName) {
        return fileNameVsFileUploadere.get(fileName);
    }

    public void put(String fileName, FileUploaderAdapter karaoke) {
        fileNameVsFileUploadere.put(fileName, karaoke);
        updateToSharedPreferrences();
    }

    public void remove(String fileName) {
        fileNameVsFileUploadere.remove(fileName);
        updateToSharedPreferrences();
    }
}
