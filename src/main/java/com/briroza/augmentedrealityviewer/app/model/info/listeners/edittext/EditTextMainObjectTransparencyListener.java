/*
 * Transparency watcher whose base class clamps the typed text and moves the seek bar; this
 * subclass stores the result as the main object's transparency.
 */
package com.briroza.augmentedrealityviewer.app.model.info.listeners.edittext;

import android.widget.SeekBar;

import com.briroza.augmentedrealityviewer.app.model.holder.ModelElements;

public class EditTextMainObjectTransparencyListener extends EditTextTransparencyListener {

    public EditTextMainObjectTransparencyListener(ModelElements modelElements, SeekBar seekBar) {
        super(modelElements,seekBar);
    }

    @Override
    public void setObjectTransparency(float transparency) {
        mModelElements.setMainObjectTransparency(transparency);
    }
}
