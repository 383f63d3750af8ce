/*
 * Full-screen pager over images supplied by ImagePagerAdapter, opened at the index passed in the
 * selectedindex extra. Menu items and the bottom share, delete and set buttons all act on the
 * pager's current page by delegating to the adapter. The title shows the position and the
 * adapter's current count. On back, the current index goes back to the caller as leftpos.
 */
package magic.flash.black.file.manager.birds.application.custom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import magic.flash.black.file.manager.birds.R;
import magic.flash.black.file.manager.birds.application.custom.appbackup.FixedSpeedScroller;
import magic.flash.black.file.manager.birds.application.folders.AppActionBar;

public class ZoomCollageActivity extends AppActionBar implements View.OnClickListener {

	private ViewPager vpager;
	private ImagePagerAdapter adapter;
	private int totalsize;
	private LinearLayout set_image;
	private LinearLayout delete;
	private LinearLayout share;

	@Override
	public View onCreateView(View parent, String name, Context context,
			AttributeSet attrs) {
		return super.onCreateView(parent, name, context, attrs);
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each action passes the index of the page on screen to the adapter. Every case then falls
		// through to the superclass, whose result is returned, so handled items also reach super.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_shareimage:
			adapter.shareImage(vpager.getCurrentItem());
			break;
		case R.id.menu_setimage:
			adapter.setImage(vpager.getCurrentItem());
			break;
		case R.id.menu_openwith:
			adapter.openwith(vpager.getCurrentItem());
			break;
		case R.id.menu_imageedit:
			adapter.edit(vpager.getCurrentItem());
			break;
		case R.id.menu_details:
			adapter.imagedetails(vpager.getCurrentItem());
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflate = getMenuInflater();
		inflate.inflate(R.menu.imageviewer, menu);
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collage_zoom);
		// The total at start; the page title reads the adapter's count, which follows deletes.
		totalsize = Data.getInstance().getMediaList().size();
		// The title starts empty; the position text appears once onPageScrolled fires.
		setAppActionBar("");
		// Index to open at, or 0 when the caller gave none. It is applied only after setAdapter,
		// so the pager already has pages to move to.
		int selected = getIntent().getIntExtra("selectedindex", 0);
		vpager = (ViewPager) findViewById(R.id.pager);
		set_image = (LinearLayout) findViewById(R.id.set_image);
		delete = (LinearLayout) findViewById(R.id.delete);
		share = (LinearLayout) findViewById(R.id.share);
		set_image.setOnClickListener(this);
		delete.setOnClickListener(this);
		share.setOnClickListener(this);
		adapter = new ImagePagerAdapter(this);
		vpager.setAdapter(adapter);
		vpager.setCurrentItem(selected);
		// Swap in a custom scroller and shorten the fling distance via reflection
		try {
			// If either private field is missing or cannot be set, the exception is swallowed and
			// the pager keeps its stock scrolling.
			Field mScroller;
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			Interpolator sInterpolator = new DecelerateInterpolator();
			FixedSpeedScroller scroller = new FixedSpeedScroller(
					vpager.getContext(), sInterpolator);
			mScroller.set(vpager, scroller);

			Field f = ViewPager.class.getDeclaredField("mFlingDistance");
			f.setAccessible(true);
			// Overrides the pager's private minimum fling distance with 20.
			f.setInt(vpager, 20);
		} catch (NoSuchFieldException e) {

		} catch (IllegalArgumentException e) {

		} catch (IllegalAccessException e) {

		}
		vpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Nothing happens on selection; the title update relies on scroll callbacks instead.
			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// The title shows a 1-based position, e.g. index 0 of 12 images reads "1/12". It
				// is refreshed on scroll events, with the count left after any deletes.
				setTitle(String.valueOf(position + 1) + "/"
						+ String.valueOf(adapter.getCount()));
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Bottom-bar buttons act on the page on screen; delete also hands the pager itself to the
		// adapter.
		int selected = vpager.getCurrentItem();
		if (v == share) {
			adapter.shareImage(selected);
		} else if (v == delete) {
			adapter.removeImage(vpager, selected);
		} else if (v == set_image) {
			adapter.setImage(selected);
		}

	}

	@Override
	public void onBackPressed() {
		// setResult has to run before super.onBackPressed, which finishes the activity and
		// delivers the result. The caller receives the page the user left on as leftpos.
		Intent intent = new Intent();
		intent.putExtra("leftpos", vpager.getCurrentItem());
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}

	/**
	 * These callbacks have empty bodies, so file actions reported through them have no effect on
	 * this screen.
	 */
	@Override
	public void onDestroyActionMode() {

	}

	@Override
	public void onSelectUnselect(boolean isSelectAll) {

	}

	@Override
	public void onFileRename(int pos, String newfilename) {

	}

	@Override
	public void onFileDelete(HashSet<File> file) {

	}

	@Override
	public void onFileMoved(Set<File> file) {

	}

	@Override
	public void onFileCopied(Set<File> file) {

	}

	@Override
	public void onFileExtract(File f) {
		
	}
}
