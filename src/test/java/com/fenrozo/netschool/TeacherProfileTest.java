/*
 * Tests the profile shown by the modules tab's teacher profile entry. A teacher sees their own
 * record and a student sees the class teacher's record; both carry teacher number T-007. Tapping a
 * phone dials it when the call permission is held, dials nothing for an empty number, and
 * otherwise asks for the permission and dials once it is granted. A request still pending when the
 * user leaves for another tab must finish without showing an error toast.
 */
package com.fenrozo.netschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import appcontrollers.appconfig;
import appcontrollers.appcontroller;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class TeacherProfileTest extends AppTestBase {

    /**
     * Both roles wait for T-007, so the student's view must show the class teacher's record, not a
     * record of the student.
     */
    private UserHomeActivity openProfile(String email, String password) {
        signIn(email, password);
        UserHomeActivity home = home(R.id.tab_modules);
        home.findViewById(R.id.teacher_profile_module).performClick();
        // Idling the main looper lets the fragment transaction run before the test waits for the
        // server's data.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        waitFor(() -> "T-007".equals(text(home, R.id.teacherno)));
        return home;
    }

    private static String text(UserHomeActivity home, int id) {
        TextView view = home.findViewById(id);
        // Returns null when the view is missing from the current layout instead of throwing.
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void aTeacherSeesTheirOwnProfileAndATapDialsThePhone() {
        UserHomeActivity home = openProfile(TEACHER, TEACHER_PASSWORD);
        assertEquals("Head of science", text(home, R.id.positionTextView));
        assertEquals("Jon Berg", text(home, R.id.spouseNameTextView));
        assertEquals("75310", text(home, R.id.officePincode));
        assertEquals("+46181234599", text(home, R.id.faxTextView));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        home.findViewById(R.id.homePhone).performClick();
        // The home phone field of this record is empty, so tapping it starts nothing.
        assertNull("an empty phone dials nothing", shadowOf(home).getNextStartedActivity());
        home.findViewById(R.id.mobilePhone).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+46701234567", call.getDataString());
    }

    @Test
    public void aStudentSeesTheClassTeacherAndTheCallWaitsForThePermission() {
        UserHomeActivity home = openProfile(STUDENT, STUDENT_PASSWORD);
        assertEquals("Science", text(home, R.id.departmentTextView));

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        home.findViewById(R.id.office_phone_2).performClick();
        // With the permission denied, the tap starts the permission request instead of a call.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        Fragment profile = home.getSupportFragmentManager().findFragmentById(R.id.container);
        // The grant is replayed by calling the fragment's result method directly with request code
        // 125. The stored office number is then dialled.
        profile.onRequestPermissionsResult(125, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:+46181234502", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void leavingBeforeTheProfileFailsShowsNoError() throws Exception {
        signIn(TEACHER, TEACHER_PASSWORD);
        UserHomeActivity home = home(R.id.tab_modules);
        AtomicBoolean failed = new AtomicBoolean();
        // The listener sets the flag when any request on the app's queue finishes, including one
        // that fails.
        appcontroller.getInstance().getRequestQueue().addRequestFinishedListener(request -> failed.set(true));
        // a server that answers nothing, and drops the request once the user has left
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // A backlog of 1 lets the connection be accepted, but nothing ever answers it.
            appconfig.api_url = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            home.findViewById(R.id.teacher_profile_module).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // The user leaves for the home tab while the profile request is still open.
            home.findViewById(R.id.tab_home).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // Closing the socket at the end of the try block makes the request fail. The test waits
        // for it to finish before checking that no toast appeared.
        waitFor(failed::get);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
