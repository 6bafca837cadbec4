/*
 * Click handler that writes the checked state of a given check box into ModelElements as the cut
 * selection.
 */
package com.briroza.augmentedrealityviewer.app.model.info.listeners.checkradio;

import android.view.View;
import android.widget.CheckBox;

import com.briroza.augmentedrealityviewer.app.model.holder.ModelElements;

public class CutListener implements View.OnClickListener {

    ModelElements mModelElements;
    CheckBox mCheckBox;

    public CutListener(ModelElements modelElements, CheckBox checkBox) {
        this.mModelElements = modelElements;
        this.mCheckBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        // Reads the CheckBox passed to the constructor, not the clicked view, so the listener can
        // be attached to a different view.
        mModelElements.setCutSelection(mCheckBox.isChecked());
    }
}
