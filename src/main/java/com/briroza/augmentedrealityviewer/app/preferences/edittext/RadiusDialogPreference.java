/*
 * Binds the non-negative integer dialog to the key "radius_edit_text_value" and shows the custom
 * radius title string as the dialog message.
 */
package com.briroza.augmentedrealityviewer.app.preferences.edittext;

import android.content.Context;
import android.util.AttributeSet;

import com.briroza.augmentedrealityviewer.app.R;

public class RadiusDialogPreference extends CustomIntegerEditTextDialogPreference {

  public RadiusDialogPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public RadiusDialogPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected int getDefaultValue() {
    // This default equals the base class's fallback when no SharedPreferences exist, so both cases
    // show 0.
    return 0;
  }

  @Override
  protected int getMessageStringId() {
    return R.string.custom_radius_preference_title;
  }

  @Override
  protected String getPreferenceKey() {
    return "radius_edit_text_value";
  }
}
