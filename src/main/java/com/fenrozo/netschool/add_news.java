/*
 * Lets a signed-in user write a news item with a topic and a message, then posts it to the app's
 * API. attachBaseContext first applies the language stored by SessionManager. onCreate then wires
 * the form, and a tap on the send card checks both fields before send() queues a Volley POST. The
 * clicked flag is shared between the click handler and the response callbacks, so only one request
 * is pending at a time, and each response path clears it. On success the fields are emptied and
 * publish_news is opened; a network error shows a Warning whose retry() sends again.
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
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import appcontrollers.appconfig;
import appcontrollers.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import fragments.news;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import support.FontTypeface;
import support.Warning;

import utilites.publish_news;

public class add_news extends AppCompatActivity implements Warning.callback{

    private SQLiteHandler db;
    private HashMap<String, String> user;
    /**
     * Token sent as the Authorization-Key header of every request; it is read once in onCreate
     * from shared preferences and defaults to empty when no key is stored.
     */
    private String auth_key;
    private ProgressDialog pdialog;
    private LinearLayout root;
    private Warning warning;
    private FontTypeface typeface;
    private Typeface headerTypeface, subheaderTypeface, descriptionTypeface;
    private Toolbar toolbar;
    private EditText topic, message;
    private CardView send_button;
    private String topic_text, message_text;
    /**
     * Set just before send() and cleared in every response and error callback, so repeated taps
     * while a request is pending are ignored.
     */
    boolean clicked = false;
    private SpannableStringBuilder ssbuilder;
    private ForegroundColorSpan fgcspan;
    /**
     * Colour applied to the field error text through a ForegroundColorSpan.
     */
    private int errorMessageColor = Color.WHITE;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so every resource this activity loads already uses the saved
        // language.
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    /**
     * Builds a Locale from the saved language code and makes it the JVM default, then picks the
     * platform-specific way to apply it: on Android N and later a new configured context is
     * returned, and below N the existing resources are changed in place.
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
        // createConfigurationContext returns a separate context, so only the returned one carries
        // the locale; attachBaseContext uses that return value.
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        final Resources resources = context.getResources();
        final Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        // Older platforms lack configuration contexts, so the shared Resources object is updated
        // directly and the same context is handed back.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_news);

        root = findViewById(R.id.root);
        warning = new Warning(this, root, this);
        typeface = new FontTypeface(this);
        headerTypeface = typeface.getHeaderTypeface();
        subheaderTypeface = typeface.getSubheaderTypeface();
        descriptionTypeface = typeface.getDescriptionTypeface();

        SharedPreferences sharedPreferences = getSharedPreferences("SHARE_KEY", MODE_PRIVATE);
        auth_key = sharedPreferences.getString("AUTH_KEY","");

        db = new SQLiteHandler(getApplicationContext());
        user = db.getUserDetails();

        pdialog = new ProgressDialog(this);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.add_news));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        topic = findViewById(R.id.topic);
        message = findViewById(R.id.message);

        send_button = findViewById(R.id.send_button);
        send_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                topic_text = topic.getText().toString();
                message_text = message.getText().toString();

                // Check for empty data in the form
                if (topic_text.isEmpty()) {
                    topic.requestFocus();
                    String error = getResources().getString(R.string.enter_topic);
                    // The error text is wrapped in a span so the popup text is drawn in
                    // errorMessageColor.
                    fgcspan = new ForegroundColorSpan(errorMessageColor);
                    ssbuilder = new SpannableStringBuilder(error);
                    ssbuilder.setSpan(fgcspan, 0, error.length(), 0);
                    topic.setError(ssbuilder);
                } else if(message_text.isEmpty()){
                        message.requestFocus();
                        String error = getResources().getString(R.string.enter_message);
                        fgcspan = new ForegroundColorSpan(errorMessageColor);
                        ssbuilder = new SpannableStringBuilder(error);
                        ssbuilder.setSpan(fgcspan, 0, error.length(), 0);
                        message.setError(ssbuilder);

                } else if(!topic_text.isEmpty() && !message_text.isEmpty()){
                    // A tap while a request is pending falls through here and does nothing.
                    if(clicked == false) {
                        clicked = true;
                        send();
                    }
                }
            }
        });

        topic.setTypeface(descriptionTypeface);
        message.setTypeface(descriptionTypeface);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item closes this screen and brings up UserHomeActivity with the modules tab id,
        // as a string, in the FRAGMENT extra; CLEAR_TOP removes activities above an existing
        // UserHomeActivity.
        if(item.getItemId() == R.id.homeMenu){
            finish();
            Intent intent = new Intent(this, UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);

        } else
        {
            // Any other item, including the toolbar up arrow enabled in onCreate, starts news in a
            // fresh task, because CLEAR_TASK with NEW_TASK clears the current task first.
            Intent intent=new Intent(this, news.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the progress dialog and queues a form-encoded POST tagged add_news. The server must
     * answer with the plain text success; any other body counts as a failed send.
     */
    public void send() {

        pdialog.setMessage(getString(R.string.sending));
        pdialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                pdialog.hide();
                Log.e("respon", "sent" + response);
                // The raw body is compared exactly and case-sensitively, so a JSON reply or a
                // trailing newline takes the error branch.
                if (response.equals("success")) {
                    clicked = false;
                    resetFields();
                    Intent intent = new Intent(getApplicationContext(), publish_news.class);
                    startActivity(intent);
                }else {
                    clicked = false;
                    Toast.makeText(add_news.this, getString(R.string.error_sending), Toast.LENGTH_SHORT).show();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                clicked = false;
                pdialog.hide();
                Log.d("volly", "Registration Error: " + error.getMessage());
                // The Warning was built with this activity as its callback, and retry() is the
                // callback method this activity supplies.
                warning.show(getString(R.string.no_network_connection), getString(R.string.no_network_description), 2);
            }

        })
        {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the API
                HashMap<String, String> data = db.getUserDetails();
                String uid = data.get("uid");
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", uid);
                params.put("tag", "add_news");
                params.put("from", data.get("email"));
                params.put("topic", topic.getText().toString());
                params.put("message", message.getText().toString());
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

    /**
     * Empties both inputs after a successful send so the next item starts blank.
     */
    private void resetFields() {
        topic.setText("");
        message.setText("");
    }

    @Override
    public void retry() {
        // Removes the warning and calls send() again with whatever the fields hold now.
        warning.remove();
        send();
    }
}
