/*
 * Holds one media-store folder for the chooser: its id, name, a sample image path, item count,
 * date and selection flag. Identity is the bucket id alone, so list lookups collapse rows from the
 * same folder.
 */
package magic.flash.black.file.manager.birds.application.custom.mediachooser;

public class BucketEntry {
	public int bucketId;
	public String bucketName;
	public int datacount;
	public String bucketUrl = null;
	public boolean status = false;
	public long date_added;

	public BucketEntry(int id, String name, String url, boolean status) {
		this.bucketId = id;
		this.bucketName = ensureNotNull(name);
		bucketUrl = url;
		this.status = status;
	}

	public int hashCode() {
		return bucketId;
	}

	public boolean equals(Object object) {
		return object instanceof BucketEntry
				&& bucketId == ((BucketEntry) object).bucketId;
	}

	public static String ensureNotNull(String value) {
		return value == null ? "" : value;
	}
}
