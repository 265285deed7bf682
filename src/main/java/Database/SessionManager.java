package Database;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * The session kept in SharedPreferences: whether the user is signed in, the user type and the
 * chosen language.
 */
public class SessionManager {

    private static final String PREF_NAME = "netschool_session";
    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";
    private static final String KEY_STATUS = "status";
    private static final String KEY_USER_TYPE = "user_type";
    private static final String KEY_LANGUAGE = "language";

    private final SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setLogin(boolean isLoggedIn, String status, String user_type) {
        pref.edit().putBoolean(KEY_IS_LOGGED_IN, isLoggedIn).putString(KEY_STATUS, status)
                .putString(KEY_USER_TYPE, user_type).commit();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);
    }

    /**
     * The stored language code, "en" until one is set.
     */
    public String get_language() {
        return pref.getString(KEY_LANGUAGE, "en");
    }

    public void set_language(String language) {
        pref.edit().putString(KEY_LANGUAGE, language).commit();
    }

    public void clearall() {
        pref.edit().clear().commit();
    }

    /**
     * For an activity's attachBaseContext: the same context with the stored language as its locale
     * and as the default locale.
     */
    public static Context localized(Context base) {
        Locale locale = new Locale(new SessionManager(base).get_language());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        return base.createConfigurationContext(configuration);
    }
}
