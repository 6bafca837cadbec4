/*
 * A retained fragment that drives a sliding loading panel (progress bar, label and cancel button)
 * for a ModelReloaderTask and reports the end of that task to a result target. Callers supply the
 * parent view, the task, the result target and the stub ids (in the arguments) before the fragment
 * is created; onCreate then builds the panel and starts the task if it has not started. The task
 * pushes progress and label through the package-level setters, which also store them so the panel
 * can be rebuilt with the same values for a new activity. Finishing or cancelling forwards the
 * stored code to whichever of the two targets was set last.
 */
package com.briroza.augmentedrealityviewer.app.model.info;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.briroza.augmentedrealityviewer.app.R;
import com.briroza.augmentedrealityviewer.app.model.loader.ModelsDialogFragment;

/**
 * Shows loading status and handles click methods of the ModelReloaderTask class
 */
public class ModelReloaderFragment extends Fragment implements View.OnClickListener {

    /**
     * Last label and progress reported, kept so loadView can restore them; progress stays -1 until
     * the task first reports.
     */
    private CharSequence mLoadingLabelText = "";
    private int mProgressBarProgress = -1;

    /**
     * Request code passed back to the result target on finish or cancel.
     */
    private int mCode;
    private TextView mLoadingLabel;

    private View mLoadingPanel, mParent;
    private ProgressBar mProgressBar;
    private ModelReloaderTask mTask;
    private ModelsDialogFragment mModelDialogFragment;
    private ModelInfoFragment mModelInfoFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // mParent is only set through setParent, so the panel is built here only if the parent
        // view was supplied before the fragment was created; onActivityCreated binds it again for
        // a new activity.
        if (mParent != null && getArguments() != null) {
            Bundle bundle = getArguments();
            loadView(bundle.getInt("view_stub_id"), bundle.getInt("view_stub_inflated_id"));
        }
        // Only a task that has not started yet is executed, and on the thread-pool executor rather
        // than the default serial one, so it does not wait behind other AsyncTasks.
        if (mTask != null && mTask.getStatus().equals(AsyncTask.Status.PENDING)) {
            mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * A retained fragment is not created again for a new activity (after a rotation, say), so the
     * panel of a task still running is bound here to the new activity's views, with the stored
     * progress and label.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Rebinds only when the stored parent belongs to an earlier activity and the task is still
        // running; a finished or pending task needs no panel on the new screen.
        if (mParent != null && mParent.getContext() != getActivity() && getArguments() != null
                && mTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            mParent = getActivity().findViewById(android.R.id.content);
            loadView(getArguments().getInt("view_stub_id"), getArguments().getInt("view_stub_inflated_id"));
        }
    }

    private void loadView(int viewStubId, int viewStubInflatedId) {
        // A ViewStub is removed from the hierarchy once inflated and its layout takes the inflated
        // id, so a missing stub means the panel already exists and is looked up by that id instead
        // of being inflated a second time.
        View stubView = mParent.findViewById(viewStubId);
        if (stubView == null) {
            mLoadingPanel = mParent.findViewById(viewStubInflatedId);
        } else {
            ViewStub stub = (ViewStub) stubView;
            mLoadingPanel = stub.inflate();
        }

        mProgressBar = mLoadingPanel.findViewById(R.id.progress_bar);
        // Max 100 matches the percent strings ModelReloaderTask publishes (0, 33, 66, 100).
        mProgressBar.setMax(100);
        mProgressBar.setProgress(mProgressBarProgress);

        mLoadingLabel = mLoadingPanel.findViewById(R.id.progress_label_text_view);
        mLoadingLabel.setText(mLoadingLabelText);

        mLoadingPanel.findViewById(R.id.progress_cancel_button).setOnClickListener(this);
    }

    void showPanel() {
        startAnimation(R.anim.slide_in);
        mLoadingPanel.setVisibility(View.VISIBLE);
    }

    void hidePanel() {
        startAnimation(R.anim.slide_out);
        mLoadingPanel.setVisibility(View.GONE);
    }

    /**
     * The animation is skipped when the fragment has no activity, but showPanel and hidePanel
     * still change the visibility.
     */
    private void startAnimation(int animationId) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Animation anim = AnimationUtils.loadAnimation(activity, animationId);
            if (anim != null) {
                mLoadingPanel.startAnimation(anim);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The message is published before cancel because AsyncTask ignores publishProgress once
        // the task is cancelled; cancel(true) then interrupts the worker and leads to onCancelled
        // in the task instead of onPostExecute.
        mTask.refreshProgress("0", "Cancelling...");
        mTask.cancel(true);
    }

    /**
     * Called by the task from onCancelled; it hands the target the same code as finish, so the
     * code alone does not tell a cancel from a completion.
     */
    void cancelled() {
        if (mModelDialogFragment != null) {
            mModelDialogFragment.onActivityResult(mCode);
        } else {
            mModelInfoFragment.onActivityResult(mCode);
        }
    }

    public void finish() {
        if (mModelDialogFragment != null) {
            mModelDialogFragment.onActivityResult(mCode);
        } else {
            mModelInfoFragment.onActivityResult(mCode);
        }
    }

    public void setTask(ModelReloaderTask task) {
        mTask = task;
    }

    /**
     * Both setters store the value before updating the view, so a panel rebuilt by loadView shows
     * the latest state.
     */
    void setProgressBarProgress(Integer progress) {
        mProgressBarProgress = progress;
        mProgressBar.setProgress(progress);
    }

    void setLoadingLabelText(String text) {
        mLoadingLabelText = text;
        mLoadingLabel.setText(text);
    }

    public int getProgress() {
        return mProgressBarProgress;
    }

    public int getMax() {
        return mProgressBar.getMax();
    }

    public void setParent(View parent) {
        mParent = parent;
    }

    /**
     * Each overload clears the other target, so only the most recently set one receives the code
     * in finish and cancelled.
     */
    public void setResultClass(ModelsDialogFragment dialogFragment, int code) {
        mModelDialogFragment = dialogFragment;
        mModelInfoFragment = null;
        mCode = code;
    }

    public void setResultClass(ModelInfoFragment infoFragment, int code) {
        mModelInfoFragment = infoFragment;
        mModelDialogFragment = null;
        mCode = code;
    }

}
