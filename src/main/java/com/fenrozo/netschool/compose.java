/*
 * Screen for writing an in-app mail and sending it through the app's API. The base context is set
 * to the SessionManager language before onCreate runs. onCreate fills the sender details from the
 * local SQLiteHandler record, draws a letter avatar, and can prefill recipient, subject and body
 * from intent extras. Each onStart runs hasAccess(), which posts a user_details request that may
 * refresh the stored email. Sending from the card or the send menu item checks all three fields
 * and posts an add_mail request, guarded by the clicked flag until a reply arrives;
 * INTENT_MAIL_DASHBOARD decides where up and back lead.
 */
package com.fenrozo.netschool;

import Database.SQLiteHandler;
import Database.SessionManager;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import appcontrollers.appconfig;
import appcontrollers.appcontroller;

import com.amulyakhare.textdrawable.TextDrawable;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import support.Warning;

public class compose extends AppCompatActivity implements Warning.callback {
    private SQLiteHandler db;
    private HashMap<String, String> user;
    private String auth_key;
    private Toolbar toolbar;
    private ProgressDialog pdialog;
    private LinearLayout root;
    private Warning warning;
    private TextView to_label;
    private TextView from;
    private TextView name;
    private String user_name, user_type;
    private EditText to_;
    private EditText subject_;
    private EditText compose_;
    /**
     * Only its presence matters: any non-null value makes the recipient field read-only.
     */
    private String editable_intent;
    CardView send_button;
    /**
     * Conversation id taken from the intent extras; it is sent as conversation_id only when
     * non-empty, and otherwise the parameter is left out.
     */
    private String con_id;
    ImageView user_pic;
    /**
     * Set before send() and cleared in every response and error callback of send(), so a second
     * tap or menu press during a pending send does nothing.
     */
    private boolean clicked = false;
    /**
     * Local row id passed to updateEmail when hasAccess() receives a new email.
     */
    private String db_id;
    private int color = Color.parseColor("#D74037");
    /**
     * Non-null when the caller supplied this extra; up and back then reopen UserHomeActivity on
     * the home tab.
     */
    private String INTENT_MAIL_DASHBOARD;
    /**
     * Read from the extras; up and back finish this activity whether or not it is set.
     */
    private String MAIL_INTENT;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so every resource this screen loads already uses the saved
        // language.
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    /**
     * Makes the saved language the JVM default, then returns a new configured context on Android N
     * and later, or updates the existing resources in place on older versions.
     */
    private Context updateBaseContextLocale(Context context) {
        SessionManager sessionManager = new SessionManager(context);
        String language = sessionManager.get_language();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResourcesLocale(context, locale);
        }
        return updateResourcesLocaleLegacy(context, locale);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        // Only the returned context carries the locale, which is why attachBaseContext passes the
        // return value to super.
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        final Resources resources = context.getResources();
        final Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        // Legacy path: the shared Resources object is changed directly and the same context is
        // returned.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail);
        root = findViewById(R.id.root);
        warning = new Warning(this, root, this);

        SharedPreferences sharedPreferences = getSharedPreferences("SHARE_KEY", MODE_PRIVATE);
        auth_key = sharedPreferences.getString("AUTH_KEY","");

        db = new SQLiteHandler(this);
        from = findViewById(R.id.from);
        name = findViewById(R.id.name);

        user = db.getUserDetails();
        // id is used for the local email update, while uid is the value every request sends.
        db_id = user.get("id");
        user_name = user.get("name");
        user_type = user.get("user_type");
        from.setText(user.get("email"));
        name.setText(user_name);


        to_ = findViewById(R.id.to);
        subject_ = findViewById(R.id.subject);
        compose_ = findViewById(R.id.compose);
        to_label = findViewById(R.id.to_label);
        user_pic = findViewById(R.id.user_pic);

        // The avatar shows the first character of the trimmed name, bold and upper-cased, on a
        // round #D74037 background; for "  teacher" it shows T. The name must contain a non-space
        // character for substring(0,1) to succeed.
        TextDrawable drawable = TextDrawable.builder()
                .beginConfig()
                .bold()
                .toUpperCase()
                .endConfig()
                .buildRound(user_name.trim().substring(0,1), color);

        user_pic.setImageDrawable(drawable);

        send_button = findViewById(R.id.send_button);
        send_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before checking the inputs, whether or not they pass.
                callHideKeyboard();
                // All three fields must be non-empty. TextUtils.isEmpty only rejects zero length,
                // so a single space passes.
                if(!TextUtils.isEmpty(to_.getText().toString()) && !TextUtils.isEmpty(subject_.getText().toString()) && !TextUtils.isEmpty(compose_.getText().toString())) {
                    if (clicked == false) {
                        clicked = true;
                        // The dialog is shown here and not in send(), so any caller of send() must
                        // show it first.
                        pdialog.show();
                        pdialog.setCanceledOnTouchOutside(false);
                        send();
                    }
                } else {
                    Toast.makeText(compose.this, getString(R.string.check_inputs), Toast.LENGTH_SHORT).show();
                }

            }
        });

        Intent intent = getIntent();
        // Any extras turn on prefilling. A missing key gives null, which setText shows as an empty
        // field.
        if (intent.getExtras() != null)
        {
            con_id = intent.getStringExtra("con_id");
            to_.setText(intent.getStringExtra("sender_email"));
            subject_.setText(intent.getStringExtra("subject"));
            compose_.setText(intent.getStringExtra("compose"));
            try{
                editable_intent = intent.getStringExtra("editable_intent");
                if(editable_intent != null){
                    to_.setFocusable(false);
                    to_.setClickable(false);
                } else {
                    to_.setFocusable(true);
                    to_.setClickable(true);
                }
            } catch (Exception e){
            }
            INTENT_MAIL_DASHBOARD = intent.getStringExtra("INTENT_MAIL_DASHBOARD");
            MAIL_INTENT = intent.getStringExtra("MAIL_INTENT");
        }

        // Created in onCreate before any tap or onStart can happen; both the send paths and
        // hasAccess() in onStart rely on it existing.
        pdialog = new ProgressDialog(this);
        pdialog.setMessage(getString(R.string.sending));

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.compose_mail));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from another screen, so the email is checked
        // again each time the screen becomes visible.
        hasAccess();
    }

    private void callHideKeyboard()
    {
        // hide virtual keyboard
        View focused = getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard against, so nothing
        // is done.
        if (focused == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The send menu item repeats the button's checks and guard; every other item, including
        // the up arrow, is handled as navigation.
        if (item.getItemId() == R.id.send) {
            if(!TextUtils.isEmpty(to_.getText().toString()) && !TextUtils.isEmpty(subject_.getText().toString()) && !TextUtils.isEmpty(compose_.getText().toString())) {
                if (clicked == false) {
                    clicked = true;
                    pdialog.show();
                    pdialog.setCanceledOnTouchOutside(false);
                    send();
                }
            } else {
                Toast.makeText(this, getString(R.string.check_inputs), Toast.LENGTH_SHORT).show();
            }
        }

        else {
            // Dashboard callers get UserHomeActivity on the home tab with the help extra and
            // CLEAR_TOP; on the other branches this activity just finishes.
            if(INTENT_MAIL_DASHBOARD != null) {
                Intent intent = new Intent(this, UserHomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("help", "help");
                intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_home));
                startActivity(intent);
                overridePendingTransition(R.anim.in, R.anim.out);
            }
            else if(MAIL_INTENT != null){
                finish();
            }
            else {
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Queues the add_mail POST. The caller must already have shown the progress dialog and set
     * clicked, and each callback below hides the dialog and clears clicked.
     */
    public void send() {
        Log.e("called", "called");
        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jObj = new JSONObject(response);
                    Log.e("mail_response", response);

                    // Status "success" clears the form. "error" shows the server's response text.
                    // Any other status, or a reply that is not JSON with these keys, shows the
                    // generic sending error.
                    if(jObj.getString("status").equals("success")){
                        Toast.makeText(getApplicationContext(), getString(R.string.sent_successfully), Toast.LENGTH_SHORT).show();
                        clearDatas();
                        clicked = false;
                    } else if(jObj.getString("status").equals("error")){
                        Toast.makeText(getApplicationContext(), jObj.getString("response"), Toast.LENGTH_SHORT).show();
                        clicked = false;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.error_sending), Toast.LENGTH_SHORT).show();
                        clicked = false;
                    }


                } catch (Exception e){
                    Toast.makeText(getApplicationContext(), getString(R.string.error_sending), Toast.LENGTH_SHORT).show();
                    clicked = false;
                }

                // Runs after all three status branches and after a parse failure alike.
                pdialog.hide();

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pdialog.hide();
                clicked = false;
                // Volley sends timeouts and non-2xx HTTP statuses here too, and all of them are
                // reported as no network connection.
                Toast.makeText(compose.this, getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
                Log.d("volly", "Registration Error: " + error.getMessage());
            }

        })
        {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the API
                Map<String, String> params = new HashMap<String, String>();
                // uid and email come from the user map loaded in onCreate, not from the database
                // at send time.
                params.put("uid", user.get("uid"));
                params.put("tag", "add_mail");
                params.put("from", user.get("email"));
                // A null or empty con_id leaves conversation_id out of the request entirely
                // instead of sending it blank.
                if(!TextUtils.isEmpty(con_id)){
                    params.put("conversation_id", con_id);
                }
                params.put("to", to_.getText().toString());
                params.put("subject", subject_.getText().toString());
                params.put("compose", compose_.getText().toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };

        //timeout
        strReq.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        appcontroller.getInstance().addToRequestQueue(strReq);
    }

    @Override
    public void onBackPressed() {

            // On the dashboard path UserHomeActivity is started first, then super.onBackPressed()
            // closes this screen.
            if(INTENT_MAIL_DASHBOARD != null) {
                Intent intent = new Intent(this, UserHomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("help", "help");
                intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_home));
                startActivity(intent);
                overridePendingTransition(R.anim.in, R.anim.out);
            }
            else if(MAIL_INTENT != null){
                finish();
            }
            else {
                finish();
            }
        super.onBackPressed();
    }

    @Override
    public void retry() {
        // Only removes the warning; no request is sent from here.
        warning.remove();
    }

    /**
     * Empties the three inputs after a successful send. con_id is kept, so the next send from this
     * screen still carries the same conversation_id.
     */
    private void clearDatas() {
        to_.setText("");
        subject_.setText("");
        compose_.setText("");
    }

    /**
     * Posts a user_details request for the stored uid and shows a non-cancelable progress dialog
     * until a reply or error. A non-empty email in the reply is written to the local record and
     * shown in the from field, and a reply with both error and error_message shows user_not_found.
     */
    private void hasAccess() {
        Log.e("calling", "calling");
        pdialog.show();
        pdialog.setCanceledOnTouchOutside(false);
        StringRequest strReq = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                pdialog.dismiss();
                if (response != null) {

                    try {

                        JSONObject jObj = new JSONObject(response);
                        Log.e("response", response);
                        // Both checks are needed: has() keeps getString from throwing, and the
                        // empty test keeps a blank email from overwriting the stored one.
                        if(jObj.has("email")){
                            if(jObj.getString("email").equals("") == false ){

                                db.updateEmail(jObj.getString("email"), db_id);
                                from.setText(jObj.getString("email"));
                            }
                        }

                        // Both keys must be present; a reply with only error shows nothing.
                        if(jObj.has("error") && jObj.has("error_message")) {

                            Toast.makeText(compose.this, getString(R.string.user_not_found), Toast.LENGTH_SHORT).show();
                        }


                    } catch (JSONException e) {
                        // JSON error
                        e.printStackTrace();
                        // A reply that is not JSON is only logged; the dialog was already
                        // dismissed at the top of onResponse.
                        pdialog.dismiss();
                    }
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pdialog.dismiss();
                Toast.makeText(compose.this, getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
                Log.d("volly", "Registration Error: " + error.getMessage());
            }

        })
        {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the API
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", user.get("uid"));
                params.put("tag", "user_details");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };

        // Adding request to request queue
        appcontroller.getInstance().addToRequestQueue(strReq);
    }


}
