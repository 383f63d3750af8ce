/*
 * One Robolectric test that runs SearchService on the query "report" and a start folder inside a
 * temporary tree, then reads the rows left in SearchResultsProvider and the local broadcasts sent.
 * The tree holds matches in the folder and a subfolder (one in different case), a non-matching
 * file, a match outside the start folder and a symbolic link back to the start folder. The
 * expected set of exactly two rows therefore checks case-insensitive matching, recursion, the
 * folder bound and that the link is not walked.
 */
package magic.flash.black.file.manager.birds.application.custom;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchServiceTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void searchLeavesOnlyTheMatchingFilesUnderTheFolderAndBroadcastsStartAndEnd() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File notes = folder.newFolder("notes");
		File deep = new File(notes, "deep");
		deep.mkdirs();
		// letter.doc does not contain the query, and report-outside.txt sits above notes, so
		// neither may be found.
		File report = new File(notes, "Report.txt"), yearly = new File(deep, "report-2024.pdf");
		for (File file : new File[] { report, yearly, new File(notes, "letter.doc"), folder.newFile("report-outside.txt") })
			file.createNewFile();
		// a link back up the tree must not send the walk round for ever
		Files.createSymbolicLink(new File(deep, "up").toPath(), notes.toPath());
		// A row from an earlier search; it is absent from the expected set, so the search must
		// clear old results.
		ContentValues earlier = new ContentValues();
		earlier.put("NAME", "report-old.txt");
		earlier.put("PATH", "/gone/report-old.txt");
		context.getContentResolver().insert(SearchResultsProvider.CONTENT_URI, earlier);
		final List<String> broadcasts = new ArrayList<String>();
		IntentFilter filter = new IntentFilter("org.openintents.action.SEARCH_STARTED");
		filter.addAction("org.openintens.action.SEARCH_FINISHED");
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				broadcasts.add(intent.getAction());
			}
		}, filter);

		Intent intent = new Intent(context, SearchService.class).putExtra("org.openintents.extra.SEARCH_QUERY", "report").putExtra("org.openintents.extra.SEARCH_INIT_PATH",
				notes.getPath());
		assertNotNull(context.getPackageManager().resolveService(intent, 0));
		// handleIntent runs the service's work on the test thread. Idling the main looper then
		// delivers the local broadcasts, which LocalBroadcastManager posts there.
		Robolectric.buildIntentService(SearchService.class, intent).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();

		Set<String> found = new HashSet<String>();
		Cursor cursor = context.getContentResolver().query(SearchResultsProvider.CONTENT_URI, new String[] { "NAME", "PATH" }, null, null, null);
		while (cursor.moveToNext())
			found.add(cursor.getString(0) + " " + cursor.getString(1));
		cursor.close();
		// Following the link would add rows under deep/up with different paths, so they would show
		// up even in a set.
		assertEquals(new HashSet<String>(Arrays.asList("Report.txt " + report.getAbsolutePath(), "report-2024.pdf " + yearly.getAbsolutePath())), found);
		assertEquals(Arrays.asList("org.openintents.action.SEARCH_STARTED", "org.openintens.action.SEARCH_FINISHED"), broadcasts);
	}
}
