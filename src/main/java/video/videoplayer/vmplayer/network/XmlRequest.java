/*
 * A Volley request that decodes the reply body to text and hands it to a caller-supplied
 * XmlResponse to parse. On success that same XmlResponse object is delivered to the listener.
 * Cacheable results are also written to a file through RequestHelper. The reply's cache headers
 * feed Volley's own disk cache, and extra headers added before queuing are returned by getHeaders.
 */
package video.videoplayer.vmplayer.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class XmlRequest extends Request<XmlResponse> {
    /**
     * Evaluates to application/xml; charset=utf-8, which getBodyContentType reports.
     */
    private static final String CONTENT_TYPE = String.format("application/xml; charset=%s", "utf-8");
    private final Response.Listener<XmlResponse> listener;
    private Map<String, String> headers = new HashMap<String, String>();
    /**
     * Caller-owned parser that this request fills in on the worker thread and then returns as the
     * result.
     */
    private XmlResponse response;
    private String url;

    public XmlRequest(int method, String url, XmlResponse response, Response.Listener<XmlResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);

        this.response = response;
        this.listener = listener;
        this.url = url;
    }

    @Override
    public Response<XmlResponse> parseNetworkResponse(NetworkResponse response) {
        ParseError error = null;
        try {
            // The charset is derived from response.headers; a name it cannot decode ends in the error
            // result below.
            String result = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // If parse throws, the catch below turns the exception into a ParseError result.
            this.response.parse(result);

            if(this.response.isCacheable())
                RequestHelper.saveToCache(result,url);

            // parseCacheHeaders builds Volley's cache entry from reply headers such as
            // Cache-Control max-age.
            return Response.success(this.response,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            error = new ParseError(e);
        } catch (Exception e) {
            error = new ParseError(e);
        }
        return Response.error(error);
    }

    public void addHeaders(HashMap<String,String>headers){
        // A null map is skipped; otherwise entries are merged, and a repeated key takes the newer
        // value.
        if(headers != null && this.headers != null){
            this.headers.putAll(headers);
        }
    }
    @Override
    public void deliverResponse(XmlResponse response) {
        // Volley's delivery calls this on the main thread, and only after parseNetworkResponse has
        // succeeded.
        listener.onResponse(response);
    }

    @Override
    public byte[] getBody() {
        try {
            return super.getBody();
        } catch (AuthFailureError e) {
            e.printStackTrace();
        }
        // Returns null when super.getBody() throws.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return CONTENT_TYPE;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }
}
