/*
 * Wraps one private SharedPreferences file named "AllBackupPreference" behind typed getters and
 * setters, each with its own key and default. getInstance keeps a single instance in a static
 * field, so the context passed on the first call picks the preferences used from then on. Every
 * setter and clear commits synchronously and then writes all stored entries to a file of the same
 * name at the root of external storage, one "key: value" line each. Per-id settings append the id
 * to a key prefix.
 */
package magic.flash.black.file.manager.birds.application.custom.systembackup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Map;

import magic.flash.black.file.manager.birds.application.custom.appbackup.Utility;

/**
 * Its used to save the values in to preference
 * 
 */

public class AppPreference {

	private SharedPreferences share;
	private static AppPreference instance;

	private AppPreference(final Context context) {

		share = context.getSharedPreferences("AllBackupPreference", Context.MODE_PRIVATE);

	}

	/**
	 * Later calls ignore their context and return the first instance.
	 */
	public static AppPreference getInstance(final Context context) {

		if (instance == null) {
			instance = new AppPreference(context);
		}
		return instance;
	}

	/*
	 * get methods
	 */

	private boolean getBoolean(String key, boolean defValue) {

		return share.getBoolean(key, defValue);
	}

	private int getInt(String key, int defValue) {

		return share.getInt(key, defValue);
	}

	private long getLong(String key, long defValue) {

		return share.getLong(key, defValue);
	}

	private String getString(String key, String defValue) {

		return share.getString(key, defValue);
	}

	/*
	 * Set methods
	 */
	private boolean setBoolean(String key, boolean value) {
		// commit writes synchronously and returns false if saving failed; the external copy is
		// written either way before that result is returned.
		boolean result = false;
		SharedPreferences.Editor edit = share.edit();
		edit.putBoolean(key, value);
		result = edit.commit();
		writetoSD(share);
		return result;
	}

	private boolean setInt(String key, int value) {
		boolean result = false;
		SharedPreferences.Editor edit = share.edit();
		edit.putInt(key, value);
		result = edit.commit();
		writetoSD(share);
		return result;
	}

	private boolean setLong(String key, long value) {
		boolean result = false;
		SharedPreferences.Editor edit = share.edit();
		edit.putLong(key, value);
		result = edit.commit();
		writetoSD(share);
		return result;
	}

	private boolean setString(String key, String value) {
		boolean result = false;
		SharedPreferences.Editor edit = share.edit();
		edit.putString(key, value);
		result = edit.commit();
		writetoSD(share);
		return result;
	}

	/**
	 * Overwrites the whole file on each call rather than appending; any exception is caught and
	 * printed to standard output, so callers never see it.
	 */
	public static void writetoSD(SharedPreferences spref) {

		try {
			File fDir = new File(Environment.getExternalStorageDirectory().toString());
			File file = new File(fDir, "AllBackupPreference");
			FileWriter fWriter = new FileWriter(file);
			PrintWriter printWriter = new PrintWriter(fWriter);
			Map<String, ?> keys = spref.getAll();
			for (Map.Entry<String, ?> entry : keys.entrySet()) {
				printWriter.println(entry.getKey() + ": " + entry.getValue().toString());
			}
			printWriter.close();
			fWriter.close();
		} catch (Exception e) {
			System.out.println("<<<checking AppPreference.writetoSD() " + e);
		}
	}

	/*
	 * Boolean preference
	 */
	private static final String FETCH_INFO = "fetch_info";

	public void setfetchInfo(boolean show) {
		setBoolean(FETCH_INFO, show);
	}

	public boolean fetchAppsInfo() {
		return getBoolean(FETCH_INFO, false);
	}

	public void setHideDataWarnings(boolean hide) {
		setBoolean("hideincompletedatawarnings", hide);
	}

	public boolean getHideDataWarnings() {
		// Defaults to true, so warnings count as hidden until set false.
		return getBoolean("hideincompletedatawarnings", true);
	}

	/**
	 * Preference Override backup / app backup
	 */
	public void setOverrideBackup(boolean override) {
		setBoolean("overridebackup", override);
	}

	public boolean getOverrideBackup() {
		return getBoolean("overridebackup", false);
	}

	/**
	 * Backup reminder
	 */
	private static final String KEY_BACKUP_REMINDER = "backup_reminder";

	public void setBackupReminder(boolean remind) {
		setBoolean(KEY_BACKUP_REMINDER, remind);
	}

	public boolean getBackupReminder() {
		return getBoolean(KEY_BACKUP_REMINDER, false);
	}

	/**
	 * Delete Old Version Apk
	 */
	private static final String KEY_DELETE_OLDAPK = "delete_oldapk";

	public void setDeleteOldApk(boolean delete) {
		setBoolean(KEY_DELETE_OLDAPK, delete);
	}

	public boolean getDeleteOldApk() {
		return getBoolean(KEY_DELETE_OLDAPK, false);
	}

	/**
	 * Auto AppBackup
	 */
	private static final String KEY_AUTO_APPBACKUP = "auto_appbackup";

	public void setAutoAppBackup(boolean auto) {
		setBoolean(KEY_AUTO_APPBACKUP, auto);
	}

	public boolean getAutoAppBackup() {
		// Defaults to true, as does the RAM alert; the other boolean flags default to false.
		return getBoolean(KEY_AUTO_APPBACKUP, true);
	}

	/**
	 * RAM use alert
	 */
	private static final String KEY_RAM_USE = "ramuse";

	public void setRamUsealert(boolean alert) {
		setBoolean(KEY_RAM_USE, alert);
	}

	public boolean getRamUsealert() {
		return getBoolean(KEY_RAM_USE, true);
	}

	/**
	 * Last Backup date
	 */
	private static final String KEY_LAST_BACKUP = "last_backup_day";

	public void setLastBackup(long last_date) {
		setLong(KEY_LAST_BACKUP, last_date);
	}

	public long getLastBackup() {
		// 0 means no backup date has been stored.
		return getLong(KEY_LAST_BACKUP, 0);
	}

	/**
	 * user image path
	 */

	public void setUserImagePath(String path) {
		setString("user.imagepath", path);
	}

	public String getUserImagePath() {
		// "NA" marks an unset path, as in getLastBackupPath.
		return getString("user.imagepath", "NA");
	}

	/**
	 * APP Language
	 */
	private static final String KEY_APP_LANGUAGE = "app_lang";

	public void setAppLanguage(int language) {
		setInt(KEY_APP_LANGUAGE, language);
	}

	public int getAppLanguage() {
		return getInt(KEY_APP_LANGUAGE, 0);
	}

	/**
	 * Max Backup
	 */

	private final static String KEY_MAX_BACKUP_COUNT = "maxbackup_";

	public void setMaxBackup(int id, String count) {
		// The key is the prefix plus the id, so id 3 uses "maxbackup_3"; the limit is kept as
		// text.
		setString(KEY_MAX_BACKUP_COUNT + id, count);
	}

	public String getMaxBackup(int id) {
		return getString(KEY_MAX_BACKUP_COUNT + id, "No limit");
	}

	/**
	 * Auto Backup Selection
	 */

	private final static String KEY_AUTO_BACKUP_SELECTION = "autobackup_s";

	public void setAutoBackupSelection(int id, String selection) {
		setString(KEY_AUTO_BACKUP_SELECTION + id, selection);
	}

	public String getAutoBackupSelection(int id) {
		// Stored as text per id, "Never" when unset.
		return getString(KEY_AUTO_BACKUP_SELECTION + id, "Never");
	}

	/**
	 * Auto Backup time
	 */

	private final static String KEY_AUTO_BACKUP_TIME = "autobackup_t";

	public void setAutoBackupTime(int id, long time) {
		setLong(KEY_AUTO_BACKUP_TIME + id, time);
	}

	public long getAutoBackupTime(int id) {
		// 0 when no time is stored for this id.
		return getLong(KEY_AUTO_BACKUP_TIME + id, 0);
	}

	/**
	 * App count
	 */

	private final static String KEY_APP_COUNT = "app_count";

	public void setAppCount(int count) {
		setInt(KEY_APP_COUNT, count);
	}

	public int getAppCount() {
		return getInt(KEY_APP_COUNT, 0);
	}

	/**
	 * Cycle Number 
	 */
	public void setCycleCount(String count) {
		setString("cyclecount", count);
	}

	public String getCycleCount() {
		// Stored as text, so callers parse it; the default parses to 0.
		return getString("cyclecount", "0");
	}

	/**
	 * Storage Location 
	 */
	public void setStorageLocation(String location) {
		setString("storage.location", location);
	}

	public String getStorageLocation() {
		// Falls back to Utility.STANDARD_DIRNAME when no location is stored.
		return getString("storage.location", Utility.STANDARD_DIRNAME);
	}

	/**
	 * Last backup path
	 * 
	 */
	private final static String KEY_BACKUP_ID = "backup_";

	public void setLastBackupPath(int id, String path) {
		// The id is appended to the prefix, so id 2 uses the key "backup_2".
		setString(KEY_BACKUP_ID + String.valueOf(id), path);
	}

	public String getLastBackupPath(int id) {
		return getString(KEY_BACKUP_ID + String.valueOf(id), "NA");
	}

	/*
	 * Clear the Preference
	 */
	public void clear() {
		// Removes every key; the external dump is then rewritten with no entries.
		SharedPreferences.Editor edit = share.edit();
		edit.clear();
		edit.commit();
		writetoSD(share);

	}

}
