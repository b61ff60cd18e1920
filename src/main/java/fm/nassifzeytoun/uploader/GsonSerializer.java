/*
 * Adapts Gson to the queue manager's QueSerializer, turning objects into JSON and back into a
 * requested class.
 */
package fm.nassifzeytoun.uploader;

import com.google.gson.Gson;

import fm.nassifzeytoun.queue.manager.QueSerializer;

import java.io.Serializable;

public class GsonSerializer implements QueSerializer {

    Gson gson ;

    public GsonSerializer(){
        gson = new Gson();
    }

    public Serializable deserialize(String json,  Class klass) {
        // The cast throws ClassCastException when klass is not Serializable.
        return (Serializable) gson.fromJson(json, klass);
    }

    public String serialize(Serializable o) {
        return gson.toJson(o);
    }
}
