/*
 * Tests signing in and the home screen's tab choice. A correct login stores the user row, the auth
 * key and the logged-in flag, and later launches of login go straight home. A wrong password keeps
 * the user on login with the server's message and stores nothing. The FRAGMENT extra decides which
 * tab UserHomeActivity shows, and tapping a tab switches panels within the same activity.
 */
package com.fenrozo.netschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import Database.SQLiteHandler;
import Database.SessionManager;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import upload_documents.setting_module_fragment;

public class LoginTest extends AppTestBase {

    @Test
    public void signingInStoresTheUserAndOpensHome() {
        // signIn returns the intent that login started, which must name UserHomeActivity.
        Intent intent = signIn(TEACHER, TEACHER_PASSWORD);

        assertEquals(UserHomeActivity.class.getName(), intent.getComponent().getClassName());
        HashMap<String, String> user = new SQLiteHandler(RuntimeEnvironment.getApplication()).getUserDetails();
        // These values come from the stub server's teacher record; user_type is kept as a string,
        // not a number.
        assertEquals("u-teacher-7", user.get("uid"));
        assertEquals("Anna Berg", user.get("name"));
        assertEquals(TEACHER, user.get("email"));
        assertEquals("3", user.get("user_type"));
        // The auth key is kept in the SHARE_KEY preferences, apart from the SQLite user row.
        assertEquals("key-teacher-7", RuntimeEnvironment.getApplication()
                .getSharedPreferences("SHARE_KEY", 0).getString("AUTH_KEY", ""));
        assertTrue(new SessionManager(RuntimeEnvironment.getApplication()).isLoggedIn());

        // once signed in, the app's start goes straight home
        login again = Robolectric.buildActivity(login.class).setup().get();
        assertEquals(UserHomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // Login finishes itself after forwarding, so Back from home does not return to the login
        // form.
        assertTrue(again.isFinishing());
    }

    @Test
    public void aWrongPasswordStaysOnLoginWithTheServersMessage() {
        login screen = Robolectric.buildActivity(login.class).setup().get();
        type(screen, R.id.email, TEACHER);
        type(screen, R.id.password, "wrong");
        screen.findViewById(R.id.login_button).performClick();

        waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());
        // A failed login leaves the user table empty, so getUserDetails returns an empty map
        // rather than a partial row.
        assertTrue(new SQLiteHandler(screen).getUserDetails().isEmpty());
    }

    @Test
    public void theFragmentExtraPicksTheTab() {
        signIn(STUDENT, STUDENT_PASSWORD);
        UserHomeActivity settings = home(R.id.tab_settings);
        // The settings tab is a fragment placed in the container view.
        assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.container) instanceof setting_module_fragment);

        UserHomeActivity modules = home(R.id.tab_modules);
        // The modules tab is shown by panel visibility: modules visible and home gone.
        assertEquals(View.VISIBLE, modules.findViewById(R.id.modules_panel).getVisibility());
        assertEquals(View.GONE, modules.findViewById(R.id.home_panel).getVisibility());
        // Tapping the home tab flips the panels in place, without starting another activity.
        modules.findViewById(R.id.tab_home).performClick();
        assertEquals(View.VISIBLE, modules.findViewById(R.id.home_panel).getVisibility());
    }
}
