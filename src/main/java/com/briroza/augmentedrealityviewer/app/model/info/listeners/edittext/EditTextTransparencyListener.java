/*
 * Base text watcher that keeps a transparency field, its SeekBar and ModelElements in step. Each
 * text change is parsed as a float percentage and clamped to 0 to 100. The seek bar is then moved,
 * and the value goes to the subclass's setObjectTransparency, which picks the object it applies
 * to.
 */
package com.briroza.augmentedrealityviewer.app.model.info.listeners.edittext;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.SeekBar;

import com.briroza.augmentedrealityviewer.app.model.holder.ModelElements;

public abstract class EditTextTransparencyListener implements TextWatcher {

    protected ModelElements mModelElements;
    private SeekBar mSeekBar;

    public EditTextTransparencyListener(ModelElements modelElements, SeekBar seekBar) {
        this.mModelElements = modelElements;
        this.mSeekBar = seekBar;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            parseTransparency(s);
        } catch (NumberFormatException e) {
            // Text that is not a number yet, such as a first ".", keeps the slot's value until
            // it parses.
        }
    }

    private void parseTransparency(CharSequence s) {
        float transparency;
        // Empty text counts as 0 rather than keeping the previous transparency.
        if (s.length() == 0)
            transparency = 0;
        else
            transparency = Float.parseFloat(s + "");
        // Clamps to 0..100, e.g. 150 becomes 100 and -5 becomes 0.
        if (transparency > 100) transparency = 100;
        else if (transparency < 0) transparency = 0;
        // The seek bar gets the value truncated to int, e.g. 42.7 shows as 42, while the model
        // receives the float 42.7.
        mSeekBar.setProgress((int) transparency);
        setObjectTransparency(transparency);
    }

    /**
     * Called after the seek bar update with a value already within 0..100.
     */
    public abstract void setObjectTransparency(float transparency);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void afterTextChanged(Editable s) { }
}
