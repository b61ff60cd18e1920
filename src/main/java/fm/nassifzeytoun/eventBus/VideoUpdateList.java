/*
 * Declares VideoUpdateList, an empty class with no fields or methods.
 */
package fm.nassifzeytoun.eventBus;

public class VideoUpdateList {
}
