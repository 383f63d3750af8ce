/*
 * A plain holder filled from a media query. The adapters draw status as the check overlay, and the
 * fragment toggles it.
 */
package magic.flash.black.file.manager.birds.application.custom.mediachooser;

/**
 * One image or video file of a media folder; status marks it as selected.
 */
public class MediaModel {
	public String url = null;
	public boolean status = false;
	public long size;
	public long date_added;
	public String videoduration;

	public MediaModel(String url, boolean status) {
		this.url = url;
		this.status = status;
	}
}
