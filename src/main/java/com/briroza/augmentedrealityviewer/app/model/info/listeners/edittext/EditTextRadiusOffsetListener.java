package com.briroza.augmentedrealityviewer.app.model.info.listeners.edittext;

import android.widget.EditText;

import com.briroza.augmentedrealityviewer.app.model.holder.ModelElements;

/**
 * Negative offsets are raised to 0 before reaching the model.
 */
public class EditTextRadiusOffsetListener extends EditTextParametersListener {

    public EditTextRadiusOffsetListener(ModelElements modelElements, EditText editText) {
        super(modelElements,editText);
    }

    @Override
    protected void setValue(double value) {
        if (value < 0)
            value = 0;
        mModelElements.setRadiusOffsetValue(value);
    }
}
