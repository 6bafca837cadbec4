/*
 * Drives a retained loading panel with a progress bar, a label and a cancel button, inflated from
 * a ViewStub inside a parent view, while a ModelLoaderTask runs. Before onCreate, the caller sets
 * the parent view, the task, the target fragment and the stub ids in the arguments. onCreate then
 * builds the panel and starts the task once. The task updates the bar and label through the
 * package-private setters, and finish or cancelled report the outcome to the target fragment
 * through onActivityResult and mark loading as over.
 */
package com.briroza.augmentedrealityviewer.app.model.loader;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.briroza.augmentedrealityviewer.app.R;

/**
 * Fragment that shows a progress dialog to notify
 * loading of model files.
 * This fragment is specific to the first model and the optional one.
 */
public class ModelLoaderFragment extends Fragment implements View.OnClickListener {

    View mParent;
    boolean mLoadingOver;
    /**
     * The last label and progress are kept in fields so loadView can restore them on newly
     * inflated views; ProgressBar clamps the initial -1 to 0.
     */
    CharSequence mLoadingLabelText = "";
    int mProgressBarProgress = -1;
    View mLoadingPanel;
    ProgressBar mProgressBar;
    TextView mLoadingLabel;
    private ModelLoaderTask mTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //retain this fragment
        setRetainInstance(true);
        // Without a parent view no panel is built, and the setters that touch mProgressBar or
        // mLoadingLabel must then not be called.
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
            // Only a PENDING task is executed, since an AsyncTask can run only once; a running or
            // finished task is left alone.
            if (mTask.getStatus().equals(AsyncTask.Status.PENDING)) {
                mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    void loadView(int idViewStub, int idViewStubInflated) {
        // A ViewStub removes itself when inflated, so a missing stub means the panel already
        // exists under its inflated id.
        View stub = mParent.findViewById(idViewStub);
        if (stub == null) { // view is already inflated
            mLoadingPanel = mParent.findViewById(idViewStubInflated);
        } else { // Inflate view and initialize
            mLoadingPanel = ((ViewStub) stub).inflate();
        }
        mProgressBar = mLoadingPanel.findViewById(R.id.progress_bar);
        mProgressBar.setMax(100);
        mProgressBar.setProgress(mProgressBarProgress);
        mLoadingLabel = mLoadingPanel.findViewById(R.id.progress_label_text_view);
        mLoadingLabel.setText(mLoadingLabelText);
        View buttonCancel = mLoadingPanel.findViewById(R.id.progress_cancel_button);
        buttonCancel.setOnClickListener(this);
    }

    /**
     * The animation starts before the visibility change. hidePanel uses INVISIBLE, so the panel
     * keeps its place in the layout.
     */
    void showPanel() {
        startAnimation(R.anim.slide_in);
        mLoadingPanel.setVisibility(View.VISIBLE);
    }

    void hidePanel() {
        startAnimation(R.anim.slide_out);
        mLoadingPanel.setVisibility(View.INVISIBLE);
    }

    /**
     * Skipped when the fragment has no activity, since the animation is loaded through it.
     */
    void startAnimation(int anim) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Animation slide = AnimationUtils.loadAnimation(activity, anim);
            if (slide != null) {
                mLoadingPanel.startAnimation(slide);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // cancel the task
        mTask.refreshProgress("0", "Cancelling...");
        // Progress and label are reset before cancel(true), which may interrupt the worker thread.
        mTask.cancel(true);
    }

    /**
     * Reports RESULT_CANCELED with no intent. Loading is marked over even when no target is set.
     */
    void cancelled() {
        if (this.getTargetFragment() != null) {
            this.getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
        } else {
            Log.e("ModelLoaderFragment", "NullPointerException, getTargetFragment is null for cancel");
        }
        mLoadingOver = true;
    }

    /**
     * Reports RESULT_OK with the loaded path under "loaded_file", then marks loading over.
     */
    void finish(String loadedFile) {
        Intent intent = new Intent();
        intent.putExtra("loaded_file", loadedFile);
        if (this.getTargetFragment() != null) {
            this.getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        } else {
            Log.e("ModelLoaderFragment", "NullPointerException, getTargetFragment is null for finish");
        }
        mLoadingOver = true;
    }

    public void setTask(ModelLoaderTask task) {
        this.mTask = task;
    }

    void setProgressBarProgress(Integer value) {
        mProgressBarProgress = value;
        mProgressBar.setProgress(value);
    }

    void setLoadingLabelText(String text) {
        mLoadingLabelText = text;
        mLoadingLabel.setText(text);
    }

    boolean isNotLoadingOver() {
        return !mLoadingOver;
    }

    public int getProgress() {
        return mProgressBarProgress;
    }

    public int getMax() {
        return mProgressBar.getMax();
    }

    public void setParent(View parent) {
        this.mParent = parent;
    }

    /**
     * The target fragment must be a ModelsDialogFragment, or the cast throws.
     */
    void setLoadingFileName(String loadingFileName, boolean isFirstModel) {
        if (this.getTargetFragment() != null) {
            ((ModelsDialogFragment) this.getTargetFragment()).setLoadingFileName(loadingFileName, isFirstModel);
        } else {
            Log.e("ModelLoaderFragment", "NullPointerException, getTargetFragment is null for load");
        }
    }
}
