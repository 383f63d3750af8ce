/*
 * Robolectric tests that open AllBackupActivity the way the drawer does and back up rows that the
 * tests insert into Settings.System and UserDictionary.Words. They then check the listed files,
 * dialogs, share intents, overriding, selection and restore. setUp registers TableProvider under
 * both authorities, resets the backup preferences and empties MainActivity.DIR, so every test
 * starts with no backup files. The helpers all act on the activity that open() last built, and
 * each helper that clicks calls SampleFiles.finishBackgroundWork before returning, so the
 * assertions after it run only once that call is done. The last test runs ExportTask with no
 * screen at all.
 */
package magic.flash.black.file.manager.birds;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.provider.UserDictionary;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import magic.flash.black.file.manager.birds.application.custom.systembackup.AllBackupActivity;
import magic.flash.black.file.manager.birds.application.custom.systembackup.AppPreference;
import magic.flash.black.file.manager.birds.application.custom.systembackup.exporter.ExportTask;
import magic.flash.black.file.manager.birds.application.custom.systembackup.exporter.SettingsExporter;
import magic.flash.black.file.manager.birds.application.custom.systembackup.exporter.UserDictionaryExporter;
import magic.flash.black.file.manager.birds.application.folders.MainActivity;
import providers.TableProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SystemBackupTest {
	/**
	 * Reaches TableProvider for both authorities once setUp has registered them; put, count and
	 * the restore checks all go through it.
	 */
	private ContentResolver resolver;
	/**
	 * Set only by open(), so every other helper needs open() to have run first in the test.
	 */
	private AllBackupActivity activity;

	@Before
	public void setUp() {
		// TableProvider serves the authorities behind Settings.System.CONTENT_URI and
		// UserDictionary.Words.CONTENT_URI, which gives the tests tables they can insert into,
		// delete from and query.
		Robolectric.setupContentProvider(TableProvider.class, "settings");
		Robolectric.setupContentProvider(TableProvider.class, "user_dictionary");
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
		AppPreference preference = AppPreference.getInstance(RuntimeEnvironment.getApplication());
		// With override off, btn_backup adds a file straight away; the first test turns it on
		// later to reach the warning dialog.
		preference.setOverrideBackup(false);
		// Starting from "NA" means the last test can only pass if its own export writes a path
		// containing settings_export_.
		preference.setLastBackupPath(SettingsExporter.ID, "NA");
		// as MainActivity.onCreate sets it before the drawer can open a backup screen
		MainActivity.DIR = new File(preference.getStorageLocation());
		// Leftover files would change counts such as "Total backups: 1"; listFiles gives null
		// while the folder does not exist yet, hence the check.
		File[] old = MainActivity.DIR.listFiles();
		if (old != null) for (File file : old) file.delete();
	}

	/** The screen as the drawer opens it. */
	private AllBackupActivity open(String title, int nameid, int id) {
		// The extras pick the exporter: title goes into messages such as "No Settings backup
		// found", while nameid and id come from the exporter class.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllBackupActivity.class);
		intent.putExtra("title", title).putExtra("nameid", nameid).putExtra("id", id);
		// setup() takes the activity through create, start and resume, so its list is loaded when
		// open() returns.
		activity = Robolectric.buildActivity(AllBackupActivity.class, intent).setup().get();
		return activity;
	}

	private void click(int id) throws InterruptedException {
		activity.findViewById(id).performClick();
		SampleFiles.finishBackgroundWork();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private ListView list() {
		// Idling runs what was posted to the main looper, such as adapter updates, before the rows
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) activity.findViewById(R.id.backup_list);
		// A ListView creates its child row views only on layout, so without this fixed 480 by 800
		// frame getChildAt(0) would return null.
		list.layout(0, 0, 480, 800);
		return list;
	}

	private void put(Uri uri, String column, String value, String column2, String value2) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		values.put(column2, value2);
		resolver.insert(uri, values);
	}

	private int count(Uri uri) {
		Cursor cursor = resolver.query(uri, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	private void restoreFirstRow() throws InterruptedException {
		ListView list = list();
		list.performItemClick(list.getChildAt(0), 0, 0);
		SampleFiles.finishBackgroundWork();
	}

	private static void press(AlertDialog dialog, int button) throws InterruptedException {
		dialog.getButton(button).performClick();
		SampleFiles.finishBackgroundWork();
	}

	/** The files the chooser that the last startActivity opened sends. */
	private ArrayList<Uri> sharedFiles() {
		// getNextStartedActivity removes the intent it returns, so each call reads the next
		// started activity; the chooser carries the ACTION_SEND_MULTIPLE intent in EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		return send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
	}

	@Test
	public void settingsBackupListsSharesOverridesAndRestores() throws Exception {
		open("Settings", SettingsExporter.NAMEID, SettingsExporter.ID);
		// With the folder empty, the screen shows the no-backup layout, and its message is built
		// from the title extra.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.no_backup_layout).getVisibility());
		assertEquals("No Settings backup found", text(R.id.no_backup_msg));

		put(Settings.System.CONTENT_URI, "name", "screen_brightness", "value", "102");
		put(Settings.System.CONTENT_URI, "name", "font_scale", "value", "1.0");
		// Two rows were inserted, so the row label below reads "Settings (2) ", the count of
		// exported entries followed by a space.
		click(R.id.btn_first_backup);
		File first = activity.adapter.files.get(0);
		assertTrue(first.getName().startsWith("settings_export_"));
		AlertDialog complete = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Your backup is complete.", shadowOf(complete).getMessage().toString());
		// The positive button of the completion dialog shares the new file, which sharedFiles
		// reads back from the chooser.
		press(complete, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Uri.fromFile(first), sharedFiles().get(0));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.backup_layout).getVisibility());
		assertEquals("Total backups: 1", text(R.id.total_backups));
		View row = list().getChildAt(0);
		assertEquals("Settings (2) ", ((TextView) row.findViewById(R.id.txt_total)).getText().toString());
		assertFalse(((TextView) row.findViewById(R.id.txt_time)).getText().toString().isEmpty());

		// With override off, the second backup just adds a file, so the count goes from 1 to 2.
		click(R.id.btn_backup);
		assertEquals(2, activity.adapter.getCount());
		assertEquals("Total backups: 2", text(R.id.total_backups));

		// with override on, a warning comes first; yes backs up and the older file goes
		AppPreference.getInstance(activity).setOverrideBackup(true);
		// The list keeps the newest first, so index 1 holds the older file, the one the override
		// must remove.
		File second = activity.adapter.files.get(1);
		click(R.id.btn_backup);
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The older backup will be replaced. Go on?", shadowOf(warning).getMessage().toString());
		// While the warning is open nothing has been written, so the count stays 2; after yes one
		// file is added and one deleted, which again gives 2.
		assertEquals(2, activity.adapter.getCount());
		press(warning, DialogInterface.BUTTON_POSITIVE);
		assertFalse(second.exists());
		assertEquals(2, activity.adapter.getCount());

		// tapping a backup puts its rows back
		resolver.delete(Settings.System.CONTENT_URI, null, null);
		// The table was emptied first, so the toast's 2 and the brightness value 102 can only come
		// from the backup file.
		restoreFirstRow();
		assertEquals("Restored 2 entries", ShadowToast.getTextOfLatestToast());
		Cursor cursor = resolver.query(Settings.System.CONTENT_URI, null, "name = ?", new String[] { "screen_brightness" }, null);
		assertTrue(cursor.moveToFirst());
		assertEquals("102", cursor.getString(cursor.getColumnIndex("value")));
		cursor.close();
	}

	@Test
	public void longPressSelectAllShareAndDelete() throws Exception {
		open("Settings", SettingsExporter.NAMEID, SettingsExporter.ID);
		put(Settings.System.CONTENT_URI, "name", "font_scale", "value", "1.0");
		click(R.id.btn_first_backup);
		click(R.id.btn_backup);
		ListView list = list();
		// A long press starts selection with row 1 marked; the title then shows the selected
		// count, "Settings(1)".
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
		assertEquals("Settings(1)", text(R.id.txt_backupname));
		shadowOf(activity).clickMenuItem(R.id.backupmenu_share);
		assertEquals(1, sharedFiles().size());

		shadowOf(activity).clickMenuItem(R.id.backupmenu_selectall);
		assertEquals("Settings(2)", text(R.id.txt_backupname));
		shadowOf(activity).clickMenuItem(R.id.backupmenu_share);
		assertEquals(2, sharedFiles().size());

		// Copied before the delete, which empties adapter.files, so the test can still check that
		// both files are gone.
		File[] files = activity.adapter.files.toArray(new File[0]);
		shadowOf(activity).clickMenuItem(R.id.backupmenu_delete);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(files[0].exists() || files[1].exists());
		// With no files left, the empty layout returns and the title goes back to "Settings
		// Backup".
		assertEquals(View.VISIBLE, activity.findViewById(R.id.no_backup_layout).getVisibility());
		assertEquals("Settings Backup", text(R.id.txt_backupname));

		// after a delete the menu's Select all, and after back the All button, select every row
		click(R.id.btn_first_backup);
		// Two new files: the menu's Select all must still reach both after the earlier delete, and
		// after back, btn_selectall must do the same.
		click(R.id.btn_backup);
		list = list();
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		shadowOf(activity).clickMenuItem(R.id.backupmenu_selectall);
		assertEquals("Settings(2)", text(R.id.txt_backupname));
		activity.onBackPressed();
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		click(R.id.btn_selectall);
		assertEquals("Settings(2)", text(R.id.txt_backupname));
	}

	@Test
	public void userDictionaryBackupListsOnlyItsOwnFilesAndRestoresWords() throws Exception {
		// a settings backup is not listed on the user dictionary screen
		MainActivity.DIR.mkdirs();
		// An empty file with the settings prefix; the dictionary screen lists only files of its
		// own exporter, so it still reports no backup.
		new FileOutputStream(new File(MainActivity.DIR, "settings_export_1000.xml")).close();
		open("User dictionary", UserDictionaryExporter.NAMEID, UserDictionaryExporter.ID);
		assertEquals("No User dictionary backup found", text(R.id.no_backup_msg));

		// No words exist yet, so the backup only shows a toast and writes no file.
		click(R.id.btn_first_backup);
		assertEquals("Nothing to back up", ShadowToast.getTextOfLatestToast());
		assertEquals(0, activity.adapter.getCount());

		put(UserDictionary.Words.CONTENT_URI, "word", "Robolectric", "locale", "en_US");
		// The word holds a newline, an ampersand and double quotes; the exact-match query after
		// the restore proves the file kept them unchanged.
		put(UserDictionary.Words.CONTENT_URI, "word", "line\nbreak & \"quote\"", "locale", "en_US");
		click(R.id.btn_first_backup);
		View row = list().getChildAt(0);
		assertEquals("User dictionary (2) ", ((TextView) row.findViewById(R.id.txt_total)).getText().toString());

		resolver.delete(UserDictionary.Words.CONTENT_URI, null, null);
		restoreFirstRow();
		assertEquals(2, count(UserDictionary.Words.CONTENT_URI));
		Cursor cursor = resolver.query(UserDictionary.Words.CONTENT_URI, null, "word = ?", new String[] { "line\nbreak & \"quote\"" }, null);
		assertEquals(1, cursor.getCount());
		cursor.close();
	}

	@Test
	public void manyEqualDatesSortAndMarksFollowAddedAndRemovedFiles() throws Exception {
		// file-name dates 0, 1 and 2 over and over in a folder of 40 backups
		MainActivity.DIR.mkdirs();
		// File i is named settings_export_i_(i mod 3).xml, so i = 7 gives settings_export_7_1.xml;
		// the 40 files share only three date values, and sorting meets many ties.
		for (int i = 0; i < 40; i++)
			new FileOutputStream(new File(MainActivity.DIR, "settings_export_" + i + "_" + i % 3 + ".xml")).close();
		open("Settings", SettingsExporter.NAMEID, SettingsExporter.ID);
		assertEquals("Total backups: 40", text(R.id.total_backups));

		ListView list = list();
		// Row 1 is marked. Adding a file and then removing the one at index 0 both shift
		// positions, and getList must still return the same marked File each time.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
		File marked = activity.adapter.files.get(1);
		activity.adapter.add(new File(MainActivity.DIR, "settings_export_99.xml"), true);
		assertEquals(Arrays.asList(marked), activity.getList());
		activity.adapter.remove(activity.adapter.files.get(0));
		assertEquals(Arrays.asList(marked), activity.getList());
	}

	@Test
	public void exportWithoutAdapterUnderBackupLimitSavesItsPath() throws Exception {
		AppPreference preference = AppPreference.getInstance(RuntimeEnvironment.getApplication());
		// One export stays under a limit of 5, the case the test name covers.
		preference.setMaxBackup(SettingsExporter.ID, "5");
		put(Settings.System.CONTENT_URI, "name", "font_scale", "value", "1.0");
		// Runs the export with its first two arguments null, the no-adapter case, then waits for
		// it before reading the saved path.
		new ExportTask(null, null, RuntimeEnvironment.getApplication(), SettingsExporter.ID).execute();
		SampleFiles.finishBackgroundWork();
		assertTrue(preference.getLastBackupPath(SettingsExporter.ID).contains("settings_export_"));
	}
}
