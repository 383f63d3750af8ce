/*
 * Keeps a single Clipboard for the process, created on the first getInstance call. The set holds
 * each path once, since File compares by path. addFiles decides the action for the whole set.
 * paste walks a copy of the set, checks for cancel between files and reports each finished file to
 * the listener.
 */
package magic.flash.black.file.manager.birds.application.clipboard;

import android.content.Context;

import com.application.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide set of files that were cut or copied, and the paste that moves or copies them into
 * a folder. The screen that filled it clears it once the paste reports RESULT_OK.
 */
public class Clipboard {

	public enum FileAction {
		Cut, Copy
	}

	private static Clipboard clipboard;
	private final Set<File> files = new HashSet<>();
	private FileAction fileAction;

	public static Clipboard getInstance(Context context) {
		if (clipboard == null) {
			clipboard = new Clipboard();
		}
		return clipboard;
	}

	private Clipboard() {
	}

	/**
	 * Files already held for another action are dropped first, so every file is either cut or
	 * copied.
	 */
	public void addFiles(Collection<File> files, FileAction fileAction) {
		// For example, cutting A after copying B leaves only A, marked Cut.
		if (this.fileAction != fileAction) {
			this.files.clear();
		}
		this.fileAction = fileAction;
		this.files.addAll(files);
	}

	public Set<File> getFiles() {
		return files;
	}

	public void clear() {
		files.clear();
	}

	/**
	 * Moves (Cut) or copies (Copy) every file into the folder, folders with their content; a moved
	 * file's media rows follow it. A name that already exists in the folder, or a folder pasted
	 * into itself, is left alone and leaves the clipboard, which then holds only what was pasted.
	 */
	public void paste(Context context, File folder, FileOperationListener listener) {
		// The loop iterates a copy because files is changed inside it; removing from a HashSet
		// while iterating it would throw ConcurrentModificationException.
		for (File file : new HashSet<>(files)) {
			if (listener.isOperationCancelled()) {
				break;
			}
			File target = new File(folder, file.getName());
			// Pasting /a into /a/b gives /a/b/, which starts with /a/, so it is skipped. The
			// slashes keep a sibling such as /a/bc from matching /a/b.
			if (target.exists() || (folder.getAbsolutePath() + "/").startsWith(file.getAbsolutePath() + "/")) {
				files.remove(file);
				continue;
			}
			try {
				if (fileAction == FileAction.Copy) {
					copy(file, target, listener);
				} else if (!file.renameTo(target)) {
					copy(file, target, listener);
					FileUtils.deleteRecursive(file);
				}
				if (fileAction == FileAction.Cut) {
					FileUtils.moveMediaRows(context, file, target);
				}
				listener.onFileProcessed(file.getAbsolutePath());
			} catch (IOException e) {
				files.remove(file);
				e.printStackTrace();
			}
		}
	}

	private static void copy(File source, File target, FileOperationListener listener) throws IOException {
		if (source.isDirectory()) {
			// mkdirs also returns false when the folder already exists, so the target must be new;
			// paste already skips existing names.
			if (!target.mkdirs()) {
				throw new IOException("Cannot create " + target);
			}
			File[] children = source.listFiles();
			for (File child : children == null ? new File[0] : children) {
				if (listener.isOperationCancelled()) {
					// A cancel inside a folder surfaces as an IOException, which paste catches and
					// treats like a failed copy.
					throw new IOException("Cancelled");
				}
				copy(child, new File(target, child.getName()), listener);
			}
			return;
		}
		InputStream in = new FileInputStream(source);
		try {
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
