/*
 * Caches app metadata in one SQLite table through a process-wide singleton.
 * createAppInfo(PackageInfo, PackageManager) builds an AppInfo from the package manager, insertApp
 * turns it into a row, and the fetch and lookup methods read rows back through
 * createAppInfo(Cursor). Each row carries an installed flag stored as 1 or 0, and several queries
 * filter on it together with the package name and sometimes the version code. Inserts never
 * replace existing rows, so one package can have several rows, and the update and delete methods
 * act on every row that matches their filter.
 */
package magic.flash.black.file.manager.birds.application.custom.appbackup;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppCacheDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "app_info_cache.db";
    private static final int DB_VERSION = 1;

    /**
     * Shared instance, built by the first getInstance call.
     */
    private static AppCacheDBHelper appCacheDBHelper = null;
    private static final String TABLE_NAME = "app_info_cache";

    private static final String TAG_APP_ICON = "app_icon";

    private static final String TAG_APP_INSTALLED = "installed_date";
    private static final String TAG_APP_NAME = "app_name";
    private static final String TAG_APP_PATH = "path";
    private static final String TAG_APP_PERMISSIONS = "app_permission";
    private static final String TAG_APP_SIZE = "size";
    private static final String TAG_APP_VERSION = "app_version";
    private static final String TAG_IS_INSTALLED = "installed";
    private static final String TAG_PKG_NAME = "package_name";
    /**
     * Context from the first getInstance call, used for the package manager in addPackageInfo and
     * for the install check in createAppInfo(PackageInfo, PackageManager).
     */
    private Context context;
    /**
     * String forms of the installed flag. They are passed as query arguments and parsed with
     * Integer.valueOf when written, so the column holds 1 or 0.
     */
    private static final String INSTALLED_TAG = "1";
    private static final String UNINSTALLED_TAG = "0";

    private AppCacheDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * Only the first call creates the helper. Later calls return the same object and ignore their
     * context, so the context kept is whichever one came first.
     */
    public static AppCacheDBHelper getInstance(Context context) {
        if (appCacheDBHelper == null) {
            appCacheDBHelper = new AppCacheDBHelper(context);
        }
        return appCacheDBHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Version is stored as INTEGER, size and install time as BIGINT, the icon as an encoded
        // bitmap BLOB, and permissions as one text value that createAppInfo(Cursor) splits on '#'.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + TAG_PKG_NAME + " TEXT," + TAG_APP_NAME + " TEXT," + TAG_APP_ICON + " BLOB," + TAG_APP_VERSION
                + " INTEGER," + TAG_APP_PATH + " TEXT," + TAG_APP_SIZE + " BIGINT," + TAG_APP_INSTALLED
                + " BIGINT," + TAG_APP_PERMISSIONS + " TEXT" + "," + TAG_IS_INSTALLED + " INTEGER" + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops and recreates the table, so every cached row is lost on a version change.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Always appends a new row, even when the package already has one.
     */
    public void addPackageInfo(PackageInfo pi) {
        insertApp(createAppInfo(pi, context.getPackageManager()));
    }

    public void clearAllApps() {
        getWritableDatabase().execSQL("DELETE FROM " + TABLE_NAME);
    }

    /**
     * Returns every row whose installed flag matches the argument: true selects 1 and false
     * selects 0. No ORDER BY is given, and no matching row gives an empty list.
     */
    public List<AppInfo> fetchAppList(boolean fetchinstalled) {
        String[] args = new String[]{UNINSTALLED_TAG};
        if (fetchinstalled) {
            args[0] = INSTALLED_TAG;
        }
        Cursor cursor = getReadableDatabase().query(TABLE_NAME,
                new String[]{TAG_PKG_NAME, TAG_APP_NAME, TAG_APP_ICON, TAG_APP_VERSION, TAG_APP_PATH, TAG_APP_SIZE,
                        TAG_APP_INSTALLED, TAG_APP_PERMISSIONS, TAG_IS_INSTALLED
                },
                TAG_IS_INSTALLED + "=?",
                args,
                null, null, null);
        List<AppInfo> apps = new ArrayList<AppInfo>();
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                apps.add(createAppInfo(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return apps;
    }

    /**
     * Returns null when the package has no row.
     */
    public AppInfo getAppInfobyPackage(String package_name) {
        Cursor cursor = null;
        cursor = getReadableDatabase().query(TABLE_NAME,
                new String[]{TAG_PKG_NAME, TAG_APP_NAME, TAG_APP_ICON, TAG_APP_VERSION, TAG_APP_PATH, TAG_APP_SIZE,
                        TAG_APP_INSTALLED, TAG_APP_PERMISSIONS, TAG_IS_INSTALLED
                },
                TAG_PKG_NAME + "=?",
                new String[]{package_name},
                null, null, null);
        // the last matching row wins
        AppInfo app = null;
        // moveToPosition(count - 1) picks the final row in the order SQLite returns; for example,
        // with three matches it reads position 2.
        if (cursor.getCount() > 0 && cursor.moveToPosition(cursor.getCount() - 1)) {
            app = createAppInfo(cursor);
        }
        cursor.close();
        return app;
    }

    /**
     * Overwrites the permissions text on every row of the package, whatever its version or
     * installed flag. Returns true once the update call completes, even if no row matched, while a
     * null permissionString throws inside the try and yields false.
     */
    public boolean updateLastAppPerm(String package_name, StringBuffer permissionString) {
        boolean successful = false;
        if (package_name != null) {
            try {
                SQLiteDatabase db = getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put(TAG_APP_PERMISSIONS, permissionString.toString());
                int n = db.update(TABLE_NAME, values, TAG_PKG_NAME + "=?", new String[]{package_name});
                System.out.println("<<<checking AppCacheDBHelper.updateLastAppPerm() " + n + " " + permissionString.toString());
                successful = true;
            } catch (Exception e) {
                System.out.println("<<<checking AppCacheDBHelper.updateAppInstallStatus() e " + e);
            }
        }
        return successful;
    }

    /**
     * Sets the installed flag on all rows with the app's package name, not only the row with its
     * version; for example, two cached versions of one package both become 1 when installed is
     * true. A null app returns false without touching the database.
     */
    public boolean updateAppInstallStatus(AppInfo app, boolean installed) {
        boolean status = false;
        if (app != null) {
            try {
                String n = UNINSTALLED_TAG;
                if (installed) {
                    n = INSTALLED_TAG;
                }
                SQLiteDatabase db = getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put(TAG_IS_INSTALLED, Integer.valueOf(n));
                int affectedItem = db.update(TABLE_NAME, values, TAG_PKG_NAME + "=?", new String[]{app.getPackageName()});
                System.out.println("<<<checking AppCacheDBHelper.updateAppInstallStatus() " + affectedItem);
                status = true;
            } catch (Exception e) {
                System.out.println("<<<checking AppCacheDBHelper.updateAppInstallStatus() e " + e);
            }
        }
        return status;
    }

    /**
     * Rows come back newest version first; for example, version codes 3 and 7 are returned as 7
     * then 3. With no match, moveToFirst leaves the cursor after the last row, so the loop is
     * skipped and the list is empty.
     */
    public List<AppInfo> fetchAppListByPackageName(String packageName, boolean includeAndroid) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        List<AppInfo> apps = null;
        cursor = db.query(TABLE_NAME, new String[]{TAG_PKG_NAME, TAG_APP_NAME, TAG_APP_ICON,
                TAG_APP_VERSION, TAG_APP_PATH, TAG_APP_SIZE, TAG_APP_INSTALLED, TAG_APP_PERMISSIONS,
                TAG_IS_INSTALLED},
                TAG_PKG_NAME + "=?",
                new String[]{packageName}, null, null,
                TAG_APP_VERSION + " DESC");
        apps = new ArrayList<AppInfo>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            AppInfo app = createAppInfo(includeAndroid, cursor);
            if (app != null) {
                apps.add(app);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return apps;
    }

    private AppInfo createAppInfo(boolean includeAndroid, Cursor cursor) {

        return createAppInfo(cursor);
    }

    /**
     * Column indexes 0 to 8 must follow the projection order used in fetchAppList,
     * getAppInfobyPackage and fetchAppListByPackageName. The icon blob and permissions text must
     * be non-null, or this throws.
     */
    private AppInfo createAppInfo(Cursor cursor) {
        AppInfo app = new AppInfo(cursor.getString(0));
        app.setAppName(cursor.getString(1));
        // A blob that BitmapFactory cannot decode gives a null bitmap here.
        app.setAppIcon(BitmapFactory.decodeByteArray(cursor.getBlob(2), 0, cursor.getBlob(2).length));
        app.setAppVersion(cursor.getInt(3));
        app.setPath(cursor.getString(4));
        app.setAppSize(cursor.getLong(5));
        app.setAppInstalledDate(cursor.getLong(6));
        // For example, stored text "A#B" becomes the two-entry array {"A", "B"}, which
        // setAppPermissions passes on to Utility.getHashPermissions.
        app.setAppPermissions(cursor.getString(7).split("#"));
        // Only 1 counts as installed; any other stored value reads as false.
        app.setApkInstalled(cursor.getInt(8) == 1 ? true : false);
        return app;
    }

    @SuppressLint("NewApi")
    public AppInfo createAppInfo(PackageInfo pi, PackageManager pm) {
        AppInfo app = new AppInfo(pi.packageName);
        app.setAppInstalledDate(pi.firstInstallTime);
        app.setAppVersion(pi.versionCode);
        app.setAppPermissions(pi.requestedPermissions);
        app.setPath(pi.applicationInfo.publicSourceDir);
        app.setAppName(pm.getApplicationLabel(pi.applicationInfo).toString());
        pi.applicationInfo.sourceDir = app.getPath();
        pi.applicationInfo.publicSourceDir = app.getPath();
        // File.length returns 0 for a missing file, so the size then reads 0.
        app.setAppSize(new File(pi.applicationInfo.publicSourceDir).length());
        app.setAppIcon(Utility.drawableToBitmap(pm.getApplicationIcon(pi.applicationInfo)));
        app.setApkInstalled(Utility.isPackageInstalled(context, pi.packageName));
        return app;
    }

    /**
     * Adds one row per call with a new autoincrement id, so calling it twice for the same package
     * leaves two rows. Exceptions while building or writing the row are caught and reported as
     * false, and a null app also returns false.
     */
    public boolean insertApp(AppInfo app) {
        boolean success = false;
        if (app != null) {
            try {
                SQLiteDatabase db = getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put(TAG_PKG_NAME, app.getPackageName());
                values.put(TAG_APP_NAME, app.getAppName());
                values.put(TAG_APP_ICON, Utility.bitmapToByteArray(app.getAppIconBitmap()));
                values.put(TAG_APP_VERSION, app.getAppVersion());
                values.put(TAG_APP_PATH, app.getPath());
                values.put(TAG_APP_SIZE, app.getAppSize());
                values.put(TAG_APP_INSTALLED, app.getAppInstalledDate());
                // The permission column gets the buffer built by setAppPermissions, or an empty
                // string if permissions were never set.
                values.put(TAG_APP_PERMISSIONS, app.getPermissions().toString());
                System.out.println("<<<checking insert " + app.getPermissions().toString());
                if (app.isApkInstalled()) {
                    values.put(TAG_IS_INSTALLED, Integer.valueOf(INSTALLED_TAG));
                } else {
                    values.put(TAG_IS_INSTALLED, Integer.valueOf(UNINSTALLED_TAG));
                }
                db.insert(TABLE_NAME, null, values);
                success = true;
            } catch (Exception e) {
                System.out.println("<<<checking AppCacheDBHelper.insertApp() e " + e);
            }
        }
        return success;
    }

    /**
     * True when some row has this package, installed flag 1 and exactly the app's version code.
     * The version is appended into the SQL as a number, while the package name is bound as an
     * argument.
     */
    public boolean isApkInstalled(AppInfo appInfo) {
        boolean result = false;
        Cursor cursor = getReadableDatabase().query(TABLE_NAME, null,
                new StringBuilder(TAG_PKG_NAME + "=? AND " + TAG_IS_INSTALLED + "=1 AND " + TAG_APP_VERSION + "=")
                        .append(appInfo.getAppVersion()).toString(),
                new String[]{appInfo.getPackageName()}, null, null, null);
        if (cursor.getCount() > 0) {
            result = true;
        }
        cursor.close();
        return result;
    }

    /**
     * Same check as isApkInstalled, but for rows with installed flag 0.
     */
    public boolean isAppArchived(AppInfo appInfo) {
        boolean result = false;
        Cursor cursor = getReadableDatabase().query(TABLE_NAME, null,
                new StringBuilder(TAG_PKG_NAME + "=? AND " + TAG_IS_INSTALLED + "=0 AND " + TAG_APP_VERSION + "=")
                        .append(appInfo.getAppVersion()).toString(),
                new String[]{appInfo.getPackageName()}, null, null, null);
        if (cursor.getCount() > 0) {
            result = true;
        }
        cursor.close();
        return result;
    }

    /**
     * Deletes only the installed rows of the package; its rows flagged 0 stay.
     */
    public void removeApp(String packageName) {
        getWritableDatabase().delete(TABLE_NAME,
                TAG_PKG_NAME + "=? AND " + TAG_IS_INSTALLED + "=1",
                new String[]{packageName});
    }

    /**
     * Deletes rows that match the app's package, version and installed state together; a null app
     * is ignored.
     */
    public void removeApp(AppInfo appInfo) {
        if (appInfo != null) {
            getWritableDatabase().execSQL("DELETE FROM " + TABLE_NAME + " WHERE " + TAG_PKG_NAME + "=? AND " + TAG_APP_VERSION + "=? AND " + TAG_IS_INSTALLED + "=?", new Object[]{appInfo.getPackageName(), Integer.valueOf(appInfo.getAppVersion()), Boolean.valueOf(appInfo.isApkInstalled())});
        }
    }

    /**
     * Expects the flag as text, "1" or "0" as stored, and deletes every row with that flag.
     */
    public void clearAppsOnInstallStatus(String installed_status) {
        SQLiteDatabase db = getWritableDatabase();
        String query = "DELETE FROM " + TABLE_NAME + " WHERE " + TAG_IS_INSTALLED + "=?";
        db.setLockingEnabled(true);
        db.execSQL(query, new Object[]{installed_status});
        db.setLockingEnabled(false);
    }
}
