/*
 * Binds the signed integer dialog to the key "grid_offset_edit_text_value", so negative entries
 * are kept, and shows the grid offset title as the message.
 */
package com.briroza.augmentedrealityviewer.app.preferences.edittext;

import android.content.Context;
import android.util.AttributeSet;

import com.briroza.augmentedrealityviewer.app.R;

public class GridOffsetDialogPreference extends CustomIntegerSignedEditTextDialogPreference {

  public GridOffsetDialogPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public GridOffsetDialogPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected int getDefaultValue() {
    // A negative default works here only because the signed base keeps negatives instead of
    // clamping them to 0.
    return -100;
  }

  @Override
  protected int getMessageStringId() {
    return R.string.grid_offset_preference_title;
  }

  @Override
  protected String getPreferenceKey() {
    return "grid_offset_edit_text_value";
  }
}
