package com.fenrozo.netschool;

import Database.SessionManager;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * The help page: a titled screen with a text. The other plain pages of the app extend it with
 * their own title and text.
 */
public class help extends AppCompatActivity {

    protected int title = R.string.help;
    protected int text = R.string.help_text;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(SessionManager.localized(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(title));
        ((TextView) findViewById(R.id.text)).setText(getString(text));
    }
}
