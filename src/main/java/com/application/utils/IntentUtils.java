/*
 * Builds a home-screen shortcut for a file or folder and sends it to the launcher as a broadcast.
 * The launcher decides whether to add it.
 */
package com.application.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import magic.flash.black.file.manager.birds.R;
import magic.flash.black.file.manager.birds.application.folders.MainActivity;

public class IntentUtils {

	/**
	 * Asks the launcher for a home-screen shortcut: a folder opens MainActivity with the
	 * "directory" extra, which it forwards to FolderActivity; a file opens in its viewer.
	 */
	public static void createShortcut(Context context, File file) {
		Intent target;
		if (file.isDirectory()) {
			target = new Intent(context, MainActivity.class);
			target.setAction(Intent.ACTION_MAIN);
			target.putExtra("directory", file.getAbsolutePath());
		} else {
			target = new Intent(Intent.ACTION_VIEW);
			target.setDataAndType(Uri.fromFile(file), FileUtils.getFileMimeType(file));
		}
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, file.getName());
		// The icon comes from this app's resources: the folder icon for a directory, the generic
		// file icon otherwise.
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context,
				file.isDirectory() ? R.drawable.ic_type_folder : R.drawable.ic_type_file));
		context.sendBroadcast(shortcut);
	}
}
