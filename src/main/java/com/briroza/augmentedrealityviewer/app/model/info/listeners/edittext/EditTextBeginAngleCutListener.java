/*
 * Numeric field watcher that stores each parsed value as the cut's begin angle in ModelElements,
 * as a whole number.
 */
package com.briroza.augmentedrealityviewer.app.model.info.listeners.edittext;

import android.widget.EditText;

import com.briroza.augmentedrealityviewer.app.model.holder.ModelElements;

public class EditTextBeginAngleCutListener extends EditTextParametersListener {

    public EditTextBeginAngleCutListener(ModelElements modelElements, EditText editText) {
        super(modelElements,editText);
    }

    @Override
    protected void setValue(double value) {
        // The cast truncates toward zero, so 12.9 becomes 12 and -3.7 becomes -3.
        int angle = (int) value;
        mModelElements.setAngleBegin(angle);
    }
}
