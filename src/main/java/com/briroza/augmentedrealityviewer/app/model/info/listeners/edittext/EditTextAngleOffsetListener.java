/*
 * Numeric field watcher that passes each parsed value to ModelElements as the angle offset,
 * unchanged; parsing and empty-field handling come from EditTextParametersListener.
 */
package com.briroza.augmentedrealityviewer.app.model.info.listeners.edittext;

import android.widget.EditText;

import com.briroza.augmentedrealityviewer.app.model.holder.ModelElements;

public class EditTextAngleOffsetListener extends EditTextParametersListener {

    public EditTextAngleOffsetListener(ModelElements modelElements, EditText editText) {
        super(modelElements,editText);
    }

    @Override
    protected void setValue(double value) {
        mModelElements.setAngleOffsetValue(value);
    }

}
