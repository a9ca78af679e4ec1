package com.drarelio.api.iminect;

import android.os.AsyncTask;

/**
 * Runs doTask on the executor given to executeOnExecutor, off the main thread.
 */
public abstract class ImiLoaderTask extends AsyncTask<Void, Void, Integer> {

    protected abstract int doTask();

    @Override
    protected Integer doInBackground(Void... params) {
        return doTask();
    }
}
