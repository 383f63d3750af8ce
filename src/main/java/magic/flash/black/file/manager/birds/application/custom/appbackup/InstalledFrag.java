/*
 * Lists installed apps with checkboxes and copies the APK files of the checked non-system apps
 * into a backup folder. The host activity must implement both BackupComplete and ReloadInterface,
 * because onAttach casts it to each and also builds the adapter that onCreateView later binds to
 * the list. The backup button runs getList, which records the checked positions in
 * selected_postns. ApkBackupTask then copies each app's public source APK while a progress dialog
 * runs, notifies the activity, and marks the recorded rows as archived. Select-all and reload
 * delegate to the adapter and the activity.
 */
package magic.flash.black.file.manager.birds.application.custom.appbackup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import magic.flash.black.file.manager.birds.R;
import magic.flash.black.file.manager.birds.application.custom.appbackup.InstalledAdapter.InstallHolder;

@SuppressLint("NewApi")
public class InstalledFrag extends Fragment implements OnClickListener {

	public ImageButton btn_selectall;
	public InstalledAdapter apkAdapter;
	private ImageButton btn_reload;
	/**
	 * Indices in this list are the adapter positions that getList checks, so it and the adapter
	 * must hold the same entries.
	 */
	private List<AppInfo> packageList;
	private Button btn_backup;
	private List<AppInfo> selected;
	private BackupComplete backupComplete;
	private ReloadInterface reloadInterface;

	private ListView installed_list;
	/**
	 * Holds the positions of the rows in the current backup; getList fills it and
	 * updateSelectedStatus reads it after the copy finishes.
	 */
	private List<Integer> selected_postns = new ArrayList<Integer>();

	/**
	 * Starts with an empty list, which reloadFrag replaces once packages are available.
	 */
	public InstalledFrag() {
		this(new ArrayList<AppInfo>());
	}

	public InstalledFrag(List<AppInfo> packages) {
		this.packageList = packages;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View vw_installed = inflater.inflate(
				R.layout.appbackup_installedfrag, container, false);
		initViews(vw_installed);

		return vw_installed;
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		// The adapter is built here so it already exists when initViews binds it. It receives the
		// same list object as packageList.
		apkAdapter = new InstalledAdapter(getActivity(), packageList);
		// A ClassCastException is thrown here if the activity does not implement either interface.
		backupComplete = (BackupComplete) activity;
		reloadInterface = (ReloadInterface) activity;
	}

	private void initViews(View vw_installed) {

		btn_backup = (Button) vw_installed.findViewById(R.id.btn_backup);
		btn_selectall = (ImageButton) vw_installed
				.findViewById(R.id.btn_selectall);
		btn_reload = (ImageButton) vw_installed.findViewById(R.id.btn_reload);

		btn_backup.setOnClickListener(this);
		btn_selectall.setOnClickListener(this);
		btn_reload.setOnClickListener(this);

		installed_list = (ListView) vw_installed.findViewById(R.id.installed_list);
		installed_list = (ListView) vw_installed.findViewById(R.id.installed_list);
		installed_list.setAdapter(apkAdapter);
		
		installed_list.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {

				// The row view's tag is its InstallHolder, so the visible checkbox can be updated
				// directly without rebinding the row.
				InstallHolder itemClicked = (InstallHolder) view.getTag();
				boolean isChecked;

				if (!apkAdapter.isChecked(pos)) {
					isChecked = true;
				} else {
					isChecked = false;
				}

				apkAdapter.setChecked(pos, isChecked);// set check value here

				itemClicked.app_select.setChecked(apkAdapter.isChecked(pos));

				// The counter moves by one per click to match the toggle, so it tracks the number
				// of checked rows.
				if (isChecked)
					apkAdapter.selected_counter++;
				else
					apkAdapter.selected_counter--;

				apkAdapter.checkChange();
			}
		});
	}

	public void clearSelection() {
		apkAdapter.fillCheckbox(false);
	}

	public void onClick(View v) {

		if (v == btn_selectall) {
			selectAll();
		} else if (v == btn_reload) {
			reloadInterface.reloadFrag(AppConstant.FRAG_INSTALL);
		} else if (v == btn_backup) {
			extractList();
		}
	}

	/**
	 * The new state is read before the button toggles. For example, an unselected button gives
	 * state true, checks every row, becomes selected and returns true.
	 */
	public boolean selectAll() {
		boolean state = !btn_selectall.isSelected();
		updateAllCheckbox(state);
		btn_selectall.setSelected(!btn_selectall.isSelected());
		return btn_selectall.isSelected();
	}

	/**
	 * The fragment and the adapter both switch to the new list, which keeps getList's indices
	 * aligned with the adapter's check positions.
	 */
	public void reloadFrag(List<AppInfo> packages) {
		packageList = packages;
		apkAdapter.setList(packages);
		btn_selectall.setSelected(false);
	}

	@SuppressWarnings("unchecked")
	private void extractList() {

		// Besides returning the checked apps, this refreshes selected_postns for the status update
		// that runs after the backup.
		selected = getList();
		if (selected.size() > 0) {
			new ApkBackupTask().execute(selected);
		} else {
			Utility.displayMessage(getActivity(),
					getString(R.string.pls_select));
		}
	}

	public void share() {
	}

	public class ApkBackupTask extends AsyncTask<List, String, String> {
		private ProgressDialog dialog;
		// the folder the copies went to, named in the completion message
		private String folder = AppBackupActivity.PATH;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(getActivity());
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setTitle(getString(R.string.gen_apk));
			dialog.setMessage(getString(R.string.apks));
			dialog.show();
		}

		@Override
		protected String doInBackground(List... arg) {
			
			List packagelist = arg[0];
			// Each package adds one step, including skipped ones, so the bar ends at the maximum;
			// three packages give 3/3.
			dialog.setMax(packagelist.size());
			
			for (Object object : packagelist) {
				publishProgress("1", ((AppInfo) object).getAppName());
				
				PackageInfo pinfo = null;
				try {
					// A NameNotFoundException leaves pinfo null, and that package is skipped.
					pinfo = getActivity().getPackageManager().getPackageInfo(((AppInfo) object).getPackageName(), 0);
				} catch (NameNotFoundException e1) {
					e1.printStackTrace();
				}

				// only user-installed apps are copied
				if (pinfo != null && (pinfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {

					File f1 = new File(pinfo.applicationInfo.publicSourceDir);
					try {
						String filename = ((AppInfo) object).getAppName();
						
						File f = null;
						// The files go to PATH when external storage is mounted and to the app
						// cache directory otherwise. folder keeps the directory used so the
						// completion message can name it.
						if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
							f = new File(AppBackupActivity.PATH);
						else {
							f = getActivity().getCacheDir();
						}
						folder = f.getPath();

						if (!f.exists())
							f.mkdirs();
						
						// The output file is named after the app's display name with an .apk
						// suffix.
						File f2 = new File(f.getPath() + "/" + filename + ".apk");
						f2.createNewFile();
						
						try (InputStream in = new FileInputStream(f1);
								OutputStream out = new FileOutputStream(f2)) {
							// Both streams are copied in 1024-byte chunks and are closed by
							// try-with-resources even when a read or write fails.
							byte[] bf = new byte[1024];
							int len;
							while ((len = in.read(bf)) > 0) {
								out.write(bf, 0, len);
							}
						}

					} catch (FileNotFoundException e) {
						System.out
								.println("MainActivity.Gen.doInBackground(...).new Runnable() {...}.run() "
										+ e);
					} catch (IOException e) {
						System.out
								.println("MainActivity.Gen.doInBackground(...).new Runnable() {...}.run() "
										+ e);
					}
				}
			}

			return null;
		}

		/**
		 * progress[0] is the step increment and progress[1] is the app name shown as the message.
		 */
		protected void onProgressUpdate(String... progress) {
			dialog.incrementProgressBy(Integer.parseInt(progress[0]));
			dialog.setMessage(progress[1]);
		}

		/**
		 * Runs on the UI thread. It dismisses the dialog, notifies the activity, reports the
		 * folder, unchecks all rows, and then marks the rows recorded by getList.
		 */
		protected void onPostExecute(String garbage) {
			dialog.dismiss();
			backupComplete.onBackupComplete();
			Utility.displayMessage(getActivity(),
					String.format(getResources().getString(R.string.backup_all), folder));
			apkAdapter.fillCheckbox(false);
			updateSelectedStatus();
		}
	}

	private void updateAllCheckbox(boolean flag) {
		apkAdapter.fillCheckbox(flag);
	}
	
	private void updateSelectedStatus()
	{
		for(int i=0;i<selected_postns.size();i++)
		{
			int position=selected_postns.get(i);
			// The child index is the position minus the first visible position; position 7 with
			// row 5 first visible gives child 2. For an off-screen row, getChildAt returns null.
			View v = installed_list.getChildAt(position-installed_list.getFirstVisiblePosition());
			if(v!=null)
			{
				// The row is rebound first so its status text is set on current contents before it
				// is overwritten with the archived label.
				apkAdapter.getView(position, v, installed_list);
				InstallHolder holder = (InstallHolder) v.getTag();
				holder.app_status.setText(getString(R.string.archived));
				apkAdapter.setAppArchived(selected_postns.get(i));
			}
			else
			{
				// When a recorded row is off-screen, a full reload of the fragment is requested
				// instead, once for each such row.
				reloadInterface.reloadFrag(AppConstant.FRAG_INSTALL);
			}
		}
	}

	public interface BackupComplete {

		public void onBackupComplete();
	}

	public List<AppInfo> getList() {
		// Cleared so that the recorded positions match only this selection. Indices in
		// packageList are the adapter positions.
		selected_postns.clear();
		List<AppInfo> selec = new ArrayList<AppInfo>();
		
		for (int i = 0; i < packageList.size(); i++) {
		
			if (apkAdapter.isChecked(i)) {
				selec.add(packageList.get(i));
				selected_postns.add(i);
			}
		}

		return selec;

	}

}
