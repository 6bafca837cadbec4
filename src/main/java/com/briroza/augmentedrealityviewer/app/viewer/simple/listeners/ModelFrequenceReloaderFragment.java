/*
 * Headless retained fragment that runs one ModelFrequenceReloaderTask and reports back to a
 * FrequenceListener with the code passed to setResultClass. setTask and setResultClass must be
 * called before the fragment is added, because onCreate starts a pending task and both finish and
 * cancelled call the listener. The PENDING check keeps a retained instance from starting its task
 * twice. A cancelled run reports exactly as a finished one does, so a reload chain in
 * FrequenceListener goes on either way.
 */
package com.briroza.augmentedrealityviewer.app.viewer.simple.listeners;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

public class ModelFrequenceReloaderFragment extends Fragment implements View.OnClickListener {
    private CharSequence mLoadingLabelText = "";
    private int mProgressBarProgress = -1;
    private ModelFrequenceReloaderTask mTask;
    private FrequenceListener mFrequenceListener;
    private int icode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // retain this fragment
        setRetainInstance(true);

        if (mTask != null && mTask.getStatus().equals(AsyncTask.Status.PENDING)) {
            mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onClick(View v) {
        mTask.refreshProgress("0", "Cancelling...");
        // true lets a running task be interrupted, not only skipped if it has not started.
        mTask.cancel(true);
    }

    void cancelled() {
        mFrequenceListener.onResultReloaded(icode);
    }

    public void finish() {
        mFrequenceListener.onResultReloaded(icode);
    }

    public void setParent(View v) {
    }

    public void setTask(ModelFrequenceReloaderTask mTask) {
        this.mTask = mTask;
    }

    public int getProgress() {
        return mProgressBarProgress;
    }

    public void setResultClass(FrequenceListener mFrequenceListener, int icode) {
        this.mFrequenceListener = mFrequenceListener;
        this.icode = icode;
    }
}
