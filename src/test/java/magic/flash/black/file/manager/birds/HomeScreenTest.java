/*
 * Launches the app's entry activity under Robolectric and checks the home screen: category counts,
 * the internal storage summary, the hidden-files toggle, menu links, the drawer and back handling.
 * launch resolves the launcher activity from the manifest, builds it, then waits for queued
 * AsyncTasks so the counts are filled in before any assertion. settle advances the clock and draws
 * frames so drawer slides reach their end before the drawer's state is read.
 */
package magic.flash.black.file.manager.birds;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import magic.flash.black.file.manager.birds.application.custom.Data;
import magic.flash.black.file.manager.birds.application.custom.appbackup.AppBackupActivity;
import magic.flash.black.file.manager.birds.application.custom.systembackup.AllBackupActivity;
import magic.flash.black.file.manager.birds.application.custom.systembackup.OfferActivity;
import magic.flash.black.file.manager.birds.application.custom.systembackup.exporter.SettingsExporter;
import magic.flash.black.file.manager.birds.application.custom.systembackup.exporter.UserDictionaryExporter;
import magic.flash.black.file.manager.birds.application.folders.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	/** Starts the manifest's launcher activity, with the sample files put on storage first or not. */
	private MainActivity launch(boolean withFiles) throws Exception {
		// The second-launch test launches once without writing the files again.
		if (withFiles) SampleFiles.create();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// the manifest's launcher activity is the home screen
		String launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
		assertEquals(MainActivity.class.getName(), launcher);
		// The intent names the resolved component, as the launcher's intent would.
		main.setClassName(RuntimeEnvironment.getApplication(), launcher);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		// The counts are filled in by background tasks posted at start.
		SampleFiles.finishBackgroundWork();
		return activity;
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void launchShowsEachCategoryCountAndInternalStorage() throws Exception {
		MainActivity activity = launch(true);
		// the two WhatsApp images are images too, as on a device
		int[] ids = { R.id.txt_totalimages, R.id.txt_totalvideos, R.id.txt_totalmusic, R.id.txt_totalapps, R.id.txt_totaldocs, R.id.txt_totalpdfs, R.id.txt_totalcompress,
				R.id.txt_totalwhatsapp, R.id.txt_totaldownloads };
		// Counts pair with ids by index; downloads (2), for example, are the zip and the APK in
		// Download.
		String[] counts = { "(4)", "(1)", "(1)", "(1)", "(4)", "(1)", "(1)", "(2)", "(2)" };
		for (int i = 0; i < ids.length; i++)
			assertEquals(activity.getResources().getResourceEntryName(ids[i]), counts[i], text(activity, ids[i]));
		// The summary reads used over total with units, for example "1.2 GB/10 GB".
		assertTrue(text(activity, R.id.txt_internal), text(activity, R.id.txt_internal).matches("[\\d.,]+ \\w+/[\\d.,]+ \\w+"));
		// no SD card is mounted here
		assertEquals(View.GONE, activity.findViewById(R.id.rl_external).getVisibility());
	}

	@Test
	public void secondLaunchListsEachApkOnce() throws Exception {
		// The first launch with files finishes before a second launch that writes nothing new.
		launch(true).finish();
		MainActivity activity = launch(false);
		activity.findViewById(R.id.ll_apps).performClick();
		// The apps tile fills the shared Data list; one entry means the APK found on both launches
		// is listed once.
		assertEquals(1, Data.getInstance().getList().size());
		assertEquals("(1)", text(activity, R.id.txt_totalapps));
	}

	@Test
	public void hiddenFilesFollowCheckboxAndMenu() throws Exception {
		MainActivity activity = launch(true);
		((CheckBox) activity.findViewById(R.id.show_hidden)).setChecked(true);
		// The checkbox sets the static showHidden flag.
		assertTrue(MainActivity.showHidden);
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		// While hidden files are shown, the show item is hidden.
		assertFalse(menu.findItem(R.id.menu_showhidden).isVisible());
		activity.onOptionsItemSelected(menu.findItem(R.id.menu_hidehidden));
		assertFalse(MainActivity.showHidden);
		// The menu is prepared again, as before each showing, to pick up the cleared flag.
		activity.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.menu_showhidden).isVisible());
		assertFalse(menu.findItem(R.id.menu_hidehidden).isVisible());
	}

	@Test
	public void rateUsAndMoreAppsOpenTheStore() throws Exception {
		MainActivity activity = launch(true);
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(R.id.menu_rateus));
		// Rate us points the market scheme at the app's own package.
		assertEquals("market://details?id=magic.flash.black.file.manager.birds", shadowOf(activity).getNextStartedActivity().getDataString());
		activity.onOptionsItemSelected(menu.findItem(R.id.menu_moreapps));
		Intent moreApps = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, moreApps.getAction());
		assertTrue(moreApps.getDataString().startsWith("https://play.google.com/store/apps/developer"));
	}

	@Test
	public void drawerOpensFromToolbarAndItsItemsOpenTheirScreens() throws Exception {
		MainActivity activity = launch(true);
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer);
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar_actionbar);
		for (int i = 0; i < toolbar.getChildCount(); i++)
			if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
		settle(activity);
		assertTrue(drawer.isDrawerOpen(GravityCompat.START));
		// The activity each drawer position opens; positions 1 and 2 both open AllBackupActivity
		// and differ only in their extras.
		Class<?>[] screens = { AppBackupActivity.class, AllBackupActivity.class, AllBackupActivity.class, OfferActivity.class };
		ListView items = (ListView) activity.findViewById(R.id.fragment_drawer);
		for (int i = 0; i < screens.length; i++) {
			// Calls the item listener with position i and id i, with no row view.
			items.performItemClick(null, i, i);
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			if (i == 1 || i == 2) {
				assertEquals(items.getItemAtPosition(i), started.getStringExtra("title"));
				// nameid and id come from the matching exporter's constants.
				assertEquals(i == 1 ? SettingsExporter.NAMEID : UserDictionaryExporter.NAMEID, started.getIntExtra("nameid", 0));
				assertEquals(i == 1 ? SettingsExporter.ID : UserDictionaryExporter.ID, started.getIntExtra("id", 0));
			}
		}
		settle(activity);
		// Picking items leaves the drawer closed.
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));
	}

	@Test
	public void backClosesDrawerFirstThenAsksOnceThenLeaves() throws Exception {
		MainActivity activity = launch(true);
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer);
		drawer.openDrawer(GravityCompat.START);
		settle(activity);
		activity.onBackPressed();
		settle(activity);
		// The first back only closes the drawer and shows no toast.
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		activity.onBackPressed();
		// The second back warns without finishing; the third finishes.
		assertEquals("Press one more back to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	/** Runs the drawer's slide to its end: it moves as the window draws its frames. */
	private static void settle(MainActivity activity) {
		View window = activity.getWindow().getDecorView();
		// A bitmap the size of the window for each frame to draw into.
		Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		// Twenty rounds of 50 ms move the clock one second, and each draw lets the drawer advance
		// its slide.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			window.draw(new Canvas(frame));
		}
	}
}
