/*
 * Checks the offers page against a local HTTP server started from stubs/offers/offers.txt on port
 * 80. With the server up, the two listed offers that are not this app show with their names and
 * icons, and tapping the second opens its store page; with no server the placeholders stay and
 * taps start nothing. Icon colours are compared per channel within a tolerance, since decoding
 * shifts them.
 */
package magic.flash.black.file.manager.birds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import magic.flash.black.file.manager.birds.application.custom.systembackup.OfferActivity;

import offers.OffersServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The offers page against the offers server stand-in, which serves stubs/offers/offers.txt. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfferTest {

	/** The two offers that are not this app, and their icons' colours. */
	private static final Map<String, Integer> OFFERS = new HashMap<>();
	static {
		// The expected pixel colour of each offer's icon, keyed by the name the page shows.
		OFFERS.put("Red Notes", Color.rgb(0xE5, 0x39, 0x35));
		OFFERS.put("Green Maps", Color.rgb(0x43, 0xA0, 0x47));
	}

	@Test
	public void showsTwoOtherOffersWithIconsAndOpensTheStore() throws Exception {
		// The server is stopped in finally so it never outlives this test.
		HttpServer server = OffersServer.start(new File("stubs/offers/offers.txt"), 80);
		try {
			Activity activity = Robolectric.setupActivity(OfferActivity.class);
			ImageView icon = (ImageView) activity.findViewById(R.id.gift_icon);
			ImageView icon1 = (ImageView) activity.findViewById(R.id.gift_icon1);
			// Polls for up to 1000 × 10 ms, about ten seconds, idling the main looper each pass so
			// posted results reach the views; the assertions below fail if the icons never load.
			for (int i = 0; i < 1000 && !(loaded(icon) && loaded(icon1)); i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			String name = ((TextView) activity.findViewById(R.id.gift_name)).getText().toString();
			String name1 = ((TextView) activity.findViewById(R.id.gift_name1)).getText().toString();
			// The first name is the message, so a failure shows what was read.
			assertTrue(name, OFFERS.containsKey(name) && OFFERS.containsKey(name1));
			// The two slots must hold different offers.
			assertNotEquals(name, name1);
			assertTrue(near(OFFERS.get(name), icon.getDrawable()));
			assertTrue(near(OFFERS.get(name1), icon1.getDrawable()));

			activity.findViewById(R.id.gift_lay1).performClick();
			Intent store = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			// gift_lay1 is the second slot, so the expected package follows name1.
			String pkg = name1.equals("Red Notes") ? "com.example.rednotes" : "com.example.greenmaps";
			assertEquals("market://details?id=" + pkg, store.getDataString());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void keepsPlaceholdersWhenTheServerIsDown() throws Exception {
		Activity activity = Robolectric.setupActivity(OfferActivity.class);
		// The serial executor runs in order: once this runs, the page's fetch has ended.
		final CountDownLatch fetched = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
		// Fails if the fetch has not ended within ten seconds; the idle then runs whatever it
		// posted.
		assertTrue(fetched.await(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.offer_loading),
				((TextView) activity.findViewById(R.id.gift_name)).getText().toString());
		assertEquals(activity.getString(R.string.offer_loading),
				((TextView) activity.findViewById(R.id.gift_name1)).getText().toString());
		activity.findViewById(R.id.gift_lay).performClick();
		// A placeholder slot starts nothing when tapped.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	/** True once the icon shows something else than the grey placeholder (B0BEC5). */
	private static boolean loaded(ImageView icon) {
		Drawable drawable = icon.getDrawable();
		// The placeholder may not be a bitmap at all; a bitmap counts only when it is not the
		// grey.
		return drawable instanceof BitmapDrawable && !near(Color.rgb(0xB0, 0xBE, 0xC5), drawable);
	}

	/** The icons are decoded as RGB_565, so colours come back a few steps off. */
	private static boolean near(int expected, Drawable drawable) {
		// Pixel (0, 0) is enough because each icon is one flat colour.
		int pixel = ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0);
		// RGB_565 keeps 5 bits for red and blue and 6 for green, so a channel can come back up to
		// 8 off; 0xE5 (229), for example, may read back as 222 or 231.
		return Math.abs(Color.red(pixel) - Color.red(expected)) < 9
				&& Math.abs(Color.green(pixel) - Color.green(expected)) < 9
				&& Math.abs(Color.blue(pixel) - Color.blue(expected)) < 9;
	}
}
