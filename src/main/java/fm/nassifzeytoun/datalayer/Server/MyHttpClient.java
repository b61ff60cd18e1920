/*
 * AsyncHttpClient subclass that adds no behavior of its own.
 */
package fm.nassifzeytoun.datalayer.Server;

import com.loopj.android.http.AsyncHttpClient;

public class MyHttpClient extends AsyncHttpClient {
}
