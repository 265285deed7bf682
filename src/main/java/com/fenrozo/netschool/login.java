/*
 * Entry screen. A stored session goes straight to the home screen. Otherwise the form checks both
 * fields and posts a login request. On success the user row goes to SQLiteHandler, the auth key
 * and teacher id go to the SHARE_KEY preferences, the session is marked signed in, and the home
 * screen replaces this one.
 */
package com.fenrozo.netschool;

import Database.SQLiteHandler;
import Database.SessionManager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import appcontrollers.appcontroller;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The app's start. A signed-in user goes straight to UserHomeActivity; otherwise the user signs in
 * with email and password.
 */
public class login extends AppCompatActivity {

    private EditText email, password;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(SessionManager.localized(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before setContentView, so the fields stay null; openHome has already finished
        // this screen.
        if (new SessionManager(this).isLoggedIn()) {
            openHome();
            return;
        }
        setContentView(R.layout.activity_login);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the first empty field gets an error, with email checked before password.
                if (email.getText().toString().isEmpty()) {
                    email.setError(getString(R.string.enter_email));
                } else if (password.getText().toString().isEmpty()) {
                    password.setError(getString(R.string.enter_password));
                } else {
                    signIn();
                }
            }
        });
    }

    private void signIn() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tag", "login");
        params.put("email", email.getText().toString());
        params.put("password", password.getText().toString());
        // No auth key exists before sign-in, so the header is sent empty.
        appcontroller.getInstance().post(params, "", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A reply missing a key makes getString throw, which lands in the catch below.
                    if (jObj.getString("status").equals("success")) {
                        String user_type = jObj.getString("user_type");
                        SQLiteHandler db = new SQLiteHandler(getApplicationContext());
                        // addUser deletes any earlier row, so only this user is kept.
                        db.addUser(jObj.getString("uid"), jObj.getString("name"), jObj.getString("email"), user_type);
                        db.close();
                        // If auth_key is missing, getString throws after the user row is written,
                        // and the session below stays signed out.
                        getSharedPreferences("SHARE_KEY", MODE_PRIVATE).edit()
                                .putString("AUTH_KEY", jObj.getString("auth_key"))
                                .putString("TEACHER_ID", jObj.optString("teacher_id")).commit();
                        // Marked signed in last, after everything the home screen reads has been
                        // stored.
                        new SessionManager(login.this).setLogin(true, "success", user_type);
                        openHome();
                    } else {
                        // On failure the server explains why in its response field.
                        Toast.makeText(login.this, jObj.getString("response"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A reply that is not JSON, or lacks status, user_type, uid, name, email or
                    // auth_key.
                    Toast.makeText(login.this, getString(R.string.error_sending), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void openHome() {
        startActivity(new Intent(this, UserHomeActivity.class));
        // Finishing removes login from the back stack, so Back does not return to it.
        finish();
    }
}
