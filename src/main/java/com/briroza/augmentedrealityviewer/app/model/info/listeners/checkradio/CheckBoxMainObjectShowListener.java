/*
 * Click handler that copies a check box's checked state into the shared ModelElements as the
 * main-object visibility flag, then marks the transparency as changed.
 */
package com.briroza.augmentedrealityviewer.app.model.info.listeners.checkradio;

import android.view.View;
import android.widget.CheckBox;

import com.briroza.augmentedrealityviewer.app.model.holder.ModelElements;

public class CheckBoxMainObjectShowListener implements View.OnClickListener {

    private ModelElements mModelElements;

    public CheckBoxMainObjectShowListener(ModelElements modelElements) {
        this.mModelElements = modelElements;
    }

    @Override
    public void onClick(View view) {
        // The cast expects the listener to be attached to a CheckBox; any other view throws
        // ClassCastException.
        boolean isChecked = ((CheckBox)view).isChecked();
        mModelElements.setIsShowingMainObject(isChecked);
        mModelElements.setTransparencyChanged();
    }
}
