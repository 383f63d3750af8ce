/*
 * Runs one backup export in the background, chosen by a numeric id through Exporter.getById, and
 * reports the result on the UI thread. doInBackground waits a delay that depends on the id, posts
 * a progress marker and calls export(). A positive result means files were written, zero means
 * there was nothing to export, and -1 means an exception was caught and kept for onPostExecute. On
 * success the task may delete the previous backup recorded in AppPreference, then stores the new
 * path and time, resets the adapter and calls the completion callback. With a null progress
 * dialog, no toast is shown and the callback is not called.
 */
package magic.flash.black.file.manager.birds.application.custom.systembackup.exporter;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import java.io.File;

import magic.flash.black.file.manager.birds.R;
import magic.flash.black.file.manager.birds.application.custom.systembackup.AllBackupAdapter;
import magic.flash.black.file.manager.birds.application.custom.systembackup.AppPreference;
import magic.flash.black.file.manager.birds.application.custom.systembackup.BackupTask;

public class ExportTask extends BackupTask<Void, Integer> {

    private Context context;
    private Exporter exporter;
    private int id;
    private onBackupComplete backupComplete;
    private AllBackupAdapter allBackupAdapter;
    private AppPreference appPreference;
    private Exception exception;

    public ExportTask(AllBackupAdapter allBackupAdapter,
                      ProgressDialog progressDialog, Context context, int id) {
        super(progressDialog);
        this.context = context;

        // When a dialog is given, the context must implement onBackupComplete, or this cast throws
        // ClassCastException.
        if (null != progressDialog) {
            progressDialog.setTitle(R.string.dialog_export);
            backupComplete = (onBackupComplete) context;
        }
        // The exporter is given this task, so it can reach the task while it exports.
        this.exporter = Exporter.getById(id, this);
        this.appPreference = AppPreference.getInstance(context);
        this.id = id;
        this.allBackupAdapter = allBackupAdapter;


    }

    public Context getContext() {
        return context;
    }
    @Override
    protected Integer doInBackground(Void... params) {

        try {
            Thread.sleep(getSleep());
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        if (null != progressDialog) {
            // The leading 0 is the marker that onProgressUpdate answers with the exporting
            // message. Any other first value goes to the superclass.
            publishProgress(0, id);
        }
        int result;
        try {
            result = this.exporter.export();
        } catch (Exception e) {
            System.out.println("<<<checking ExportTask.doInBackground() " + e);
            exception = e;
            // -1 means failure. The exception is kept so onPostExecute can put its message in the
            // toast.
            result = -1;
        }

        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {

        if (null != progressDialog) {
            progressDialog.setProgress(0);
            progressDialog.dismiss();
        }

        if (result > 0) {
            String[] filenames = this.exporter.getExportedFilenames();
            if (progressDialog != null) {
                String message = String.format(this.context.getString(R.string.message_exportedto),
                        concat(filenames));
                Toast.makeText(this.context, message, Toast.LENGTH_LONG).show();
            }

            // The previous backup is removed before its recorded path is overwritten. "NA" means
            // no earlier path was stored.
            if(appPreference.getOverrideBackup() || isMaxLimitReached()) {
                String last_file_path = appPreference.getLastBackupPath(id);
                if(!last_file_path.equalsIgnoreCase("NA")) {
                    File file = new File(last_file_path);
                    if(file.exists()) {
                        //delete
                        file.delete();
                    }
                }
            }

            appPreference.setLastBackupPath(id, concat(filenames).toString());
            appPreference.setLastBackup(System.currentTimeMillis());

            if(allBackupAdapter != null) {
                allBackupAdapter.reset();
            }
            if(progressDialog != null)  {
                backupComplete.onBackupComplete( new File(concat(filenames).toString()));
            }
        } else if (result == 0) {
            if (progressDialog != null) {
                Toast.makeText(this.context, this.context.getResources().getString(R.string.hint_noexportdata),
                        Toast.LENGTH_LONG).show();
            }
        } else if (result == -1) {
            // A -1 result with no stored exception, or any negative value other than -1, shows
            // nothing.
            if (exception != null) {
                if (progressDialog != null) {
                    String message = String.format(this.context.getString(R.string.error_somethingwentwrong),
                            exception.getMessage());
                    Toast.makeText(this.context, message, Toast.LENGTH_LONG).show();
                }
            }
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        // Cancelling stops the exporter first, then closes the dialog and resets its progress.
        if (this.exporter != null) {
            this.exporter.cancel();
        }
        if (null != progressDialog) {
            progressDialog.cancel();
            progressDialog.setProgress(0);
        }
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        if (null != progressDialog) {
            progressDialog.show();
        }
        super.onPreExecute();
    }

    public Exporter getExporter() {
        return this.exporter;
    }

    public interface onBackupComplete {
        public void onBackupComplete(File file);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (values[0] == 0) {
            int type = values[1];

            if (null != progressDialog) {
                Context context = progressDialog.getContext();
                String message = context.getString(R.string.hint_exporting);

                progressDialog.setMessage(message);
            }


        } else {
            super.onProgressUpdate(values);
        }
    }
    /**
     * Joins the non-null names with ", " and skips null entries. {"a", null, "b"} gives "a, b",
     * and a null array gives an empty builder.
     */
    private static StringBuilder concat(String[] items) {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (int i = 0, size = (items != null) ? items.length : 0; i < size; i++) {
            if (items[i] != null) {
                if (first) {
                    first = false;
                } else {
                    result.append(", ");
                }
                result.append(items[i]);
            }
        }
        return result;
    }

    // delay in milliseconds before exporting, by backup type
    private int getSleep() {
        int sleep = 0;
        // Ids other than 2 and SettingsExporter.ID (6) keep a delay of 0 ms.
        switch(id) {
            case 2:
                sleep  =  2500;
                break;
            case SettingsExporter.ID:
                sleep  =  2000;
                break;
        }

        return sleep;
    }
    private boolean isMaxLimitReached() {
        boolean result = false;
        // The limit is read per backup id as a string.
        String maxBackup = AppPreference.getInstance(context).getMaxBackup(id);

        // Any stored value other than "No limit" must parse as an int. With "5", five listed
        // backups reach the limit. A task without an adapter has no list to count.
        if(!maxBackup.equalsIgnoreCase("No limit") && allBackupAdapter != null
                && allBackupAdapter.getCount() >= Integer.parseInt(maxBackup)) {
            result = true;
        }

        return result;
    }

}
