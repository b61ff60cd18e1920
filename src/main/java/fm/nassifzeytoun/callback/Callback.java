/*
 * Single-method callback interface; CallbackExecutor.execute invokes its run2.
 */
package fm.nassifzeytoun.callback;

public interface Callback {

    void run2();

}
