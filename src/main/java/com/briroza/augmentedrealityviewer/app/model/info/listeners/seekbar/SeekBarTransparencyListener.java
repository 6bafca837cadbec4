/*
 * Base seek bar listener. On a user drag it sends the progress as a transparency to the object
 * each subclass chooses, and shows the value in a text field. ModelElements is flagged as changed
 * on every progress change.
 */
package com.briroza.augmentedrealityviewer.app.model.info.listeners.seekbar;

import android.widget.EditText;
import android.widget.SeekBar;

import com.briroza.augmentedrealityviewer.app.model.holder.ModelElements;

/**
 * Listen to modifications performed on SeekBar
 */
public abstract class SeekBarTransparencyListener implements SeekBar.OnSeekBarChangeListener {

    protected ModelElements mModelElements;
    private EditText mEditText;

    public SeekBarTransparencyListener(ModelElements modelElements, EditText editText) {
        this.mModelElements = modelElements;
        this.mEditText = editText;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic changes only raise the flag, while user drags also store and show the
        // value: progress 42 stores 42.0f and writes "42".
        if (fromUser) {
            setObjectTransparency(progress);
            this.mEditText.setText("" + progress);
        }
        this.mModelElements.setTransparencyChanged();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public abstract void setObjectTransparency(float transparency);
}
