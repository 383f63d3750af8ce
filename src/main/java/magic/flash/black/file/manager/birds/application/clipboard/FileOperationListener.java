package magic.flash.black.file.manager.birds.application.clipboard;

/**
 * A file operation reports each processed file here and asks whether it should stop.
 */
public interface FileOperationListener {

	/**
	 * Called when a file is processed.
	 *
	 * @param file
	 *            the processed file
	 */
	void onFileProcessed(String file);

	/**
	 * Called to check if the operation is cancelled.
	 *
	 * @return true if the operation is cancelled
	 */
	boolean isOperationCancelled();
}
