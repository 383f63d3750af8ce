/*
 * Exercises the selection actions of the category pages under Robolectric. Each test opens a page,
 * picks rows with press, builds the action-mode menu itself with actions, fires an item with act
 * and answers dialogs with confirm. Results are read from storage, MediaStore rows, the shown
 * lists, toasts and started intents. Selection lives in the status flags of the Data singleton's
 * lists. act needs a selection first, because it fails on a hidden item.
 */
package magic.flash.black.file.manager.birds;

import static magic.flash.black.file.manager.birds.CategoryListsTest.tap;
import static magic.flash.black.file.manager.birds.CategoryListsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.application.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import magic.flash.black.file.manager.birds.application.custom.Data;
import magic.flash.black.file.manager.birds.application.custom.MediaData;
import magic.flash.black.file.manager.birds.application.folders.AppActionBar;
import magic.flash.black.file.manager.birds.application.folders.DataActivity;
import magic.flash.black.file.manager.birds.application.folders.DocumentsActivity;
import magic.flash.black.file.manager.birds.application.folders.FolderActivity;
import magic.flash.black.file.manager.birds.application.folders.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class FileActionsTest {

	private File root;

	@Before
	public void setUp() throws Exception {
		// Clears the static grid flag, makes the samples and adds Download/old/note.txt, so
		// Downloads holds a folder with a file in it.
		FileUtils.isGridView = false;
		SampleFiles.create();
		root = SampleFiles.root();
		SampleFiles.file("Download/old/note.txt", "n".getBytes());
	}

	private DataActivity page(int tile) throws Exception {
		// Built, and its background work finished, before the tile is tapped, just as
		// CategoryListsTest.launch does.
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		SampleFiles.finishBackgroundWork();
		return tap(home, tile, DataActivity.class);
	}

	/** Long-presses the row showing the name, or taps it once selection has begun. */
	private static void press(DataActivity page, String name, boolean longPress) {
		ListView list = page.findViewById(R.id.list);
		// Only laid-out rows are searched; a name not among them ends in an AssertionError
		// carrying that name.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text(list.getChildAt(i), R.id.txt_medianame).equals(name)) {
				// The long press goes straight to the listener with the real row view and its
				// position.
				if (longPress)
					list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i), i, 0);
				else
					shadowOf(list).performItemClick(i);
				return;
			}
		}
		throw new AssertionError(name);
	}

	/** The action mode's menu as it is built and prepared for the selection. */
	private static Menu actions(AppActionBar page) {
		// A free-standing menu: create fills it, and prepare sets visibility and titles for the
		// current selection. The mode argument is null throughout, so the page's callbacks run
		// without a real ActionMode.
		Menu menu = new RoboMenu(page);
		page.onCreateActionMode(null, menu);
		page.onPrepareActionMode(null, menu);
		return menu;
	}

	private static void act(AppActionBar page, int id) {
		MenuItem item = actions(page).findItem(id);
		// Fails when the item is hidden for this selection, so every act also checks that the
		// action is offered.
		assertTrue(item.isVisible());
		page.onActionItemClicked(null, item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog dialog() {
		// Returns whichever dialog was shown last in the test; it is stale if the action showed
		// none.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Taps the dialog's positive button; the dialog hands the tap on through the main looper. */
	private static void confirm() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int rows(File file) {
		// Counts rows in MediaStore's external Files table whose DATA column equals the file's
		// absolute path. 0 means the media store no longer lists it.
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Files.getContentUri("external"), null,
				MediaStore.MediaColumns.DATA + "=?", new String[] { file.getAbsolutePath() }, null)) {
			return c.getCount();
		}
	}

	@Test
	public void deleteAsksThenDeletesFilesAndFoldersAndTheirRowsAndTheListUpdates() throws Exception {
		DataActivity page = page(R.id.ll_downloads);
		// The long press starts selection and the tap adds the folder, so the question counts two
		// items.
		press(page, "photos.zip", true);
		press(page, "old", false);
		act(page, R.id.action_delete);
		assertEquals("Delete 2 items?", shadowOf(dialog()).getMessage().toString());
		confirm();
		SampleFiles.finishBackgroundWork();
		assertFalse(new File(root, "Download/photos.zip").exists());
		assertFalse(new File(root, "Download/old").exists());
		assertEquals(0, rows(new File(root, "Download/photos.zip")));
		// Downloads showed FileManager.apk, photos.zip and the folder old, three rows; deleting
		// two leaves one.
		assertEquals(1, ((ListView) page.findViewById(R.id.list)).getCount());
		assertEquals("2 files deleted", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cutMovesTheMediaRowsWithTheFileAndReportsOnlyWhatMoved() throws Exception {
		DataActivity music = page(R.id.ll_music);
		press(music, "song", true);
		// Cut asks for a folder with startActivityForResult. paste builds the folder browser from
		// that request and pastes where it opens, tapping no row. receiveResult then hands OK back
		// to the music page.
		act(music, R.id.action_cut);
		ShadowActivity.IntentForResult request = shadowOf(music).getNextStartedActivityForResult();
		FolderBrowserTest.paste(request.intent, -1);
		shadowOf(music).receiveResult(request.intent, Activity.RESULT_OK, null);
		SampleFiles.finishBackgroundWork();
		// The folder the request opens is the storage root, so the song is expected at
		// root/song.mp3.
		File moved = new File(root, "song.mp3");
		// The moved path must reach the Data entry, the list's tap intent and the grid adapter
		// alike.
		assertEquals(moved.getAbsolutePath(), Data.getInstance().getList().get(0).getMediaPath());
		shadowOf((ListView) music.findViewById(R.id.list)).performItemClick(0);
		assertEquals(Uri.fromFile(moved), shadowOf(music).getNextStartedActivity().getData());
		music.findViewById(R.id.btn_switchview).performClick();
		assertEquals(moved.getAbsolutePath(), ((MediaData) ((GridView) music.findViewById(R.id.gridview)).getAdapter().getItem(0)).getMediaPath());

		// pasted back into its own folder, the zip is not moved, so the Downloads page keeps it
		DataActivity downloads = page(R.id.ll_downloads);
		ListView list = downloads.findViewById(R.id.list);
		int count = list.getCount();
		press(downloads, "photos.zip", true);
		act(downloads, R.id.action_cut);
		request = shadowOf(downloads).getNextStartedActivityForResult();
		// The picker's intent is swapped for one naming Download, the zip's own folder. The paste
		// therefore targets where the file already is, and the row count taken before stays
		// unchanged.
		FolderBrowserTest.paste(new Intent().putExtra("directory", new File(root, "Download").getAbsolutePath()), -1);
		shadowOf(downloads).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertEquals(count, list.getCount());
	}

	@Test
	public void renameRenamesTheFileAndItsRowAndRefusesATakenName() throws Exception {
		DataActivity page = page(R.id.ll_pdfs);
		press(page, "manual", true);
		act(page, R.id.action_rename);
		((EditText) dialog().findViewById(android.R.id.edit)).setText("guide.pdf");
		confirm();
		File renamed = new File(root, "Documents/guide.pdf");
		assertTrue(renamed.exists());
		assertEquals(1, rows(renamed));
		assertEquals("guide.pdf", text(((ListView) page.findViewById(R.id.list)).getChildAt(0), R.id.txt_medianame));

		press(page, "guide.pdf", true);
		act(page, R.id.action_rename);
		((EditText) dialog().findViewById(android.R.id.edit)).setText("letter.doc");
		// letter.doc is a name the test expects to be taken in Documents. The rename is refused
		// with a toast, and the file keeps its name.
		confirm();
		assertEquals("File could not be renamed to letter.doc", ShadowToast.getTextOfLatestToast());
		assertTrue(renamed.exists());
	}

	@Test
	public void infoShowsSizePathDateAndTypeForOneAndNamesForSeveral() throws Exception {
		DataActivity page = page(R.id.ll_downloads);
		press(page, "photos.zip", true);
		// For one item, the dialog title is the file name. The message gives the size in bytes,
		// the absolute path, the modification time and the MIME type.
		act(page, R.id.action_info);
		String message = shadowOf(dialog()).getMessage().toString();
		assertEquals("photos.zip", shadowOf(dialog()).getTitle().toString());
		assertTrue(message, message.contains("Size: " + new File(root, "Download/photos.zip").length() + " B"));
		assertTrue(message, message.contains("Path: " + new File(root, "Download/photos.zip").getAbsolutePath()));
		assertTrue(message, message.contains("Last modified: "));
		assertTrue(message, message.contains("Type: application/zip"));

		press(page, "FileManager.apk", false);
		act(page, R.id.action_info);
		message = shadowOf(dialog()).getMessage().toString();
		assertEquals("2 selected", shadowOf(dialog()).getTitle().toString());
		assertTrue(message, message.contains("photos.zip") && message.contains("FileManager.apk"));
		assertTrue(message, message.contains("Type: application/*"));
	}

	@Test
	public void shareOffersAChooserWithTheMimeTypeAndNoneForAFolder() throws Exception {
		DataActivity page = page(R.id.ll_downloads);
		press(page, "photos.zip", true);
		// Share wraps an ACTION_SEND intent, which carries the MIME type and the file URI as
		// EXTRA_STREAM, in a chooser.
		act(page, R.id.action_share);
		Intent chooser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("application/zip", send.getType());
		assertEquals(Uri.fromFile(new File(root, "Download/photos.zip")), send.getParcelableExtra(Intent.EXTRA_STREAM));

		// With a folder in the selection the share item is hidden, so it is checked on the menu
		// rather than through act, which would fail.
		press(page, "old", false);
		assertFalse(actions(page).findItem(R.id.action_share).isVisible());
	}

	@Test
	public void addToHomeScreenSendsAShortcutThatOpensTheFolder() throws Exception {
		DataActivity page = page(R.id.ll_downloads);
		press(page, "old", true);
		act(page, R.id.menu_add_homescreen_icon);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent shortcut = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("old", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		// The shortcut's intent is fed to a new home screen, which is expected to forward it to
		// the folder browser with the folder's path.
		MainActivity home = Robolectric.buildActivity(MainActivity.class, target).setup().get();
		Intent folder = shadowOf(home).getNextStartedActivity();
		assertEquals(FolderActivity.class.getName(), folder.getComponent().getClassName());
		assertEquals(new File(root, "Download/old").getAbsolutePath(), folder.getStringExtra("directory"));
	}

	@Test
	public void extractFillsAFolderBesideTheZipKeepingSubFoldersAndOffersToOpenIt() throws Exception {
		// Rewrites photos.zip with a directory entry album/ and a file inside it, so extraction
		// must rebuild the sub-folder.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "Download/photos.zip")))) {
			zip.putNextEntry(new ZipEntry("album/"));
			zip.putNextEntry(new ZipEntry("album/deep.txt"));
			zip.write("deep".getBytes());
		}
		DataActivity page = page(R.id.ll_compress);
		press(page, "photos", true);
		act(page, R.id.menu_extractzip);
		// Read straight after act, so extraction is finished once the looper has been idled. The
		// result folder is named after the zip without its extension.
		assertEquals("deep", new String(Files.readAllBytes(new File(root, "Download/photos/album/deep.txt").toPath())));
		assertEquals("File extracted", shadowOf(dialog()).getTitle().toString());
		confirm();
		Intent open = shadowOf(page).getNextStartedActivity();
		assertEquals(FolderActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(new File(root, "Download/photos").getAbsolutePath(), open.getStringExtra("directory"));
	}

	@Test
	public void selectAllSelectsEverythingAndAgainClearsIt() throws Exception {
		DataActivity page = page(R.id.ll_downloads);
		press(page, "photos.zip", true);
		// The menu is built once and reused, so the same item must show the changed title after
		// the first click.
		Menu menu = actions(page);
		page.onActionItemClicked(null, menu.findItem(R.id.action_selectAll));
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = page.findViewById(R.id.list);
		for (int i = 0; i < list.getCount(); i++)
			assertTrue(Data.getInstance().getList().get(i).getStatus());
		assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView).getVisibility());
		assertEquals("Unselect all", menu.findItem(R.id.action_selectAll).getTitle());
		// A second click clears every flag and also ends the action mode.
		page.onActionItemClicked(null, menu.findItem(R.id.action_selectAll));
		for (int i = 0; i < list.getCount(); i++)
			assertFalse(Data.getInstance().getList().get(i).getStatus());
		assertFalse(page.isActionMode());
	}

	@Test
	public void documentsTabsDropDeletedFilesAndShowRenamedOnes() throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		SampleFiles.finishBackgroundWork();
		DocumentsActivity docs = tap(home, R.id.ll_docs, DocumentsActivity.class);
		ListView documents = docs.fragmentslist.get(0).getView().findViewById(R.id.list);
		ListView texts = docs.fragmentslist.get(1).getView().findViewById(R.id.list);
		// One document row and one text row are selected across the two tabs, and a single delete
		// removes both.
		documents.getOnItemLongClickListener().onItemLongClick(documents, null, 0, 0);
		shadowOf(texts).performItemClick(0);
		// Paths are read before the delete removes the entries from Data; each tab then drops from
		// two items to one.
		String doc = Data.getInstance().getList().get(0).getMediaPath(), txt = Data.getInstance().getTextList().get(0).getMediaPath();
		act(docs, R.id.action_delete);
		confirm();
		SampleFiles.finishBackgroundWork();
		assertFalse(new File(doc).exists() || new File(txt).exists());
		assertEquals(1, documents.getCount());
		assertEquals(1, texts.getCount());

		// The texts tab's remaining row is renamed, and its Data entry must then point to a file
		// that exists.
		texts.getOnItemLongClickListener().onItemLongClick(texts, null, 0, 0);
		act(docs, R.id.action_rename);
		((EditText) dialog().findViewById(android.R.id.edit)).setText("renamed.txt");
		confirm();
		assertEquals("renamed.txt", text(texts.getChildAt(0), R.id.txt_medianame));
		assertTrue(new File(Data.getInstance().getTextList().get(0).getMediaPath()).exists());
	}
}
