/*
 * Ties a task to its progress dialog. Rows handled in the background are reported through
 * setProgress, and onProgressUpdate, which runs on the UI thread, sets the dialog's max and
 * position. Cancelling the dialog cancels the task without interrupting it, so the work must check
 * isCancelled itself.
 */
package magic.flash.black.file.manager.birds.application.custom.systembackup;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * Base of the backup and restore tasks: keeps the progress dialog, moves it with each
 * (done, total) pair the task publishes, and cancels the task when the dialog is cancelled.
 */
public abstract class BackupTask<Params, Result> extends AsyncTask<Params, Integer, Result> {
	protected ProgressDialog progressDialog;

	public BackupTask(ProgressDialog progressDialog) {
		this.progressDialog = progressDialog;
		if (progressDialog != null) {
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(false);
				}
			});
		}
	}

	/**
	 * Called from the background thread as rows are handled; done starts at 1, since a 0 is the
	 * marker ExportTask keeps for its message.
	 */
	public void setProgress(int done, int total) {
		// publishProgress is protected final in AsyncTask, so this public wrapper is how other
		// classes, such as the exporters, report progress.
		publishProgress(done, total);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Both values must be present: values[0] is the done count and values[1] is the total.
		if (progressDialog != null && values.length > 1) {
			progressDialog.setMax(values[1]);
			progressDialog.setProgress(values[0]);
		}
	}
}
