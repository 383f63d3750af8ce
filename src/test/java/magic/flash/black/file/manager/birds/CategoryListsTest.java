/*
 * Checks, under Robolectric, the category pages reached from the home tiles. launch builds
 * MainActivity, and tap fires a tile and builds the activity it asked for from the intent it sent.
 * The tests then read rows, switchers, tabs and the selection flags kept in the Data singleton.
 * FileUtils.isGridView is static and shared by every page, so it is reset before each test.
 */
package magic.flash.black.file.manager.birds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.application.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import magic.flash.black.file.manager.birds.application.custom.Data;
import magic.flash.black.file.manager.birds.application.custom.MediaData;
import magic.flash.black.file.manager.birds.application.folders.DataActivity;
import magic.flash.black.file.manager.birds.application.folders.DocumentsActivity;
import magic.flash.black.file.manager.birds.application.folders.FolderActivity;
import magic.flash.black.file.manager.birds.application.folders.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class CategoryListsTest {

	private ActivityController<MainActivity> main;

	@Before
	public void setUp() {
		// The static flag would otherwise carry one test's grid choice into the next.
		FileUtils.isGridView = false;
	}

	private MainActivity launch(boolean withFiles) throws Exception {
		// The order matters: files first, then setup, then SampleFiles.finishBackgroundWork. This
		// way the home screen is built over the files and returned only after that call.
		if (withFiles) SampleFiles.create();
		main = Robolectric.buildActivity(MainActivity.class).setup();
		SampleFiles.finishBackgroundWork();
		return main.get();
	}

	/** Taps a home tile and starts the page it asks for, with the lists it handed over. */
	static <T extends Activity> T tap(MainActivity home, int tile, Class<T> page) {
		home.findViewById(tile).performClick();
		// Robolectric records the started intent instead of launching it, so the page is built
		// here from that same intent to receive its extras. getNextStartedActivity also takes the
		// intent off the queue.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(page.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(page, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void tilesOpenTheirPagesAndAFileOpensInItsViewer() throws Exception {
		MainActivity home = launch(true);
		// Parallel arrays read by the same index. For example, index 3 (Downloads) must show the
		// title "Downloads" and two rows, one named "FileManager.apk". Counts are laid-out rows
		// from getChildCount, not adapter items.
		int[] tiles = { R.id.ll_music, R.id.ll_apps, R.id.ll_compress, R.id.ll_downloads, R.id.ll_pdfs };
		String[] titles = { "Music", "Apps", "Compressed", "Downloads", "PDF" };
		String[] names = { "song", "FileManager", "photos", "FileManager.apk", "manual" };
		int[] counts = { 1, 1, 1, 2, 1 };
		DataActivity page = null;
		for (int i = 0; i < tiles.length; i++) {
			page = tap(home, tiles[i], DataActivity.class);
			assertEquals(titles[i], page.getSupportActionBar().getTitle());
			ListView list = page.findViewById(R.id.list);
			assertEquals(counts[i], list.getChildCount());
			String shown = "";
			for (int row = 0; row < list.getChildCount(); row++)
				shown += text(list.getChildAt(row), R.id.txt_medianame) + "|";
			assertTrue(shown, shown.contains(names[i]));
			assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.img_category)).getDrawable());
		}
		View row = ((ListView) page.findViewById(R.id.list)).getChildAt(0);
		// txt_mediapath is expected to hold a date shape (two digits, upper-case letters, four
		// digits), not a path; the size ends in " B".
		assertTrue(text(row, R.id.txt_mediasize).endsWith(" B"));
		assertTrue(text(row, R.id.txt_mediapath).matches("\\d\\d [A-Z]+ \\d{4}"));

		shadowOf((ListView) page.findViewById(R.id.list)).performItemClick(0);
		Intent viewer = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		assertEquals(Uri.fromFile(new File(SampleFiles.root(), "Documents/manual.pdf")), viewer.getData());
	}

	@Test
	public void aFolderInDownloadsOpensTheFolderBrowser() throws Exception {
		// Files are created here rather than through launch so the folder can be added before the
		// home screen is built. launch(false) then skips creating them again.
		SampleFiles.create();
		File folder = new File(SampleFiles.root(), "Download/old");
		folder.mkdirs();
		DataActivity page = tap(launch(false), R.id.ll_downloads, DataActivity.class);
		ListView list = page.findViewById(R.id.list);
		// The search has no bound. If no row shows "old", getChildAt returns null and text throws,
		// which fails the test.
		int row = 0;
		while (!"old".equals(text(list.getChildAt(row), R.id.txt_medianame))) row++;
		shadowOf(list).performItemClick(row);
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(FolderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(folder.getAbsolutePath(), next.getStringExtra("directory"));
	}

	@Test
	public void buttonAndMenuFlipListAndGridAndTheChoiceSurvivesARestart() throws Exception {
		DataActivity page = tap(launch(true), R.id.ll_music, DataActivity.class);
		ViewSwitcher switcher = page.findViewById(R.id.viewswitcher);
		ImageButton button = page.findViewById(R.id.btn_switchview);
		assertEquals(R.id.list, switcher.getCurrentView().getId());
		// One click switches to the grid and marks the button selected. The menu item switches
		// back, and the second click leaves grid as the last choice.
		button.performClick();
		assertTrue(button.isSelected());
		assertEquals(R.id.gridview, switcher.getCurrentView().getId());
		shadowOf(page).clickMenuItem(R.id.menu_changeView);
		assertEquals(R.id.list, switcher.getCurrentView().getId());
		button.performClick();
		page.finish();

		// Tearing the home screen down and clearing the static flag leaves only stored state. The
		// grid seen after a fresh launch therefore shows the choice was read back, not kept in
		// memory.
		main.pause().stop().destroy();
		FileUtils.isGridView = false; // a new process
		page = tap(launch(false), R.id.ll_music, DataActivity.class);
		assertTrue(FileUtils.isGridView);
		assertEquals(R.id.gridview, ((ViewSwitcher) page.findViewById(R.id.viewswitcher)).getCurrentView().getId());
	}

	@Test
	public void anEmptyCategoryShowsItsEmptyPage() throws Exception {
		MainActivity home = launch(false);
		DataActivity page = tap(home, R.id.ll_pdfs, DataActivity.class);
		// With no sample files, the PDF page shows its empty text and hides both the list and the
		// grid.
		assertEquals(View.VISIBLE, page.findViewById(R.id.nodatatextview).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.viewswitcher).getVisibility());
		DocumentsActivity docs = tap(home, R.id.ll_docs, DocumentsActivity.class);
		// With nothing to show, the first Documents tab's whole view is expected to be a TextView
		// holding the no-media text. The menu click after it only has to not throw.
		assertEquals(page.getString(R.string.no_media_file_available), ((TextView) docs.fragmentslist.get(0).getView()).getText().toString());
		shadowOf(docs).clickMenuItem(R.id.menu_changeView);
	}

	@Test
	public void documentsTabsFollowTapsAndSwipesAndALongPressSelectsAcrossTabs() throws Exception {
		DocumentsActivity docs = tap(launch(true), R.id.ll_docs, DocumentsActivity.class);
		ViewPager pager = docs.findViewById(R.id.vpager);
		TextView textTab = docs.findViewById(R.id.txt_archived);
		// The tab click scrolls the pager smoothly. Both the one-second clock advance and a drawn
		// frame are needed before the current item reads 1.
		docs.findViewById(R.id.tab_archived).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		((View) pager.getParent()).draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888))); // a frame runs the scroll
		assertEquals(1, pager.getCurrentItem());
		// The chosen tab's label turns bold. After the swipe back to 0, the first tab's selector
		// shows and the label returns to normal.
		assertEquals(Typeface.DEFAULT_BOLD, textTab.getTypeface());
		pager.setCurrentItem(0, false); // a swipe back
		assertEquals(View.VISIBLE, docs.findViewById(R.id.installed_selector).getVisibility());
		assertEquals(Typeface.DEFAULT, textTab.getTypeface());

		ListView documents = docs.fragmentslist.get(0).getView().findViewById(R.id.list);
		ListView texts = docs.fragmentslist.get(1).getView().findViewById(R.id.list);
		assertEquals(2, documents.getCount());
		assertEquals(2, texts.getCount());
		// A long press on a document starts selection, so the following tap on a text row toggles
		// it instead of opening a viewer; the null check proves no viewer opened. Each tab keeps
		// its flags in its own Data list: getList for documents, getTextList for texts.
		documents.getOnItemLongClickListener().onItemLongClick(documents, null, 0, 0);
		shadowOf(texts).performItemClick(1);
		assertNull(shadowOf(docs).getNextStartedActivity());
		assertTrue(Data.getInstance().getList().get(0).getStatus());
		assertTrue(Data.getInstance().getTextList().get(1).getStatus());
		assertFalse(Data.getInstance().getTextList().get(0).getStatus());

		// The activity's single switch button is expected to flip the second tab's switcher as
		// well, not only the visible one.
		docs.findViewById(R.id.btn_switchview).performClick();
		assertEquals(R.id.gridview, ((ViewSwitcher) docs.fragmentslist.get(1).getView().findViewById(R.id.viewswitcher)).getCurrentView().getId());
	}

	@Test
	public void documentsComeBackAfterARecreationAndAFileNoAppOpensShowsAMessage() throws Exception {
		launch(true).findViewById(R.id.ll_docs).performClick();
		// recreate destroys the activity and builds a new one from its saved state. The restored
		// fragments are therefore read from the fragment manager.
		DocumentsActivity docs = Robolectric.buildActivity(DocumentsActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView texts = docs.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.list);
		// assertSame requires the restored adapter to hand out the very object in Data's text
		// list, so selection flags set on either side agree.
		assertSame(Data.getInstance().getTextList().get(0), texts.getAdapter().getItem(0));
		// Makes startActivity throw ActivityNotFoundException when nothing handles the intent; the
		// page is expected to answer that with a toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(texts).performItemClick(0);
		assertEquals("Oops! No Applications found to open this", ShadowToast.getTextOfLatestToast());
		texts.getOnItemLongClickListener().onItemLongClick(texts, null, 0, 0);
		assertTrue(Data.getInstance().getTextList().get(0).getStatus());
		docs.findViewById(R.id.btn_switchview).performClick();
		assertEquals(R.id.gridview, ((ViewSwitcher) docs.fragmentslist.get(1).getView().findViewById(R.id.viewswitcher)).getCurrentView().getId());
	}
}
