/*
 * Builds the app-backup screen. On create it clears restored fragments, wires the tab strip and
 * ViewPager, and starts a LoadTask that fills both lists in the background. Later reloads run the
 * same task for one tab. reloadFrag triggers them for either tab; a finished backup reloads the
 * archived tab. Tab clicks move the pager and page changes restyle the tabs, so both paths end in
 * activateTab. Selection counts reported by the fragments become the title.
 */
package magic.flash.black.file.manager.birds.application.custom.appbackup;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import magic.flash.black.file.manager.birds.R;

/**
 * Two tabs over a ViewPager: 0 lists the installed user apps, 1 the APKs backed up to PATH. Both
 * lists come through AppCacheDBHelper, the installed apps as rows with installed = 1 and the
 * backed-up APKs as rows with installed = 0.
 */
public class AppBackupActivity extends AppCompatActivity implements OnCheckChange, ReloadInterface,
		InstalledFrag.BackupComplete, View.OnClickListener {

	public static String PATH = Environment.getExternalStorageDirectory().getPath() + "/AppBackup";

	private ViewPager vpager;
	private TextView txt_installed, txt_archived;
	private View installed_selector, archived_selector;
	private InstalledFrag installedFrag;
	private ArchivedFrag archivedFrag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate restores saved fragments, which the loop that follows removes.
		// FragmentPagerAdapter reuses a fragment found under its tag and calls getItem only when
		// none is found, so restored fragments would stand in for the new instances.
		super.onCreate(savedInstanceState);
		// Tabs restored after a recreation come without their lists; LoadTask below makes them again.
		for (Fragment frag : getSupportFragmentManager().getFragments())
			getSupportFragmentManager().beginTransaction().remove(frag).commitNow();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.accent_color)));
		setTitle(R.string.app_backup);
		setContentView(R.layout.appbackup_main);

		vpager = (ViewPager) findViewById(R.id.vpager);
		txt_installed = (TextView) findViewById(R.id.txt_installed);
		txt_archived = (TextView) findViewById(R.id.txt_archived);
		installed_selector = findViewById(R.id.installed_selector);
		archived_selector = findViewById(R.id.archived_selector);
		((LinearLayout) findViewById(R.id.tab_installed)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.tab_archived)).setOnClickListener(this);

		vpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				activateTab(position);
			}
		});
		// Until this task finishes, the pager has no adapter and shows nothing.
		new LoadTask(-1).execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			finish();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// Any clicked view other than the installed tab selects the archived page.
		vpager.setCurrentItem(v.getId() == R.id.tab_installed ? AppConstant.FRAG_INSTALL : AppConstant.FRAG_ARCHIVED);
	}

	private void activateTab(int position) {
		// Bold text and a visible underline view mark the chosen tab. The other tab is reset, so
		// the strip never marks both.
		txt_installed.setTypeface(position == AppConstant.FRAG_INSTALL ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		txt_archived.setTypeface(position == AppConstant.FRAG_ARCHIVED ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		installed_selector.setVisibility(position == AppConstant.FRAG_INSTALL ? View.VISIBLE : View.INVISIBLE);
		archived_selector.setVisibility(position == AppConstant.FRAG_ARCHIVED ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onCheckChange(int list, int count) {
		// For example, a count of 3 formats into _d_objects. At 0 the plain title returns,
		// whichever list reported.
		if (count > 0)
			setTitle(String.format(getString(R.string._d_objects), count));
		else
			setTitle(R.string.app_backup);
	}

	@Override
	public void reloadFrag(int pos) {
		new LoadTask(pos).execute();
	}

	@Override
	public void onBackupComplete() {
		reloadFrag(AppConstant.FRAG_ARCHIVED);
	}

	/**
	 * The installed user apps. The cached rows are used unless refresh is set or there are none;
	 * otherwise they are read again from the PackageManager. Each is marked archived when a backup
	 * of the same version is cached.
	 */
	private List<AppInfo> loadInstalled(boolean refresh) {
		AppCacheDBHelper db = AppCacheDBHelper.getInstance(getApplicationContext());
		List<AppInfo> apps = db.fetchAppList(true);
		if (refresh || apps.isEmpty()) {
			// Only the installed = 1 rows are cleared, so the backed-up entries stay while the
			// installed list is rebuilt.
			db.clearAppsOnInstallStatus("1");
			for (PackageInfo pi : getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
				// System apps are skipped, as is any package without a public source path.
				if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && pi.applicationInfo.publicSourceDir != null)
					db.addPackageInfo(pi);
			}
			apps = db.fetchAppList(true);
		}
		for (AppInfo app : apps)
			app.setAppArchived(db.isAppArchived(app));
		return apps;
	}

	/**
	 * The APK files in PATH, cached again as rows with installed = 0 and dated by the file. A file
	 * the PackageManager can't read is left out.
	 */
	private List<AppInfo> loadArchived() {
		AppCacheDBHelper db = AppCacheDBHelper.getInstance(getApplicationContext());
		PackageManager pm = getPackageManager();
		// All archived rows go first and are rebuilt from disk, so a deleted backup file drops off
		// the list.
		db.clearAppsOnInstallStatus("0");
		File[] files = new File(PATH).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			String path = files[i].getPath();
			// Names not ending in .apk are skipped before parsing. getPackageArchiveInfo returns
			// null for an APK it cannot read.
			PackageInfo pi = path.endsWith(".apk") ? pm.getPackageArchiveInfo(path, PackageManager.GET_PERMISSIONS) : null;
			if (pi != null) {
				// Both source paths point at the backup file, the only copy of this package's APK
				// known here.
				pi.applicationInfo.sourceDir = path;
				pi.applicationInfo.publicSourceDir = path;
				AppInfo app = db.createAppInfo(pi, pm);
				app.setApkInstalled(false);
				app.setAppInstalledDate(files[i].lastModified());
				db.insertApp(app);
			}
		}
		List<AppInfo> apps = db.fetchAppList(false);
		for (AppInfo app : apps)
			app.setApkInstalled(Utility.isPackageInstalled(this, app.getPackageName()));
		return apps;
	}

	/**
	 * Loads the list of tab pos (0 installed, 1 archived) off the main thread and hands it to its
	 * fragment; -1 loads both and sets up the tabs.
	 */
	private class LoadTask extends AsyncTask<Void, Void, Void> {
		private final int pos;
		private List<AppInfo> installed, archived;

		LoadTask(int pos) {
			this.pos = pos;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Archived loads before installed so the archived flags set in loadInstalled see the
			// backups just rescanned.
			if (pos != AppConstant.FRAG_INSTALL)
				archived = loadArchived();
			if (pos != AppConstant.FRAG_ARCHIVED)
				installed = loadInstalled(pos == AppConstant.FRAG_INSTALL);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A result that arrives after the activity began finishing is dropped instead of
			// touching its fragments.
			if (isFinishing())
				return;
			if (pos == AppConstant.FRAG_INSTALL) {
				installedFrag.reloadFrag(installed);
			} else if (pos == AppConstant.FRAG_ARCHIVED) {
				archivedFrag.reloadFrag(archived);
			} else {
				// The fragments are made once, with their lists, and the adapter always returns
				// these instances.
				installedFrag = new InstalledFrag(installed);
				archivedFrag = new ArchivedFrag(archived);
				vpager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
				activateTab(AppConstant.FRAG_INSTALL);
			}
		}
	}

	private class TabsAdapter extends FragmentPagerAdapter {

		public TabsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {
			return pos == AppConstant.FRAG_INSTALL ? installedFrag : archivedFrag;
		}

		@Override
		public int getCount() {
			return 2;
		}
	}
}
