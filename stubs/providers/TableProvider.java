// Stand-in for the device's own content providers (stubs/), which Robolectric does not have: the
// media store (authority "media": images, video, audio and files tables), and equally settings and
// user_dictionary. An SQLite table in memory per URI path: content://media/external/images/media
// keeps its rows in table "external_images_media"; a last path segment that is a number is a row
// _id. Columns are made as they are first named by an insert, a projection, a selection or a sort
// order, so any query the app sends works once its rows are inserted. Register it with
// Robolectric.setupContentProvider(TableProvider.class, "media") and insert the rows for the
// files a run creates.
package providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each call first creates the table the URI names, plus any plain column names found in the
 * values, projection, selection or sort order. It then runs the matching SQLiteDatabase call on
 * one in-memory database, and a trailing numeric segment becomes "_id = n" ahead of the selection.
 * The device's media provider has a fixed set of columns and fails on a column it lacks, but this
 * stub adds such a column instead.
 */
public class TableProvider extends ContentProvider {

	/** A word followed by a comparison: the columns a selection names. */
	private static final Pattern SELECTION_COLUMN = Pattern.compile("(\\w+)\\s*(?:=|!=|<>|<|>|(?i:like|is|in|glob|between)\\b)");
	private static final Pattern COLUMN = Pattern.compile("\\w+");
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table = table(uri);
		List<String> columns = new ArrayList<String>();
		if (projection != null) columns.addAll(Arrays.asList(projection));
		if (sortOrder != null) for (String part : sortOrder.split(","))
			columns.add(part.trim().split("\\s+")[0]);
		addColumns(table, columns, "NUMERIC");
		addSelectionColumns(table, selection);
		// SQLite keeps a "*" query compiled, so one compiled before a column was added would leave it out
		if (projection == null) projection = allColumns(table);
		return db.query(quote(table), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		String table = table(uri);
		for (String key : values.keySet())
			addColumns(table, Arrays.asList(key), type(values.get(key)));
		return ContentUris.withAppendedId(uri, db.insert(quote(table), "_id", values));
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String table = table(uri);
		for (String key : values.keySet())
			addColumns(table, Arrays.asList(key), type(values.get(key)));
		addSelectionColumns(table, selection);
		return db.update(quote(table), values, where(uri, selection), selectionArgs);
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		String table = table(uri);
		addSelectionColumns(table, selection);
		return db.delete(quote(table), where(uri, selection), selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * The path segments joined with "_", without a trailing row id; the table is made if missing.
	 */
	private String table(Uri uri) {
		List<String> segments = new ArrayList<String>(uri.getPathSegments());
		if (rowId(uri) != null) segments.remove(segments.size() - 1);
		String table = TextUtils.join("_", segments);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + quote(table) + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
		return table;
	}

	private static String rowId(Uri uri) {
		String last = uri.getLastPathSegment();
		return last != null && last.matches("\\d+") ? last : null;
	}

	private static String where(Uri uri, String selection) {
		String id = rowId(uri);
		if (id == null) return selection;
		return "_id = " + id + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
	}

	private void addSelectionColumns(String table, String selection) {
		if (selection == null) return;
		List<String> columns = new ArrayList<String>();
		Matcher matcher = SELECTION_COLUMN.matcher(selection);
		while (matcher.find())
			columns.add(matcher.group(1));
		addColumns(table, columns, "NUMERIC");
	}

	private String[] allColumns(String table) {
		Cursor info = db.rawQuery("PRAGMA table_info(" + quote(table) + ")", null);
		String[] columns = new String[info.getCount()];
		while (info.moveToNext())
			columns[info.getPosition()] = quote(info.getString(1));
		info.close();
		return columns;
	}

	/**
	 * Adds the plain column names that the table lacks; expressions and numbers are left alone.
	 */
	private void addColumns(String table, List<String> columns, String type) {
		Set<String> existing = new HashSet<String>();
		Cursor info = db.rawQuery("PRAGMA table_info(" + quote(table) + ")", null);
		while (info.moveToNext())
			existing.add(info.getString(1).toLowerCase());
		info.close();
		for (String column : columns) {
			if (COLUMN.matcher(column).matches() && !column.matches("\\d+") && existing.add(column.toLowerCase()))
				db.execSQL("ALTER TABLE " + quote(table) + " ADD COLUMN " + quote(column) + " " + type);
		}
	}

	private static String type(Object value) {
		if (value instanceof Float || value instanceof Double) return "REAL";
		if (value instanceof Number || value instanceof Boolean) return "INTEGER";
		if (value instanceof byte[]) return "BLOB";
		return "TEXT";
	}

	private static String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
}
