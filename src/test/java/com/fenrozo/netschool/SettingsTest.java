/*
 * Tests the settings tab of UserHomeActivity against the stub API. The setting reply fills the
 * username, registration date, status and name, and writes a changed name back to the SQLite user
 * row. Signing out clears the session, the image cache and the notifications, then opens login. A
 * failed sign-out request keeps the user signed in, and a session already marked signed out sends
 * the user to login. The settings helper is shared with the other test classes, and every test
 * starts from a signed-in student.
 */
package com.fenrozo.netschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import Database.SQLiteHandler;
import Database.SessionManager;

import appcontrollers.appconfig;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    /** The settings tab of the signed-in student, once the setting reply has filled it. */
    static UserHomeActivity settings() {
        signIn(STUDENT, STUDENT_PASSWORD);
        UserHomeActivity home = home(R.id.tab_settings);
        // "-" is what the date shows before the reply arrives, so a different value means the
        // reply has filled the screen.
        waitFor(() -> !text(home, R.id.registration_date).equals("-"));
        return home;
    }

    static String text(UserHomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void theSettingReplyFillsTheScreenAndWritesBackAChangedName() {
        signIn(STUDENT, STUDENT_PASSWORD);
        SQLiteHandler db = new SQLiteHandler(app);
        // A stale name is written first, so the assertions below prove the reply overwrote it in
        // the database.
        db.updateNameEmail("Old Name", STUDENT, db.getUserDetails().get("id"));

        UserHomeActivity home = home(R.id.tab_settings);
        waitFor(() -> text(home, R.id.username).equals("omar"));
        assertEquals("2024-09-02", text(home, R.id.registration_date));
        assertEquals(home.getString(R.string.inactive), text(home, R.id.status));
        assertEquals("Omar Haddad", text(home, R.id.name));
        assertEquals("Omar Haddad", db.getUserDetails().get("name"));
    }

    @Test
    public void signingOutClearsTheSessionAndOpensLogin() {
        UserHomeActivity home = settings();
        // The image cache and a posted notification give sign-out something to clear; any
        // non-empty value would do.
        app.getSharedPreferences("IMAGE_MODE", Context.MODE_PRIVATE).edit().putString("IMAGE_URL", "AAAA").commit();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(1, new Notification());
        home.findViewById(R.id.signOutView).performClick();

        assertEquals(login.class.getName(), nextStarted(home).getComponent().getClassName());
        assertFalse(new SessionManager(app).isLoggedIn());
        assertTrue(app.getSharedPreferences("IMAGE_MODE", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(home.isFinishing());
        // Sign-out also cancels the app's notifications.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void aNetworkFailureKeepsTheUserSignedIn() throws Exception {
        UserHomeActivity home = settings();
        try (ServerSocket closed = new ServerSocket(0)) {
            // After the try block the port has no listener, so the sign-out request fails.
            appconfig.api_url = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        home.findViewById(R.id.signOutView).performClick();

        // Sign-out waits for the server, so a failed request leaves both the session and the
        // activity in place.
        waitFor(() -> "No Network Connection".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new SessionManager(app).isLoggedIn());
        assertFalse(home.isFinishing());
    }

    @Test
    public void aSessionFoundSignedOutSignsOut() {
        signIn(STUDENT, STUDENT_PASSWORD);
        // Marking the session signed out after a real sign-in makes opening settings go straight
        // to login, with no request to wait for.
        new SessionManager(app).setLogin(false, "error", "2");
        UserHomeActivity home = home(R.id.tab_settings);
        assertEquals(login.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void theRowsStartWhatTheyName() {
        UserHomeActivity home = settings();
        home.findViewById(R.id.helpView).performClick();
        assertEquals(help.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.aboutUsView).performClick();
        assertEquals(aboutus.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.privacy).performClick();
        // Privacy and rate open view intents whose URLs end with the policy path and the store
        // listing of the app's package.
        assertTrue(shadowOf(home).getNextStartedActivity().getDataString().endsWith("/privacy_policy/"));
        home.findViewById(R.id.rate_1).performClick();
        assertTrue(shadowOf(home).getNextStartedActivity().getDataString().endsWith("details?id=com.fenrozo.netschool"));
        home.findViewById(R.id.shareView).performClick();
        // The share row starts a chooser, so the ACTION_SEND intent sits inside its EXTRA_INTENT
        // extra.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(home.getString(R.string.let_remmoned_this_app)));
    }
}
