/*
 * Home screen with three tabs, where the taps on all six clickable views end in one onClick. The
 * three module entries open compose, news or the teacher profile; every other tap is passed to
 * showTab. showTab marks the chosen tab, shows only its panel, and then puts the settings fragment
 * in the container or clears the container.
 */
package com.fenrozo.netschool;

import Database.SessionManager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import fragments.TeacherProfileFragment;
import fragments.news;

import upload_documents.setting_module_fragment;

/**
 * Home screen with three tabs: home (mail), modules (news, teacher profile) and settings. The
 * FRAGMENT extra, a tab id as a decimal string, picks the tab shown first.
 */
public class UserHomeActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so the screen uses the language stored in the session.
        super.attachBaseContext(SessionManager.localized(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        for (int id : new int[]{R.id.tab_home, R.id.tab_modules, R.id.tab_settings, R.id.compose_mail,
                R.id.news_module, R.id.teacher_profile_module}) {
            findViewById(id).setOnClickListener(this);
        }
        // The FRAGMENT extra holds a resource id as a decimal string; a value that is not a
        // decimal integer makes parseInt throw.
        String tab = getIntent().getStringExtra("FRAGMENT");
        showTab(tab == null ? R.id.tab_home : Integer.parseInt(tab));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.compose_mail) {
            Intent intent = new Intent(this, compose.class);
            intent.putExtra("INTENT_MAIL_DASHBOARD", "INTENT_MAIL_DASHBOARD");
            startActivity(intent);
        } else if (v.getId() == R.id.news_module) {
            startActivity(new Intent(this, news.class));
        } else if (v.getId() == R.id.teacher_profile_module) {
            Bundle arguments = new Bundle();
            arguments.putString("module", "teacher_profile");
            // The teacher id stored by login, or "" when none was stored.
            arguments.putString("teacher_id", getSharedPreferences("SHARE_KEY", MODE_PRIVATE).getString("TEACHER_ID", ""));
            Fragment fragment = new TeacherProfileFragment();
            fragment.setArguments(arguments);
            // The modules panel is hidden so the fragment in the container is what the user sees.
            findViewById(R.id.modules_panel).setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        } else {
            // Only the three tab ids are left here.
            showTab(v.getId());
        }
    }

    /**
     * An id that is none of the three tabs leaves every tab unselected, hides both panels and
     * clears the container.
     */
    private void showTab(int tab) {
        for (int id : new int[]{R.id.tab_home, R.id.tab_modules, R.id.tab_settings}) {
            findViewById(id).setSelected(id == tab);
        }
        findViewById(R.id.home_panel).setVisibility(tab == R.id.tab_home ? View.VISIBLE : View.GONE);
        findViewById(R.id.modules_panel).setVisibility(tab == R.id.tab_modules ? View.VISIBLE : View.GONE);
        // Looked up before any replace, so it is the fragment from the previous tab, such as the
        // teacher profile.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
        if (tab == R.id.tab_settings) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new setting_module_fragment()).commit();
        } else if (current != null) {
            // Home and modules show panels, so a leftover settings or profile fragment is removed
            // rather than left on top of them.
            getSupportFragmentManager().beginTransaction().remove(current).commit();
        }
    }
}
