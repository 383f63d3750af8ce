/*
 * Mutable holder of one list entry's fields. Every number starts at 0, every reference at null and
 * status at false until a setter runs.
 */
package magic.flash.black.file.manager.birds.application.custom;

import android.content.pm.ApplicationInfo;

/**
 * One file shown in a category list. mediaType holds a MediaConstants code; status is true while
 * the item is selected. Dates follow what each search stores (see MainActivity.fetchData).
 */
public class MediaData {

	/**
	 * The field is public as well as behind getMediaPath and setMediaPath, so code can change it
	 * without the setter.
	 */
	public String mediaPath;
	private long mediaId, mediaSize, dateAdded, dateModified, duration;
	private int mediaType;
	/**
	 * mediaCoverPath is a separate string from mediaPath; nothing here derives one from the other.
	 */
	private String mediaTitle, mediaMimeType, mediaCoverPath, displayName, artistName;
	/**
	 * The platform's ApplicationInfo is stored as given, so later changes to that object show
	 * here.
	 */
	private ApplicationInfo applicationInfo;
	/**
	 * False means not selected, so every new entry starts unselected.
	 */
	private boolean status;

	public String getMediaPath() {
		return mediaPath;
	}

	public void setMediaPath(String mediaPath) {
		this.mediaPath = mediaPath;
	}

	public void setMediaId(long mediaId) {
		this.mediaId = mediaId;
	}

	public int getMediaType() {
		return mediaType;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public String getMediaTitle() {
		return mediaTitle;
	}

	public void setMediaTitle(String mediaTitle) {
		this.mediaTitle = mediaTitle;
	}

	public String getMediaMimeType() {
		return mediaMimeType;
	}

	public void setMediaMimeType(String mediaMimeType) {
		this.mediaMimeType = mediaMimeType;
	}

	public long getMediaSize() {
		return mediaSize;
	}

	public void setMediaSize(long mediaSize) {
		this.mediaSize = mediaSize;
	}

	public long getDateAdded() {
		return dateAdded;
	}

	public void setDateAdded(long dateAdded) {
		this.dateAdded = dateAdded;
	}

	public void setDateModified(long dateModified) {
		this.dateModified = dateModified;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public String getMediaCoverPath() {
		return mediaCoverPath;
	}

	public void setMediaCoverPath(String mediaCoverPath) {
		this.mediaCoverPath = mediaCoverPath;
	}

	public ApplicationInfo getApplicationInfo() {
		return applicationInfo;
	}

	public void setApplicationInfo(ApplicationInfo applicationInfo) {
		this.applicationInfo = applicationInfo;
	}

	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}
}
