package magic.flash.black.file.manager.birds.application.custom.mediachooser;

import android.os.AsyncTask;

/**
 * Base of the thumbnail loaders; callers run them on MediaAsync.THREAD_POOL_EXECUTOR, the
 * AsyncTask pool, so rows load side by side.
 */
public abstract class MediaAsync<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
