package video.videoplayer.vmplayer.network;

import c.a.a.k;
import c.a.a.m;
import c.a.a.n;
import c.a.a.p;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class XmlRequest extends n<XmlResponse> {
    private static final String CONTENT_TYPE = String.format("application/xml; charset=%s", "utf-8");
    private final p.b_2<XmlResponse> listener;
    private Map<String, String> headers = new HashMap<String, String>();
    private XmlResponse response;
    private String url;

    public XmlRequest(int method, String url, XmlResponse response, p.b_2<XmlResponse> listener, p.a_2 errorListener) {
        super(method, url, errorListener);

        this.response = response;
        this.listener = listener;
        this.url = url;
    }

    @Override
    public p<XmlResponse> a(k response) {
        m error = null;
        try {
            // The charset is derived from response.b; a name it cannot decode ends in the error
            // result below.
            String result = new String(response.a,
                    c.a.a.w.e_2.a(response.b));
            // Parses into the instance given to the constructor, which is also the object
            // delivered on success, and the boolean from parse is ignored.
            this.response.parse(result);

            // Saved only after parse returns, keyed by URL; a parse exception skips the file write
            // and yields an error result.
            if(this.response.isCacheable())
                RequestHelper.saveToCache(result,url);

            return p.a(this.response,
                    c.a.a.w.e_2.a(response));
        } catch (UnsupportedEncodingException e) {
            error = new m(e);
        } catch (Exception e) {
            // Any other exception, including from parse, is wrapped the same way.
            error = new m(e);
        }
        return p.a(error);
    }

    public void addHeaders(HashMap<String,String>headers){
        // A null argument is ignored; entries with existing keys are overwritten.
        if(headers != null && this.headers != null){
            this.headers.putAll(headers);
        }
    }
    @Override
    public void a(XmlResponse response) {
        listener.a(response);
    }

    @Override
    public byte[] a() {
        try {
            return super.a();
        } catch (c.a.a.a_2 e) {
            e.printStackTrace();
        }
        // Returns null when super.a() throws.
        return null;
    }

    @Override
    public String b() {
        return CONTENT_TYPE;
    }

    @Override
    public Map<String, String> g() {
        return headers;
    }
}
