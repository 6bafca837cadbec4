/*
 * Numeric field watcher that stores the extend value in ModelElements, clamping it to optional min
 * and max bounds first.
 */
package com.briroza.augmentedrealityviewer.app.model.info.listeners.edittext;

import android.widget.EditText;

import com.briroza.augmentedrealityviewer.app.model.holder.ModelElements;

public class EditTextExtendListener extends EditTextParametersListener {

    public EditTextExtendListener(ModelElements modelElements, EditText editText) {
        super(modelElements,editText);
    }

    public EditTextExtendListener(ModelElements modelElements, EditText editText, double min, double max) {
        super(modelElements,editText,min,max);
    }
    @Override
    protected void setValue(double value) {
        // Zero or negative input becomes min, which is 0 when the two-argument constructor is
        // used.
        if(value<=0) value=this.min;
        // The upper cap applies only when max is above 1; with max 5, input 7 becomes 5, while max
        // 0 leaves it uncapped.
        if(max>1 && value>= max)
            value = max;
        mModelElements.setExtendValue(value);
    }





}
