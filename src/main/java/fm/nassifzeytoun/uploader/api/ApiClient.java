/*
 * Builds one Retrofit ApiService over an OkHttp client that logs request and response lines, adds
 * a JSON Content-Type header to each request, and allows 60 seconds to connect and to read. Paths
 * resolve against ApiConstants.BASE_URL, with Gson conversion. getInstance creates the shared
 * client lazily, while getApiClient only returns what is already set, and the setters let another
 * client or service be swapped in.
 */
package fm.nassifzeytoun.uploader.api;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private ApiService apiService;
    private static ApiClient apiClient;

    public ApiClient() {

        // logging
        // log only the request and response lines, so form fields such as the token stay out of the log
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // header
        Interceptor headerInterceptor = new Interceptor() {

            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();

                Request.Builder requestBuilder = request.newBuilder();
                requestBuilder.addHeader("Content-Type", "application/json");

                request = requestBuilder.build();

                return chain.proceed(request);
            }
        };

        // client builder
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(loggingInterceptor);
        clientBuilder.addInterceptor(headerInterceptor);
        // Only read and connect timeouts are set; the write timeout keeps OkHttp's default.
        clientBuilder.readTimeout(60, TimeUnit.SECONDS);
        clientBuilder.connectTimeout(60, TimeUnit.SECONDS);

        OkHttpClient client = clientBuilder.build();

        Retrofit.Builder builder =
                new Retrofit.Builder();
        builder.baseUrl(ApiConstants.BASE_URL);
        builder.addConverterFactory(GsonConverterFactory.create());
        builder.client(client);

        Retrofit retrofit =
                builder
                        .build();
        apiService = retrofit.create(ApiService.class);
    }

    /**
     * Returns null until getInstance or setApiClient has run.
     */
    public static ApiClient getApiClient() {
        return apiClient;
    }

    public static ApiClient getInstance() {
        if (apiClient == null)
            apiClient = new ApiClient();

        return apiClient;
    }

    public static void setApiClient(ApiClient apiClient) {
        ApiClient.apiClient = apiClient;
    }

    public ApiService getApiService() {
        return apiService;
    }

    public void setApiService(ApiService apiService) {
        this.apiService = apiService;
    }
}
