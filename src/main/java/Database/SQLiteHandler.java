package Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * Keeps the signed-in user in one row of the user table: the local row id, the server's uid, the
 * name, the email and the user type.
 */
public class SQLiteHandler extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "netschool";
    private static final String TABLE_USER = "user";

    public SQLiteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_USER + " (id INTEGER PRIMARY KEY, uid TEXT, name TEXT, email TEXT, user_type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        onCreate(db);
    }

    /**
     * Stores the user who has just signed in, replacing any earlier one.
     */
    public void addUser(String uid, String name, String email, String user_type) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_USER, null, null);
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("name", name);
        values.put("email", email);
        values.put("user_type", user_type);
        db.insert(TABLE_USER, null, values);
    }

    /**
     * The stored user under the keys id, uid, name, email and user_type; empty when nobody has
     * signed in.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        Cursor cursor = getReadableDatabase().query(TABLE_USER, new String[]{"id", "uid", "name", "email", "user_type"},
                null, null, null, null, null);
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                user.put(cursor.getColumnName(i), cursor.getString(i));
            }
        }
        cursor.close();
        return user;
    }

    public void updateEmail(String email, String id) {
        ContentValues values = new ContentValues();
        values.put("email", email);
        getWritableDatabase().update(TABLE_USER, values, "id = ?", new String[]{id});
    }

    public void updateNameEmail(String name, String email, String id) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("email", email);
        getWritableDatabase().update(TABLE_USER, values, "id = ?", new String[]{id});
    }
}
