/*
 * Turns JSON text into the requested Type with Gson, skipping final, transient and static fields,
 * so those fields are never filled from JSON.
 */
package fm.nassifzeytoun.datalayer.Server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;

public class JsonProvider {

    public static <T> T getObject(String s, Type type) {
        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC).create();
        return gson.fromJson(s, type);
    }

}
