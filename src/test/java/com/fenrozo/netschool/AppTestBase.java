package com.fenrozo.netschool;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import appcontrollers.appconfig;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import schoolapi.SchoolApi;

/**
 * Starts the school API stand-in on a free port of 127.0.0.1 for each test and points api_url at
 * it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static final String TEACHER = "anna.berg@school.test", TEACHER_PASSWORD = "teach-7";
    static final String STUDENT = "omar.haddad@school.test", STUDENT_PASSWORD = "learn-21";

    protected SchoolApi api;

    @Before
    public void startApi() throws Exception {
        api = SchoolApi.start(0, "stubs/server/seed.properties");
        appconfig.api_url = api.url();
    }

    @After
    public void stopApi() {
        api.stop();
    }

    /** Runs the main looper, where Volley's replies arrive, until done or 10 s have passed. */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The activity started next by from, once it has started one. */
    static Intent nextStarted(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Signs in through the login screen and returns the intent it opens. */
    static Intent signIn(String email, String password) {
        login screen = Robolectric.buildActivity(login.class).setup().get();
        type(screen, R.id.email, email);
        type(screen, R.id.password, password);
        screen.findViewById(R.id.login_button).performClick();
        return nextStarted(screen);
    }

    /** Opens the home screen of the signed-in user, with the FRAGMENT extra when tab is not 0. */
    static UserHomeActivity home(int tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserHomeActivity.class);
        if (tab != 0) {
            intent.putExtra("FRAGMENT", String.valueOf(tab));
        }
        return Robolectric.buildActivity(UserHomeActivity.class, intent).setup().get();
    }
}
