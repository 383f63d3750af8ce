/*
 * Overrides only the radius, making it half the shorter side. A square view becomes a circle, and
 * a 100x60 view becomes a pill with 30 px corners.
 */
package magic.flash.black.file.manager.birds.application.custom.mediachooser;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The list rows' image, clipped to a circle.
 */
public class RoundedImageList extends RoundedImageView {

	public RoundedImageList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected float cornerRadius(int width, int height) {
		return Math.min(width, height) / 2f;
	}
}
