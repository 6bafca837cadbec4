/*
 * Seek bar listener for the optional object. It passes each user-set value to
 * ModelElements.setOptionalObjectTransparency, and SeekBarTransparencyListener keeps the text
 * field and change flag.
 */
package com.briroza.augmentedrealityviewer.app.model.info.listeners.seekbar;

import android.widget.EditText;

import com.briroza.augmentedrealityviewer.app.model.holder.ModelElements;

public class SeekBarOptionalObjectTransparencyListener extends SeekBarTransparencyListener {

    public SeekBarOptionalObjectTransparencyListener(ModelElements modelElements, EditText editText) {
        super(modelElements, editText);
    }

    @Override
    public void setObjectTransparency(float transparency) {
        this.mModelElements.setOptionalObjectTransparency(transparency);
    }
}
