/*
 * Drives the media browsing screen under Robolectric and checks what it shows and launches. Each
 * test builds MediaActivity from an intent carrying a type, lets the main looper lay the page out,
 * then clicks folder rows to reach file rows and checks counts, names and started intents. The
 * helpers idle the looper before searching the container, so the list a test gets is the page now
 * visible, not a hidden earlier one. Tests that delete wait for queued background work, so the
 * files are gone and the list is refreshed before anything is asserted.
 */
package magic.flash.black.file.manager.birds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.application.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import magic.flash.black.file.manager.birds.application.custom.ZoomCollageActivity;
import magic.flash.black.file.manager.birds.application.custom.mediachooser.MediaChooserConstants;
import magic.flash.black.file.manager.birds.application.folders.MainActivity;
import magic.flash.black.file.manager.birds.application.folders.MediaActivity;

@RunWith(RobolectricTestRunner.class)
public class GalleriesTest {

	/**
	 * The folder where create puts the two sample images; tests check its files after deletes.
	 */
	private final File camera = new File(SampleFiles.root(), "DCIM/Camera");

	@Before
	public void setUp() throws Exception {
		// These two fields are static, so a view mode or selection count left by an earlier test
		// would otherwise carry into the next one.
		FileUtils.isGridView = false;
		MediaChooserConstants.SELECTED_MEDIA_COUNT = 0;
		// Several tests delete sample files, so each test writes them and their rows again before
		// it runs.
		SampleFiles.create();
	}

	/** As MainActivity's tiles open it. */
	private static MediaActivity open(String type, String pageType) {
		Intent intent = new Intent().putExtra("type", type).putExtra("page_type", pageType);
		// setup() runs create, start and resume, so the page begins loading before the test looks
		// at it.
		return Robolectric.buildActivity(MediaActivity.class, intent).setup().get();
	}

	/** The list on screen, once the frames due have been laid out. */
	private static ListView list(MediaActivity activity) {
		return shown(activity, ListView.class);
	}

	private static <T extends View> T shown(MediaActivity activity, Class<T> type) {
		// Runs posted work and anything delayed up to 100 ms, so a page switched by a click is
		// laid out before the search.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Only the part of the screen under media_container is searched.
		return find(activity.findViewById(R.id.media_container), type);
	}

	private static <T extends View> T find(View view, Class<T> type) {
		// isShown needs the view and every ancestor to be visible, so a list kept for another page
		// is passed over.
		if (type.isInstance(view) && view.isShown())
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Depth first: the first visible match in child order wins, and null comes back
				// when none is visible.
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	private static String text(ViewGroup list, int row, int id) {
		// Rows are the list's laid-out children, so row indexes only work for positions on screen;
		// the sample lists are short enough that every row is laid out.
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	/** The position of the row showing this name. */
	private static int row(ViewGroup list, String name) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (text(list, i, R.id.txt_medianame).equals(name))
				return i;
		// Failing with the name makes a missing row read plainly in the test report.
		throw new AssertionError(name + " not listed");
	}

	private static int imageRows(File file) {
		// Counts the image rows whose _data equals the path, to show that a delete removed the
		// media store row as well as the file.
		try (Cursor c = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data = ?", new String[] { file.getAbsolutePath() }, null)) {
			return c.getCount();
		}
	}

	@Test
	public void imagesTileShowsFoldersAndTheViewerActsOnTheImage() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The home screen counts its categories in AsyncTasks; waiting for them keeps the images
		// tile from opening before its count is known.
		SampleFiles.finishBackgroundWork();
		main.findViewById(R.id.ll_images).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertFalse(intent.getBooleanExtra("no_data", false));
		MediaActivity media = Robolectric.buildActivity(MediaActivity.class, intent).setup().get();
		ListView folders = list(media);
		// Two image folders, two images each.
		assertEquals(2, folders.getChildCount());
		assertEquals("(2)", text(folders, row(folders, "Camera"), R.id.txt_mediasize));
		assertEquals("(2)", text(folders, row(folders, "WhatsApp Images"), R.id.txt_mediasize));

		// The click replaces the folder list with that folder's images inside the same activity.
		shadowOf(folders).performItemClick(row(folders, "Camera"));
		ListView images = list(media);
		assertEquals(2, images.getChildCount());
		// The order of the two images is not fixed, so the test uses forest's row and works out
		// the other as 1 - forest; with forest at 0 the title is "1/2", and setCurrentItem(1)
		// gives "2/2" with beach showing.
		int forest = row(images, "forest.jpg");
		shadowOf(images).performItemClick(forest);
		Intent viewerIntent = shadowOf(media).getNextStartedActivityForResult().intent;
		assertEquals(forest, viewerIntent.getIntExtra("selectedindex", -1));

		ZoomCollageActivity viewer = Robolectric.buildActivity(ZoomCollageActivity.class, viewerIntent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The title is the 1-based position over the total.
		assertEquals((forest + 1) + "/2", viewer.getSupportActionBar().getTitle());
		ViewPager pager = viewer.findViewById(R.id.pager);
		pager.setCurrentItem(1 - forest, false); // a swipe to the other image
		assertEquals((2 - forest) + "/2", viewer.getSupportActionBar().getTitle());
		File beach = new File(camera, "beach.jpg");

		shadowOf(viewer).clickMenuItem(R.id.menu_shareimage);
		// Share and set-as arrive wrapped in a chooser, so the real intent is read from
		// EXTRA_INTENT; open-with is started directly.
		Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.fromFile(beach), share.getParcelableExtra(Intent.EXTRA_STREAM));
		shadowOf(viewer).clickMenuItem(R.id.menu_setimage);
		Intent setAs = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
		assertEquals("image/jpeg", setAs.getType());
		shadowOf(viewer).clickMenuItem(R.id.menu_openwith);
		Intent open = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(beach), open.getData());
		shadowOf(viewer).clickMenuItem(R.id.menu_imageedit);
		assertEquals(Intent.ACTION_EDIT, shadowOf(viewer).getNextStartedActivity().getAction());
		// With checking on, the shadow refuses intents that no activity resolves, so the next edit
		// click takes the no-app path and shows the toast; it is turned off again so later starts
		// go through.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app edits images
		shadowOf(viewer).clickMenuItem(R.id.menu_imageedit);
		assertEquals("Oops! No Applications found to open this", ShadowToast.getTextOfLatestToast());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		shadowOf(viewer).clickMenuItem(R.id.menu_details);
		String details = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(details, details.contains("beach.jpg") && details.contains(beach.getAbsolutePath()));

		// The delete removes the file and its media store row, and drops the page from the pager.
		viewer.findViewById(R.id.delete).performClick();
		assertFalse(beach.exists());
		assertEquals(0, imageRows(beach));
		assertEquals(1, pager.getAdapter().getCount());
		viewer.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
		// leftpos reports the page the viewer was on when it closed.
		assertEquals(pager.getCurrentItem(), shadowOf(viewer).getResultIntent().getIntExtra("leftpos", -1));
		// The result is handed back to the gallery by hand, and the gallery drops the deleted
		// image from its list.
		shadowOf(media).receiveResult(viewerIntent, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
		assertEquals(1, list(media).getChildCount());
		// the viewer closes by itself once its last image goes, with no result; the list still drops it
		shadowOf(list(media)).performItemClick(0);
		viewerIntent = shadowOf(media).getNextStartedActivityForResult().intent;
		viewer = Robolectric.buildActivity(ZoomCollageActivity.class, viewerIntent).setup().get();
		viewer.findViewById(R.id.delete).performClick();
		assertTrue(viewer.isFinishing());
		// A cancelled result with no data is what an activity that finishes without setting a
		// result returns.
		shadowOf(media).receiveResult(viewerIntent, Activity.RESULT_CANCELED, null);
		assertEquals(0, list(media).getChildCount());
	}

	@Test
	public void videosOpenAFolderAndPlayAVideo() {
		MediaActivity media = open("video", "Videos");
		ListView folders = list(media);
		// Only Movies holds a video.
		assertEquals(1, folders.getChildCount());
		assertEquals("(1)", text(folders, row(folders, "Movies"), R.id.txt_mediasize));
		shadowOf(folders).performItemClick(0);
		ListView videos = list(media);
		assertEquals("holiday.mp4", text(videos, 0, R.id.txt_medianame));
		shadowOf(videos).performItemClick(0);
		Intent play = shadowOf(media).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());
		assertEquals(Uri.fromFile(new File(SampleFiles.root(), "Movies/holiday.mp4")), play.getData());
	}

	/** The button and the menu item flip every page between list and grid, folders and files alike. */
	@Test
	public void buttonAndMenuItemSwitchFoldersAndImagesToGridAndBack() {
		MediaActivity media = open("image", "Images");
		// The switch button is marked selected while the grid is shown.
		media.btn_switchview.performClick();
		assertTrue(media.btn_switchview.isSelected());
		GridView folders = shown(media, GridView.class);
		assertEquals(2, folders.getChildCount());
		// In the grid the name cell reads name and count together, so the folder is found as
		// "Camera (2)".
		shadowOf(folders).performItemClick(row(folders, "Camera (2)"));
		GridView images = shown(media, GridView.class);
		// row throws when the name is absent, so this checks that beach.jpg is in the grid.
		row(images, "beach.jpg");
		// The menu item switches back to list mode while the images page is open.
		shadowOf(media).clickMenuItem(R.id.menu_changeView);
		assertEquals(2, list(media).getChildCount());
		// Going back to the folders keeps list mode and clears the button, so the mode applies to
		// every page.
		media.onBackPressed();
		assertFalse(media.btn_switchview.isSelected());
		assertEquals(2, list(media).getChildCount());
	}

	@Test
	public void whatsAppShowsTheImagesOfItsFolder() {
		// This type opens straight onto the images of its folder, not a folder list; the empty
		// Sent folder beside them adds no row.
		ListView images = list(open("whatsapp", "WhatsApp Images"));
		assertEquals(2, images.getChildCount());
		row(images, "IMG-0001.jpg");
		row(images, "IMG-0002.jpg");
	}

	@Test
	public void emptyPageShowsItsMessage() {
		// With no_data set the page shows its message and hides the switch button, whatever files
		// exist.
		Intent intent = new Intent().putExtra("type", "image").putExtra("page_type", "Images").putExtra("no_data", true);
		MediaActivity media = Robolectric.buildActivity(MediaActivity.class, intent).setup().get();
		assertTrue(media.findViewById(R.id.nodatatextview).isShown());
		assertFalse(media.btn_switchview.isShown());
	}

	private static void delete(MediaActivity media, String message) throws InterruptedException {
		// The delete item is sent as if from the selection action bar; the mode argument is left
		// null.
		media.onActionItemClicked(null, new RoboMenuItem(R.id.action_delete));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The confirm message carries the number of selected items.
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through the looper
		// The deletion itself runs in the background; waiting for it lets the list refresh before
		// the checks.
		SampleFiles.finishBackgroundWork();
	}

	@Test
	public void longPressAndTapSelectImagesThatDeleteRemoves() throws Exception {
		MediaActivity media = open("image", "Images");
		ListView folders = list(media);
		shadowOf(folders).performItemClick(row(folders, "Camera"));
		ListView images = list(media);
		// A long press starts selection with row 0; while selecting, a tap adds a row instead of
		// opening the viewer.
		images.getOnItemLongClickListener().onItemLongClick(images, images.getChildAt(0), 0, 0);
		shadowOf(images).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		// The check overlay shows on the second row once it is selected.
		assertTrue(images.getChildAt(1).findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView).isShown());
		delete(media, "Delete 2 items?");
		assertFalse(new File(camera, "beach.jpg").exists() || new File(camera, "forest.jpg").exists());
		assertEquals(0, list(media).getChildCount());
	}

	/** Back from a folder hands the folders, not the folder's images, to select all. */
	@Test
	public void afterBackSelectAllSelectsTheFoldersThatDeleteRemovesWhole() throws Exception {
		MediaActivity media = open("image", "Images");
		ListView folders = list(media);
		shadowOf(folders).performItemClick(row(folders, "Camera"));
		list(media);
		media.onBackPressed();
		// The same ListView serves the folder page again after back.
		assertEquals(folders, list(media));
		folders.getOnItemLongClickListener().onItemLongClick(folders, folders.getChildAt(0), 0, 0);
		// Select all picks both folders, so the delete removes whole folder directories.
		media.onActionItemClicked(null, new RoboMenuItem(R.id.action_selectAll));
		delete(media, "Delete 2 items?");
		assertFalse(camera.exists());
		assertFalse(new File(SampleFiles.root(), "WhatsApp/Media/WhatsApp Images").exists());
		assertEquals(0, list(media).getChildCount());
	}

	/** A row that can't be read (no folder in its path, no path at all) is skipped; the rest load. */
	@Test
	public void foldersListedPastAnUnreadableRow() {
		ContentValues video = new ContentValues();
		// A bare file name with no parent folder, which the folder listing cannot place.
		video.put("_data", "clip.mp4");
		// The largest datetaken puts this row first in any newest-first order, ahead of the valid
		// rows.
		video.put("datetaken", Long.MAX_VALUE);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
		// Movies is still listed past the bad row.
		assertEquals(1, list(open("video", "Videos")).getChildCount());
		ContentValues image = new ContentValues();
		// A row with no path at all.
		image.putNull("_data");
		image.put("datetaken", Long.MAX_VALUE);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
		// Both image folders still load.
		assertEquals(2, list(open("image", "Images")).getChildCount());
	}

	/** Rotation keeps the folders and the folder opened; so does a restore after the process died. */
	@Test
	public void openFolderSurvivesRotationAndRestore() {
		for (String type : new String[] { "image", "video" }) {
			// No page_type is given; only the type drives the page.
			Intent intent = new Intent().putExtra("type", type);
			ActivityController<MediaActivity> rotated = Robolectric.buildActivity(MediaActivity.class, intent).setup();
			// Opens the first folder and records its first file name.
			shadowOf(list(rotated.get())).performItemClick(0);
			String first = text(list(rotated.get()), 0, R.id.txt_medianame);
			// recreate() replaces the activity as a rotation would.
			rotated.recreate();
			Bundle state = new Bundle();
			rotated.saveInstanceState(state);
			// A new controller given only the saved bundle acts like the restore after the process
			// died.
			MediaActivity restored = Robolectric.buildActivity(MediaActivity.class, intent).setup(state).get();
			assertEquals(first, text(list(restored), 0, R.id.txt_medianame));
		}
	}

	private static void pressBack(MediaActivity media) {
		// Back goes through the window's key dispatch, as a real key press does, rather than
		// straight to onBackPressed.
		View decor = media.getWindow().getDecorView();
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Back ends a selection: selecting again starts the result list afresh. */
	@Test
	public void selectionAfterBackHoldsOnlyWhatIsSelected() {
		for (String type : new String[] { "image", "video", "whatsapp" }) {
			// Each type string is passed as both type and page label.
			MediaActivity media = open(type, type);
			ListView list = list(media);
			for (int i = 0; i < 2; i++) {
				// Each pass starts a selection on row 0; the result list must hold one entry, so a
				// list kept from the first pass would show up as 2 on the second.
				list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
				assertEquals(1, shadowOf(media).getResultIntent().getStringArrayListExtra("list").size());
				pressBack(media);
			}
		}
	}
}
