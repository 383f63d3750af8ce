/*
 * Builds the shared sample data for the tests. create registers one table provider under the
 * media, settings and user dictionary authorities, writes files under the external storage root
 * and inserts a media store row for each media or document file, so queries find what is on disk.
 * Tests call create before starting activities and finishBackgroundWork after, because loading
 * runs in AsyncTasks. root is the one base for every path, so tests build expected files from it.
 */
package magic.flash.black.file.manager.birds;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import providers.TableProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test data: registers the media store stand-in and puts sample files on the external storage,
 * each with the media store row a device's media scanner would give it.
 */
final class SampleFiles {

	static File root() {
		return Environment.getExternalStorageDirectory();
	}

	/**
	 * Two images and a video in DCIM and Movies, a song, a PDF, two documents, two text files, a
	 * zip and an APK in Download, and two WhatsApp images beside a Sent folder.
	 */
	static void create() throws IOException {
		// The MediaStore URIs used below have the media authority, so every insert here lands in
		// this provider.
		Robolectric.setupContentProvider(TableProvider.class, "media");
		Robolectric.setupContentProvider(TableProvider.class, "settings");
		Robolectric.setupContentProvider(TableProvider.class, "user_dictionary");
		// as on a device, Download and the other public folders lie in the external storage
		ShadowEnvironment.setExternalStoragePublicDirectory(root().toPath());
		image("DCIM/Camera/beach.jpg", Color.rgb(30, 136, 229));
		image("DCIM/Camera/forest.jpg", Color.rgb(67, 160, 71));
		// The content is zero bytes; only the path and the row matter.
		insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, media(file("Movies/holiday.mp4", new byte[2048])));
		ContentValues song = media(file("Music/song.mp3", new byte[4096]));
		song.put(MediaStore.Audio.Media.IS_MUSIC, 1);
		song.put(MediaStore.Audio.Media.ARTIST, "Band");
		// 180000 ms is three minutes.
		song.put(MediaStore.Audio.Media.DURATION, 180000L);
		song.put(MediaStore.Audio.Media.ALBUM_ID, 7L);
		insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
		// These get a plain file row with no bucket columns, in the files table.
		for (String path : new String[] { "Documents/manual.pdf", "Documents/letter.doc", "Documents/sheet.xls", "Documents/notes.txt", "Documents/table.csv" })
			insert(MediaStore.Files.getContentUri("external"), row(file(path, path.getBytes())));
		File zipFile = file("Download/photos.zip", new byte[0]);
		// The file is created empty, then overwritten with a one-entry archive; its row is made
		// afterwards so SIZE is the real length.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
			zip.putNextEntry(new ZipEntry("inside.txt"));
			zip.write("zipped".getBytes());
		}
		insert(MediaStore.Files.getContentUri("external"), row(zipFile));
		// the app's own resource package is a real archive that PackageManager can parse
		Files.copy(new File("target/app-res.apk").toPath(), file("Download/FileManager.apk", new byte[0]).toPath(), StandardCopyOption.REPLACE_EXISTING);
		image("WhatsApp/Media/WhatsApp Images/IMG-0001.jpg", Color.rgb(0, 150, 136));
		image("WhatsApp/Media/WhatsApp Images/IMG-0002.jpg", Color.rgb(255, 152, 0));
		// An empty folder beside the images.
		new File(root(), "WhatsApp/Media/WhatsApp Images/Sent").mkdirs();
	}

	/** Lets the AsyncTasks queued so far end, then runs what they posted to the main thread. */
	static void finishBackgroundWork() throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs tasks one at a time in order, so this runs only after every
		// earlier task has ended.
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				done.countDown();
			}
		});
		// The return value is ignored, so a timeout does not fail here; only tasks on this
		// executor are waited for.
		done.await(60, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static File file(String path, byte[] content) throws IOException {
		File file = new File(root(), path);
		// Creates any missing parent folders so nested paths can be written.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content);
		}
		return file;
	}

	private static void image(String path, int color) throws IOException {
		// A 64×64 image of one flat colour, saved as JPEG at quality 90; its row is made after
		// writing so the size is real.
		Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = file(path, new byte[0]);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media(file));
	}

	/** The row of an image, a video or a song: a file row with its folder as the bucket. */
	private static ContentValues media(File file) {
		ContentValues values = row(file);
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
		// datetaken is in milliseconds, while the date columns in row are in seconds.
		values.put("datetaken", file.lastModified());
		// Files in one folder share a bucket: the id is the hash of the lower-cased parent path,
		// and the display name is the folder's own name, such as "Camera".
		values.put("bucket_id", file.getParent().toLowerCase().hashCode());
		values.put("bucket_display_name", file.getParentFile().getName());
		return values;
	}

	private static ContentValues row(File file) {
		ContentValues values = new ContentValues();
		String name = file.getName();
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		// The name must contain a dot, or substring(0, -1) throws; every sample name has one.
		values.put(MediaStore.MediaColumns.TITLE, name.substring(0, name.lastIndexOf('.')));
		values.put(MediaStore.MediaColumns.SIZE, file.length());
		// The MIME type comes from the extension, for example "jpg" gives "image/jpeg".
		values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1)));
		values.put(MediaStore.MediaColumns.DATE_ADDED, file.lastModified() / 1000);
		values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
		return values;
	}

	private static void insert(Uri table, ContentValues values) {
		// The URI of the new row is not used.
		RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
	}
}
