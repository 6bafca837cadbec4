/*
 * Binds the non-negative integer dialog to the key "grid_step_edit_text_value" and shows the grid
 * step title string as the dialog message.
 */
package com.briroza.augmentedrealityviewer.app.preferences.edittext;

import android.content.Context;
import android.util.AttributeSet;

import com.briroza.augmentedrealityviewer.app.R;

public class GridStepDialogPreference extends CustomIntegerEditTextDialogPreference {

  public GridStepDialogPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public GridStepDialogPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected int getDefaultValue() {
    // getInt returns this while the key holds nothing yet, so it is the first summary and hint
    // shown.
    return 20;
  }

  @Override
  protected int getMessageStringId() {
    return R.string.grid_step_preference_title;
  }

  @Override
  protected String getPreferenceKey() {
    return "grid_step_edit_text_value";
  }
}
