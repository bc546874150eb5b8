/*
 * Keeps saved articles in a SQLite table and turns its rows into FavoriteItem objects for the
 * favourites list.
 */
package helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixnonor.crafts.others.FavoriteItem;

import java.util.ArrayList;

/** The favourites store: one row per saved article in the table "favorites". */
public class FavoritesDatabase extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "favorites.db";
    public static final String TABLE = "favorites";
    private static final int VERSION = 1;

    public FavoritesDatabase(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id column is UNIQUE, so SQLite rejects a second row for the same article id. _id
        // grows with each insert and so records the save order.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "id TEXT UNIQUE, title TEXT, image TEXT, url TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, and every saved favourite with it, before recreating
        // it empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** All favourites, the most recently saved first. */
    public ArrayList<FavoriteItem> getFavorites() {
        ArrayList<FavoriteItem> items = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"id", "title", "image", "url"},
                null, null, null, null, "_id DESC")) {
            while (cursor.moveToNext()) {
                // Column indexes follow the projection above (0 id, 1 title, 2 image, 3 url); an
                // empty table yields an empty list.
                items.add(new FavoriteItem(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
            }
        }
        return items;
    }
}
