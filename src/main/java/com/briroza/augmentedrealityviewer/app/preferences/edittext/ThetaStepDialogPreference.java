/*
 * Binds the non-negative integer dialog to the key "theta_step_edit_text_value" and shows the
 * theta step title string as the dialog message.
 */
package com.briroza.augmentedrealityviewer.app.preferences.edittext;

import android.content.Context;
import android.util.AttributeSet;

import com.briroza.augmentedrealityviewer.app.R;

public class ThetaStepDialogPreference extends CustomIntegerEditTextDialogPreference {

  public ThetaStepDialogPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public ThetaStepDialogPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected int getDefaultValue() {
    // getInt returns this only while the key has nothing stored, so on first use it seeds both the
    // summary and the hint.
    return 90;
  }

  @Override
  protected int getMessageStringId() {
    return R.string.theta_step_preference_title;
  }

  @Override
  protected String getPreferenceKey() {
    return "theta_step_edit_text_value";
  }
}
