/*
 * Clips drawing to a rounded rectangle whose radius subclasses choose through cornerRadius.
 */
package magic.flash.black.file.manager.birds.application.custom.mediachooser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is clipped to rounded corners.
 */
public class RoundedImageView extends ImageView {

	/**
	 * Reused and reset on each draw instead of being allocated in onDraw.
	 */
	private final Path clip = new Path();

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected float cornerRadius(int width, int height) {
		// 8 dp in pixels, for example 16 px at density 2. The size arguments are ignored here.
		return 8 * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		clip.reset();
		float radius = cornerRadius(getWidth(), getHeight());
		clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
		// The clip must be set before super.onDraw so that the picture is drawn inside it.
		canvas.clipPath(clip);
		super.onDraw(canvas);
	}
}
