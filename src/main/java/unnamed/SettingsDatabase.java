/*
 * Wraps a SQLite database file whose name is a caller-supplied id plus a decoded suffix, created
 * with one decoded statement and holding a table of string values. Rows are read through raw
 * queries built by string concatenation, and values are inserted or updated by id. onUpgrade runs
 * a single decoded statement.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SettingsDatabase extends SQLiteOpenHelper {

    public static final String TABLE_NAME = StringDecoder.decode("", "");

    public SettingsDatabase(Context context, String tableNameID) {
        // Schema version 1 means onUpgrade runs only when this number exceeds the version stored
        // in an existing file.
        super(context, tableNameID+StringDecoder.decode("", ""), null, 1);
    }

    public Cursor query(String queryString) {
        // The caller's text is appended to a decoded prefix, and no bind arguments are passed.
        return this.getReadableDatabase()
                .rawQuery(StringDecoder.decode("", "") + queryString, null);
    }

    public String getFirstValue() {
        // Try-with-resources closes the cursor even when reading the column throws.
        try (Cursor cursor = this.query(StringDecoder.decode("", ""))) {
            // On an empty result moveToFirst returns false and getString then throws, so a row
            // must exist before this is called.
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex(StringDecoder.decode("", "")));
        }
    }

    public boolean insertValue(String value) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(StringDecoder.decode("", ""), value);

        long rowId = database.insert(TABLE_NAME, null, values);
        // Only insert closes the database afterwards, and updateValue leaves its handle open.
        database.close();
        // SQLiteDatabase.insert returns -1 on failure, which becomes false here.
        return rowId != -1;
    }

    public boolean updateValue(String idOfValue, String value) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(StringDecoder.decode("", ""), value);
        // idOfValue is bound as the single argument of the decoded where clause, and the result is
        // true when at least one row changed.
        int updatedRows = database.update(TABLE_NAME, values, StringDecoder.decode("", ""), new String[]{idOfValue});
        return updatedRows > 0;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(StringDecoder.decode("", ""));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(StringDecoder.decode("", ""));
    }
}
