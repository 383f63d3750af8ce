/*
 * Holds a multi-file selection in a support action mode and runs file operations on it: share,
 * cut, copy, delete, rename, info, home-screen shortcut and archive extraction. Subclasses first
 * fill the list of selectable files with one of the setAll methods, then call toggleFileSelected
 * or setFileSelected; the first selection opens the contextual bar and an emptied selection closes
 * it. The action mode callbacks build the menu, show or hide items by selection size and by
 * whether folders are selected, and clear the selection on close unless preserveSelection was set.
 * Outcomes reach subclasses through the abstract hooks. Cut and copy store files in the Clipboard
 * singleton and open FolderActivity for a result; an OK result calls onFileMoved or onFileCopied
 * and then empties the clipboard.
 */
package magic.flash.black.file.manager.birds.application.folders;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.ShareActionProvider;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.application.utils.AsyncResult;
import com.application.utils.FileUtils;
import com.application.utils.IntentUtils;
import com.application.utils.OnResultListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import magic.flash.black.file.manager.birds.R;
import magic.flash.black.file.manager.birds.application.clipboard.Clipboard;
import magic.flash.black.file.manager.birds.application.custom.Data;
import magic.flash.black.file.manager.birds.application.custom.MediaData;
import magic.flash.black.file.manager.birds.application.custom.mediachooser.BucketEntry;
import magic.flash.black.file.manager.birds.application.custom.mediachooser.MediaModel;

public abstract class AppActionBar extends AppCompatActivity implements ActionMode.Callback {
	

	/**
	 * Non-null only while the contextual bar is showing; isActionMode tests it, and
	 * onDestroyActionMode resets it so the next selection starts a fresh mode.
	 */
	private ActionMode actionMode;
	/**
	 * Only ever set to null in this class; updateActionMode builds a share intent only while it is
	 * non-null.
	 */
	private ShareActionProvider shareActionProvider;
	/**
	 * Read by onDestroyActionMode to decide whether to clear the selection; finishActionMode sets
	 * it, and onCreateActionMode resets it to false for each new mode.
	 */
	private boolean preserveSelection = false;
	/**
	 * A set, so selecting a file twice keeps one entry; its iteration order is undefined, so
	 * toArray()[0] names a specific file only when the size is 1.
	 */
	private final HashSet<File> selectedFiles = new HashSet<>();
	public abstract void onDestroyActionMode();
	public abstract void onFileDelete(HashSet<File> files);
	public abstract void onFileMoved(Set<File> files);
	public abstract void onFileRename(int position, String newFilename);
	public abstract void onFileExtract(File location);
	public abstract void onFileCopied(Set<File> files);
	public abstract void onSelectUnselect(boolean isAll);

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	public final static int ACTION_CUT = 1;
	public final static int ACTION_COPY = 2;
	/**
	 * Every file that can be selected; isEverythingSelected compares sizes against it and rename
	 * looks up positions in it.
	 */
	private List<File> files = new ArrayList<>();
	private String fileType = "Objects";


	
	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		return super.onCreateView(parent, name, context, attrs);
	}
	
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("<<<checking AppActionBar.onActivityResult() " + requestCode);
		// A cancelled result leaves the clipboard as it is; on OK the clipboard is cleared
		// whichever request code came back.
		if (resultCode == RESULT_OK) {
			if (requestCode == ACTION_CUT) {
				onFileMoved(Clipboard.getInstance(this).getFiles());
			} else if (requestCode == ACTION_COPY) {
				onFileCopied(Clipboard.getInstance(this).getFiles());
			}

			Clipboard.getInstance(this).clear();
		}
	}

	/**
	 * Empty hook, called after a delete or a successful rename; subclasses override it to reload
	 * their listing.
	 */
	protected void refreshFolder() {
	}
	/**
	 * Rebuilds the selectable list from the Data singleton's media list, one File per media path.
	 */
	public void setAllMediaFiles() {
		files.clear();
		for (MediaData data : Data.getInstance().getList()) {
			files.add(new File(data.getMediaPath()));
		}
	}
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
	/**
	 * Joins the media list and the text list, skipping either one when it is null; a path present
	 * in both lists is added twice.
	 */
	public void setAllDOCTEXTFiles() {
		files.clear();
		if(Data.getInstance().getList() != null) {
			for (MediaData data : Data.getInstance().getList()) {
				files.add(new File(data.getMediaPath()));
			}
		}
		if(Data.getInstance().getTextList() != null) {
			for (MediaData data : Data.getInstance().getTextList()) {
				files.add(new File(data.getMediaPath()));
			}
		}

	}
	/**
	 * Stores the parent folder of each bucket URL, so the selectable items are folders; for
	 * example "/sdcard/DCIM/Camera/a.jpg" becomes "/sdcard/DCIM/Camera".
	 */
	public void setAllFiles(List<BucketEntry> files) {
		this.files.clear();
		for (BucketEntry file : files) {
			this.files.add(new File(file.bucketUrl).getParentFile());
		}

	}
	public void setAllMediaFiles(List<MediaModel> files) {
		this.files.clear();
		for (MediaModel file : files) {
			this.files.add(new File(file.url));
		}

	}

	public boolean isActionMode() {
		return actionMode != null;
	}

	/**
	 * Flips membership through setFileSelected, so the first toggle also opens the action mode.
	 */
	public void toggleFileSelected(File file) {
		setFileSelected(file, !selectedFiles.contains(file));
	}
/**
 * Requires an activity that has a support action bar, since each call dereferences
 * getSupportActionBar().
 */
public void setAppActionBar(String title) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		setTitle(title);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.accent_color)));
	}
	/**
	 * A null title keeps the current one.
	 */
	public void setTitle(String title)
	{
		if (title != null)
			getSupportActionBar().setTitle(title);
	}

	/**
	 * The mode is started before the file is added so the first selection opens the bar; removing
	 * the last file closes it with preserve false, which also clears the selection.
	 */
	public void setFileSelected(File file, boolean selected) {
		if (actionMode == null) {
			actionMode = startSupportActionMode(this);
		}
		if (selected) {
			selectedFiles.add(file);
		} else {
			selectedFiles.remove(file);
		}
		updateActionMode();
		if (selectedFiles.isEmpty()) {
			finishActionMode(false);
		}
	}
	/**
	 * The flag is stored before finish() because onDestroyActionMode reads it when the mode ends.
	 */
	void finishActionMode(boolean preserve) {
		preserveSelection = preserve;
		if (actionMode != null) {
			actionMode.finish();
		}
	}
	void updateActionMode() {
		if (actionMode != null) {
			// Invalidating makes onPrepareActionMode run again, so item visibility follows the new
			// selection.
			actionMode.invalidate();
			int selectedCount = selectedFiles.size();
			// The title shows the count through a format string; three selected files pass 3.
			actionMode.setTitle(getString(R.string._d_objects, selectedCount));

			if (shareActionProvider != null) {
				Intent shareIntent;
				if (selectedFiles.isEmpty()) {
					shareIntent = null;
				} else if (selectedFiles.size() == 1) {
					File file = (File) selectedFiles.toArray()[0];
					shareIntent = new Intent(android.content.Intent.ACTION_SEND);
					shareIntent.setType(FileUtils.getFileMimeType(file));
					shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				} else {
					// Folders are left out of the stream list, but the MIME type is still worked
					// out from the whole selection.
					ArrayList<Uri> fileUris = new ArrayList<>(selectedFiles.size());
					for (File file : selectedFiles) {
						if(!file.isDirectory())
							fileUris.add(Uri.fromFile(file));
					}
					shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
					shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
					shareIntent.setType(FileUtils.getCollectiveMimeType(selectedFiles));
				}

				shareActionProvider.setShareIntent(shareIntent);
			}
		}
	}

	/**
	 * The listener is called with the field's text only when the positive button is pressed;
	 * cancel dismisses without calling it.
	 */
	void showEditTextDialog(int title, int okButtonText, final OnResultListener<CharSequence> enteredTextResult, CharSequence hint, CharSequence defaultText) {
		View view = getLayoutInflater().inflate(R.layout.dialog_edittext, (ViewGroup) getWindow().getDecorView(), false);
		final EditText editText = (EditText) view.findViewById(android.R.id.edit);
		editText.setHint(hint);
		editText.setText(defaultText);
		// Preselect the name part before the extension
		if (!TextUtils.isEmpty(defaultText)) {
			// Selects up to the first dot: "photo.tar.gz" gives end 5 and selects "photo";
			// ".nomedia" gives 0, so nothing is preselected.
			int end = defaultText.toString().indexOf('.');
			if (end > 0)
				editText.setSelection(0, end);
		}
		final Dialog dialog = new AlertDialog.Builder(this).setTitle(title).setView(view)
				.setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						enteredTextResult.onResult(new AsyncResult<CharSequence>(editText.getText()));
					}
				}).setNegativeButton(android.R.string.cancel, null).create();

		dialog.show();
		// Applied after show() so the keyboard opens with the dialog.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * One file gets its name as the title plus path and date lines; several files get a count
	 * title and a combined name list. Size and MIME type are shown in both cases.
	 */
	void showFileInfo(Collection<File> files) {

		StringBuilder message = new StringBuilder();
		CharSequence title;
		if (files.size() == 1)
			title = files.toArray(new File[1])[0].getName();
		else {
			title = getString(R.string._d_objects, files.size());
		}

		if(files.size() > 1)
			message.append(FileUtils.combineFileNames(files)).append("\n\n");

		message.append(Html.fromHtml(getString(R.string.size_s,
				FileUtils.formatFileSize(files)))).append("\n\n");

		if (files.size() == 1) {

			message.append(getString(R.string.path_s, files.toArray(new File[1])[0].getAbsolutePath())).append("\n\n");
			message.append(getString(R.string.lastmodified_s, FileUtils.getCreatedDate(files.toArray(new File[1])[0].getAbsolutePath()))).append("\n\n");
		}
		message.append(getString(R.string.mime_type_s, FileUtils.getCollectiveMimeType(files)));
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}


	/**
	 * Compares counts only, not membership: 4 selected out of a list of 4 gives true.
	 */
	private boolean isEverythingSelected() {
		return selectedFiles.size() == files.size();
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

		// Each handled case returns true; extraction breaks out instead and falls through to
		// return false.
		switch (item.getItemId()) {
			case R.id.action_share:

				Intent shareIntent;
				if (selectedFiles.isEmpty()) {
					shareIntent = null;
				} else if (selectedFiles.size() == 1) {
					File file = (File) selectedFiles.toArray()[0];
					if (FileUtils.getFileMimeType(file) == null) {
					}

					shareIntent = new Intent(android.content.Intent.ACTION_SEND);
					shareIntent.setType(FileUtils.getFileMimeType(file));
					shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				} else {
					ArrayList<Uri> fileUris = new ArrayList<>(selectedFiles.size());
					for (File file : selectedFiles) {
						if(!file.isDirectory())
							fileUris.add(Uri.fromFile(file));
					}
					shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
					shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
					shareIntent.setType(FileUtils.getCollectiveMimeType(selectedFiles));
				}

				startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
				return true;

            case R.id.action_cut:
            	
            	// The files go to the clipboard tagged Cut, then FolderActivity opens at external
            	// storage; an OK result comes back as ACTION_CUT and calls onFileMoved.
            	Clipboard.getInstance(this).addFiles(selectedFiles, Clipboard.FileAction.Cut);
            	
            	Intent intent = new Intent(this, FolderActivity.class);
                intent.putExtra("directory", Environment.getExternalStorageDirectory().getAbsolutePath());

                startActivityForResult(intent, ACTION_CUT);

                Toast.makeText(AppActionBar.this, R.string.objects_cut_to_clipboard, Toast.LENGTH_SHORT).show();
                // Ends the bar with preserve false, so onDestroyActionMode also clears
                // selectedFiles.
                finishActionMode(false);
                
            	return true;
            case R.id.action_copy:

            	// Same flow as cut, tagged Copy; here the mode ends before the folder picker
            	// opens, and an OK result calls onFileCopied.
            	Clipboard.getInstance(this).addFiles(selectedFiles, Clipboard.FileAction.Copy);

                finishActionMode(false);
   
                Intent intent2 = new Intent(AppActionBar.this, FolderActivity.class);
                intent2.putExtra("directory", Environment.getExternalStorageDirectory().getAbsolutePath());

                
                startActivityForResult(intent2, ACTION_COPY);
                Toast.makeText(AppActionBar.this, "Open MenuOptions and paste", Toast.LENGTH_SHORT).show();
                return true;
                
            case R.id.action_delete:
            	System.out.println("AppActionBar.onActionItemClicked() delete");
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				// Asks for confirmation with the selection count; files are deleted only when the
				// positive button is pressed.
				alert.setMessage(getString(R.string.delete_d_items_, selectedFiles.size())).setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						FileUtils.deleteFiles(AppActionBar.this, selectedFiles, new FileUtils.deleteCallback() {
							@Override
							public void onDone(int count) {
								System.out.println("<<<checking AppActionBar.onActiononClick() " + selectedFiles.size());
								// Runs before finishActionMode, which clears selectedFiles, so the
								// hook still sees the deleted set.
								onFileDelete(selectedFiles);
								Toast.makeText(AppActionBar.this, getString(R.string._d_files_deleted, count), Toast.LENGTH_SHORT).show();
								refreshFolder();

								finishActionMode(false);
							}
						});

					}
				}).setNegativeButton(android.R.string.cancel, null).show();
				return true;
                
			case R.id.action_selectAll:
				// Works as a toggle: a full selection is cleared and the bar closed; otherwise
				// every file is added, subclasses get onSelectUnselect(true) and the item title
				// flips.
				if (isEverythingSelected()) {
					clearFileSelection();
					finishActionMode(false);
					item.setTitle(getString(R.string.select_all));
				} else {
					selectFiles(files);
					onSelectUnselect(true);
					item.setTitle(getString(R.string.unselect_all));
				}
				return true;

			case R.id.action_info:
				if (selectedFiles.isEmpty())
					return true;

				showFileInfo(selectedFiles);
				return true;
			case R.id.action_rename: {
				// Uses the single selected file; onPrepareActionMode shows rename only when
				// exactly one file is selected.
				final File fileToRename = (File) selectedFiles.toArray()[0];
				int titleId = fileToRename.isDirectory() ? R.string.rename_folder : R.string.rename_file;
				showEditTextDialog(titleId, R.string.rename, new OnResultListener<CharSequence>() {
					@Override
					public void onResult(AsyncResult<CharSequence> result) {

						try {
							String newName = result.getResult().toString();
							// The target stays in the same parent folder, so only the name
							// changes.
							if (FileUtils.renameFile(AppActionBar.this, fileToRename, new File(fileToRename.getParentFile(), newName))) {

								finishActionMode(false);
								refreshFolder();
								Toast.makeText(AppActionBar.this, R.string.file_renamed, Toast.LENGTH_SHORT).show();
								// The position comes from the selectable list, so it is -1 when
								// the renamed file is not in that list.
								onFileRename(files.indexOf(fileToRename), newName);
							} else {
								Toast.makeText(AppActionBar.this, getString(R.string.file_could_not_be_renamed_to_s, newName), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(AppActionBar.this, e.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				}, fileToRename.getName(), fileToRename.getName());
				return true;
			}

			case R.id.menu_add_homescreen_icon:
				// Adds one shortcut for each selected file, folders included.
				for (File clickedFile : selectedFiles) {
					IntentUtils.createShortcut(this, clickedFile);
				}
				Toast.makeText(this, R.string.shortcut_created, Toast.LENGTH_SHORT).show();

				actionMode.finish();
				return true;

			case R.id.menu_extractzip:
				try {
					File zipFile = (File) selectedFiles.toArray()[0];
					System.out.println("<<<checking FileUtils.unzip " + zipFile.getAbsolutePath());

					String zipFileName = zipFile.getName();
					// Strips only the last extension: "archive.zip" extracts into a sibling folder
					// "archive", and "backup.tar.zip" into "backup.tar".
					int end = zipFileName.lastIndexOf(".");
					if (end > 0)
						zipFileName = zipFileName.substring(0, end);

					File location = new File(zipFile.getParentFile(), zipFileName);
					System.out.println("<<<checking FileUtils.unzip " + location.getAbsolutePath());

					FileUtils.unzip(this, zipFile, location);
					// Reached only when unzip returns without an IOException; a failure shows a
					// toast instead.
					onFileExtract(location);

				} catch (final IOException e) {
					System.out.println("<<<checking FileUtils.unzip AppActionBar.onActionItemClicked() " + e.toString());
					Toast.makeText(this, "File open failed.", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
		}
		return false;
	}


	/**
	 * Empties the selection and refreshes the title and menu but keeps the bar open; callers
	 * finish the mode themselves.
	 */
	void clearFileSelection() {
		selectedFiles.clear();
		updateActionMode();
	}

	/**
	 * A null or empty collection is ignored and does not open the bar; addAll leaves files that
	 * are already selected as single entries.
	 */
	void selectFiles(Collection<File> files) {
		if (files != null && !files.isEmpty()) {
			if (actionMode == null) {
				actionMode = startSupportActionMode(this);
			}
			selectedFiles.addAll(files);
			updateActionMode();
		}
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {

			// Both menus are inflated into the same menu; onPrepareActionMode then hides items
			// that do not fit the current selection.
			getMenuInflater().inflate(R.menu.action_file, menu);
		getMenuInflater().inflate(R.menu.action_file_single, menu);
		preserveSelection = false;
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Both fields are cleared first, so isActionMode returns false and updateActionMode does
		// nothing from here on.
		actionMode = null;
		shareActionProvider = null;
		if (!preserveSelection) {
			finishSelection();
		}
		// The subclass hook runs after the selection has been cleared or kept.
		onDestroyActionMode();
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		int selectedCount = selectedFiles.size();

		if (selectedCount == 1) {
			File selectedFile = (File) selectedFiles.toArray()[0];
			// Takes the text after the last dot, so "/sdcard/a.zip" gives "zip"; extract is only
			// made visible here, and for other single files it keeps its current visibility.
			String extension = selectedFile.getAbsolutePath().substring(selectedFile.getAbsolutePath().lastIndexOf('.') + 1);
			if (extension != null && (extension.equals("zip") || extension.equals("rar"))) {
				menu.findItem(R.id.menu_extractzip).setVisible(true);
			}

			menu.findItem(R.id.action_rename).setVisible(true);
			menu.findItem(R.id.menu_add_homescreen_icon).setTitle(R.string.add_to_homescreen);
		} else {
			menu.findItem(R.id.action_rename).setVisible(false);
			// Extract acts on one archive only.
			menu.findItem(R.id.menu_extractzip).setVisible(false);
			menu.findItem(R.id.menu_add_homescreen_icon).setTitle(R.string.add_to_homescreen_multiple);

		}

		// Sharing is offered only when no folder is selected
		boolean allowShare = selectedCount > 0;
		// An empty selection also hides share.
		if (allowShare) {
			for (File file : selectedFiles) {
				if (file.isDirectory()) {
					allowShare = false;
					break;
				}
			}
		}
		menu.findItem(R.id.action_share).setVisible(allowShare);

		return true;

	}



	/**
	 * Called from onDestroyActionMode when the selection is not kept; it only empties the set.
	 */
	void finishSelection() {

		clearFileSelection();
	}
}
