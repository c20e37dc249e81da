/* Small working replacement for Metova's ThreadPoolWorker (third-party helper): an AsyncTask-like
 * task. execute() runs doInBackground on a shared cached thread pool and posts onPostExecute to the
 * main looper. An exception in doInBackground is logged and rethrown on the pool thread; onPostExecute
 * then does not run. */
package com.metova.android.util.thread;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings("unchecked")
public abstract class ThreadPoolWorker<Params, Progress, Result> {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final ThreadPoolWorker<Params, Progress, Result> execute(final Params... params) {
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                final Result result;
                try {
                    result = doInBackground(params);
                } catch (RuntimeException e) {
                    Log.e("ThreadPoolWorker", "doInBackground failed", e);
                    throw e;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        return this;
    }
}
