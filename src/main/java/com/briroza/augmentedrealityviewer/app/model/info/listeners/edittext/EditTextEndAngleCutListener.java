/*
 * Numeric field watcher that stores each parsed value as the cut's end angle in ModelElements, as
 * a whole number.
 */
package com.briroza.augmentedrealityviewer.app.model.info.listeners.edittext;

import android.widget.EditText;

import com.briroza.augmentedrealityviewer.app.model.holder.ModelElements;

public class EditTextEndAngleCutListener extends EditTextParametersListener  {

    public EditTextEndAngleCutListener(ModelElements modelElements, EditText editText) {
        super(modelElements,editText);
    }

    @Override
    protected void setValue(double value) {
        // The cast truncates toward zero, so 45.8 becomes 45 and -0.5 becomes 0.
        int angle = (int)value;
        mModelElements.setAngleEnd(angle);
    }

}
