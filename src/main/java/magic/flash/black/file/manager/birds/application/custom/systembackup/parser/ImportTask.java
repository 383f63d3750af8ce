/*
 * Restores one backup file on a background thread and drives a progress dialog the caller passes
 * in. The constructor sets up the dialog and starts the task. Parser.parse inserts the rows and
 * reports progress back through the task, and a toast then gives the restored count or the error.
 */
package magic.flash.black.file.manager.birds.application.custom.systembackup.parser;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import java.io.File;

import magic.flash.black.file.manager.birds.R;
import magic.flash.black.file.manager.birds.application.custom.systembackup.BackupTask;

/**
 * Restores one backup file; it starts itself, as AllBackupActivity only constructs it.
 */
public class ImportTask extends BackupTask<Void, Integer> {
	private Context context;
	private File file;
	private Exception exception;

	public ImportTask(ProgressDialog progressDialog, File file, int count) {
		super(progressDialog);
		this.context = progressDialog.getContext();
		this.file = file;
		progressDialog.setTitle(R.string.dialog_import);
		if (count > 0) {
			progressDialog.setMax(count);
		}
		// Started last, so the title and maximum are already set when onPreExecute shows the
		// dialog.
		execute();
	}

	@Override
	protected void onPreExecute() {
		progressDialog.show();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			return Parser.parse(file, context.getContentResolver(), this);
		} catch (Exception e) {
			exception = e;
			// -1 tells onPostExecute to build the error message from the exception saved here.
			return -1;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		progressDialog.dismiss();
		String message;
		if (result >= 0) {
			message = String.format(context.getString(R.string.message_restored), result);
		} else {
			message = String.format(context.getString(R.string.error_somethingwentwrong), exception.getMessage());
		}
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onCancelled() {
		progressDialog.dismiss();
	}
}
