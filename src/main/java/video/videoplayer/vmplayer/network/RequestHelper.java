/*
 * Builds GET XmlRequests with a retry policy, queues them on the shared RequestManager queue, and
 * writes response text to files under the external cache directory. XmlRequest calls saveToCache
 * after parsing a cacheable response, passing its URL as the query.
 */
package video.videoplayer.vmplayer.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import video.videoplayer.vmplayer.HDVideoPlayerApplication;

public class RequestHelper {
    /**
     * Initial timeout in milliseconds (60 seconds) for the first overload's retry policy.
     */
    private static int TIMEOUT_MS = 60000;

    /**
     * Returns the CachedRequest folder in the external cache directory, creating it and any
     * missing parents on first use.
     */
    private static String getCacheDirectory(Context context){
		File file = new File(context.getExternalCacheDir().getAbsoluteFile() + "/CachedRequest");
		if(!file.exists()){
		file.mkdirs();
		}
        return file.getAbsolutePath();
	}
    public static void saveToCache(String json,String query){

        try{
            // The file is named by the query's String.hashCode, so two queries with the same hash
            // share a file and the later write replaces the earlier one.
            File file = new File(getCacheDirectory(HDVideoPlayerApplication.getAppContext()) + "/" + query.hashCode());

            if (!file.exists())
                file.createNewFile();

            // Try-with-resources closes the stream even if the write throws. The outer catch then
            // ends the save without telling the caller.
            try (FileOutputStream fOut = new FileOutputStream(file)) {
                fOut.write(json.getBytes());
                fOut.flush();
            }
        }catch (Exception e){}
    }

    public static void sendRequest(String url, XmlResponse response, Response.Listener<XmlResponse> listener, Response.ErrorListener errorListener) {
        XmlRequest request = new XmlRequest(Request.Method.GET, url, response, listener, errorListener);
        RequestQueue requestQueue = RequestManager.getInstance().getRequestQueue();
        request.setShouldCache(true);
        // Allows one retry with a backoff of 1.0, so the first try waits 60 s and the retry waits
        // 60000 + 60000*1.0 = 120 s.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 1, 1.0f));
        requestQueue.add(request);
    }

    public static void sendRequest(String url, XmlResponse response, Response.Listener<XmlResponse> listener, Response.ErrorListener errorListener,HashMap<String, String> headers) {
        XmlRequest request = new XmlRequest(Request.Method.GET, url, response, listener, errorListener);
        // Headers are merged into the request before it is queued, and Volley reads them back
        // through getHeaders.
        request.addHeaders(headers);
        RequestQueue requestQueue = RequestManager.getInstance().getRequestQueue();
        // Passes 300000 where the other overload passes TIMEOUT_MS, and skips request.setShouldCache(true).
        request.setRetryPolicy(new DefaultRetryPolicy(300000, 1, 1.0f));
        requestQueue.add(request);
    }
}
