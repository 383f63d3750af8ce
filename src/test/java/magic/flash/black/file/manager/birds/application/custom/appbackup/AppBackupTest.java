/*
 * Robolectric tests for AppBackupActivity and its app cache. setUp installs three packages into
 * the shadow package manager, each backed by a file of a chosen size, clears the AppCacheDBHelper
 * singleton and the backup folder, and makes AsyncTasks run on the calling thread, so idle()
 * finishes any loading by running what they post to the main looper. The tests list installed user
 * apps, copy one APK into AppBackupActivity.PATH and offer it for install, select and reload rows,
 * feed package broadcasts to the manifest's receiver, recreate the activity and query the cache by
 * package name.
 */
package magic.flash.black.file.manager.birds.application.custom.appbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import magic.flash.black.file.manager.birds.R;

@RunWith(RobolectricTestRunner.class)
// tall enough for every row to be on screen
@Config(qualifiers = "h1200dp")
public class AppBackupTest {

	private Context context;
	/**
	 * Shadow of the application's package manager, used to install, delete and register archive
	 * info for packages.
	 */
	private ShadowPackageManager pm;

	@Before
	public void setUp() throws IOException {
		context = RuntimeEnvironment.getApplication();
		pm = shadowOf(context.getPackageManager());
		// the cache helper is a singleton that would outlive this test's database
		ReflectionHelpers.setStaticField(AppCacheDBHelper.class, "appCacheDBHelper", null);
		// Every AsyncTask's background work now runs at once on the thread that executes it, which
		// leaves only the posted results for idle() to run.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Set before any activity starts, so the screen sees external storage as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Leftover copies would fill the archived tab; listFiles gives null if the folder is
		// missing, which the loop condition allows.
		File[] old = new File(AppBackupActivity.PATH).listFiles();
		for (int i = 0; old != null && i < old.length; i++)
			old[i].delete();
		// Alpha has 2048 bytes and two permissions, Beta has 100 bytes and none, and Sys carries
		// FLAG_SYSTEM and must be left out of the list.
		install("com.example.alpha", "Alpha", 0, 2048, "android.permission.CAMERA", "android.permission.INTERNET");
		install("com.example.beta", "Beta", 0, 100);
		install("com.example.sys", "Sys", ApplicationInfo.FLAG_SYSTEM, 10);
	}

	private void install(String pkg, String label, int flags, int size, String... perms) throws IOException {
		File apk = new File(context.getFilesDir(), pkg + ".apk");
		try (FileOutputStream out = new FileOutputStream(apk)) {
			// The APK's length is the size the list shows, so 2048 zero bytes become "2 KB".
			out.write(new byte[size]);
		}
		PackageInfo pi = packageInfo(pkg, label, apk.getPath());
		pi.applicationInfo.flags = flags;
		// No permissions gives null rather than an empty array, the case behind Beta's "0
		// permissions".
		pi.requestedPermissions = perms.length > 0 ? perms : null;
		pi.firstInstallTime = 1577880000000L; // 1 Jan 2020
		pm.installPackage(pi);
	}

	/**
	 * The installed packages and the archive info the first test registers are both built here, so
	 * they share a package name and versionCode 3.
	 */
	private static PackageInfo packageInfo(String pkg, String label, String path) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.versionCode = 3;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.nonLocalizedLabel = label;
		pi.applicationInfo.sourceDir = path;
		pi.applicationInfo.publicSourceDir = path;
		return pi;
	}

	/** Runs the main looper's tasks and the next frame, which lays out changed lists. */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The row view of the app called name, or null. */
	private static View row(ListView list, String name) {
		// Only rows laid out on screen are children, which is why the class asks for a 1200dp tall
		// screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			if (name.equals(((TextView) v.findViewById(R.id.app_name)).getText().toString()))
				return v;
		}
		return null;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void tapRow(ListView list, View row) {
		// The position comes from the view, so the right row is tapped even after the list
		// reorders.
		int pos = list.getPositionForView(row);
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
	}

	@Test
	public void backupListsUserAppsArchivesOneAndRestoresIt() throws IOException {
		// a file the package parser can't read is no backup
		new File(AppBackupActivity.PATH).mkdirs();
		// No archive info is registered for this file, so the parser returns nothing and the file
		// must not be listed as a backup.
		new FileOutputStream(new File(AppBackupActivity.PATH, "Junk.apk")).close();
		AppBackupActivity activity = Robolectric.buildActivity(AppBackupActivity.class).setup().get();
		idle();
		ListView installed = (ListView) activity.findViewById(R.id.installed_list);
		View alpha = row(installed, "Alpha");
		assertEquals("2 KB | 01 Jan 2020", text(alpha, R.id.txt_size_date));
		assertEquals("2 permissions", text(alpha, R.id.app_per_count));
		assertEquals("0 permissions", text(row(installed, "Beta"), R.id.app_per_count));
		assertNull("system apps are not listed", row(installed, "Sys"));

		alpha.findViewById(R.id.app_per_count).performClick();
		AlertDialog perms = ShadowAlertDialog.getLatestAlertDialog();
		// The permissions are listed one per line, in the order the package requested them.
		assertEquals("android.permission.CAMERA\nandroid.permission.INTERNET",
				shadowOf(perms).getMessage().toString());
		perms.dismiss();

		ListView archived = (ListView) activity.findViewById(R.id.archived_list);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_no_backup).getVisibility());
		// the APK parser of the backed-up copy
		File copy = new File(AppBackupActivity.PATH, "Alpha.apk");
		// Registered before the backup, so that once the copy is written it parses as Alpha when
		// the archived tab loads.
		pm.setPackageArchiveInfo(copy.getPath(), packageInfo("com.example.alpha", "Alpha", copy.getPath()));

		tapRow(installed, alpha);
		assertTrue(((CheckBox) alpha.findViewById(R.id.app_select)).isChecked());
		assertEquals("1 selected", activity.getSupportActionBar().getTitle().toString());
		// The copy must have the original's 2048 bytes and is named after the app label,
		// "Alpha.apk".
		activity.findViewById(R.id.btn_backup).performClick();
		idle();
		assertEquals(2048, copy.length());
		assertEquals("Archived", text(row(installed, "Alpha"), R.id.txt_archived));
		assertEquals("", text(row(installed, "Beta"), R.id.txt_archived));

		View backup = row(archived, "Alpha");
		assertEquals(1, archived.getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.txt_no_backup).getVisibility());
		// The archived copy's package is still installed, so its row says so.
		assertEquals("Installed", text(backup, R.id.txt_archived));
		tapRow(archived, backup);
		activity.findViewById(R.id.btn_restore).performClick();
		// Restore starts a VIEW intent on the file Uri with the package-archive MIME type, which
		// the system installer handles.
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(copy), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// a reload of the installed tab still marks the backed-up version as archived
		activity.findViewById(R.id.btn_reload).performClick();
		idle();
		assertEquals("Archived", text(row(installed, "Alpha"), R.id.txt_archived));
		assertEquals("", text(row(installed, "Beta"), R.id.txt_archived));
	}

	@Test
	public void selectAllChecksEveryRowAndReloadClearsIt() {
		AppBackupActivity activity = Robolectric.buildActivity(AppBackupActivity.class).setup().get();
		idle();
		ListView installed = (ListView) activity.findViewById(R.id.installed_list);
		// Nothing is selected yet, so backup only shows the pls_select toast.
		activity.findViewById(R.id.btn_backup).performClick();
		assertEquals(activity.getString(R.string.pls_select), ShadowToast.getTextOfLatestToast());
		View selectAll = activity.findViewById(R.id.btn_selectall);
		selectAll.performClick();
		idle();
		assertTrue(selectAll.isSelected());
		assertTrue(((CheckBox) row(installed, "Beta").findViewById(R.id.app_select)).isChecked());
		// Select all checks every row, so the count in the title equals the list's row count.
		assertEquals(installed.getCount() + " selected", activity.getSupportActionBar().getTitle().toString());

		// an app installed since the start shows up on reload, with no row left checked
		try {
			// Wrapped because this test method declares no IOException.
			install("com.example.gamma", "Gamma", 0, 10);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		// Reload rebuilds the list from the package manager, so Gamma appears, every check and the
		// select-all state are cleared, and the title goes back to app_backup; a tap then counts
		// from 1 again.
		activity.findViewById(R.id.btn_reload).performClick();
		idle();
		assertNotNull(row(installed, "Gamma"));
		assertFalse(((CheckBox) row(installed, "Beta").findViewById(R.id.app_select)).isChecked());
		assertFalse(selectAll.isSelected());
		assertEquals(activity.getString(R.string.app_backup), activity.getSupportActionBar().getTitle().toString());
		tapRow(installed, row(installed, "Beta"));
		assertEquals("1 selected", activity.getSupportActionBar().getTitle().toString());
	}

	/**
	 * Delivers a package broadcast to the receiver the manifest registers for it. Robolectric's
	 * sendBroadcast drops the data scheme of manifest filters, so it is resolved here instead.
	 */
	private void broadcast(String action, String pkg) throws Exception {
		Intent intent = new Intent(action, Uri.parse("package:" + pkg));
		List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
		// Exactly one receiver must be declared for the action. It is then created through its
		// no-argument constructor, and onReceive runs on the test thread.
		assertEquals(1, receivers.size());
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(context, intent);
	}

	@Test
	public void packageBroadcastsUpdateTheCache() throws Exception {
		install("com.example.gamma", "Gamma", 0, 10);
		// After the added broadcast, the cache holds Gamma with its label, marked as installed.
		broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.gamma");
		AppCacheDBHelper cache = AppCacheDBHelper.getInstance(context);
		AppInfo gamma = cache.getAppInfobyPackage("com.example.gamma");
		assertEquals("Gamma", gamma.getAppName());
		assertTrue(gamma.isApkInstalled());

		// After removal, fetchAppList(true) no longer includes Gamma, yet getAppInfobyPackage
		// still returns a row for it, now marked not installed.
		pm.deletePackage("com.example.gamma");
		broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.gamma");
		for (AppInfo app : cache.fetchAppList(true))
			assertFalse(app.getPackageName().equals("com.example.gamma"));
		assertFalse(cache.getAppInfobyPackage("com.example.gamma").isApkInstalled());
	}

	@Test
	public void tabsSurviveRecreation() {
		ActivityController<AppBackupActivity> controller = Robolectric.buildActivity(AppBackupActivity.class).setup();
		idle();
		// recreate destroys the activity and builds a new one; both the restored list and a later
		// reload must still show Alpha.
		controller.recreate();
		idle();
		AppBackupActivity activity = controller.get();
		ListView installed = (ListView) activity.findViewById(R.id.installed_list);
		assertNotNull(row(installed, "Alpha"));
		activity.findViewById(R.id.btn_reload).performClick();
		idle();
		assertNotNull(row(installed, "Alpha"));
	}

	@Test
	public void cacheListsOnePackagesRowsWithTheirPermissions() throws Exception {
		AppCacheDBHelper cache = AppCacheDBHelper.getInstance(context);
		// Alpha and Beta are both cached. For either value of the flag, a query for Alpha must
		// return only its own row, with INTERNET second in its permissions array, the order it was
		// requested in.
		for (String pkg : new String[]{"com.example.alpha", "com.example.beta"})
			cache.addPackageInfo(context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_PERMISSIONS));
		for (boolean includeAndroid : new boolean[]{true, false}) {
			List<AppInfo> apps = cache.fetchAppListByPackageName("com.example.alpha", includeAndroid);
			assertEquals(1, apps.size());
			assertEquals("Alpha", apps.get(0).getAppName());
			assertEquals("android.permission.INTERNET",
					new JSONObject(apps.get(0).toJSONString()).getJSONArray("app_permissions").getString(1));
		}
	}

}
