/*
 * Robolectric tests drive the mail compose screen, opened from the home tab's compose button,
 * against the stub school API. They check that a sent mail empties the form and Back returns to
 * the home tab, and that reply extras lock the recipient while the server's own refusal text is
 * shown. They also check that each start rewrites the stored email from the server, and that a
 * non-JSON reply shows the sending error without blocking the next send. Each test signs in first,
 * then waits on toasts instead of asserting at once, because the replies arrive later.
 */
package com.fenrozo.netschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import Database.SQLiteHandler;

import appcontrollers.appconfig;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ComposeTest extends AppTestBase {

    /** The mail screen as the home tab opens it, once its user_details lookup has answered. */
    private compose openFromHome(Intent extras) {
        UserHomeActivity home = home(0);
        home.findViewById(R.id.compose_mail).performClick();
        // The intent that home actually started is reused, so the compose screen gets exactly what
        // home sends. putExtras then lays the test's reply extras over it, and a key present in
        // both takes the test's value.
        Intent intent = shadowOf(home).getNextStartedActivity();
        intent.putExtras(extras);
        compose mail = Robolectric.buildActivity(compose.class, intent).setup().get();
        // getLatestDialog must return a dialog here, so the screen has to show one while it loads.
        // If it showed none, this lambda would throw a NullPointerException inside waitFor.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return mail;
    }

    private static String text(compose mail, int id) {
        return ((TextView) mail.findViewById(id)).getText().toString();
    }

    @Test
    public void aSentMailClearsTheFormAndBackLeadsHome() {
        signIn(STUDENT, STUDENT_PASSWORD);
        compose mail = openFromHome(new Intent());
        type(mail, R.id.to, TEACHER);
        type(mail, R.id.subject, "Homework");
        type(mail, R.id.compose, "May I hand it in on Monday?");
        mail.findViewById(R.id.send_button).performClick();

        waitFor(() -> mail.getString(R.string.sent_successfully).equals(ShadowToast.getTextOfLatestToast()));
        // Joining the three texts lets one assertion cover every field: any character left in to,
        // subject or body makes the result non-empty.
        assertEquals("", text(mail, R.id.to) + text(mail, R.id.subject) + text(mail, R.id.compose));

        mail.onBackPressed();
        // Back does not simply finish: it starts UserHomeActivity with FRAGMENT set to the home
        // tab's id as a string.
        Intent back = shadowOf(mail).getNextStartedActivity();
        assertEquals(UserHomeActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(String.valueOf(R.id.tab_home), back.getStringExtra("FRAGMENT"));
    }

    @Test
    public void aReplyToAnUnknownUserShowsTheServersResponseAndMissingFieldsAreCaught() {
        signIn(STUDENT, STUDENT_PASSWORD);
        // editable_intent "no" is what makes the recipient field read-only, as the focusable check
        // below shows.
        Intent reply = new Intent().putExtra("sender_email", "nobody@school.test").putExtra("subject", "Re: trip")
                .putExtra("editable_intent", "no").putExtra("con_id", "4");
        compose mail = openFromHome(reply);
        assertFalse(mail.findViewById(R.id.to).isFocusable());

        // The body is still empty, so this send is rejected locally. The toast is asserted without
        // waitFor, so the check runs synchronously on the click.
        shadowOf(mail).clickMenuItem(R.id.send);
        assertEquals(mail.getString(R.string.check_inputs), ShadowToast.getTextOfLatestToast());

        type(mail, R.id.compose, "Thanks!");
        shadowOf(mail).clickMenuItem(R.id.send);
        // The expected text embeds the recipient address, so the toast must show the server's
        // message word for word.
        waitFor(() -> "No user with the email nobody@school.test".equals(ShadowToast.getTextOfLatestToast()));
        // A refused send keeps the reply's subject instead of clearing the form.
        assertEquals("Re: trip", text(mail, R.id.subject));
    }

    @Test
    public void everyStartRefreshesTheStoredEmail() {
        signIn(TEACHER, TEACHER_PASSWORD);
        SQLiteHandler db = new SQLiteHandler(org.robolectric.RuntimeEnvironment.getApplication());
        // The stored email is first set to a stale value, so the assertions below prove that
        // opening the screen fetched and stored the server's address.
        db.updateEmail("old@school.test", db.getUserDetails().get("id"));

        compose mail = openFromHome(new Intent());
        assertEquals(TEACHER, db.getUserDetails().get("email"));
        assertEquals(TEACHER, text(mail, R.id.from));
        assertEquals("Anna Berg", text(mail, R.id.name));
    }

    @Test
    public void aReplyThatIsNotJsonShowsTheSendingErrorAndLetsTheNextSendGo() throws Exception {
        signIn(STUDENT, STUDENT_PASSWORD);
        compose mail = openFromHome(new Intent());
        type(mail, R.id.to, TEACHER);
        type(mail, R.id.subject, "Trip");
        type(mail, R.id.compose, "Is it on Friday?");
        // Port 0 lets the system pick a free loopback port. The handler answers 200 with an HTML
        // page, so the request itself succeeds and only the JSON parsing fails.
        HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        proxy.createContext("/", exchange -> {
            byte[] page = "<html>Bad gateway</html>".getBytes();
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        proxy.start();
        // api_url is shared static state for every request; it is pointed at this server and put
        // back to the stub API before the second send.
        appconfig.api_url = "http://127.0.0.1:" + proxy.getAddress().getPort() + "/";
        mail.findViewById(R.id.send_button).performClick();
        waitFor(() -> mail.getString(R.string.error_sending).equals(ShadowToast.getTextOfLatestToast()));
        // stop(0) shuts the server down without waiting for open exchanges.
        proxy.stop(0);

        appconfig.api_url = api.url();
        // A success on the same screen proves the failed attempt left the send button usable.
        mail.findViewById(R.id.send_button).performClick();
        waitFor(() -> mail.getString(R.string.sent_successfully).equals(ShadowToast.getTextOfLatestToast()));
    }
}
