/*
 * Seek bar listener for the main object. It passes each user-set value to
 * ModelElements.setMainObjectTransparency, and SeekBarTransparencyListener keeps the text field
 * and change flag.
 */
package com.briroza.augmentedrealityviewer.app.model.info.listeners.seekbar;

import android.widget.EditText;

import com.briroza.augmentedrealityviewer.app.model.holder.ModelElements;

public class SeekBarMainObjectTransparencyListener extends SeekBarTransparencyListener {

    public SeekBarMainObjectTransparencyListener(ModelElements modelElements, EditText editText) {
        super(modelElements, editText);
    }

    @Override
    public void setObjectTransparency(float transparency) {
        this.mModelElements.setMainObjectTransparency(transparency);
    }
}
