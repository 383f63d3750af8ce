/*
 * A ContentProvider over one SQLite table. Every method ignores the URI path, acts on that table
 * and passes selection, arguments and sort through. SearchCore fills it with insert and empties it
 * with a delete that has no selection.
 */
package magic.flash.black.file.manager.birds.application.custom;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Holds the files SearchCore found, one row (_id, NAME, PATH) each. The rows outlive the process,
 * so the apps page can show the last scan's results before a new scan ends.
 */
public class SearchResultsProvider extends ContentProvider {

	public static final String AUTHORITY = "magic.flash.black.file.manager.birds.searchresults";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
	private static final String TABLE = "results";
	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// The database opens on the first query, insert, delete or update, not here. It is at
		// version 1, and onUpgrade does nothing.
		helper = new SQLiteOpenHelper(getContext(), "searchresults.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, NAME TEXT, PATH TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// No grouping is applied. A null projection returns all three columns.
		return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The new row's id is appended to CONTENT_URI. SQLiteDatabase.insert returns -1 on
		// failure, and that value ends up in the URI as is.
		return ContentUris.withAppendedId(CONTENT_URI, helper.getWritableDatabase().insert(TABLE, null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// A null selection deletes every row; this is how earlier results are dropped.
		return helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is declared for any URI.
		return null;
	}
}
