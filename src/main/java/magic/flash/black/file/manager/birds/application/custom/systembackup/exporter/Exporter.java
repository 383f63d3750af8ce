/*
 * Base of the exporters. getById picks the subclass for a backup id, export runs on the task's
 * background thread, and getExportedFilenames is read afterwards.
 */
package magic.flash.black.file.manager.birds.application.custom.systembackup.exporter;

/**
 * Writes one kind of backup. getById gives the exporter of a backup id.
 */
public abstract class Exporter {
	protected ExportTask task;
	protected String[] exportedFilenames;
	/**
	 * Volatile because cancel may come from another thread while export loops on the background
	 * thread.
	 */
	protected volatile boolean canceled;

	protected Exporter(ExportTask task) {
		this.task = task;
	}

	public static Exporter getById(int id, ExportTask task) {
		switch (id) {
			case SettingsExporter.ID:
				return new SettingsExporter(task);
			case UserDictionaryExporter.ID:
				return new UserDictionaryExporter(task);
		}
		// An unknown id throws rather than returning null.
		throw new IllegalArgumentException("No exporter for id " + id);
	}

	/**
	 * Returns the number of rows written, 0 when there was nothing to write or the export was
	 * cancelled.
	 */
	public abstract int export() throws Exception;

	public String[] getExportedFilenames() {
		// Stays null until an export has written a file.
		return exportedFilenames;
	}

	public void cancel() {
		canceled = true;
	}
}
