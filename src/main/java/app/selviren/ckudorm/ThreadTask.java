package app.selviren.ckudorm;

import android.os.Handler;
import android.os.Looper;

/**
 * The screens' background task: execute() runs onPreExecute() on the calling (main) thread,
 * doInBackground() on a new thread, then onPostExecute() with its result on the main thread.
 */
public abstract class ThreadTask<Params, Result> {

    protected abstract void onPreExecute();

    protected abstract Result doInBackground(Params params);

    protected abstract void onPostExecute(Result result);

    public void execute(final Params params) {
        onPreExecute();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final Result result = doInBackground(params);
            handler.post(() -> onPostExecute(result));
        }).start();
    }
}
