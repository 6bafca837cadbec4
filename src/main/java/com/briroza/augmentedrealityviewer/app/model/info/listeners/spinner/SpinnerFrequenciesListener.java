/*
 * Passes the index of the chosen spinner entry to ModelElements as the selected frequency, where
 * position 0 is the first entry. onNothingSelected does nothing, so clearing the selection leaves
 * the previous value unchanged.
 */
package com.briroza.augmentedrealityviewer.app.model.info.listeners.spinner;

import android.view.View;
import android.widget.AdapterView;

import com.briroza.augmentedrealityviewer.app.model.holder.ModelElements;

/**
 * Listen to modifications performed on Spinner
 */
public class SpinnerFrequenciesListener implements AdapterView.OnItemSelectedListener {

    private ModelElements mModelElements;

    public SpinnerFrequenciesListener(ModelElements modelElements) {
        this.mModelElements = modelElements;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        this.mModelElements.setSelectedFrequency(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
