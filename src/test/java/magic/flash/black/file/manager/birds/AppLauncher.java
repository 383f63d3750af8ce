/*
 * Drives one Robolectric run of whatever activity the manifest marks as launcher. The class is
 * looked up through the package manager and built with that same intent. The main looper gets time
 * for posted work, then the decor view is walked for text and drawn to a PNG.
 */
package magic.flash.black.file.manager.birds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the app under Robolectric: puts sample files on the storage, starts the launcher
 * activity of the manifest as the home screen does, lets the background searches end, prints the
 * texts on screen and writes target/screenshots/home.png.
 * Run: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		SampleFiles.create();
		Context context = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		// Takes the first matching activity. If the package manager finds none, get(0) throws, so
		// a manifest with no launcher activity fails here.
		ResolveInfo launcher = context.getPackageManager().queryIntentActivities(main, 0).get(0);
		main.setClassName(context, launcher.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Loaded by name and narrowed with asSubclass, which throws ClassCastException if the
		// launcher class is not an Activity. setup then runs it from create through resume.
		Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
		SampleFiles.finishBackgroundWork();
		// the storage bars fill one percent each 20 ms
		for (int i = 0; i < 25; i++) {
			// Twenty-five rounds of 100 ms give 2.5 s of real time, with the main looper idled
			// after each so posted updates run. A bar needs 100 × 20 ms = 2 s to fill.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("Started " + launcher.activityInfo.name + "; the screen shows:");
		printTexts(root);
		// Sized from the laid-out decor view; a zero width or height would make createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screenshots/home.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	/**
	 * Walks depth-first, parent before children. A view that is not VISIBLE cuts off its whole
	 * subtree, and empty texts are skipped.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			printTexts(((ViewGroup) view).getChildAt(i));
	}
}
