package menu_items;

import Database.SessionManager;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import appcontrollers.appcontroller;

import com.android.volley.Response;
import com.fenrozo.netschool.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Edits the username and the first and last names, started by the settings screen with the
 * current values as extras. Success finishes, so the settings screen shows the new values.
 */
public class change_profile extends AppCompatActivity {

    protected String uid;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(SessionManager.localized(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = getIntent().getStringExtra("uid");
        setUp();
    }

    /**
     * Shows the form under its title and saves it on the save button.
     */
    protected void setUp() {
        setContentView(R.layout.change_profile);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.change_profile));
        final EditText username = findViewById(R.id.username);
        final EditText first_name = findViewById(R.id.first_name);
        final EditText last_name = findViewById(R.id.last_name);
        username.setText(getIntent().getStringExtra("USERNAME"));
        first_name.setText(getIntent().getStringExtra("first_name"));
        last_name.setText(getIntent().getStringExtra("last_name"));
        findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filled(username, first_name, last_name)) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("tag", "change_profile");
                    params.put("username", username.getText().toString());
                    params.put("first_name", first_name.getText().toString());
                    params.put("last_name", last_name.getText().toString());
                    save(params, null);
                }
            }
        });
    }

    /**
     * Puts an error on the first empty field; true when none is empty.
     */
    protected boolean filled(EditText... fields) {
        for (EditText field : fields) {
            if (field.getText().toString().isEmpty()) {
                field.requestFocus();
                field.setError(getString(R.string.required_field));
                return false;
            }
        }
        return true;
    }

    /**
     * Posts params for uid with the stored auth key. Success shows done (when given) and finishes;
     * an error shows the server's response.
     */
    protected void save(Map<String, String> params, final String done) {
        params.put("uid", uid);
        String auth_key = getSharedPreferences("SHARE_KEY", MODE_PRIVATE).getString("AUTH_KEY", "");
        appcontroller.getInstance().post(params, auth_key, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.getString("status").equals("success")) {
                        if (done != null) {
                            Toast.makeText(getApplicationContext(), done, Toast.LENGTH_SHORT).show();
                        }
                        finish();
                    } else {
                        Toast.makeText(change_profile.this, jObj.getString("response"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(change_profile.this, getString(R.string.error_updating), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
