/*
 * Browses a folder tree as a plain list of files. showFolder sets the current folder, and
 * refreshFolder rebuilds the sorted folderFiles list behind the adapter, hands the same listing to
 * the action bar for selection and clears the checked rows. A row click toggles selection,
 * descends into a folder or opens a viewer. PasteTask runs the clipboard paste on a background
 * thread and closes the screen when done.
 */
package magic.flash.black.file.manager.birds.application.folders;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.application.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import magic.flash.black.file.manager.birds.R;
import magic.flash.black.file.manager.birds.application.clipboard.Clipboard;
import magic.flash.black.file.manager.birds.application.clipboard.FileOperationListener;
import magic.flash.black.file.manager.birds.application.custom.mediachooser.MediaModel;

/**
 * Lists the folder named by the "directory" extra, folders first. A folder tap opens it in place
 * and back goes up again until the starting folder; a file tap opens it in a viewer. A long press
 * selects for the action bar's file actions, and the paste item puts the clipboard's files here,
 * then returns RESULT_OK to the screen that cut or copied them.
 */
public class FolderActivity extends AppActionBar implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	/**
	 * Back climbs no higher than this folder.
	 */
	private File startFolder;
	private File folder;
	private ListView listView;
	/**
	 * Filled in place, so the adapter built on it sees each refresh; row positions index into it.
	 */
	private final List<File> folderFiles = new ArrayList<>();
	private ArrayAdapter<File> adapter;
	/**
	 * Held so onDestroy can cancel a paste still running.
	 */
	private PasteTask pasteTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_folder);
		listView = (ListView) findViewById(R.id.list);
		adapter = new ArrayAdapter<File>(this, android.R.layout.simple_list_item_activated_1, folderFiles) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				File file = getItem(position);
				// Folders end in a slash to tell them from files.
				view.setText(file.isDirectory() ? file.getName() + "/" : file.getName());
				// Without a choice mode the list leaves a recycled row's selected look as it was.
				view.setActivated(listView.isItemChecked(position));
				return view;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		// The extra must be present, as new File throws on null.
		startFolder = new File(getIntent().getStringExtra("directory"));
		showFolder(startFolder);
	}

	private void showFolder(File folder) {
		this.folder = folder;
		setAppActionBar(folder.getName());
		refreshFolder();
	}

	@Override
	protected void refreshFolder() {
		// listFiles gives null for an unreadable folder, which is shown as empty.
		File[] files = folder.listFiles();
		folderFiles.clear();
		for (File file : files == null ? new File[0] : files) {
			if (MainActivity.showHidden || !file.getName().startsWith(".")) {
				folderFiles.add(file);
			}
		}
		// Folders come first, then names ignoring case, so b/, A.txt and a/ sort as a/, b/, A.txt.
		Collections.sort(folderFiles, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				if (a.isDirectory() != b.isDirectory()) {
					return a.isDirectory() ? -1 : 1;
				}
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		// Hands the listing to the action bar, so select all can tell when everything is selected.
		List<MediaModel> models = new ArrayList<>();
		for (File file : folderFiles) {
			models.add(new MediaModel(file.getPath(), false));
		}
		setAllMediaFiles(models);
		// After the reload, checked positions would point at other files, so they are dropped.
		listView.clearChoices();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File file = folderFiles.get(position);
		if (isActionMode()) {
			// The list has already toggled the row's checked state.
			toggleFileSelected(file);
		} else if (file.isDirectory()) {
			showFolder(file);
		} else {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), FileUtils.getFileMimeType(file));
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "Oops! No Applications found to open this", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (!isActionMode()) {
			// Multiple choice is entered only here and left again in onDestroyActionMode; a long
			// press while selecting is consumed without change.
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			listView.setItemChecked(position, true);
			toggleFileSelected(folderFiles.get(position));
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// Goes up one level until the start folder or a root is reached; otherwise, or while
		// selecting, the default back applies.
		if (!isActionMode() && !folder.equals(startFolder) && folder.getParentFile() != null) {
			showFolder(folder.getParentFile());
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, R.id.menu_paste, Menu.NONE, R.string.paste);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checked on each menu preparation, so the item follows the clipboard's current contents.
		menu.findItem(R.id.menu_paste).setVisible(!Clipboard.getInstance(this).getFiles().isEmpty());
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Home leaves the screen at once, whatever folder is shown.
				finish();
				return true;
			case R.id.menu_paste:
				pasteTask = new PasteTask();
				pasteTask.execute(folder);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		if (pasteTask != null) {
			// cancel(false) lets isOperationCancelled return true to the paste without
			// interrupting its thread. A cancelled task also skips onPostExecute, so no result is
			// set.
			pasteTask.cancel(false);
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyActionMode() {
		listView.clearChoices();
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onSelectUnselect(boolean isAll) {
		// Selects the whole listing and checks every row to match, whatever isAll is.
		selectFiles(folderFiles);
		for (int i = 0; i < folderFiles.size(); i++) {
			listView.setItemChecked(i, true);
		}
	}

	@Override
	public void onFileDelete(HashSet<File> files) {
	}

	@Override
	public void onFileMoved(Set<File> files) {
		// Moves, copies and extracts can change this folder's content, so it is read again.
		refreshFolder();
	}

	@Override
	public void onFileRename(int position, String newFilename) {
	}

	@Override
	public void onFileExtract(File location) {
		refreshFolder();
	}

	@Override
	public void onFileCopied(Set<File> files) {
		refreshFolder();
	}

	/**
	 * Pastes off the main thread, showing each pasted file as the subtitle; leaving the screen
	 * cancels it.
	 */
	private class PasteTask extends AsyncTask<File, String, Void> implements FileOperationListener {

		@Override
		protected Void doInBackground(File... folders) {
			Clipboard.getInstance(FolderActivity.this).paste(FolderActivity.this, folders[0], this);
			return null;
		}

		@Override
		public void onFileProcessed(String file) {
			// Called from the paste on the background thread; publishProgress moves the name to
			// the UI thread.
			publishProgress(file);
		}

		@Override
		public boolean isOperationCancelled() {
			return isCancelled();
		}

		@Override
		protected void onProgressUpdate(String... files) {
			getSupportActionBar().setSubtitle(new File(files[0]).getName());
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs only for a paste that was not cancelled.
			setResult(RESULT_OK);
			finish();
		}
	}
}
