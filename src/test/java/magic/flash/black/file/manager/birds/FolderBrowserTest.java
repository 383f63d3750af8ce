/*
 * Tests the folder browser on its own, over a small tree written to external storage. open builds
 * FolderActivity from a "directory" extra, and rows are read and clicked through the adapter. Copy
 * or cut sends a request that paste answers in a second FolderActivity. The static showHidden flag
 * and the Clipboard singleton outlive a test, so tearDown resets them.
 */
package magic.flash.black.file.manager.birds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import magic.flash.black.file.manager.birds.application.clipboard.Clipboard;
import magic.flash.black.file.manager.birds.application.folders.AppActionBar;
import magic.flash.black.file.manager.birds.application.folders.FolderActivity;
import magic.flash.black.file.manager.birds.application.folders.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FolderBrowserTest {

	private File root;

	@Before
	public void setUp() throws IOException {
		root = Environment.getExternalStorageDirectory();
		// Writes two songs, a folder nested one level, a plain file and a dot file. The root
		// listing expected is Docs/, Music/, note.txt: folders first with a trailing slash, and
		// the dot file left out.
		write(new File(root, "Music/a.mp3"), "song a");
		write(new File(root, "Music/b.mp3"), "song b");
		write(new File(root, "Docs/sub/x.txt"), "x");
		write(new File(root, "note.txt"), "note");
		write(new File(root, ".hidden"), "h");
	}

	@After
	public void tearDown() {
		MainActivity.showHidden = false;
		// Emptied so leftover files never reach the next test's paste.
		Clipboard.getInstance(null).clear();
	}

	@Test
	public void walksIntoFoldersAndBackAndOpensFiles() {
		FolderActivity activity = open(root);
		ListView list = (ListView) activity.findViewById(R.id.list);
		assertArrayEquals(new String[] {"Docs/", "Music/", "note.txt"}, names(list));

		// Row 1 is Music/; back then climbs one level rather than closing the page.
		click(list, 1);
		assertArrayEquals(new String[] {"a.mp3", "b.mp3"}, names(list));
		activity.onBackPressed();
		assertArrayEquals(new String[] {"Docs/", "Music/", "note.txt"}, names(list));
		assertFalse(activity.isFinishing());

		// Row 2 is note.txt, which is handed to a viewer typed text/plain.
		click(list, 2);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(new File(root, "note.txt")), view.getData());
		assertEquals("text/plain", view.getType());

		// Select all marks every row; Unselect all ends the selection and no row keeps the look
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		RoboMenuItem selectAll = new RoboMenuItem(R.id.action_selectAll);
		activity.onActionItemClicked(null, selectAll);
		// Advancing the clock 100 ms lets posted row updates run before the activated state is
		// read. After Unselect all, the three rows stay but none is activated.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(list.getChildAt(2).isActivated());
		activity.onActionItemClicked(null, selectAll);
		assertFalse(activity.isActionMode());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(3, list.getChildCount());
		for (int i = 0; i < list.getChildCount(); i++)
			assertFalse(list.getChildAt(i).isActivated());

		// Back at the folder it opened with, back finishes the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void showsHiddenFilesOnlyWhenAsked() {
		// Once hidden files are shown, .hidden sorts among the files, after the folders and before
		// note.txt.
		MainActivity.showHidden = true;
		assertArrayEquals(new String[] {"Docs/", "Music/", ".hidden", "note.txt"},
				names((ListView) open(root).findViewById(R.id.list)));
	}

	@Test
	public void cutThenPasteMovesFilesAndClearsClipboard() throws Exception {
		FolderActivity music = open(new File(root, "Music"));
		// In Music, rows 0 and 1 (a.mp3 and b.mp3) are selected and cut.
		ShadowActivity.IntentForResult request = selectRowsAnd(music, 1, R.id.action_cut);
		assertEquals(AppActionBar.ACTION_CUT, request.requestCode);
		// Tapping row 0 of the folder the request opens, Docs/, makes the songs land in Docs.
		FolderActivity target = paste(request.intent, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(target).getResultCode());
		assertEquals("song a", read(new File(root, "Docs/a.mp3")));
		assertEquals("song b", read(new File(root, "Docs/b.mp3")));
		assertFalse(new File(root, "Music/a.mp3").exists());

		// The result reloads the music page, which is now empty, and the clipboard ends up
		// cleared.
		shadowOf(music).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertEquals(0, names((ListView) music.findViewById(R.id.list)).length);
		assertTrue(Clipboard.getInstance(music).getFiles().isEmpty());
	}

	@Test
	public void copyThenPasteCopiesFoldersWithTheirContent() throws Exception {
		// At the root, rows 0 and 2 (Docs/ and note.txt) are copied. Pasting after tapping row 1
		// (Music/) gives Music/Docs/sub/x.txt, and the originals stay.
		ShadowActivity.IntentForResult request = selectRowsAnd(open(root), 2, R.id.action_copy);
		assertEquals(AppActionBar.ACTION_COPY, request.requestCode);
		paste(request.intent, 1);
		assertEquals("x", read(new File(root, "Music/Docs/sub/x.txt")));
		assertEquals("note", read(new File(root, "Music/note.txt")));
		assertEquals("x", read(new File(root, "Docs/sub/x.txt")));
		assertEquals("note", read(new File(root, "note.txt")));
	}

	/** Pasting where the names already stand, or a folder into itself, must not touch the files. */
	@Test
	public void pasteNeverOverwritesNorNestsAFolderInItself() throws Exception {
		List<File> files = Arrays.asList(new File(root, "Docs"), new File(root, "note.txt"));
		Clipboard.getInstance(null).addFiles(files, Clipboard.FileAction.Copy);
		Intent intent = new Intent().putExtra("directory", root.getAbsolutePath());
		// The first paste goes to the root itself, where both names already exist, so note.txt
		// keeps its text.
		paste(intent, -1);
		assertEquals("note", read(new File(root, "note.txt")));
		Clipboard.getInstance(null).addFiles(files, Clipboard.FileAction.Copy);
		// With the clipboard filled again, row 0 enters Docs. Only note.txt may arrive there,
		// never a copy of Docs inside itself.
		paste(intent, 0);
		String[] docs = new File(root, "Docs").list();
		Arrays.sort(docs);
		assertArrayEquals(new String[] {"note.txt", "sub"}, docs);
	}

	/** Long-presses the first row, taps the row given, then the action; returns what it started. */
	private static ShadowActivity.IntentForResult selectRowsAnd(FolderActivity activity, int row, int action) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		click(list, row);
		activity.onActionItemClicked(null, new RoboMenuItem(action));
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/** Opens the folder given by intent, taps the row given (if any), pastes there and waits for the finish. */
	static FolderActivity paste(Intent intent, int row) throws InterruptedException {
		// Built from the caller's intent, so its "directory" extra picks the folder.
		FolderActivity target = Robolectric.buildActivity(FolderActivity.class, intent).setup().get();
		if (row >= 0) {
			click((ListView) target.findViewById(R.id.list), row);
		}
		shadowOf(target).clickMenuItem(R.id.menu_paste);
		// Polls up to 500 times at 10 ms, about 5 s, idling the main looper each time so the
		// paste's finish can run. The assertion then fails instead of hanging.
		for (int i = 0; i < 500 && !target.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(target.isFinishing());
		return target;
	}

	private static FolderActivity open(File folder) {
		Intent intent = new Intent().putExtra("directory", folder.getAbsolutePath());
		return Robolectric.buildActivity(FolderActivity.class, intent).setup().get();
	}

	private static void click(ListView list, int position) {
		// getView is passed no convertView, so a fresh row is made; the click works whether or not
		// the list has laid that row out.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	private static String[] names(ListView list) {
		String[] names = new String[list.getAdapter().getCount()];
		for (int i = 0; i < names.length; i++) {
			names[i] = ((TextView) list.getAdapter().getView(i, null, list)).getText().toString();
		}
		return names;
	}

	private static void write(File file, String text) throws IOException {
		// Parents are created first; FileWriter here and new String in read both use the platform
		// charset.
		file.getParentFile().mkdirs();
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(text);
		}
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()));
	}
}
