/*
 * Retrofit converter factory that maps String request values to text/plain bodies and reads
 * response bodies whole as Strings. MyApiEndpointInterface relies on it for its Call<String>
 * results.
 */
package fm.nassifzeytoun.chat.media.uploader;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.MediaType;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class ToStringConverterFactory extends Converter.Factory {
    private static final MediaType MEDIA_TYPE = MediaType.parse("text/plain");

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // Only String parameters are handled here.
        if (String.class.equals(type)) {
            return new Converter<String, RequestBody>() {
                @Override
                public RequestBody convert(String value)  {
                    return RequestBody.create(MEDIA_TYPE, value);
                }
            };
        }
        // Returning null tells Retrofit this factory cannot convert the type, so Retrofit asks the
        // next registered factory.
        return null;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (String.class.equals(type)) {
            return new Converter<ResponseBody, String>() {
                @Override
                public String convert(ResponseBody value) throws IOException {
                    // string() reads the whole body into memory and decodes it using the charset
                    // from the response's content type.
                    return value.string();
                }
            };
        }
        // Any response type other than String falls through to other factories, or fails if none
        // is registered.
        return null;
    }
}
