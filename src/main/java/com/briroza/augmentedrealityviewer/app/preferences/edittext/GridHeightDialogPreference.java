/*
 * Binds the non-negative integer dialog to the key "grid_height_edit_text_value" and shows the
 * grid height title string as the message.
 */
package com.briroza.augmentedrealityviewer.app.preferences.edittext;

import android.content.Context;
import android.util.AttributeSet;

import com.briroza.augmentedrealityviewer.app.R;

public class GridHeightDialogPreference extends CustomIntegerEditTextDialogPreference {

  public GridHeightDialogPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public GridHeightDialogPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected int getDefaultValue() {
    // Used by getInt only while nothing is stored under the key; it is what the summary and the
    // hint show on first use.
    return 1000;
  }

  @Override
  protected int getMessageStringId() {
    return R.string.grid_height_preference_title;
  }

  @Override
  protected String getPreferenceKey() {
    return "grid_height_edit_text_value";
  }
}
