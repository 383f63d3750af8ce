/*
 * Static, stateless helpers that the backup screens call directly, and none of them depends on
 * another being called first. The icon helpers chain: drawableToBitmap feeds resizeDrawableBitmap,
 * and bitmapToByteArray can turn the resulting bitmap into PNG bytes. The label and the icon of a
 * system backup are both chosen by comparing its id with SettingsExporter.ID, so every other id
 * gets the dictionary entries.
 */
package magic.flash.black.file.manager.birds.application.custom.appbackup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.widget.Toast;

import com.application.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import magic.flash.black.file.manager.birds.R;
import magic.flash.black.file.manager.birds.application.custom.systembackup.exporter.SettingsExporter;

/**
 * Static helpers of the app backup screens, and the names, images and dates of the settings and
 * user dictionary backups.
 */
public class Utility {

	/**
	 * Default folder of the settings and user dictionary backups.
	 */
	public static final String STANDARD_DIRNAME = Environment.getExternalStorageDirectory().getPath() + "/FileManagerBackup";

	/**
	 * Units stop at GB, so larger sizes stay in GB: 2 TiB shows as "2048 GB".
	 */
	private static final String[] UNITS = {"B", "KB", "MB", "GB"};

	/**
	 * 1536 gives "1.5 KB".
	 */
	public static String formatSize(long size) {
		double value = size;
		int unit = 0;
		// Divides until the value is under 1024 or the units run out. For example, 5,000,000,000
		// bytes is divided three times to 4.6566 and printed as "4.66 GB". Zero or negative sizes
		// skip the loop and print in B.
		while (value >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		// The #.## pattern drops trailing zeros, so 2048 gives "2 KB" rather than "2.00 KB".
		return new DecimalFormat("#.##").format(value) + " " + UNITS[unit];
	}

	public static String getDate(long time) {
		return FileUtils.getDate(time);
	}

	public static String getBackupDate(long time) {
		// Uses a 12-hour clock with an AM/PM marker, in the default locale and time zone, and
		// makes a new SimpleDateFormat on every call.
		return new SimpleDateFormat("dd MMM yyyy, hh:mm a").format(new Date(time));
	}

	/**
	 * Joins the permissions with '#', the form the cache stores and the adapters split.
	 */
	public static StringBuffer getHashPermissions(String[] permissions) {
		// An empty array gives an empty buffer.
		return new StringBuffer(TextUtils.join("#", permissions));
	}

	/**
	 * One permission a line, for the permissions dialog.
	 */
	public static String getPermissions(String[] permissions) {
		return TextUtils.join("\n", permissions);
	}

	public static SpannableString drawUnderLine(String text) {
		SpannableString content = new SpannableString(text);
		content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
		return content;
	}

	/**
	 * Colour of a permission count: up to 5 low, up to 10 medium, more high.
	 */
	public static int getColor(int count, Context context) {
		int color = R.color.perm_high;
		// The boundaries are inclusive: 5 is low, 6 and 10 are medium, and 11 is high.
		if (count <= 5)
			color = R.color.perm_low;
		else if (count <= 10)
			color = R.color.perm_medium;
		return context.getResources().getColor(color);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// A BitmapDrawable's own bitmap is returned directly and not redrawn.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
			return ((BitmapDrawable) drawable).getBitmap();
		// A drawable without an intrinsic size reports -1, and createBitmap rejects sizes below 1,
		// so such a drawable is drawn into a 1x1 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1),
				Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The bounds must cover the canvas, or the drawable draws at whatever bounds it had
		// before.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Returns null when the drawable can't be drawn at that size.
	 */
	public static Bitmap resizeDrawableBitmap(Drawable drawable, int width, int height, boolean filter) {
		try {
			return Bitmap.createScaledBitmap(drawableToBitmap(drawable), width, height, filter);
		} catch (Exception e) {
			return null;
		}
	}

	public static byte[] bitmapToByteArray(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			// Flags of 0 ask for no extra information, since only whether the lookup throws
			// matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Starts the system install prompt for the APK at path.
	 */
	public static void installApk(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		// The context may not be an activity, and starting an activity from a non-activity context
		// fails without a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void displayMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows the message in a dialog with an OK button.
	 */
	public static void display(Context context, String message) {
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.ok, null).show();
	}

	/**
	 * Name of a system backup: 6 is the settings backup, 4 the user dictionary backup.
	 */
	public static int getBackupName(int id) {
		return id == SettingsExporter.ID ? R.string.settings_backup : R.string.make_unfav;
	}

	public static int getBackupImage(int id) {
		// Any id other than SettingsExporter.ID gets the dictionary icon.
		return id == SettingsExporter.ID ? R.drawable.ic_backup_settings : R.drawable.ic_backup_dictionary;
	}
}
