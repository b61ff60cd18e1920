/*
 * Marker type with no methods, handed to UploadQueue.init and stored there.
 */
package fm.nassifzeytoun.queue.manager;

public interface QueSerializer {
}
