package tw.com.ralvotra.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The words' levels (2 known, 1 half, 0 unknown) in the table of Constants.
 */
public class VocDBHelper extends SQLiteOpenHelper implements Constants
{
    private static final String DATABASE_NAME = "vocable.db";
    private static final int DATABASE_VERSION = 1;

    public VocDBHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + VOCABLE + " TEXT UNIQUE, " + LEVEL + " INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public long queryCount(int level)
    {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_NAME, LEVEL + "=?",
                new String[] { String.valueOf(level) });
    }

    /**
     * 0 when the word is absent.
     */
    public int getLevel(String voc)
    {
        int level = 0;
        Cursor c = getReadableDatabase().query(TABLE_NAME, new String[] { LEVEL }, VOCABLE + "=?",
                new String[] { voc }, null, null, null);
        if (c.moveToFirst())
        {
            level = c.getInt(0);
        }
        c.close();
        return level;
    }

    public void setLevel(String voc, int level)
    {
        ContentValues values = new ContentValues();
        values.put(VOCABLE, voc);
        values.put(LEVEL, level);
        getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }
}
