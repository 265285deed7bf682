/*
 * Tests the language dialog opened from the settings tab. Choosing a radio button and confirming
 * stores the language code in the session and restarts UserHomeActivity on the settings tab, where
 * the strings appear in that language. Confirming without a change starts nothing and shows no
 * request dialog. choose returns the restarted activity built from the restart intent, so a second
 * call runs on the screen the first one produced.
 */
package com.fenrozo.netschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioGroup;
import android.widget.TextView;

import Database.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class LanguageTest extends AppTestBase {

    private static AlertDialog openDialog(UserHomeActivity home) {
        home.findViewById(R.id.language).performClick();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static UserHomeActivity choose(UserHomeActivity home, int id, String stored) {
        AlertDialog dialog = openDialog(home);
        ((RadioGroup) dialog.findViewById(R.id.radio_group)).check(id);
        // The positive button is what applies the choice; merely checking a radio stores nothing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent restart = nextStarted(home);
        assertEquals(UserHomeActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(String.valueOf(R.id.tab_settings), restart.getStringExtra("FRAGMENT"));
        // The stored code is checked before the new activity is built, so it comes from the dialog
        // and not from the restarted screen.
        assertEquals(stored, new SessionManager(RuntimeEnvironment.getApplication()).get_language());
        return Robolectric.buildActivity(UserHomeActivity.class, restart).setup().get();
    }

    @Test
    public void choosingFrenchThenEnglishRestartsHomeOnSettingsInEachLanguage() {
        // The expected stored codes pin the mapping: radio id 2 must store fr and id 0 must store
        // en.
        UserHomeActivity french = choose(SettingsTest.settings(), 2, "fr");
        assertEquals("Paramètres", ((TextView) french.findViewById(R.id.tab_settings)).getText().toString());
        assertEquals("Se déconnecter", ((TextView) french.findViewById(R.id.signOutTextView)).getText().toString());

        UserHomeActivity english = choose(french, 0, "en");
        assertEquals("Settings", ((TextView) english.findViewById(R.id.tab_settings)).getText().toString());
        assertEquals("Sign out", ((TextView) english.findViewById(R.id.signOutTextView)).getText().toString());
        // Beyond the visible strings, the restarted activity's resource configuration must also
        // carry the English locale first.
        assertEquals("en", english.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void confirmingWithoutAChangePostsNothing() throws Exception {
        UserHomeActivity home = SettingsTest.settings();
        AlertDialog dialog = openDialog(home);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Sleeping and then idling the main looper gives any background request time to post its
        // progress dialog. assertSame then proves the language dialog is still the latest dialog.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame("no progress dialog of a request", dialog, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(home).getNextStartedActivity());
        // The session still holds en, the language the student had before opening the dialog.
        assertEquals("en", new SessionManager(RuntimeEnvironment.getApplication()).get_language());
    }
}
