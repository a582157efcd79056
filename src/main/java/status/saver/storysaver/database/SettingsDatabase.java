/*
 * Keeps the chosen language in a one-row SQLite table, row id 1, in a version 1 database.
 * Constructing the helper makes sure that row exists with "English"; setLanguage overwrites it,
 * and getLanguages returns a cursor over the whole table.
 */
package status.saver.storysaver.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

public class SettingsDatabase extends SQLiteOpenHelper {

    private static String DATABASE_NAME = "wastatueses.db";
    private static String TABLE_NAME = "tbl_settings";
    private static String COLUMN_ID = "id";
    public static String COLUMN_LANGUAGE = "language";

    private Context context;

    /**
     * id autoincrements, but every write here targets id 1 directly, so the table holds that
     * single row.
     */
    private static final String CREATE_TABLE =
            "create table " + TABLE_NAME + "(" +
                    COLUMN_ID + " integer primary key autoincrement, " +
                    COLUMN_LANGUAGE + " TEXT NOT NULL);";

    public SettingsDatabase(Context context){
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
        // This runs on every construction, and inserts the "English" row 1 only when it is missing.
        insertDefaultLanguage();
    }

    private void insertDefaultLanguage(){
        SQLiteDatabase database = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_ID, 1);
        contentValues.put(COLUMN_LANGUAGE, "English");
        // CONFLICT_IGNORE keeps an existing row 1 as is, so a language chosen earlier survives
        // later constructions.
        database.insertWithOnConflict(TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
        closeDatabase();
    }

    public void setLanguage(String language){
        SQLiteDatabase database = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_LANGUAGE, language);

        // update returns the number of rows changed, 1 when row 1 exists, and in that case the
        // toast confirms the change.
        long result = database.update(TABLE_NAME, contentValues, " id = 1 ", null);
        if(result == -1){
            return;
        }else{
            Toast.makeText(context, "Changed Successfully!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The returned cursor's database stays open, and the caller owns the cursor and must close it.
     */
    public Cursor getLanguages(){
        SQLiteDatabase database = getWritableDatabase();
        return database.rawQuery("select * from " + TABLE_NAME, null);
    }



    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL("drop table if exists " + TABLE_NAME);
    }

    /**
     * getWritableDatabase returns the helper's shared connection, which is then closed.
     */
    public void closeDatabase(){
        SQLiteDatabase database = this.getWritableDatabase();
        database.close();
    }

}
