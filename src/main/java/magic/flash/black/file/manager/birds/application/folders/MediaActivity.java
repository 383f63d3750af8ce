/*
 * Hosts the media browser fragments in one container and routes the shared file actions to
 * whichever fragment is on screen. Unless the intent says there is no data, onCreate adds a folder
 * list, or the WhatsApp image grid directly. A folder tap calls openFolder, which stacks the
 * folder's file fragment over the hidden list. shown and folders track the two levels, and every
 * AppActionBar callback dispatches on shown's type, so both must change together with the fragment
 * transactions.
 */
package magic.flash.black.file.manager.birds.application.folders;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ViewSwitcher;

import com.application.utils.FileUtils;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import magic.flash.black.file.manager.birds.R;
import magic.flash.black.file.manager.birds.application.custom.MediaConstants;
import magic.flash.black.file.manager.birds.application.custom.mediachooser.BucketEntry;
import magic.flash.black.file.manager.birds.application.custom.mediachooser.BucketImageFragment;
import magic.flash.black.file.manager.birds.application.custom.mediachooser.BucketVideoFragment;
import magic.flash.black.file.manager.birds.application.custom.mediachooser.ImageFragment;
import magic.flash.black.file.manager.birds.application.custom.mediachooser.MediaChooserConstants;
import magic.flash.black.file.manager.birds.application.custom.mediachooser.MediaModel;
import magic.flash.black.file.manager.birds.application.custom.mediachooser.VideoFragment;

/**
 * Images, videos or WhatsApp images, after the "type" extra: the media folders first, then the
 * files of the folder tapped. Back from a folder returns to the folders. The AppActionBar
 * callbacks go to the fragment shown.
 */
public class MediaActivity extends AppActionBar implements BucketImageFragment.onClickImageBucket,
		BucketVideoFragment.onClickVideoBucket, ImageFragment.OnImageSelectedListener, View.OnClickListener {

	/**
	 * Its selected state mirrors whether the shown fragment is in grid view.
	 */
	public ImageButton btn_switchview;
	/**
	 * The fragment on screen, and the folder list it was opened from (null while the folders
	 * themselves are shown, or for WhatsApp, which has no folder list).
	 */
	private Fragment shown;
	private Fragment folders;
	/**
	 * The folder listing last handed to setAllFiles, restored on back.
	 */
	private List<BucketEntry> folderFiles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media);
		setAppActionBar(getIntent().getStringExtra(MediaConstants.PAGE_TYPE));
		btn_switchview = (ImageButton) findViewById(R.id.btn_switchview);
		btn_switchview.setOnClickListener(this);
		// No fragment is added on this path, so shown stays null and onCreateOptionsMenu hides the
		// menu.
		if (getIntent().getBooleanExtra(MainActivity.NO_DATA, false)) {
			btn_switchview.setVisibility(View.GONE);
			return;
		}
		findViewById(R.id.nodatatextview).setVisibility(View.GONE);
		String type = getIntent().getStringExtra("type");
		// Any other or missing type shows image folders.
		if ("video".equals(type))
			shown = new BucketVideoFragment();
		else if ("whatsapp".equals(type))
			shown = new ImageFragment(MediaConstants.PAGE_WHATSAPP, true);
		else
			shown = new BucketImageFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.media_container, shown).commit();
	}

	@Override
	public void onImageBucket(String bucketName) {
		openFolder(new ImageFragment(bucketName, false));
	}

	@Override
	public void onVideoBucket(String bucketName) {
		openFolder(new VideoFragment(bucketName));
	}

	/**
	 * The folder list is hidden, not replaced, so its retained view stays in place for back.
	 */
	private void openFolder(Fragment folder) {
		folders = shown;
		shown = folder;
		// Putting the transaction on the back stack lets the default back pop this fragment and
		// show the hidden list again.
		getSupportFragmentManager().beginTransaction().hide(folders).add(R.id.media_container, folder)
				.addToBackStack(null).commit();
	}

	@Override
	public void onImageBucketSelect(int noOfMediaSelected) {
	}

	@Override
	public void onVideoBucketSelect(int count) {
	}

	@Override
	public void onImageSelected(int selectedCount) {
	}

	/**
	 * A folder stands in the selection as the folder of its files.
	 */
	public void startSelection(BucketEntry entry) {
		setFileSelected(new File(entry.bucketUrl).getParentFile(), entry.status);
	}

	public void startSelection(MediaModel model) {
		setFileSelected(new File(model.url), model.status);
	}

	/**
	 * Kept so that select all covers the folders again after back from a folder.
	 */
	@Override
	public void setAllFiles(List<BucketEntry> files) {
		folderFiles = files;
		super.setAllFiles(files);
	}

	@Override
	public void onBackPressed() {
		// The default back runs first, popping the folder fragment or, at the folder level,
		// finishing. shown and folders are then rolled back only if a folder was open.
		super.onBackPressed();
		if (folders == null)
			return;
		shown = folders;
		folders = null;
		if (folderFiles != null)
			setAllFiles(folderFiles);
		// Syncs the switch button with the view mode of the list just shown again.
		btn_switchview.setSelected(FileUtils.selectView(shownSwitcher()));
	}

	private ViewSwitcher shownSwitcher() {
		// Needs shown's view to exist and to contain R.id.viewSwitcher; a null view throws here.
		return (ViewSwitcher) shown.getView().findViewById(R.id.viewSwitcher);
	}

	@Override
	public void onClick(View v) {
		if (v == btn_switchview)
			btn_switchview.setSelected(FileUtils.changeView(shownSwitcher()));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.newmenu, menu);
		// Returning false keeps the menu hidden in the no-data case, where no fragment was added.
		return shown != null;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Before the fragment has built its view there is no switcher to read, so the item is left
		// as inflated.
		if (shown.getView() != null)
			FileUtils.selectView(shownSwitcher(), menu.findItem(R.id.menu_changeView));
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		} else if (item.getItemId() == R.id.menu_changeView) {
			// The last branch casts anything else to VideoFragment, so a new fragment type must be
			// added to each of these chains.
			if (shown instanceof BucketImageFragment)
				((BucketImageFragment) shown).changeView(item);
			else if (shown instanceof BucketVideoFragment)
				((BucketVideoFragment) shown).changeView(item);
			else if (shown instanceof ImageFragment)
				((ImageFragment) shown).changeView(item);
			else
				((VideoFragment) shown).changeView(item);
			// Reads the shared grid flag after the fragment has switched its view.
			btn_switchview.setSelected(FileUtils.isGridView);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The selection has ended: the shown fragment hides its checkboxes and the count starts again.
	 */
	@Override
	public void onDestroyActionMode() {
		// A static field, so the reset reaches every fragment that reads it.
		MediaChooserConstants.SELECTED_MEDIA_COUNT = 0;
		btn_switchview.setVisibility(View.VISIBLE);
		if (shown instanceof BucketImageFragment)
			((BucketImageFragment) shown).onBackPressed();
		else if (shown instanceof BucketVideoFragment)
			((BucketVideoFragment) shown).onBackPressed();
		else if (shown instanceof ImageFragment)
			((ImageFragment) shown).onBackPressed();
		else
			((VideoFragment) shown).onBackPressed();
	}

	@Override
	public void onSelectUnselect(boolean isAll) {
		// isAll is passed on unchanged to the shown fragment.
		if (shown instanceof BucketImageFragment)
			((BucketImageFragment) shown).refreshAdapter(isAll);
		else if (shown instanceof BucketVideoFragment)
			((BucketVideoFragment) shown).refreshAdapter(isAll);
		else if (shown instanceof ImageFragment)
			((ImageFragment) shown).refreshAdapter(isAll);
		else
			((VideoFragment) shown).refreshAdapter(isAll);
	}

	@Override
	public void onFileDelete(HashSet<File> files) {
		// Only the fragment on screen is updated; a hidden folder list is left as it was.
		if (shown instanceof BucketImageFragment)
			((BucketImageFragment) shown).deleteView(files);
		else if (shown instanceof BucketVideoFragment)
			((BucketVideoFragment) shown).deleteView(files);
		else if (shown instanceof ImageFragment)
			((ImageFragment) shown).deleteView(files);
		else
			((VideoFragment) shown).deleteView(files);
	}

	@Override
	public void onFileMoved(Set<File> files) {
		if (shown instanceof BucketImageFragment)
			((BucketImageFragment) shown).fileMoved(files);
		else if (shown instanceof BucketVideoFragment)
			((BucketVideoFragment) shown).fileMoved(files);
		else if (shown instanceof ImageFragment)
			((ImageFragment) shown).fileMoved(files);
		else
			((VideoFragment) shown).fileMoved(files);
	}

	@Override
	public void onFileRename(int position, String newFilename) {
		// position is the row in the shown fragment's own list.
		if (shown instanceof BucketImageFragment)
			((BucketImageFragment) shown).updateFileName(position, newFilename);
		else if (shown instanceof BucketVideoFragment)
			((BucketVideoFragment) shown).updateFileName(position, newFilename);
		else if (shown instanceof ImageFragment)
			((ImageFragment) shown).updateFileName(position, newFilename);
		else
			((VideoFragment) shown).updateFileName(position, newFilename);
	}

	/**
	 * A copy leaves the media where they are, and media files are no archives to extract.
	 */
	@Override
	public void onFileCopied(Set<File> files) {
	}

	@Override
	public void onFileExtract(File location) {
	}
}
