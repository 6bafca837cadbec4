/*
 * Binds the non-negative integer dialog to the key "x_axis_size_edit_text_value" and shows the
 * axis size title string as the dialog message.
 */
package com.briroza.augmentedrealityviewer.app.preferences.edittext;

import android.content.Context;
import android.util.AttributeSet;

import com.briroza.augmentedrealityviewer.app.R;

public class XAxisSizeDialogPreference extends CustomIntegerEditTextDialogPreference {

  public XAxisSizeDialogPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public XAxisSizeDialogPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected int getDefaultValue() {
    // getInt returns this only while the key has nothing stored, so on first use it seeds both the
    // summary and the hint.
    return 300;
  }

  @Override
  protected int getMessageStringId() {
    return R.string.axis_size_preference_title;
  }

  @Override
  protected String getPreferenceKey() {
    return "x_axis_size_edit_text_value";
  }
}
