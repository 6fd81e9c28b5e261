/*
 * Volley GET request for a JSON array that sends a caller-supplied header map instead of the
 * default headers.
 */
package request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;

import java.util.Map;

/**
 * カタログ API の JSON 配列を GET で取得する。
 */
public class CatalogJsonArrayRequest extends JsonArrayRequest {

    private final Map<String, String> headers;

    public CatalogJsonArrayRequest(String url, Response.Listener<JSONArray> listener,
            Response.ErrorListener errorListener, Map<String, String> headers) {
        super(url, listener, errorListener);
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // When no header map was given, Volley's default headers are used, so passing null is
        // allowed.
        return headers != null ? headers : super.getHeaders();
    }
}
