/*
 * Volley JSON-object request that sends a caller-supplied header map in place of the default
 * headers.
 */
package request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.util.Map;

/**
 * カタログ API の JSON オブジェクトを取得する (body が null なら GET)。
 */
public class ApiJsonRequest extends JsonObjectRequest {

    private final Map<String, String> headers;

    public ApiJsonRequest(String url, JSONObject body, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener, Map<String, String> headers) {
        // This constructor lets JsonObjectRequest pick the method: GET when body is null, POST
        // otherwise.
        super(url, body, listener, errorListener);
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null map falls back to Volley's default headers.
        return headers != null ? headers : super.getHeaders();
    }
}
