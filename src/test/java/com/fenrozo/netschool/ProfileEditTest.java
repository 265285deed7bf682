/*
 * Tests the screens that edit the profile and the password, both opened from the settings tab. A
 * blank first name is flagged locally, and a saved username appears in settings after the activity
 * stops and starts again. A repeat that differs from the new password is caught before any
 * request, and a wrong current password is refused by the server while the screen stays open. A
 * correct change finishes the screen, and the new password works for the next sign-in.
 */
package com.fenrozo.netschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import Database.SessionManager;

import menu_items.change_password;
import menu_items.change_profile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ProfileEditTest extends AppTestBase {

    private static String error(Activity screen, int id) {
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        // Returns null when the field has no error, so assertions can compare the result directly.
        return error == null ? null : error.toString();
    }

    @Test
    public void aChangedUsernameIsStoredAndShownBySettings() {
        signIn(STUDENT, STUDENT_PASSWORD);
        // The controller is kept so the same activity can be stopped and started again later,
        // without being recreated.
        ActivityController<UserHomeActivity> controller = Robolectric.buildActivity(UserHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserHomeActivity.class)
                        .putExtra("FRAGMENT", String.valueOf(R.id.tab_settings))).setup();
        UserHomeActivity home = controller.get();
        waitFor(() -> SettingsTest.text(home, R.id.username).equals("omar"));
        home.findViewById(R.id.edit_username).performClick();
        change_profile edit = Robolectric.buildActivity(change_profile.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The edit screen opens with the current profile already filled in.
        assertEquals("Haddad", ((EditText) edit.findViewById(R.id.last_name)).getText().toString());

        type(edit, R.id.first_name, "");
        edit.findViewById(R.id.save_button).performClick();
        // The error is asserted at once, so a blank first name is rejected before any request.
        assertEquals(edit.getString(R.string.required_field), error(edit, R.id.first_name));

        type(edit, R.id.username, "omar.h");
        type(edit, R.id.first_name, "Omar");
        edit.findViewById(R.id.save_button).performClick();
        waitFor(edit::isFinishing);

        // Only the activity's onStart runs again here. The new username appearing shows that
        // settings re-reads the profile whenever the screen starts.
        controller.stop().start();
        waitFor(() -> SettingsTest.text(home, R.id.username).equals("omar.h"));
    }

    @Test
    public void aPasswordChangeNeedsTheCurrentPassword() {
        UserHomeActivity home = SettingsTest.settings();
        home.findViewById(R.id.edit_password).performClick();
        change_password edit = Robolectric.buildActivity(change_password.class, shadowOf(home).getNextStartedActivity()).setup().get();

        type(edit, R.id.current_password, "guess");
        type(edit, R.id.new_password, "new-pass-1");
        type(edit, R.id.repeat_password, "new-pass-2");
        edit.findViewById(R.id.save_button).performClick();
        // The mismatch is flagged on the repeat field before the wrong current password is ever
        // sent.
        assertEquals(edit.getString(R.string.passwords_differ), error(edit, R.id.repeat_password));

        type(edit, R.id.repeat_password, "new-pass-1");
        edit.findViewById(R.id.save_button).performClick();
        waitFor(() -> "The current password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        // A refused change keeps the screen open so the user can correct the current password.
        assertFalse(edit.isFinishing());

        type(edit, R.id.current_password, STUDENT_PASSWORD);
        edit.findViewById(R.id.save_button).performClick();
        waitFor(edit::isFinishing);
        assertEquals(edit.getString(R.string.password_changed), ShadowToast.getTextOfLatestToast());

        // Clearing the session sends the next sign-in to the server, which must now accept only
        // the new password.
        new SessionManager(RuntimeEnvironment.getApplication()).clearall();
        assertEquals(UserHomeActivity.class.getName(), signIn(STUDENT, "new-pass-1").getComponent().getClassName());
    }
}
