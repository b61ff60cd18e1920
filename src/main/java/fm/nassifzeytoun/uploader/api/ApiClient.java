package fm.nassifzeytoun.uploader.api;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import p.a0;
import p.c0;
import p.u;
import p.x;

import t.s_2;

/**
 * Builds the service proxy once per instance. getInstance() shares a single instance.
 */
public class ApiClient {

    private ApiService apiService;
    private static ApiClient apiClient;

    public ApiClient() {

        // logging
        // log only the request and response lines, so form fields such as the token stay out of the log
        p.h0.a loggingInterceptor = new p.h0.a();
        loggingInterceptor.d(p.h0.a.a_2.BASIC);

        // header
        u headerInterceptor = new u() {

            @Override
            public c0 intercept(u.a chain) throws IOException {
                a0 request = chain.a();

                a0.a requestBuilder = request.h();
                // This header is added to every request the client sends, including the chunk
                // upload.
                requestBuilder.a("Content-Type", "application/json");

                request = requestBuilder.b();

                return chain.d(request);
            }
        };

        // client builder
        x.b clientBuilder = new x.b();
        clientBuilder.a(loggingInterceptor);
        clientBuilder.a(headerInterceptor);
        // Both settings on the client are 60 seconds.
        clientBuilder.g(60, TimeUnit.SECONDS);
        clientBuilder.e(60, TimeUnit.SECONDS);

        x client = clientBuilder.b();

        s_2.b builder =
                new s_2.b();
        builder.b(ApiConstants.BASE_URL);
        builder.a(t.x.a.a.a());
        builder.f(client);

        s_2 retrofit =
                builder
                        .d();
        apiService = retrofit.b(ApiService.class);
    }

    /**
     * Returns null until getInstance or setApiClient has been called.
     */
    public static ApiClient getApiClient() {
        return apiClient;
    }

    public static ApiClient getInstance() {
        if (apiClient == null)
            apiClient = new ApiClient();

        return apiClient;
    }

    /**
     * Replaces the shared instance that getInstance returns afterwards.
     */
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
