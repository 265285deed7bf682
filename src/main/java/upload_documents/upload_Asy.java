/*
 * Uploads a profile photo in the background. onPreExecute shows a progress dialog, doInBackground
 * encodes the whole file and posts it, and onPostExecute closes the dialog and reads the reply.
 * Only IOException is turned into a null reply; in onPostExecute, null gives the network toast, a
 * success stores and shows the returned image, and any other failure gives a toast.
 */
package upload_documents;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenrozo.netschool.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Uploads the image file at filePath as the profile photo of uid (tag profile_image, the image as
 * Base64). On success the photo is kept as Base64 under IMAGE_URL in the IMAGE_MODE preferences,
 * where the settings screen reads it, and shown in the screen's profile picture.
 */
public class upload_Asy extends AsyncTask<Void, Void, String> {

    private final Activity activity;
    private final String filePath, url, uid, auth_key;
    /**
     * Created in onPreExecute on the UI thread and dismissed in onPostExecute.
     */
    private ProgressDialog dialog;

    public upload_Asy(Activity activity, String filePath, String url, String uid, String auth_key) {
        this.activity = activity;
        this.filePath = filePath;
        this.url = url;
        this.uid = uid;
        this.auth_key = auth_key;
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.loading));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The server's reply, or null when the file could not be read or the server not reached.
     */
    @Override
    protected String doInBackground(Void... voids) {
        try {
            // The whole file is read into memory. NO_WRAP keeps the Base64 string on one line.
            String image = Base64.encodeToString(readAll(new FileInputStream(filePath)), Base64.NO_WRAP);
            // Base64 can contain '+', '/' and '=', which must be URL-encoded to arrive intact in a
            // form body.
            byte[] body = ("tag=profile_image&uid=" + URLEncoder.encode(uid, "UTF-8")
                    + "&image=" + URLEncoder.encode(image, "UTF-8")).getBytes("UTF-8");
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setRequestProperty("Authorization-Key", auth_key);
            // Closing the stream here finishes the body before the reply is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            // For an HTTP error status, getInputStream throws IOException, so the result is null
            // and the network toast is shown.
            return new String(readAll(connection.getInputStream()), "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads at most 8192 bytes at a time until read returns -1, then closes the stream. For
     * example, a 20000-byte file arrives in at least three reads.
     */
    static byte[] readAll(InputStream stream) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = stream) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        return bytes.toByteArray();
    }

    @Override
    protected void onPostExecute(String response) {
        // Dismissed before anything else, so the dialog closes on every outcome.
        dialog.dismiss();
        if (response == null) {
            Toast.makeText(activity, activity.getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject jObj = new JSONObject(response);
            if (jObj.getString("status").equals("success")) {
                String image = jObj.getString("image");
                // Stores the image string the server returned, not the file that was sent.
                activity.getSharedPreferences("IMAGE_MODE", Context.MODE_PRIVATE).edit().putString("IMAGE_URL", image).commit();
                byte[] bytes = Base64.decode(image, Base64.DEFAULT);
                ImageView profile_pic = activity.findViewById(R.id.profile_pic);
                // Screens without a profile_pic view still get the stored copy.
                if (profile_pic != null) {
                    profile_pic.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                }
            } else {
                // The server's message for a failed upload.
                Toast.makeText(activity, jObj.getString("response"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Catches invalid JSON, missing keys, and an image that Base64 cannot decode.
            Toast.makeText(activity, activity.getString(R.string.error_updating), Toast.LENGTH_SHORT).show();
        }
    }
}
