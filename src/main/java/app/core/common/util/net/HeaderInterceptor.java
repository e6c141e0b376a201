/*
 * Adds a fixed set of headers to each outgoing OkHttp request, then buffers the whole response
 * body. Values are converted with toString and trimmed, and header replaces any existing header of
 * the same name. The body is parsed as a JSON object only as a check, and the response comes back
 * with an identical body whatever that check finds.
 */
package app.core.common.util.net;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class HeaderInterceptor implements Interceptor {
    /**
     * The map is read on every request, so later changes to the same map affect later calls.
     */
    public Map<String, Object> headers = null;

    public HeaderInterceptor(Map<String, Object> headers) {
        this.headers = headers;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request original = chain.request();
        Request.Builder requestBuilder;
        if (original == null) {
            requestBuilder = null;
        } else {
            requestBuilder = original.newBuilder();
            if (headers != null && headers.size() > 0) {
                for (String key : headers.keySet()) {
                    Object value = headers.get(key);
                    // The emptiness check comes before trimming, so a value made only of spaces
                    // passes and is trimmed to an empty value.
                    if (value != null && !value.toString().isEmpty()) {
                        try {
                            requestBuilder.header(key, value.toString().trim());
                        } catch (Exception e) {
                            // headers rejected by OkHttp are skipped
                        }
                    }
                }
            }
            // The builder from newBuilder already holds the original method and body, so this sets
            // them to the same values again.
            requestBuilder.method(original.method(), original.body());
        }
        Request request = requestBuilder.build();
        Response response = chain.proceed(request);
        String json = "";
        byte[] bytes = new byte[0];
        MediaType contentType = null;
        if (response != null) {
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                contentType = responseBody.contentType();
                // bytes() reads the whole body into memory and closes it, so the body can't be
                // read again.
                bytes = responseBody.bytes();
                json = new String(bytes, StandardCharsets.UTF_8);
                try {
                    // A body that is not a JSON object, such as an array, HTML or an empty string,
                    // only prints a stack trace, and the response is still returned.
                    new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // the body has been consumed above, so the response gets a fresh one with the same bytes
        // and content type
        return response.newBuilder().body(ResponseBody.create(contentType, bytes)).build();
    }
}
