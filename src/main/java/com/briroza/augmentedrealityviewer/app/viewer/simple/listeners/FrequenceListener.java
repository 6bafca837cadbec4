/*
 * Drives the frequency seek bar, its three labels and the arrow buttons. The bar is bound to one
 * of the two models (mModelElements) and shows that model's frequency list. Change and reload
 * events from both models decide which model's list is shown, and the frequency button and panel
 * are hidden when neither model has a list of two or more. When the bar or an arrow is released,
 * the chosen index is written to the bound model, or to both models while reloadAllData holds.
 * reloadData then starts a ModelFrequenceReloaderTask in a headless fragment, whose result comes
 * back through onResultReloaded; code 1 chains a reload of the second model after the first.
 */
package com.briroza.augmentedrealityviewer.app.viewer.simple.listeners;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briroza.augmentedrealityviewer.app.R;
import com.briroza.augmentedrealityviewer.app.model.holder.ModelElements;
import com.briroza.augmentedrealityviewer.app.model.holder.ModelHolder;
import com.briroza.augmentedrealityviewer.app.viewer.simple.SimpleViewerActivity;
import com.briroza.augmentedrealityviewer.app.viewer.simple.holder.SimpleViewerMenuStateHolder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FrequenceListener implements SeekBar.OnSeekBarChangeListener, ModelElements.OnReloadListener,
        ModelElements.OnChangeListener, FrequencyArrowListener.OnPressListener {
    private SeekBar mSeekbar;
    private TextView mLeftText;
    private TextView mRightText;
    private TextView mMiddleText;
    private List<String> mStringList;
    private ImageButton mFrequenceButton;
    private SimpleViewerActivity mContext;
    private ViewGroup mViewGroup;
    private ModelElements mModelElements;
    private boolean reloadAllData;

    FrequenceListener(SimpleViewerActivity context, ImageButton frequenceButton, ViewGroup viewGroup,
            SeekBar seekbar, TextView leftText, TextView middleText, TextView rightText, ImageButton leftButton,
            ImageButton rightButton) {
        mContext = context;
        mSeekbar = seekbar;
        // Registered before any values are set, so the setProgress calls made while binding also
        // reach onProgressChanged.
        mSeekbar.setOnSeekBarChangeListener(this);
        mLeftText = leftText;
        mMiddleText = middleText;
        mRightText = rightText;
        mFrequenceButton = frequenceButton;
        mViewGroup = viewGroup;
        // Both model slots are followed for changes and reloads; the bar is bound to the first
        // slot until a change rebinds it.
        ModelHolder.getInstance().getFirstModel().addOnChangeListener(this);
        ModelHolder.getInstance().getSecondModel().addOnChangeListener(this);
        ModelHolder.getInstance().getFirstModel().addReloadListener(this);
        ModelHolder.getInstance().getSecondModel().addReloadListener(this);
        mModelElements = ModelHolder.getInstance().getFirstModel();
        reloadAllData = false;
        // Hidden until some model yields a list of at least two frequencies.
        mFrequenceButton.setVisibility(View.GONE);
        // One listener instance serves both arrows: the first repeat comes 400 ms after the press,
        // then every 100 ms or less. onRepeatDown tells the arrows apart by view id.
        FrequencyArrowListener repListener = new FrequencyArrowListener(400, 100, this);
        leftButton.setOnTouchListener(repListener);
        rightButton.setOnTouchListener(repListener);
        // A re-created activity takes in the models already loaded, in the order a start loads them.
        setSeekbarValues(ModelHolder.getInstance().getFirstModel());
        setSeekbarValues(ModelHolder.getInstance().getSecondModel());
    }

    /**
     * Returns false only when the model has no usable list. Returns true when the model was bound,
     * or when its list was absorbed into the list already shown.
     */
    private boolean setSeekbarValues(ModelElements modelElements) {
        ArrayList<String> newRangeArray = getFrequencies(modelElements);
        if (newRangeArray == null)
            return false;
        int size = newRangeArray.size();

        if (modelElements.equals(mModelElements)) {
            // A new file in the followed slot gives the bar its list; later selections go to both
            // models while the other model's frequencies are all in it.
            ArrayList<String> otherRangeArray = getFrequencies(getOtherModel(modelElements));
            reloadAllData = (otherRangeArray != null) && newRangeArray.containsAll(otherRangeArray);
        } else if ((mStringList != null) && (reloadAllData = mStringList.containsAll(newRangeArray))) {
            return true;
        }

        // Reached for the bound model, or for the other model when no list is bound or its list
        // holds frequencies the current one lacks. In the second case the assignment in the
        // condition has already set reloadAllData to false. Example: the bar shows [1, 2, 3] from
        // the first model. If the second model loads [1, 2], the bar stays and reloadAllData
        // becomes true; if it loads [1, 4], the bar rebinds to the second model.
        mStringList = newRangeArray;
        mModelElements = modelElements;

        // Progress runs from 0 to size - 1, so it is always a direct index into mStringList.
        mSeekbar.setMax(size - 1);
        mSeekbar.setProgress(modelElements.getSelectedFrequency());
        // Shows up to sixteen fractional digits and drops trailing zeros, so an end value of
        // "2.50" is shown as "2.5".
        DecimalFormat df = new DecimalFormat("#.################");
        mLeftText.setText(df.format(Double.parseDouble(mStringList.get(0))));
        mMiddleText.setText(mContext.getString(R.string.string_twice_text,
                mStringList.get(modelElements.getSelectedFrequency()), mModelElements.getData().getFrequencyUnit()));
        mRightText.setText(df.format(Double.parseDouble(mStringList.get(size - 1))));
        mFrequenceButton.setVisibility(View.VISIBLE);
        return true;
    }

    /** The model's frequencies, or null when it has no data or fewer than two frequencies. */
    private ArrayList<String> getFrequencies(ModelElements modelElements) {
        if (modelElements.getData() == null) {
            return null;
        }
        ArrayList<String> newRangeArray = new ArrayList<String>();
        // A model that is not loaded, or has XML, takes the XML's frequency array. A loaded model
        // without XML contributes only its single current frequency, which the size check below
        // turns into null.
        if (!modelElements.isDataLoaded() || (modelElements.getData().getXml() != null)) {
            if (modelElements.getData().getXml().getFrequencies() == null)
                return null;
            Collections.addAll(newRangeArray, modelElements.getData().getXml().getFrequencies());
        } else {
            newRangeArray.add(Double.toString(modelElements.getData().getFrequency().doubleValue()));
        }
        return newRangeArray.size() < 2 ? null : newRangeArray;
    }

    /** The slot beside the given model's slot. */
    private static ModelElements getOtherModel(ModelElements modelElements) {
        // Chosen by equals against the first slot, so any model not equal to the first model is
        // treated as belonging to the second slot.
        return ModelHolder.getInstance().getFirstModel().equals(modelElements)
                ? ModelHolder.getInstance().getSecondModel() : ModelHolder.getInstance().getFirstModel();
    }

    @Override
    public void onChange(ModelElements modelElements) {
        // Done if the changed model binds the bar or is absorbed into the list already shown.
        if (setSeekbarValues(modelElements)) {
            return;
        }
        // The changed model has no list, so the bar is bound afresh to the other model.
        mStringList = null;
        reloadAllData = false;
        // With mStringList cleared, the other model cannot be absorbed and must bind outright.
        if (setSeekbarValues(getOtherModel(modelElements))) {
            return;
        }
        // Neither model has a list, so the button and panel are hidden and the state holder flag
        // is cleared.
        mFrequenceButton.setVisibility(View.GONE);
        mViewGroup.setVisibility(View.GONE);
        SimpleViewerMenuStateHolder.getInstance().setIsFrequenceShowing(false);
    }

    @Override
    public void onReloaded(ModelElements modelElements) {
        // Reloads of the unbound model are ignored. reCheck rebinds first if the list was cleared,
        // and the reloaded model's selected index then drives both the bar and the middle label.
        if (modelElements.equals(mModelElements) && reCheck()) {
            mSeekbar.setProgress(modelElements.getSelectedFrequency());
            mMiddleText.setText(mContext.getString(R.string.string_twice_text,
                    mStringList.get(modelElements.getSelectedFrequency()), modelElements.getData().getFrequencyUnit()));
        }
    }

    private boolean reCheck() {
        // A cleared list means the last change found nothing, so binding to the bound model is
        // retried. If that fails, the frequency UI is hidden and false is returned.
        if (mStringList == null) {
            if (!setSeekbarValues(mModelElements)) {
                mFrequenceButton.setVisibility(View.GONE);
                mViewGroup.setVisibility(View.GONE);
                SimpleViewerMenuStateHolder.getInstance().setIsFrequenceShowing(false);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!reCheck())
            return;

        // While dragging, only the label follows the bar; nothing is selected or reloaded until
        // the drag stops.
        mMiddleText.setText(mContext.getString(R.string.string_twice_text, mStringList.get(progress), mModelElements
                .getData().getFrequencyUnit()));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // In shared mode both models take the frequency and reload code 1 starts the two-step
        // chain (first model, then second). Otherwise only the bound model takes the index and
        // reloads, with code 0.
        if (reloadAllData) {
            selectInBothModels(seekBar.getProgress());
            reloadData(1);
        } else {
            mModelElements.setSelectedFrequency(seekBar.getProgress());
            reloadData(0);
        }
    }

    /**
     * The bound model takes the bar's frequency, and the other model the same frequency from its
     * own list, keeping its selection when its list lacks it (or while a load replaces its data).
     */
    private void selectInBothModels(int progress) {
        mModelElements.setSelectedFrequency(progress);
        ModelElements otherModel = getOtherModel(mModelElements);
        ArrayList<String> otherRangeArray = getFrequencies(otherModel);
        // The other model's index is found by exact string match. For example, with the bar at
        // "2.5" and the other list ["1", "2.5"], the other model selects index 1, while "2.50"
        // would not match.
        int otherIndex = (otherRangeArray != null) ? otherRangeArray.indexOf(mStringList.get(progress)) : -1;
        if (otherIndex >= 0)
            otherModel.setSelectedFrequency(otherIndex);
    }

    /**
     * Called when a reload fragment ends. Code 0 marks the bound model reloaded. Code 1 marks the
     * first model and only then starts code 2 for the second, so the two reloads run one after the
     * other, never at once. Code 2 marks the second model.
     */
    void onResultReloaded(int icode) {

        if (icode == 0) {
            mModelElements.setReloaded();
        }

        if (icode == 1) {
            ModelHolder.getInstance().getFirstModel().setReloaded();
            reloadData(2);
        }

        if (icode == 2) {
            ModelHolder.getInstance().getSecondModel().setReloaded();
        }
    }

    /**
     * The task is attached before the commit, because the fragment's onCreate starts a pending
     * task. The fragment is added without a container view and stores the code it hands back on
     * completion.
     */
    private void reloadData(int icode) {
        // frequency reloading fragment.
        Bundle frequenceBundle = new Bundle();
        frequenceBundle.putInt("view_stub_id", R.id.fragment_model_info_data_stub_loading);
        frequenceBundle.putInt("view_stub_inflated_id", R.id.fragment_model_info_panel_loading);
        ModelFrequenceReloaderFragment frequenceReloaderFragment = new ModelFrequenceReloaderFragment();
        frequenceReloaderFragment.setArguments(frequenceBundle);
        // Code 0 reloads the bound model, code 1 the first slot, and any other code the second
        // slot.
        ModelFrequenceReloaderTask frequenceTask = new ModelFrequenceReloaderTask(mContext, frequenceReloaderFragment,
                icode == 0 ? mModelElements : icode == 1 ? ModelHolder.getInstance().getFirstModel() : ModelHolder
                        .getInstance().getSecondModel());
        frequenceReloaderFragment.setTask(frequenceTask);
        frequenceReloaderFragment.setParent(mViewGroup);
        frequenceReloaderFragment.setResultClass(this, icode);
        mContext.getSupportFragmentManager().beginTransaction()
                .add(frequenceReloaderFragment, "ModelFrequenceReloaderFragment").commit();

    }

    @Override
    public void onRepeatDown(View view) {
        // Each repeat moves the bar one step; SeekBar keeps progress within 0 to max, so held
        // arrows stop at either end.
        switch (view.getId()) {
            case R.id.frequence_left: {
                mSeekbar.setProgress(mSeekbar.getProgress()-1);
                break;
            }
            case R.id.frequence_right: {
                mSeekbar.setProgress(mSeekbar.getProgress()+1);
                break;
            }
        }
        // The label follows each step, but the selection is committed only in onUp.
        mMiddleText.setText(mContext.getString(R.string.string_twice_text,
                mStringList.get(mSeekbar.getProgress()), mModelElements.getData().getFrequencyUnit()));
        
    }

    @Override
    public void onUp(View view) {
        // Mirrors onStopTrackingTouch, so releasing an arrow commits and reloads exactly as
        // releasing the bar does.
        if (reloadAllData) {
            selectInBothModels(mSeekbar.getProgress());
            reloadData(1);
        } else {
            mModelElements.setSelectedFrequency(mSeekbar.getProgress());
            reloadData(0);
        }
        
    }
}
