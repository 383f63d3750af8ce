/*
 * Holds static, mutable limits and the running selection count shared by every media page, plus
 * the per-file size test the pages run before selecting.
 */
package magic.flash.black.file.manager.birds.application.custom.mediachooser;

import java.io.File;

/**
 * Limits of the media selection, shared by every media page.
 */
public class MediaChooserConstants {

	public static int MAX_MEDIA_LIMIT = 100;
	/**
	 * Moves by one on each toggle in the fragments; MediaActivity resets it when a selection ends.
	 */
	public static int SELECTED_MEDIA_COUNT = 0;
	public static int SELECTED_IMAGE_SIZE_IN_MB = 20;
	public static int SELECTED_VIDEO_SIZE_IN_MB = 500;
	/**
	 * Folder name that BucketListAdapter.addLatestEntry files a new capture under.
	 */
	public static String folderName = "Camera";

	/**
	 * Gives 0 when the file is within the image or video limit, else its size in MB.
	 */
	public static long ChekcMediaFileSize(File file, boolean isVideo) {
		// Integer division rounds the size down. A 20.9 MB image counts as 20 and passes the 20 MB
		// limit, while a 21 MB image is refused.
		long sizeInMB = file.length() / (1024 * 1024);
		int limit = isVideo ? SELECTED_VIDEO_SIZE_IN_MB : SELECTED_IMAGE_SIZE_IN_MB;
		return sizeInMB > limit ? sizeInMB : 0;
	}
}
