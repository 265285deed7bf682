/*
 * Password form that reuses change_profile's flow. The inherited onCreate reads uid and calls this
 * setUp. The save button checks the fields and passes the request to the inherited save, which
 * adds uid and the auth key.
 */
package menu_items;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.fenrozo.netschool.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Changes the password: the current one, the new one and its repeat. It saves the way
 * change_profile does.
 */
public class change_password extends change_profile {

    /**
     * Replaces the profile form; no profile extras are read.
     */
    @Override
    protected void setUp() {
        setContentView(R.layout.change_password);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.change_password));
        final EditText current = findViewById(R.id.current_password);
        final EditText password = findViewById(R.id.new_password);
        final EditText repeat = findViewById(R.id.repeat_password);
        findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // filled marks the first empty field of the three and stops.
                if (!filled(current, password, repeat)) {
                    return;
                }
                // Compared on the device only; an error here sends no request.
                if (!password.getText().toString().equals(repeat.getText().toString())) {
                    repeat.requestFocus();
                    repeat.setError(getString(R.string.passwords_differ));
                    return;
                }
                Map<String, String> params = new HashMap<String, String>();
                // The repeat is not sent, only the current and the new password.
                params.put("tag", "change_password");
                params.put("old_password", current.getText().toString());
                params.put("new_password", password.getText().toString());
                // On success the message is shown in a toast and the screen finishes.
                save(params, getString(R.string.password_changed));
            }
        });
    }
}
