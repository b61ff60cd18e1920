package fm.nassifzeytoun.chat.media.uploader;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;

/**
 * Builds the upload API client; each call to create makes a new HTTP client and Retrofit instance.
 */
public class Factory {

    public static MyApiEndpointInterface create() {

        // Create an OkHttpClient with long timeouts.
        OkHttpClient.Builder client = new OkHttpClient().newBuilder();
        client.readTimeout(5, TimeUnit.MINUTES);
        client.connectTimeout(5, TimeUnit.MINUTES);
        client.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {

                Request request = null;
                try {
                    request = chain.request().newBuilder().build();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return chain.proceed(request);
            }
        });
        OkHttpClient okHttpClient = client.build();

        // This is for the cases when the JSON-returned dates are of a specific pattern.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .create();

        // Create an adapter for retrofit with the base url and client
        Retrofit.Builder builder = new Retrofit.Builder();
        // Endpoint paths start with a slash, so they resolve against the host root of this URL,
        // not a subpath.
        builder.baseUrl(ApplicationContext.getInstance().getString(R.string.chat_upload_base_url));
        builder.client(okHttpClient);
        builder.callbackExecutor(new Handler(Looper.getMainLooper())::post);

        // Add converter to convert the response from the server having the RAW type
        builder.addConverterFactory(new ToStringConverterFactory());
        // Only String bodies and results convert here; methods using other types would find no
        // converter from this factory.
        Retrofit retrofit = builder.build();


        return retrofit.create(MyApiEndpointInterface.class);
    }
}
