/*
 * Makes a square video thumbnail off the UI thread, then on the UI thread sets it on the image
 * view, or sets the video placeholder when none was made. The view's tag links the view to its
 * latest task. Results of older tasks for a recycled view, and results for a fragment that has
 * left its activity, are dropped.
 */
package magic.flash.black.file.manager.birds.application.custom.mediachooser;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import magic.flash.black.file.manager.birds.R;

/**
 * Makes a video's thumbnail in the background, as a square of mWidth pixels. The video
 * placeholder is shown when none can be made, or while the list is scrolling.
 */
public class VideoLoadAsync extends MediaAsync<String, String, Bitmap> {
	private Fragment fragment;
	private ImageView mImageView;
	private boolean mIsScrolling;
	private int mWidth;

	public VideoLoadAsync(Fragment fragment, ImageView imageView, boolean isScrolling, int width) {
		this.fragment = fragment;
		this.mImageView = imageView;
		this.mIsScrolling = isScrolling;
		this.mWidth = width;
		// A reused row's view shows only its latest load; an older one that ends later is dropped.
		imageView.setTag(this);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// While scrolling, no decoding happens, and the null result brings up the placeholder.
		if (mIsScrolling || params[0] == null)
			return null;
		try {
			Bitmap thumb = ThumbnailUtils.createVideoThumbnail(params[0], MediaStore.Video.Thumbnails.MINI_KIND);
			// MINI_KIND gives a frame of at most 512x384, and extractThumbnail crops its centre
			// and scales it to mWidth by mWidth.
			return thumb == null ? null : ThumbnailUtils.extractThumbnail(thumb, mWidth, mWidth);
		} catch (Exception e) {
			// Any decoding failure falls back to the placeholder.
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// A fragment that has left its activity no longer shows this row, nor does a reused row.
		if ((fragment != null && !fragment.isAdded()) || mImageView.getTag() != this)
			return;
		if (result != null)
			mImageView.setImageBitmap(result);
		else
			mImageView.setImageResource(R.drawable.ic_cat_video);
	}
}
