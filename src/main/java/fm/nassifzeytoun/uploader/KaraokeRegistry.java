/*
 * Keeps a process-wide map from file name to Karaoke model, stored as JSON in private
 * SharedPreferences, following the same pattern as FileUploaderRegistry. The map is loaded once,
 * when the single instance is created. Every put or remove then rewrites and commits the whole
 * map.
 */
package fm.nassifzeytoun.uploader;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.datalayer.Models.Karaoke;

import java.util.HashMap;

//FileName VS Karaoke
public class KaraokeRegistry {

    public static final String SHARED_PREFERENCES = "SHARED_PREFERENCES_FileNameVsKaraokeMapper";
    private static final String TAG_DATA = "TAG_DATA";

    private static KaraokeRegistry instance;
    private HashMap<String, Karaoke> fileNameVsKaraoke = new HashMap<>();

    Gson gson = new Gson();

    private KaraokeRegistry() {
        loadFromSharedPreferrences();
    }

    public synchronized static KaraokeRegistry getInstance() {
        if (instance == null)
            instance = new KaraokeRegistry();
        return instance;
    }

    private void loadFromSharedPreferrences() {

        String serialized = ApplicationContext.getInstance().getSharedPreferences(SHARED_PREFERENCES, 0).getString(TAG_DATA, null);
        // A missing stored string yields an empty map rather than null.
        if (serialized == null) {
            fileNameVsKaraoke = new HashMap<>();
            return;
        }

        // The TypeToken carries the generic types, so Gson rebuilds Karaoke values instead of
        // plain maps.
        java.lang.reflect.Type type = new TypeToken<HashMap<String, Karaoke>>() {
        }.getType();
        fileNameVsKaraoke = new Gson().fromJson(serialized, type);
    }

    private void updateToSharedPreferrences() {
        SharedPreferences sp = ApplicationContext.getInstance().getSharedPreferences(
                SHARED_PREFERENCES, 0);
        SharedPreferences.Editor editor = sp.edit();
        String serialized = gson.toJson(fileNameVsKaraoke);
        editor.putString(TAG_DATA, serialized);
        editor.commit();
    }

    // NOTE: CAN RETURN NULL
    public Karaoke getKaraokeByFileName(String fileName) {
        return fileNameVsKaraoke.get(fileName);
    }

    public void put(String fileName, Karaoke karaoke) {
        // A put with an existing name replaces the earlier Karaoke. The full JSON is rewritten on
        // every call, so the cost grows with the size of the map.
        fileNameVsKaraoke.put(fileName, karaoke);
        updateToSharedPreferrences();
    }

    public void remove(String fileName) {
        fileNameVsKaraoke.remove(fileName);
        updateToSharedPreferrences();
    }
}
