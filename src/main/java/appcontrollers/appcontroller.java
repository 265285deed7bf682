/*
 * Holds the Volley queue shared by the whole app and posts the app's form requests to the API.
 * onCreate records the instance, so getInstance returns null until the Application has been
 * created. The queue is built on first use and reused for every later request. post reads
 * appconfig.api_url at each call, sends the params as the form body and the key as a header, and
 * hands only successful replies to the caller's listener; a failed request ends in a toast, and
 * the caller is not called back.
 */
package appcontrollers;

import android.app.Application;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fenrozo.netschool.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's Application: it holds the one Volley queue that the screens post their requests to.
 */
public class appcontroller extends Application {

    public static final String TAG = appcontroller.class.getSimpleName();

    private static appcontroller mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized appcontroller getInstance() {
        return mInstance;
    }

    /**
     * Created lazily from the application context, so the queue outlives any single screen.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so every request carries a tag.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        addToRequestQueue(req, TAG);
    }

    /**
     * Posts the form params to the API with the Authorization-Key header; a network failure shows
     * no_network_connection.
     */
    public void post(final Map<String, String> params, final String auth_key, Response.Listener<String> listener) {
        // The URL is read now, not when the queue is built, so a new appconfig.api_url applies to
        // the next post.
        addToRequestQueue(new StringRequest(Request.Method.POST, appconfig.api_url, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The toast uses the Application as its context, so it shows even after the
                // posting screen has finished.
                Toast.makeText(appcontroller.this, getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the POST body.
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Sent even when auth_key is empty, as it is for the login request.
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        });
    }
}
