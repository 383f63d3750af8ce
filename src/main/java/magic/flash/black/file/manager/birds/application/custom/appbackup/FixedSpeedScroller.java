/*
 * Replaces every scroll's duration with mDuration. A pager that hands its scroller to this class
 * therefore moves between pages in 400 ms, whether it jumps one page or five.
 */
package magic.flash.black.file.manager.birds.application.custom.appbackup;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller whose scrolls all take the same time, whatever distance the pager asks for.
 */
public class FixedSpeedScroller extends Scroller {

	/**
	 * Both startScroll forms read this value, and the duration passed in by the caller is always
	 * discarded.
	 */
	private int mDuration = 400;

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}
}
