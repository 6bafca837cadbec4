/*
 * Reuses the ModelLoaderFragment loading panel for a ModelReloaderOtherTask, held in this class's
 * own mTask field, separate from the parent's private one. Both outcomes report to the target
 * fragment with a boolean "reload_file" extra set to true instead of a file path: RESULT_OK from
 * finish and RESULT_CANCELED from cancelled.
 */
package com.briroza.augmentedrealityviewer.app.model.loader;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

/**
 * Fragment that shows a progress dialog to notify
 * loading of model files.
 * This fragment is specific to other models. (Not the first or the optional one)
 */
public class ModelReloaderOtherFragment extends ModelLoaderFragment {

    private ModelReloaderOtherTask mTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate may already have built the panel. The second loadView then finds the stub
        // gone and reuses the inflated panel.
        super.onCreate(savedInstanceState);

        //retain this fragment
        setRetainInstance(true);
        if (mParent != null) {
            Bundle args = getArguments();
            if (args != null) {
                int idViewStub = args.getInt("view_stub_id");
                int idViewStubInflated = args.getInt("view_stub_inflated_id");
                loadView(idViewStub, idViewStubInflated);
            } else {
                Log.e("ModelLoaderFragment", "Error of arguments, impossible to get the bundle");
            }
        }
        if (mTask != null) {
            mLoadingOver = false;
            if (mTask.getStatus().equals(AsyncTask.Status.PENDING)) {
                mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Overridden so the cancel button reaches this class's task rather than the parent's.
     */
    @Override
    public void onClick(View view) {
        // cancel the task
        mTask.refreshProgress("0", "Cancelling...");
        mTask.cancel(true);
    }

    @Override
    void cancelled() {
        Intent intent = new Intent();
        intent.putExtra("reload_file", true);
        if (this.getTargetFragment() != null) {
            this.getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, intent);
        } else {
            Log.e("ModelLoaderFragment", "NullPointerException, getTargetFragment is null for cancel");
        }
        mLoadingOver = true;
    }

    /**
     * A separate no-argument method, not an override of finish(String).
     */
    void finish() {
        Intent intent = new Intent();
        intent.putExtra("reload_file", true);
        if (this.getTargetFragment() != null) {
            this.getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        } else {
            Log.e("ModelLoaderFragment", "NullPointerException, getTargetFragment is null for finish");
        }
        mLoadingOver = true;
    }

    /**
     * An overload: setTask(ModelLoaderTask) still sets the parent's field, which this class's
     * onClick does not use.
     */
    public void setTask(ModelReloaderOtherTask task) {
        this.mTask = task;
    }
}
