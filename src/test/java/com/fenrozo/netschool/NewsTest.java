/*
 * Tests the teacher's add_news form, reached from the modules tab through the news screen. A
 * filled form starts publish_news once, however often send is tapped, and clears the topic. An
 * empty topic is flagged on its field, a network failure shows a warning whose retry sends again,
 * and the home menu item returns to the modules tab. openForm builds each screen from the intent
 * the one before it started.
 */
package com.fenrozo.netschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import appcontrollers.appconfig;

import fragments.news;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import utilites.publish_news;

public class NewsTest extends AppTestBase {

    /** From the modules tab through the news screen to the add_news form. */
    private add_news openForm() {
        signIn(TEACHER, TEACHER_PASSWORD);
        UserHomeActivity home = home(R.id.tab_modules);
        home.findViewById(R.id.news_module).performClick();
        news screen = Robolectric.buildActivity(news.class, shadowOf(home).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.action).performClick();
        return Robolectric.buildActivity(add_news.class, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    @Test
    public void postingNewsOpensPublishNewsOnce() throws Exception {
        add_news form = openForm();
        type(form, R.id.topic, "Sports day");
        type(form, R.id.message, "On Friday, on the big field.");
        form.findViewById(R.id.send_button).performClick();
        // The second tap checks that a double tap does not start publish_news twice.
        form.findViewById(R.id.send_button).performClick();

        assertEquals(publish_news.class.getName(), nextStarted(form).getComponent().getClassName());
        assertEquals("", ((EditText) form.findViewById(R.id.topic)).getText().toString());
        // The pause and the looper idle let any late callback run before the checks that nothing
        // else started and no toast appeared.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(form).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyTopicIsAskedForFirst() {
        add_news form = openForm();
        type(form, R.id.message, "No topic");
        form.findViewById(R.id.send_button).performClick();

        // Only the topic field gets an error; the message field is filled and stays without one.
        assertEquals(form.getString(R.string.enter_topic), ((EditText) form.findViewById(R.id.topic)).getError().toString());
        assertNull(((EditText) form.findViewById(R.id.message)).getError());
    }

    @Test
    public void aNetworkFailureShowsTheWarningWhoseRetryResends() throws Exception {
        add_news form = openForm();
        type(form, R.id.topic, "Exams");
        type(form, R.id.message, "Start on Monday.");
        // Binding port 0 and then closing the socket leaves a port with no listener, so the send
        // fails with a refused connection.
        try (ServerSocket closed = new ServerSocket(0)) {
            appconfig.api_url = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        form.findViewById(R.id.send_button).performClick();
        LinearLayout root = form.findViewById(R.id.root);
        // The warning is added to the layout only after the failure arrives, so the test waits
        // until its retry button exists.
        waitFor(() -> form.findViewById(R.id.warning_retry) != null);
        assertEquals(form.getString(R.string.no_network_connection), ((TextView) root.findViewById(R.id.warning_title)).getText().toString());

        // The stub API is restored before retry is tapped, so the resend can succeed.
        appconfig.api_url = api.url();
        form.findViewById(R.id.warning_retry).performClick();
        // Retry removes the warning at once, before the resend completes.
        assertNull(form.findViewById(R.id.warning_retry));
        assertEquals(publish_news.class.getName(), nextStarted(form).getComponent().getClassName());
    }

    @Test
    public void theHomeItemOpensTheModulesTab() {
        add_news form = openForm();
        shadowOf(form).clickMenuItem(R.id.homeMenu);
        // The home menu item starts home with FRAGMENT set to the modules tab's id.
        assertEquals(String.valueOf(R.id.tab_modules), shadowOf(form).getNextStartedActivity().getStringExtra("FRAGMENT"));
    }
}
