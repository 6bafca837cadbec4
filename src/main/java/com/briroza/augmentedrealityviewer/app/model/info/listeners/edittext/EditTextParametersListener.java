/*
 * Base text watcher for numeric parameter fields. On each text change it parses the text into a
 * double. It then picks a fallback for empty text and, when a positive max was given, caps the
 * value. Finally it passes the value to the subclass's setValue, which writes it into
 * ModelElements. Subclasses choose only the target setter and any extra clamping, and unparseable
 * text leaves the model unchanged.
 */
package com.briroza.augmentedrealityviewer.app.model.info.listeners.edittext;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.briroza.augmentedrealityviewer.app.model.holder.ModelElements;

public abstract class EditTextParametersListener implements TextWatcher {

    protected ModelElements mModelElements;
    private EditText mEditText;

    /**
     * Both 0 means no bounds; a positive max switches parsing to the capped branch, and min is
     * then the value used for empty text.
     */
    protected double min = 0, max = 0;

    /**
     * Package-private, so only classes in this package can extend it through this constructor.
     */
    EditTextParametersListener(ModelElements modelElements, EditText editText) {
        this.mModelElements = modelElements;
        this.mEditText = editText;
    }

    EditTextParametersListener(ModelElements modelElements, EditText editText, double min, double max) {
        this(modelElements,editText);
        this.min = min;
        this.max = max;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            parseValue(s);
        } catch (NumberFormatException e) {
            // Text that is not a number yet, such as the first keystrokes "-", "." or "-.", keeps
            // the slot's value until it parses.
        }
    }

    private void parseValue(CharSequence s) {
        double d;
        if (max > 0) {
            String value = mEditText.getText().toString();
            if (!value.equals("")) {
                double valueTemp = Double.parseDouble(value);
                if (valueTemp < max)
                    mEditText.setText(valueTemp +"");
                else
                    mEditText.setText(max +"");
            }
            // Empty text yields min; otherwise the value is capped at max, e.g. max 10 and input
            // 12.5 give 10, with no lower bound here.
            if (s.length() == 0) {
                d = min;
            } else {
                d = Double.parseDouble(s + "");
                d = Math.min(d, max);
            }

        } else {
            // Without a positive max no capping happens, and an empty field takes its value from
            // the hint instead of min.
            if (s.length() == 0) {
                // A hint that is not a number keeps the slot's value when the field is cleared.
                String h = mEditText.getHint()+"";
                d = Double.parseDouble(h);
            }
            else
                d = Double.parseDouble(s+"");

        }
        // Reached only when parsing succeeded; a NumberFormatException above skips the store
        // entirely.
        setValue(d);
    }

    protected abstract void setValue(double value);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void afterTextChanged(Editable s) { }
}
