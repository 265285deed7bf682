/*
 * A settings screen fragment that shows the signed-in user's profile and lets them change their
 * photo, name, password and language, open help, about, share, rating and privacy pages, and sign
 * out. onCreateView reads the auth key and the local user record, then instilise binds views;
 * onStart shows any cached picture and calls connetserver, whose reply parse_data puts into the
 * views, the local database and the image cache. The photo flow runs onClick, showpickdialog, a
 * permission check, then a camera or gallery activity, and onActivityResult writes a JPEG to
 * new_file, fixes its orientation, crops it in place and hands it to upload_Asy. The shared fields
 * fileuri and new_file must name that same file before rotateByExif, the crop and the upload run.
 * Each server request here posts to appconfig.api_url with the stored key in an Authorization-Key
 * header and a tag parameter naming the action.
 */
package upload_documents;

import Database.SQLiteHandler;
import Database.SessionManager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import appcontrollers.appconfig;
import appcontrollers.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.fenrozo.netschool.R;
import com.fenrozo.netschool.UserHomeActivity;
import com.fenrozo.netschool.aboutus;
import com.fenrozo.netschool.help;
import com.fenrozo.netschool.login;
import com.google.android.material.snackbar.Snackbar;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.soundcloud.android.crop.Crop;

import fcm.NotificationUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import menu_items.change_password;
import menu_items.change_profile;

import org.json.JSONObject;

import support.FontTypeface;

/**
 * The fragment is its own click listener, so every view registered in instilise and showpickdialog
 * arrives in onClick, which tells them apart by object identity.
 */
public class setting_module_fragment extends Fragment implements View.OnClickListener {

    /**
     * Request codes for onRequestPermissionsResult: the multiple request asks for storage and
     * camera before a capture, the single one asks for read storage before a gallery pick.
     */
    public static final int PERMISSIONS_MULTIPLE_REQUEST = 123;
    private static final int SINGLE_REQUEST = 124;
    /**
     * Uri of the image being processed, set by the capture, pick and crop steps; the crop reads it
     * and writes back to it.
     */
    Uri fileuri;
    /**
     * Activity request codes sorted in onActivityResult next to Crop.REQUEST_CROP, so neither may
     * equal that code or the branches would mix.
     */
    private static final int GALLERY = 2,
            CAMERA = 1;
    private static final String TMP_METACOM_JPG = "/tmp-metacom.jpg";
    /**
     * The current photo source dialog; showpickdialog replaces it on each open and onClick
     * dismisses it once a source is chosen.
     */
    Dialog dialog;
    TextView username, name, email, registrationdate, privacy, lastvisit, status;
    CircularImageView profile_pic;
    LinearLayout edit_pic_View, username_edit, password_edit;
    private FontTypeface typeface;
    private ProgressDialog pdialog_1;
    private TextView gallery, camera, change_language, rate_1, password_text, helpTextView, aboutUsTextView,
            shareTextView, notify;
    private RelativeLayout signOutView, helpView, shareView, aboutUsView;
    private Context context;

    private Typeface headerTypeface, descriptionTypeface, tagTypeface, subheaderTypeface;
    /**
     * auth_key is loaded once in onCreateView and sent as the Authorization-Key header; name_ and
     * email_ hold the local database values that parse_data compares against.
     */
    private String full_name = "", mail, db_userId, name_, email_, auth_key, user_type, new_image;
    String uid;
    /**
     * Cached profile image value from the IMAGE_MODE preferences; onStart clears it when it does
     * not decode as an image, and parse_data reloads the picture whenever the server value differs
     * from it.
     */
    private String user_image = "";
    private String USERNAME;
    String firstname, lastname;
    String launage, module;
    private String language = "";
    private final static String AUTHORITY_STRING =
            "com.fenrozo.netschool.provider";
    private View line_view;
    private RadioButton rb;
    /**
     * Index of the language picked in the dialog, 0 to 3 for the four radio buttons;
     * showRadioButtonDialog resets it to -1 so that OK without a new tap matches no case.
     */
    public int language_id = 1;

    private ProgressDialog dialog1;
    private String imageFilePath;
    /**
     * Short language code chosen by configlocale; setConfigurations and setLocale later build the
     * Locale from it.
     */
    private String current_language;
    private String mCurrentPhotoPath;
    private NotificationUtils notificationUtils;
    /**
     * The file on disk behind fileuri; rotateByExif reads its EXIF, rotateImage overwrites it, and
     * its path is what gets uploaded after cropping.
     */
    private File new_file;
    private SQLiteHandler db;
    private SessionManager session;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.change_settings_fragment, container, false);
        // With no stored key the header is sent as an empty string, and the server decides how to
        // answer.
        SharedPreferences settings = getActivity().getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);
        auth_key = settings.getString("AUTH_KEY", "");

        // Taken from the container, so the fragment has to be placed inside a container view; the
        // toasts later use this context.
        context = container.getContext();

        notificationUtils = new NotificationUtils(getActivity());

        db = new SQLiteHandler(getActivity());
        // The map keys read below (uid, id, user_type, name, email) are the ones this screen uses;
        // uid goes into every request and user_type controls photo editing.
        HashMap<String, String> user = db.getUserDetails();

        uid = user.get("uid");
        db_userId = user.get("id");
        user_type = user.get("user_type");
        name_ = user.get("name");
        email_ = user.get("email");

        db.close();
        typeface = new FontTypeface(getActivity());

        headerTypeface = typeface.getHeaderTypeface();
        subheaderTypeface = typeface.getSubheaderTypeface();
        descriptionTypeface = typeface.getDescriptionTypeface();
        tagTypeface = typeface.getTagTypeface();
        session = new SessionManager(getActivity());
        // A lost session starts logoutUser, but the view is still built and returned; on success
        // the logout reply moves the user to the login activity.
        if (!session.isLoggedIn()) {
            logoutUser();
        }

        // Must run after user_type and the typefaces are set, because instilise reads both.
        instilise(rootView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Kept so showRadioButtonDialog can pre-check the current language; the session gives
        // codes such as "en" or "ar".
        language = session.get_language();
        user_image = getActivity().getSharedPreferences("IMAGE_MODE", Context.MODE_PRIVATE).getString("IMAGE_URL", "");

        if (user_image != null) {
            try {

                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                bitmapOptions.inSampleSize = 8;

                // The cached value is decoded as Base64. Input that is not valid Base64 throws and
                // is caught below, and bytes that are not an image give a null bitmap; either way
                // the cache holds the server's image address, so user_image is cleared and
                // parse_data loads that address.
                byte[] imageAsBytes = Base64.decode(user_image, Base64.DEFAULT);
                Bitmap imageBitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
                if (imageBitmap == null) {
                    user_image = "";
                }

                // Only user types "2" and "3" get the cached picture, the same types for which
                // instilise makes the photo editable.
                if (user_type.equals("2") || user_type.equals("3")) {

                    if (imageBitmap != null && !imageBitmap.equals("")) {

                        profile_pic.setImageBitmap(imageBitmap);
                    }
                }

            } catch (Exception e) {
                Log.e("Exception", e.toString());
                user_image = "";
            }
        }

        // Called on every start, so the profile is fetched again each time the screen becomes
        // visible, for example after returning from change_profile.
        connetserver();

    }

    @Override
    public void onClick(View v) {

        // Both the picture and its edit row open the source dialog; the listeners are attached
        // only for user types "2" and "3".
        if (v == profile_pic || v == edit_pic_View) {

            showpickdialog();
        } else if (v == camera) {
            // The dialog is closed before the permission check, because that check may show a
            // Snackbar or launch the camera straight away.
            dialog.dismiss();
            checkMultiplePermission();

        } else if (v == gallery) {

            dialog.dismiss();
            checkSinglePermission();
        } else if (v == rate_1) {
            // Opens the store listing over HTTP; the flags keep the opened page out of this task's
            // history and give it its own task.
            Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                // Falls back to the market scheme when no activity handles the web address.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getActivity().getPackageName())));
            }
        } else if (v == username_edit) {
            // USERNAME, firstname and lastname are filled by parse_data, so they are still null if
            // the server reply has not arrived yet.
            Intent intent = new Intent(getActivity(), change_profile.class);
            intent.putExtra("uid", uid);
            intent.putExtra("user_type", user_type);
            intent.putExtra("module", "setting");
            intent.putExtra("USERNAME", USERNAME);
            intent.putExtra("first_name", firstname);
            intent.putExtra("last_name", lastname);
            startActivity(intent);

        } else if (v == password_edit) {
            Intent intent = new Intent(getActivity(), change_password.class);
            intent.putExtra("uid", uid);
            intent.putExtra("module", "setting");
            startActivity(intent);
        } else if (v == change_language) {

            showRadioButtonDialog();

        } else if (v == privacy) {
            load_web();

        } else if (v == signOutView) {
            // The progress dialog needs an attached activity; when the fragment is detached,
            // tapping sign out does nothing.
            if (isAdded()) {
                pdialog_1 = new ProgressDialog(getActivity());
                pdialog_1.setMessage(getString(R.string.logging_off));
                pdialog_1.show();

                logoutUser();
            }

        } else if (v == helpView) {

            startActivity(new Intent(getActivity(), help.class));
            getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
        } else if (v == aboutUsView) {
            startActivity(new Intent(getActivity(), aboutus.class));
        } else if (v == shareView) {
            try {
                // Sends a plain text message with the store link through the system chooser; any
                // failure is swallowed.
                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String sharebody = "\n" + getString(R.string.let_remmoned_this_app) + "\n\n";
                String shareSub = "App Link";
                sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSub);
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharebody + "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName() + "\n\n");
                startActivity(Intent.createChooser(sendIntent, "Choose one"));
            } catch (Exception e) {
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for codes other than CAMERA, REQUEST_CROP and GALLERY fall through every branch
        // here and are ignored.
        if (requestCode == CAMERA) {


            if (resultCode == Activity.RESULT_OK) {

                // From API 24 the camera is started without EXTRA_OUTPUT, so the result only
                // carries a thumbnail bitmap in the "data" extra, which is saved to the media
                // store to get a real file.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Bitmap photo = (Bitmap) data.getExtras().get("data");
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    photo.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                    // insertImage gives back a content Uri string for the new media entry; getPath
                    // turns it into a file path through the DATA column.
                    String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), photo, "Title", null);
                    Uri uri = Uri.parse(path);
                    File file = new File(getPath(uri));
                    new_file = file;
                    // The crop gets a FileProvider Uri for that file, since from API 24 raw file
                    // Uris cannot be passed to other apps.
                    fileuri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", file);

                    Log.e("file_path", fileuri.getPath());
                } else {

                    // Below API 24 the camera was told to write to temp.jpg, so the capture is
                    // already in that file and only the Uri has to be rebuilt.
                    File dir = getOutputMediaFile();
                    new_file = dir;

                    fileuri = Uri.fromFile(dir);
                }

                try {
                    // new_file must be set above before this call, because rotateByExif takes the
                    // orientation from that file, not from the decoded bitmap.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), fileuri);
                    rotateByExif(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Source and destination are the same Uri, so the square crop overwrites the
                // capture; its result comes back with Crop.REQUEST_CROP.
                Crop.of(fileuri, fileuri).asSquare().start(getContext(), setting_module_fragment.this, Crop.REQUEST_CROP);

            }

        }
        // Any exception while starting the upload is logged and shown as a network toast, and the
        // method returns before the gallery branch.
        try {
            if (requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {

                if (isAdded()) {
                    // Uploads only while attached, since upload_Asy is given the activity. It
                    // receives the path of new_file, the file behind fileuri, which the crop has
                    // just overwritten.
                    new upload_Asy(getActivity(), new_file.getPath(), appconfig.api_url, uid, auth_key).execute();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();

            if (getActivity() != null && isAdded()) {

                Toast.makeText(context, getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Gallery path: copy the pick into temp.jpg, fix its orientation, save it again, then crop
        // that copy.
        if (requestCode == GALLERY) {
            if (resultCode == Activity.RESULT_OK) {
                try {

                    // Fetch the image from gallery and save it to a file
                    File sourceFile = getOutputMediaFile();
                    // The picked image is decoded, rotated and re-encoded at JPEG quality 70 into
                    // temp.jpg. fileuri must point there before rotateByExif reads EXIF from it,
                    // so the picked bytes, EXIF included, are copied there first.
                    fileuri = Uri.fromFile(sourceFile);
                    new_file = sourceFile;

                    // Copies the raw picked bytes first, so temp.jpg has the original EXIF tags
                    // when rotateByExif opens new_file.
                    FileOutputStream outStream = new FileOutputStream(sourceFile);
                    outStream.write(upload_Asy.readAll(getActivity().getContentResolver().openInputStream(data.getData())));
                    outStream.close();

                    // The bitmap is decoded from the picked Uri itself, and its rotation uses the
                    // EXIF tags just copied to new_file.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), data.getData());
                    bitmap = rotateByExif(bitmap);

                    // Overwrites the copy with the rotated bitmap; Bitmap.compress writes no EXIF,
                    // so the saved file has no orientation tag left.
                    outStream = new FileOutputStream(sourceFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outStream);
                    outStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, getString(R.string.error_updating), Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    // The crop works on the temp.jpg copy written above, never on the picked image
                    // itself: from API 24 it is handed over through the FileProvider.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        fileuri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", new_file);
                        Log.e("file_path", fileuri.getPath());
                    } else {
                        // Below API 24 getOutputMediaFile returns the same temp.jpg path as
                        // new_file, so the crop still works on the copy.
                        File dir = getOutputMediaFile();
                        fileuri = Uri.fromFile(dir);
                    }
                    // Failures to start the crop are swallowed, leaving temp.jpg written but not
                    // uploaded.
                    Crop.of(fileuri, fileuri).asSquare().start(getContext(), setting_module_fragment.this, Crop.REQUEST_CROP);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Returns Pictures/app/temp.jpg in shared external storage, making the folder if needed, or
     * null when it cannot be made. The name is fixed, so each capture or pick overwrites the one
     * before.
     */
    private static File getOutputMediaFile() {

        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "app");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Log.d("sry", "Oops! Failed create "
                    + "openschool" + " directory");
            return null;
        }

        File mediaFile;
        String mImageName = "temp.jpg";
        mediaFile = new File(mediaStorageDir.getPath() + File.separator + mImageName);
        return mediaFile;

    }

    // rotates the bitmap according to the EXIF orientation of the current file
    Bitmap rotateByExif(Bitmap myBitmap) {

        // Any failure, including a null new_file or an unreadable file, is swallowed and the input
        // bitmap is returned unrotated.
        try {
            Log.e("file", new_file.getPath());
            // Orientation is read from new_file, the file behind fileuri, not from the bitmap, so
            // new_file must already be that image. A missing tag gives ORIENTATION_UNDEFINED and
            // leaves the bitmap as it is.
            ExifInterface exif = new ExifInterface(new_file.getPath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            // Only the three plain rotations are handled; flipped, transposed and normal
            // orientations fall to default and return the bitmap unchanged.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90: {
                    myBitmap = rotateImage(myBitmap, 90);
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_180: {
                    myBitmap = rotateImage(myBitmap, 180);
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_270: {
                    myBitmap = rotateImage(myBitmap, 270);
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {

        }
        return myBitmap;
    }

    /**
     * Overwrites new_file, the file behind fileuri, with the resulting bitmap at JPEG quality 80. Bitmap.compress
     * writes no EXIF data, so the rewritten file carries no orientation tag and is not rotated
     * again on a later read. If the file cannot be opened, the bitmap is still returned.
     */
    public Bitmap rotateImage(Bitmap source, float angle) {
        // The result does not come from this matrix: the bitmap written and returned is the one
        // ExifUtil.rotateBitmap gives for new_file's path and the source.
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);

        Bitmap bitmap = ExifUtil.rotateBitmap(new_file.getPath(), source);

        FileOutputStream out = null;
        try {

            out = new FileOutputStream(new_file);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;


    }

    /**
     * A new dialog is built on each call and camera and gallery are reassigned to its views, so
     * onClick's identity checks match the dialog on screen.
     */
    void showpickdialog() {
        dialog = new Dialog(getActivity());
        dialog.setTitle("Profile photo");
        dialog.setContentView(R.layout.pickdialog);
        camera = dialog.findViewById(R.id.camera);
        gallery = dialog.findViewById(R.id.gallery);
        camera.setOnClickListener(this);
        gallery.setOnClickListener(this);

        dialog.show();

    }

    /**
     * Binds views, applies typefaces and registers click listeners; the photo controls are wired
     * only for user types "2" and "3", and the other types get the row and its divider hidden.
     */
    private void instilise(View rootView) {
        profile_pic = rootView.findViewById(R.id.profile_pic);
        edit_pic_View = rootView.findViewById(R.id.edit_pic_View);


        username_edit = rootView.findViewById(R.id.edit_username);
        password_edit = rootView.findViewById(R.id.edit_password);
        line_view = rootView.findViewById(R.id.line_view);
        if (user_type.equals("2") || user_type.equals("3")) {
            profile_pic.setOnClickListener(this);
            edit_pic_View.setOnClickListener(this);
            edit_pic_View.setVisibility(View.VISIBLE);
            line_view.setVisibility(View.VISIBLE);
        } else {
            edit_pic_View.setVisibility(View.GONE);
            line_view.setVisibility(View.GONE);
        }
        username = rootView.findViewById(R.id.username);
        username.setTypeface(typeface.getDescriptionTypeface());
        name = rootView.findViewById(R.id.name);
        name.setTypeface(typeface.getHeaderTypeface());
        email = rootView.findViewById(R.id.email);
        email.setTypeface(typeface.getSubheaderTypeface());

        // Shows the locally stored name and email straight away; parse_data replaces them when the
        // server reply arrives.
        name.setText(name_);
        email.setText(email_);

        change_language = rootView.findViewById(R.id.language);
        change_language.setTypeface(headerTypeface);
        registrationdate = rootView.findViewById(R.id.registration_date);
        registrationdate.setTypeface(typeface.getDescriptionTypeface());
        privacy = rootView.findViewById(R.id.privacy);
        privacy.setTypeface(headerTypeface);

        signOutView = rootView.findViewById(R.id.signOutView);
        helpView = rootView.findViewById(R.id.helpView);
        aboutUsView = rootView.findViewById(R.id.aboutUsView);
        shareView = rootView.findViewById(R.id.shareView);


        lastvisit = rootView.findViewById(R.id.last_visit);
        lastvisit.setTypeface(typeface.getDescriptionTypeface());
        status = rootView.findViewById(R.id.status);
        status.setTypeface(typeface.getDescriptionTypeface());

        rate_1 = rootView.findViewById(R.id.rate_1);
        rate_1.setTypeface(headerTypeface);


        password_text = rootView.findViewById(R.id.passwordLabel);
        password_text.setTypeface(descriptionTypeface);

        helpTextView = rootView.findViewById(R.id.helpTextView);
        helpTextView.setTypeface(headerTypeface);

        aboutUsTextView = rootView.findViewById(R.id.aboutUsTextView);
        aboutUsTextView.setTypeface(headerTypeface);

        shareTextView = rootView.findViewById(R.id.shareTextView);
        shareTextView.setTypeface(headerTypeface);

        notify = rootView.findViewById(R.id.notify);
        notify.setTypeface(headerTypeface);


        TextView generalSettings = rootView.findViewById(R.id.generalSettings);
        generalSettings.setTypeface(headerTypeface);

        TextView signOutTextView = rootView.findViewById(R.id.signOutTextView);
        signOutTextView.setTypeface(headerTypeface);

        TextView regDateTextView = rootView.findViewById(R.id.regDateTextView);
        regDateTextView.setTypeface(headerTypeface);

        TextView lastVisitTextView = rootView.findViewById(R.id.lastVisitTextView);
        lastVisitTextView.setTypeface(headerTypeface);

        TextView appVersionTextView = rootView.findViewById(R.id.appVersionTextView);
        appVersionTextView.setTypeface(descriptionTypeface);

        TextView status1 = rootView.findViewById(R.id.status1);
        status1.setTypeface(headerTypeface);


        // Registers the general setting rows; the photo views were registered above only for the
        // allowed user types.
        rate_1.setOnClickListener(this);
        username_edit.setOnClickListener(this);
        password_edit.setOnClickListener(this);
        change_language.setOnClickListener(this);
        privacy.setOnClickListener(this);
        signOutView.setOnClickListener(this);
        helpView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        aboutUsView.setOnClickListener(this);

    }

    /**
     * Sends the "setting" request for uid; the reply string goes to parse_data, and a failure
     * shows a toast only while the fragment is attached.
     */
    private void connetserver() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("settings", response);

                parse_data(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                try {
                    // The response can arrive after the fragment is detached, so the context and
                    // resources are used only while it is attached.
                    if (getActivity() != null && isAdded()) {
                        Toast.makeText(context, getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (NullPointerException e) {
                    if (isAdded()) {

                        Toast.makeText(context, getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", uid);
                params.put("tag", "setting");


                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization-Key", auth_key);
                return params;
            }

        };

        // Adding request to the appcontroller queue, as the logout and language requests do
        appcontroller.getInstance().addToRequestQueue(stringRequest);

    }

    /**
     * Fills the profile views from the JSON reply and keeps firstname, lastname and USERNAME for
     * the change_profile screen.
     */
    void parse_data(String response) {
        try {
            // getString throws on a missing key, and the catch below then skips every later step;
            // for example, without "last_visit" the status, names and picture stay as they were.
            JSONObject jobj = new JSONObject(response);
            username.setText(jobj.getString("username"));
            USERNAME = jobj.getString("username");

            full_name = jobj.getString("name");
            mail = jobj.getString("email");

            // When the server name differs from the local one, the local row with db_userId gets
            // the new name and email.
            if (!full_name.equals(name_)) {
                db.updateNameEmail(full_name, mail, db_userId);
            }

            email.setText(jobj.getString("email"));
            registrationdate.setText(jobj.getString("registration_date"));

            lastvisit.setText(jobj.getString("last_visit"));

            // Only "Active" and "Inactive" map to text; any other value leaves the status view
            // unchanged.
            if (jobj.getString("active").equals("Active")) {
                status.setText(getResources().getString(R.string.active));
            } else if (jobj.getString("active").equals("Inactive")) {
                status.setText(getResources().getString(R.string.inactive));

            }
            firstname = jobj.getString("first_name");
            lastname = jobj.getString("last_name");

            // The picture is optional in the reply; when it is present and differs from the cached
            // value, Glide loads it with a placeholder and the new value is cached.
            if (jobj.has("image")) {

                new_image = jobj.getString("image");

                // Since onStart clears user_image whenever the cached value does not decode as an
                // image, a cached address compares unequal here and the picture is loaded again on
                // each start.
                if (user_image != null && !new_image.equals(user_image)) {

                    Glide.with(getActivity()).load(new_image).placeholder(R.drawable.profile_head).dontAnimate().into(profile_pic);

                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("IMAGE_MODE", Context.MODE_PRIVATE).edit();

                    editor.putString("IMAGE_URL", new_image);

                    // commit writes synchronously, so the next onStart reads the new value.
                    editor.commit();
                }

            }
            name.setText(full_name);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a dialog with one radio button per language; only OK with a selection changed during
     * this dialog sends anything to the server.
     */
    private void showRadioButtonDialog() {

        Log.e("current_language", String.valueOf(getResources().getConfiguration().locale));
        // Reset so a tap from an earlier opening of the dialog is not reused.
        language_id = -1;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.select_language));

        // add a radio button list
        final ArrayList<String> data = new ArrayList<>();
        String[] names = {"English", "Spanish", "French", "Arabic"};
        View customDialog = View.inflate(getActivity(), R.layout.lauguage, null);

        // Fixed at four entries, matching the four cases in the OK handler and in configlocale.
        for (int i = 0; i < 4; i++) {
            data.add(names[i]);
        }

        // generate radio buttons dynamically
        RadioGroup rg = customDialog.findViewById(R.id.radio_group);
        // Each button's id is its index, so the checkedId given to the listener is 0 for English
        // up to 3 for Arabic.
        for (int i = 0; i < data.size(); i++) {

            rb = new RadioButton(getActivity());
            rb.setText(data.get(i));
            rb.setId(i);
            rg.addView(rb);
        }

        // Pre-checks the saved language; an unknown code leaves every button unchecked.
        if (language.equals("en")) {
            rb = (RadioButton) rg.getChildAt(0);
            rb.setChecked(true);
        } else if (language.equals("es")) {
            rb = (RadioButton) rg.getChildAt(1);
            rb.setChecked(true);
        } else if (language.equals("fr")) {
            rb = (RadioButton) rg.getChildAt(2);
            rb.setChecked(true);
        } else if (language.equals("ar")) {
            rb = (RadioButton) rg.getChildAt(3);
            rb.setChecked(true);
        }
        // Attached after the pre-check, so that check does not set language_id; OK right away
        // leaves it at -1 and nothing is sent.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the RadioButton selected
                Log.e("checked", "change");
                set_language_id(checkedId);
            }

        });

        builder.setView(customDialog);

        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.e("checked", "onclick");
                Log.e("lauague_id", "" + language_id);

                // Maps the index to the code passed to configlocale; -1 matches no case and the
                // dialog just closes.
                switch (language_id) {
                    case 0:
                        configlocale("en");
                        break;
                    case 1:
                        configlocale("es");
                        break;
                    case 2:
                        configlocale("fr");
                        break;
                    case 3:
                        configlocale("ar");
                        break;
                }
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Remembers the short code for the later locale change and sends the server code, which for
     * English is "en_us" and for the other three is the code itself.
     */
    private void configlocale(String lang) {

        current_language = lang;
        if (lang.equals("en")) {
            sendLanguage("en_us");
        } else if (lang.equals("es")) {
            sendLanguage(lang);
        } else if (lang.equals("fr")) {
            sendLanguage(lang);
        } else if (lang.equals("ar")) {
            sendLanguage(lang);
        }


    }

    /**
     * Called by the radio group listener with the button id, which is its index in the list.
     */
    public void set_language_id(int id) {


        language_id = id;

    }

    /**
     * Opens the privacy policy page in an external viewer.
     */
    public void load_web() {
        Intent openUrl = new Intent(Intent.ACTION_VIEW, Uri.parse("http://school-portal.example/index.php/privacy_policy/"));
        startActivity(openUrl);
    }

    /**
     * checkSelfPermission gives 0 for granted and -1 for denied, so the sum is 0 only when all
     * three are granted; one denial gives -1 and three give -3.
     */
    private void checkMultiplePermission() {
        int result = ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE)
                + ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                + ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA);

        if (result != PackageManager.PERMISSION_GRANTED) {

            // A rationale is due after an earlier denial, so a Snackbar with an ENABLE action asks
            // again instead of a direct request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.CAMERA)) {

                Snackbar.make(getActivity().findViewById(android.R.id.content), "Please Grant Permissions to upload profile photo",
                        Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA}, PERMISSIONS_MULTIPLE_REQUEST);
                                }
                            }
                        }).show();
            } else {
                // Runtime requests exist only from API 23, so nothing is requested below that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA}, PERMISSIONS_MULTIPLE_REQUEST);
                }
            }
        } else {
            // From API 24 no output file is given, which is why the CAMERA result reads the
            // thumbnail from the intent extras.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivityForResult(intent, CAMERA);
                }
            } else {
                // Below API 24 the camera writes straight to temp.jpg, which the CAMERA result
                // then reads through the same path.
                Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                fileuri = Uri.fromFile(getOutputMediaFile());
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileuri);
                startActivityForResult(cameraIntent, CAMERA);


            }
        }
    }

    /**
     * A gallery pick needs only read storage access; once it is granted, the picker is limited to
     * images.
     */
    private void checkSinglePermission() {
        int result = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        if (result != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Snackbar.make(getActivity().findViewById(android.R.id.content), "Please Grant Permissions to upload profile photo",
                        Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                    requestPermissions(
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            SINGLE_REQUEST);
                            }
                        }).show();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    requestPermissions(
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            SINGLE_REQUEST);
            }
        } else {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK);
            galleryIntent.setType("image/*");
            startActivityForResult(galleryIntent, GALLERY);
        }
    }

    /**
     * Continues the photo flow after the system permission dialog, starting the same activity the
     * granted path in the check methods would have started.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        boolean storage;
        boolean read;
        boolean camera;

        switch (requestCode) {
            case PERMISSIONS_MULTIPLE_REQUEST:
                Log.e("calling", "calling..");
                // Results follow the order of the request array: index 0 is read storage, 1 is
                // write storage and 2 is camera. An empty array, as when the request is cancelled,
                // does nothing.
                if (grantResults.length > 0) {
                    storage = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    read = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    camera = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    if (storage && read && camera) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                                startActivityForResult(intent, CAMERA);
                            }
                        } else {
                            Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                            fileuri = Uri.fromFile(getOutputMediaFile());
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileuri);
                            startActivityForResult(cameraIntent, CAMERA);


                        }
                    } else {
                        Snackbar.make(getActivity().findViewById(android.R.id.content), "Please Grant Permissions to upload profile photo",
                                Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA}, PERMISSIONS_MULTIPLE_REQUEST);
                                        }
                                    }
                                }).show();
                    }
                }
                break;
            case SINGLE_REQUEST:
                // A single result at index 0 for read storage; when it is denied, the Snackbar
                // offers the request again.
                if (grantResults.length > 0) {
                    storage = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (storage) {
                        Intent galleryIntent = new Intent(Intent.ACTION_PICK);
                        galleryIntent.setType("image/*");
                        startActivityForResult(galleryIntent, GALLERY);
                    } else {
                        Snackbar.make(getActivity().findViewById(android.R.id.content), "Please Grant Permissions to upload profile photo",
                                Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                            requestPermissions(
                                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                                    SINGLE_REQUEST);
                                    }
                                }).show();
                    }
                }
                break;
        }
    }

    /**
     * Tells the server to log out this uid and device; only a successful reply clears local state
     * and goes to the login screen.
     */
    public void logoutUser() {


        // Tag used to cancel the request
        String tag_string_req = "req_login";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {


                // Clears the cached image so the next user does not see this picture.
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("IMAGE_MODE", Context.MODE_PRIVATE).edit();

                editor.clear();

                editor.commit();

                // Marks the session logged out and wipes it before the login screen opens.
                session.setLogin(false, "error", user_type);
                session.clearall();

                // no progress dialog exists when logout starts from onCreateView
                if (pdialog_1 != null) {
                    pdialog_1.dismiss();
                }
                notificationUtils.clearNotifications();
                Intent intent = new Intent(getActivity(), login.class);
                startActivity(intent);
                // Finishing the host activity keeps the user from navigating back to this screen.
                getActivity().finish();


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // The dialog exists only when logout started from the sign out row, not from
                // onCreateView.
                if (pdialog_1 != null) {
                    pdialog_1.hide();
                }
                try {
                    if (isAdded()) {

                        Toast.makeText(getActivity(), "No Network Connection", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                }

                Log.e("", "Login Error: " + error.getMessage());

            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                // Sends the stored device id, or "error" when none was saved.
                SharedPreferences sp = getActivity().getSharedPreferences("device_id", Context.MODE_PRIVATE);


                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "logout");
                params.put("uid", uid);
                params.put("device_id", sp.getString("device_id", "error"));

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {


                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization-Key", auth_key);
                return params;
            }

        };

        // Adding request to request queue
        appcontroller.getInstance().addToRequestQueue(strReq, tag_string_req);
    }


    /**
     * Shows a blocking progress dialog while attached, posts the change_language request, and
     * calls setConfigurations only when the reply's status is "success".
     */
    public void sendLanguage(final String lauage) {

        if (isAdded()) {
            dialog1 = new ProgressDialog(getActivity());
            dialog1.setMessage(getActivity().getString(R.string.loading));
            dialog1.setCanceledOnTouchOutside(false);
            dialog1.show();
        }

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, appconfig.api_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("attendance_response", response);

                        // dialog1 is created only while the fragment is attached, in the block
                        // above.
                        dialog1.dismiss();
                        if (response != null) {

                            try {
                                JSONObject jsonObj = new JSONObject(response);

                                String status = jsonObj.getString("status");

                                // Any other status shows an update error; JSON that cannot be
                                // parsed just closes the dialog.
                                if (status.equals("success")) {


                                    setConfigurations();


                                } else {
                                    if (isAdded()) {

                                        Toast.makeText(getActivity(), getString(R.string.error_updating), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Throwable tx) {

                                dialog1.dismiss();
                            }

                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) {

                    Toast.makeText(getActivity(), getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
                    dialog1.dismiss();
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization-Key", auth_key);
                return params;
            }

            @Override
            protected HashMap<String, String> getParams() {

                HashMap<String, String> params = new HashMap<String, String>();


                params.put("tag", "change_language");
                params.put("uid", uid);
                params.put("language", lauage);

                return params;
            }
        };

        // A 500000 ms timeout, about 8 minutes, with 0 retries, so a slow reply is awaited once
        // and never sent again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        appcontroller.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Applies the locale to the application resources and stores it in the session. setLocale then
     * recreates this activity (below API 24 after updating its resources). Finally the home
     * activity is started on the settings tab and this activity finishes.
     */
    private void setConfigurations() {
        // Changing the language
        Log.e("changes", "language");
        Resources res = getActivity().getApplicationContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // The locale comes from the short code set by configlocale, for example "es", not from the
        // code sent to the server.
        conf.locale = new Locale(current_language.toLowerCase());

        res.updateConfiguration(conf, dm);


        new SessionManager(getActivity()).set_language(current_language);
        setLocale(new Locale(current_language.toLowerCase()));


        Intent backToHome = new Intent(getActivity(), UserHomeActivity.class);

        // The home activity receives the settings tab id as a string so that it can reopen on that
        // tab.
        backToHome.putExtra("FRAGMENT", String.valueOf(R.id.tab_settings));
        getActivity().startActivity(backToHome);
        getActivity().finish();
    }

    /**
     * Saves the language in the session again and applies the locale to this activity's resources;
     * it then calls recreate so the screen inflates again with the new language.
     */
    private void setLocale(Locale lang) {

        new SessionManager(getActivity()).set_language(current_language);

        Resources res = getResources();
        // Change locale settings in the app.
        android.content.res.Configuration conf = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();

        // From API 24 the locale goes onto a configuration copy and createConfigurationContext is
        // called; below that the live resources are updated in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // A copy: the live configuration belongs to resources cached for the earlier language.
            conf = new android.content.res.Configuration(conf);
            getActivity().createConfigurationContext(conf);
            conf.setLocale(lang);
            conf.locale = lang;

        } else {
            res.updateConfiguration(conf, dm);
            conf.setLocale(lang); // API 17+ only.
            conf.locale = lang;
        }

        // recreate runs before setConfigurations starts the home activity and finishes this one.
        getActivity().recreate();


    }

    /**
     * Looks up the file path of a media store Uri through its DATA column; returns null when the
     * query gives no cursor.
     */
    public String getPath(Uri uri) {
        String[] data = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(uri, data, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Reads the first row, which for a single-item media Uri is the item itself.
            cursor.moveToFirst();
            String s = cursor.getString(column_index);
            Log.e("file_name", s);
            return s;
        } finally {
            cursor.close();
        }
    }

    /**
     * Starts a full-size capture into a new file under the app's own pictures folder, using the
     * provider authority constant for the Uri; nothing starts when no camera activity resolves or
     * the file cannot be made.
     */
    private void openCameraIntent() {
        Intent pictureIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        if (pictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            //Create a file to store the image
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            // A null file means createImageFile failed, so the camera is not launched.
            if (photoFile != null) {
                fileuri = FileProvider.getUriForFile(getActivity(),
                        AUTHORITY_STRING, photoFile);
                pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileuri);
                startActivityForResult(pictureIntent,
                        CAMERA);
            }
        }
    }

    /**
     * Creates a new empty JPEG file in the app-specific external pictures folder and keeps its
     * absolute path in imageFilePath.
     */
    private File createImageFile() throws IOException {
        String timeStamp =
                new SimpleDateFormat("yyyyMMdd_HHmmss",
                        Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_";
        File storageDir = getActivity().getExternalFilesDir(
                Environment.DIRECTORY_PICTURES);

        // createTempFile adds a generated part between "IMG_" and ".jpg", so each call gets a
        // different file and an earlier photo is never overwritten.
        File imageFile = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        imageFilePath = imageFile.getAbsolutePath();
        Log.e("imageFilePath", imageFilePath);
        return imageFile;
    }


}
