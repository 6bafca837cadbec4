/*
 * Runs a frameless dialog that manages two model slots. For each slot it shows the loaded file's
 * name, lets the user pick a file through a list dialog, runs a loader fragment for it, and clears
 * the slot on delete. The shared state is the ModelHolder singleton's first and second models.
 * Results come back through onActivityResult: codes 2 and 3 come from the list dialogs, and codes
 * 0 and 1 come from the load and reload task fragments. Loaders still running are parked in
 * ModelLoaderFragmentHolder in onPause and re-added in onResume. After a successful load, if
 * checkIfSimilar matches the two models, the other slot is reloaded with the same extend value.
 */
package com.briroza.augmentedrealityviewer.app.model.loader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.briroza.augmentedrealityviewer.app.R;
import com.briroza.augmentedrealityviewer.app.model.holder.ModelElements;
import com.briroza.augmentedrealityviewer.app.model.holder.ModelHolder;
import com.briroza.augmentedrealityviewer.app.model.holder.ModelLoaderFragmentHolder;
import com.briroza.augmentedrealityviewer.app.utils.ActivityContext;

public class ModelsDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Argument keys telling a task fragment which loading stub, and which panel inflated from it,
     * belong to its slot.
     */
    public static final String VIEW_STUB_ID_BUNDLE_KEY = "view_stub_id";
    public static final String VIEW_STUB_INFLATED_ID_BUNDLE_KEY = "view_stub_inflated_id";
    /**
     * Intent extra holding the chosen or loaded file path, read from both list-dialog and task
     * results.
     */
    static final String LOADED_FILE_BUNDLE_KEY = "loaded_file";
    /**
     * Boolean extra that marks a task result as coming from a reload rather than a first load.
     */
    static final String RELOADED_FILE_BUNDLE_KEY = "reload_file";
    /**
     * The four request codes must all differ, because onActivityResult switches on them. The list
     * dialogs use 2 and 3; the task fragments use 0 and 1, one per slot.
     */
    private static final int FIRST_LIST_MODEL_FRAGMENT_CODE = 2;
    private static final int SECOND_LIST_MODEL_FRAGMENT_CODE = 3;
    private static final int FIRST_TASK_FRAGMENT_CODE = 0;
    private static final int SECOND_TASK_FRAGMENT_CODE = 1;
    /**
     * Tags identify each slot's running task fragment in the fragment manager, so pause, resume
     * and the result handlers can find it again.
     */
    private static final String FIRST_TASK_FRAGMENT_TAG = "first_task_fragment_tag";
    private static final String SECOND_TASK_FRAGMENT_TAG = "second_task_fragment_tag";
    private TextView mFirstDataLoadedTextView;
    private TextView mSecondDataLoadedTextView;
    private ImageButton mFirstLoadDataButton;
    private ImageButton mSecondLoadDataButton;
    private ImageButton mFirstDeleteDataButton;
    private ImageButton mSecondDeleteDataButton;
    private View mRootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instance is retained so the label and button fields outlive view re-creation;
        // onDestroyView pairs with this.
        setRetainInstance(true);
        // The style must be set before the dialog is built, which happens before onCreateView.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_model, container);

        // DialogFragment sets the dialog's content only after onCreateView returns, so requesting
        // FEATURE_NO_TITLE here still comes before content is added.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        }

        // On a re-created view the retained fields still point at the old TextViews, so their text
        // is copied into the new ones; on first creation they are null and the layout's text
        // stays.
        mFirstDataLoadedTextView = updateTextView(mRootView, mFirstDataLoadedTextView, R.id.first_data_loaded_text_view);
        mSecondDataLoadedTextView = updateTextView(mRootView, mSecondDataLoadedTextView, R.id.second_data_loaded_text_view);

        // A load button is enabled only while its slot is not loading. A delete button is enabled
        // only when that slot's main model is loaded.
        mFirstLoadDataButton = updateButton(mRootView, R.id.load_first_data_model_button, !isFirstModelLoading());
        mSecondLoadDataButton = updateButton(mRootView, R.id.load_second_data_model_button, !isSecondModelLoading());

        mFirstDeleteDataButton = updateButton(mRootView, R.id.delete_first_data_model_button, isFirstModelLoaded());
        mSecondDeleteDataButton = updateButton(mRootView, R.id.delete_second_data_model_button, isSecondModelLoaded());

        mRootView.findViewById(R.id.close_button).setOnClickListener(this);

        // Both loading stubs are inflated once and hidden. Their stub and panel ids are what
        // updateTaskFragment and the task fragment arguments carry.
        ViewStub stubFirst = mRootView.findViewById(R.id.first_data_stub_loading);
        View inflated = stubFirst.inflate();
        inflated.setVisibility(View.INVISIBLE);

        ViewStub stubSecond = mRootView.findViewById(R.id.second_data_stub_loading);
        inflated = stubSecond.inflate();
        inflated.setVisibility(View.INVISIBLE);

        return mRootView;
    }

    /**
     * Returns the view with the given id under the new root, carrying over only the text of a
     * previous TextView; the text colour is not copied.
     */
    private TextView updateTextView(View view, TextView textView, int id) {

        TextView res = view.findViewById(id);

        if (textView != null) {
            res.setText(textView.getText());
        }

        return res;
    }

    /**
     * Each button routes its clicks to onClick, so the ids it handles must match the ones wired
     * here.
     */
    private ImageButton updateButton(View view, int id, boolean enable) {
        ImageButton res = view.findViewById(id);
        res.setOnClickListener(this);
        res.setEnabled(enable);

        return res;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Labels are rebuilt from ModelHolder on every resume. Gray marks a slot whose data is
        // still loading; otherwise the colour is left as it was.
        String res = getFormattedString(ModelHolder.getInstance().getFirstModel().getFileName());
        mFirstDataLoadedTextView.setText(res);
        if (ModelHolder.getInstance().getFirstModel().isDataLoading()) {
            mFirstDataLoadedTextView.setTextColor(Color.GRAY);
        }

        res = getFormattedString(ModelHolder.getInstance().getSecondModel().getFileName());
        mSecondDataLoadedTextView.setText(res);
        if (ModelHolder.getInstance().getSecondModel().isDataLoading()) {
            mSecondDataLoadedTextView.setTextColor(Color.GRAY);
        }

        resumeModelLoaderFragmentState();

        setDialogAppearance();
    }

    /**
     * For each slot, a parked loader that reports isNotLoadingOver is rewired to this dialog and
     * added back under the slot's tag; otherwise the parked reference is dropped. Without a
     * fragment manager nothing happens and the holder keeps its reference.
     */
    private void resumeModelLoaderFragmentState() {
        ModelLoaderFragment fragment = ModelLoaderFragmentHolder.getInstance().getFirstModelLoaderFragment();
        FragmentManager fragmentManager = getFragmentManager();

        if (fragment != null && fragmentManager != null) {
            if (fragment.isNotLoadingOver()) {
                updateTaskFragment(fragment, FIRST_TASK_FRAGMENT_CODE, R.id.first_data_stub_loading, R.id.first_panel_loading);

                fragmentManager.beginTransaction().add(fragment, FIRST_TASK_FRAGMENT_TAG).commit();
            } else {
                ModelLoaderFragmentHolder.getInstance().setFirstModelLoaderFragment(null);
            }
        }

        fragment = ModelLoaderFragmentHolder.getInstance().getSecondModelLoaderFragment();

        if (fragment != null && fragmentManager != null) {
            if (fragment.isNotLoadingOver()) {
                updateTaskFragment(fragment, SECOND_TASK_FRAGMENT_CODE, R.id.second_data_stub_loading, R.id.second_panel_loading);

                fragmentManager.beginTransaction().add(fragment, SECOND_TASK_FRAGMENT_TAG).commit();
            } else {
                ModelLoaderFragmentHolder.getInstance().setSecondModelLoaderFragment(null);
            }
        }
    }

    /**
     * The target is set so the task's result reaches onActivityResult with the slot's task code.
     * The parent is set to the current root before loadView, so the ids resolve in the new view
     * rather than a destroyed one.
     */
    private void updateTaskFragment(ModelLoaderFragment fragment, int taskFragmentCode, int viewId, int panelId) {
        fragment.setTargetFragment(this, taskFragmentCode);
        fragment.setParent(mRootView);
        fragment.loadView(viewId, panelId);
        fragment.showPanel();
    }

    /**
     * Sizes the dialog to wrap its content, but no taller than five sixths of the screen.
     */
    private void setDialogAppearance() {
        if (getActivity() != null) {
            WindowManager mgr = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            mgr.getDefaultDisplay().getMetrics(dm);

            if (getDialog() != null && getDialog().getWindow() != null) {
                Window dialogWindow = getDialog().getWindow();

                // UNSPECIFIED specs measure the root's natural height with no constraint.
                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                mRootView.measure(widthMeasureSpec, heightMeasureSpec);
                int mDialogHeight = mRootView.getMeasuredHeight();
                int screenHeight = dm.heightPixels;

                // Integer division. For example, on a 1920 px tall screen the cap is 9600 / 6 =
                // 1600; a measured height of 1800 gives a 1600 px window, and 1200 keeps
                // WRAP_CONTENT.
                if (mDialogHeight > (5 * screenHeight) / 6) {
                    dialogWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, (5 * screenHeight) / 6);
                } else {
                    dialogWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                }

                dialogWindow.setGravity(Gravity.CENTER);
            }
        }
    }

    @Override
    public void onPause() {
        // Runs before super.onPause, so the remove transactions are committed while state can
        // still change.
        saveModelLoaderFragmentState();

        super.onPause();
    }

    /**
     * Moves each running loader out of the fragment manager into the holder and hides its panel.
     * onResume puts it back against the new view. Fragments under a slot tag that are not
     * ModelLoaderFragment are left in place.
     */
    private void saveModelLoaderFragmentState() {
        FragmentManager fragmentManager = getFragmentManager();

        if (fragmentManager == null) {
            return;
        }

        Fragment loaderFragment = fragmentManager.findFragmentByTag(FIRST_TASK_FRAGMENT_TAG);

        if (loaderFragment instanceof ModelLoaderFragment) {
            ModelLoaderFragment modelLoaderFragment = (ModelLoaderFragment) loaderFragment;

            ModelLoaderFragmentHolder.getInstance().setFirstModelLoaderFragment(modelLoaderFragment);
            modelLoaderFragment.hidePanel();
            fragmentManager.beginTransaction().remove(modelLoaderFragment).commit();
        }

        loaderFragment = fragmentManager.findFragmentByTag(SECOND_TASK_FRAGMENT_TAG);

        if (loaderFragment instanceof ModelLoaderFragment) {
            ModelLoaderFragment modelLoaderFragment = (ModelLoaderFragment) loaderFragment;

            ModelLoaderFragmentHolder.getInstance().setSecondModelLoaderFragment(modelLoaderFragment);
            modelLoaderFragment.hidePanel();
            fragmentManager.beginTransaction().remove(modelLoaderFragment).commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.load_first_data_model_button:
                startModelListDialogFragment(FIRST_LIST_MODEL_FRAGMENT_CODE);
                break;
            case R.id.load_second_data_model_button:
                startModelListDialogFragment(SECOND_LIST_MODEL_FRAGMENT_CODE);
                break;
            case R.id.delete_first_data_model_button:
                deleteFirstModel();
                break;
            case R.id.delete_second_data_model_button:
                deleteSecondModel();
                break;
            case R.id.close_button:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Clears the first slot's label, data and delete button, then flags the model with setChanged.
     * The load button is untouched.
     */
    private void deleteFirstModel() {

        mFirstDataLoadedTextView.setText("");
        mFirstDeleteDataButton.setEnabled(false);

        ModelHolder.getInstance().getFirstModel().clearData();

        ModelHolder.getInstance().getFirstModel().setChanged();
    }

    private void deleteSecondModel() {

        mSecondDataLoadedTextView.setText("");
        mSecondDeleteDataButton.setEnabled(false);

        ModelHolder.getInstance().getSecondModel().clearData();

        ModelHolder.getInstance().getSecondModel().setChanged();
    }

    /**
     * Opens the file list as a separate dialog targeting this one. Its result returns to
     * onActivityResult with code 2 or 3, and it is added with an empty tag.
     */
    private void startModelListDialogFragment(int requestCode) {
        ListDialogFragment fragment = new ListDialogFragment();
        fragment.setTargetFragment(this, requestCode);
        FragmentManager fragmentManager = getFragmentManager();

        if (fragmentManager != null) {
            // Without a fragment manager, the list dialog is created but never shown.
            fragmentManager.beginTransaction().add(fragment, "").commit();
        }
    }

    /**
     * Not a framework override. Code 0 selects the first slot and any other value selects the
     * second. It drops the parked reference and removes the slot's task fragment, allowing state
     * loss because it may run after state is saved.
     */
    public void onActivityResult(int requestCode) {

        if (requestCode == FIRST_TASK_FRAGMENT_CODE) {
            ModelLoaderFragmentHolder.getInstance().setFirstModelLoaderFragment(null);
        } else {
            ModelLoaderFragmentHolder.getInstance().setSecondModelLoaderFragment(null);
        }

        FragmentManager fragmentManager = getFragmentManager();

        if (fragmentManager != null) {
            Fragment loaderFragment = fragmentManager.findFragmentByTag(requestCode == FIRST_TASK_FRAGMENT_CODE ? FIRST_TASK_FRAGMENT_TAG : SECOND_TASK_FRAGMENT_TAG);

            if (loaderFragment != null) {
                fragmentManager.beginTransaction().remove(loaderFragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Codes other than the four known ones are ignored.
     */
    @Override
    public void onActivityResult(int request, int resultCode, @Nullable Intent data) {
        switch (request) {
            case FIRST_LIST_MODEL_FRAGMENT_CODE:
                handleEndModelChoose(FIRST_TASK_FRAGMENT_CODE, FIRST_TASK_FRAGMENT_TAG, resultCode, data, R.id.first_data_stub_loading, R.id.first_panel_loading, ModelHolder.getInstance().getFirstModel());
                break;
            case SECOND_LIST_MODEL_FRAGMENT_CODE:
                handleEndModelChoose(SECOND_TASK_FRAGMENT_CODE, SECOND_TASK_FRAGMENT_TAG, resultCode, data, R.id.second_data_stub_loading, R.id.second_panel_loading, ModelHolder.getInstance().getSecondModel());
                break;

            case FIRST_TASK_FRAGMENT_CODE:
                // A reload result only tears down the task. It skips handleEndTask, so a reload
                // never triggers another reload of the other slot.
                if (data != null && (data.getBooleanExtra(RELOADED_FILE_BUNDLE_KEY, false))) {
                    handleEndTaskReload(FIRST_TASK_FRAGMENT_TAG);
                } else {
                    handleEndTask(resultCode, mFirstDataLoadedTextView, data, FIRST_TASK_FRAGMENT_TAG);
                    ModelHolder.getInstance().getFirstModel().setChanged();
                }

                break;

            case SECOND_TASK_FRAGMENT_CODE:
                if (data != null && (data.getBooleanExtra(RELOADED_FILE_BUNDLE_KEY, false))) {
                    handleEndTaskReload(SECOND_TASK_FRAGMENT_TAG);
                } else {
                    handleEndTask(resultCode, mSecondDataLoadedTextView, data, SECOND_TASK_FRAGMENT_TAG);
                    ModelHolder.getInstance().getSecondModel().setChanged();
                }
                break;
        }
    }

    /**
     * Builds a reloader fragment and task for a slot with that slot's stub and panel ids,
     * targeting the slot's task code. Its result arrives as code 0 or 1 with the reload flag.
     */
    private void reloadData(int taskFragmentCode, String taskFragmentTag, ModelElements modelElements, int viewStubId, int viewStubInflatedId) {
        Bundle bundle = new Bundle();

        bundle.putInt(VIEW_STUB_ID_BUNDLE_KEY, viewStubId);
        bundle.putInt(VIEW_STUB_INFLATED_ID_BUNDLE_KEY, viewStubInflatedId);

        ModelReloaderOtherFragment fragment = new ModelReloaderOtherFragment();
        fragment.setArguments(bundle);

        ModelReloaderOtherTask task = new ModelReloaderOtherTask(getActivity(), fragment, modelElements);

        fragment.setTask(task);

        fragment.setParent(mRootView);

        fragment.setTargetFragment(this, taskFragmentCode);

        FragmentManager fragmentManager = getFragmentManager();

        if (fragmentManager != null) {
            fragmentManager.beginTransaction().add(fragment, taskFragmentTag).commit();
        }
    }

    /**
     * The tag picks the slot: the first tag means the first slot, anything else the second.
     */
    private void handleEndTaskReload(String fragmentTag) {

        if (FIRST_TASK_FRAGMENT_TAG.equals(fragmentTag)) {
            ModelLoaderFragmentHolder.getInstance().setFirstModelLoaderFragment(null);
        } else {
            ModelLoaderFragmentHolder.getInstance().setSecondModelLoaderFragment(null);
        }

        FragmentManager fragmentManager = getFragmentManager();

        if (fragmentManager != null) {
            Fragment loaderFragment = fragmentManager.findFragmentByTag(fragmentTag);

            if (loaderFragment != null) {
                fragmentManager.beginTransaction().remove(loaderFragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Acts only on RESULT_OK, where data must carry the chosen path; a cancelled pick changes
     * nothing.
     */
    private void handleEndModelChoose(int taskFragmentCode, String taskFragmentTag, int resultCode, Intent data, int viewStubId, int viewStubInflatedId, ModelElements modelElements) {
        if (resultCode == Activity.RESULT_OK) {
            Bundle bundle = new Bundle();

            bundle.putInt(VIEW_STUB_ID_BUNDLE_KEY, viewStubId);
            bundle.putInt(VIEW_STUB_INFLATED_ID_BUNDLE_KEY, viewStubInflatedId);

            ModelLoaderFragment fragment = new ModelLoaderFragment();
            fragment.setArguments(bundle);

            ModelLoaderTask task;

            // The boolean tells the task which slot it is loading.
            if (taskFragmentCode == FIRST_TASK_FRAGMENT_CODE) {
                task = new ModelLoaderTask(true, getActivity(), fragment, modelElements, data.getStringExtra(LOADED_FILE_BUNDLE_KEY));
            } else {
                task = new ModelLoaderTask(false, getActivity(), fragment, modelElements, data.getStringExtra(LOADED_FILE_BUNDLE_KEY));
            }

            fragment.setTask(task);

            fragment.setParent(mRootView);

            fragment.setTargetFragment(this, taskFragmentCode);

            FragmentManager fragmentManager = getFragmentManager();

            if (fragmentManager != null) {
                fragmentManager.beginTransaction().add(fragment, taskFragmentTag).commit();
            }

            // The load button stays disabled until handleEndTask re-enables it, on success or
            // failure.
            if (FIRST_TASK_FRAGMENT_TAG.equals(taskFragmentTag)) {
                mFirstLoadDataButton.setEnabled(false);
            } else {
                mSecondLoadDataButton.setEnabled(false);
            }
        }
    }

    /**
     * On success it shows the file name in black and enables load and delete. On failure it
     * re-enables load only and restores the label from the model's current file name. In both
     * cases it drops the parked loader and removes the slot's task fragment.
     */
    private void handleEndTask(int resultCode, TextView dataLoaded, Intent data, String fragmentTag) {
        Resources resources = ActivityContext.getInstance().getContext().getResources();

        if (resultCode == Activity.RESULT_OK) {
            // For example, "/data/models/big_red.obj" becomes "big_red.obj", then "big red " after
            // formatting.
            String res = data.getStringExtra(LOADED_FILE_BUNDLE_KEY);

            if (res != null) {
                // With no '/', lastIndexOf gives -1, so the substring starts at 0 and the whole
                // string is kept.
                res = res.substring(res.lastIndexOf("/") + 1);
            }

            res = getFormattedString(res);

            dataLoaded.setText(res);
            dataLoaded.setTextColor(resources.getColor(R.color.black, null));

            if (FIRST_TASK_FRAGMENT_TAG.equals(fragmentTag)) {
                mFirstLoadDataButton.setEnabled(true);
                mFirstDeleteDataButton.setEnabled(true);
            } else {
                mSecondLoadDataButton.setEnabled(true);
                mSecondDeleteDataButton.setEnabled(true);
            }

            //Reload the other also!
            ModelElements modelFirst = ModelHolder.getInstance().getFirstModel();
            ModelElements modelSecond = ModelHolder.getInstance().getSecondModel();

            if (modelFirst != null && modelFirst.checkIfSimilar(modelSecond)) {
                if (FIRST_TASK_FRAGMENT_TAG.equals(fragmentTag)) {
                    // The extend value of the slot just loaded is copied to the other model before
                    // it is reloaded.
                    modelSecond.setExtendValue(modelFirst.getExtendValue());
                    reloadData(SECOND_TASK_FRAGMENT_CODE, SECOND_TASK_FRAGMENT_TAG, modelSecond, R.id.second_data_stub_loading, R.id.second_panel_loading);
                } else {
                    modelFirst.setExtendValue(modelSecond.getExtendValue());
                    reloadData(FIRST_TASK_FRAGMENT_CODE, FIRST_TASK_FRAGMENT_TAG, modelFirst, R.id.first_data_stub_loading, R.id.first_panel_loading);
                }
            }

        } else {
            // On failure the delete button keeps its previous state.
            if (FIRST_TASK_FRAGMENT_TAG.equals(fragmentTag)) {
                mFirstLoadDataButton.setEnabled(true);
                String res = getFormattedString(ModelHolder.getInstance().getFirstModel().getFileName());
                mFirstDataLoadedTextView.setText(res);
                mFirstDataLoadedTextView.setTextColor(resources.getColor(R.color.black, null));
            } else {
                mSecondLoadDataButton.setEnabled(true);
                String res = getFormattedString(ModelHolder.getInstance().getSecondModel().getFileName());
                mSecondDataLoadedTextView.setText(res);
                mSecondDataLoadedTextView.setTextColor(resources.getColor(R.color.black, null));
            }
        }

        // Cleanup runs for both outcomes, so the slot's tag is free for the next load.
        if (FIRST_TASK_FRAGMENT_TAG.equals(fragmentTag)) {
            ModelLoaderFragmentHolder.getInstance().setFirstModelLoaderFragment(null);
        } else {
            ModelLoaderFragmentHolder.getInstance().setSecondModelLoaderFragment(null);
        }

        FragmentManager fragmentManager = getFragmentManager();

        if (fragmentManager != null) {
            Fragment loaderFragment = fragmentManager.findFragmentByTag(fragmentTag);

            if (loaderFragment != null) {
                fragmentManager.beginTransaction().remove(loaderFragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Turns a file name into a label. Null or empty gives "". One of four four-character
     * extensions is stripped, and '-' and '_' become spaces.
     */
    private String getFormattedString(String str) {

        if (str == null || str.isEmpty()) {
            return "";
        }

        // Only the last matching extension is removed; any other ending is kept.
        if (str.endsWith(".ffs")) {
            str = str.substring(0, str.length() - 4);
        } else if (str.endsWith(".obj")) {
            str = str.substring(0, str.length() - 4);
        } else if (str.endsWith(".xml")) {
            str = str.substring(0, str.length() - 4);
        } else if (str.endsWith(".lxd")) {
            str = str.substring(0, str.length() - 4);
        }

        str = str.replace('-', ' ');
        str = str.replace('_', ' ');

        StringBuilder res;

        // Fixed-layout attempt: characters 0–2, 5 and 8 must parse as integers. The label is then
        // the first ten characters with spaces turned to '/', then characters 11–18 and 19–23 on
        // their own lines. A string too short for any substring falls through to the catch.
        try {
            Integer.parseInt(str.substring(0, 3));
            Integer.parseInt(str.substring(5, 6));
            Integer.parseInt(str.substring(8, 9));

            res = new StringBuilder(str.substring(0, 10).replace(' ', '/') +
                    "\n" + str.substring(11, 19) +
                    "\n" + str.substring(19, 24));
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            // Word wrap. For example, "big red rocket ship" counts word lengths 3, 6 and then 12,
            // which passes 10, so the result is "big red rocket\nship ". Spaces are not counted,
            // and a trailing separator always remains.
            String[] arr = str.split(" ");
            res = new StringBuilder();
            int index = 0;

            for (String s : arr) {
                res.append(s);
                index += s.length();

                if (index > 10) {
                    res.append("\n");
                    index = 0;
                } else {
                    res.append(" ");
                }
            }
        }

        return res.toString();
    }

    /**
     * These four read ModelHolder at call time; onCreateView uses them to set which buttons are
     * enabled.
     */
    private boolean isFirstModelLoaded() {
        return ModelHolder.getInstance().getFirstModel().isMainModelLoaded();
    }

    private boolean isSecondModelLoaded() {
        return ModelHolder.getInstance().getSecondModel().isMainModelLoaded();
    }

    private boolean isFirstModelLoading() {
        return ModelHolder.getInstance().getFirstModel().isDataLoading();
    }

    private boolean isSecondModelLoading() {
        return ModelHolder.getInstance().getSecondModel().isDataLoading();
    }

    /**
     * Shows the formatted path in gray for the chosen slot. Unlike handleEndTask, no directory
     * prefix is stripped before formatting.
     */
    void setLoadingFileName(String path, boolean isFirst) {
        if (isFirst) {
            mFirstDataLoadedTextView.setText(getFormattedString(path));
            mFirstDataLoadedTextView.setTextColor(Color.GRAY);
        } else {
            mSecondDataLoadedTextView.setText(getFormattedString(path));
            mSecondDataLoadedTextView.setTextColor(Color.GRAY);
        }
    }

    @Override
    public void onDestroyView() {
        // For a retained dialog, clearing the dismiss message keeps tearing down the old dialog's
        // view from dismissing the fragment itself.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }

        super.onDestroyView();
    }
}
