/*
 * Runs the same dialog flow as the non-negative base but with its own signed layout, and it keeps
 * negative numbers. It reads the stored int under the subclass key into mEditTextValue when the
 * row or the dialog is built. It reparses the text on each change, saves the value and updates the
 * summary on OK, and reloads the saved value on Cancel. Subclasses give the key, the default,
 * which may be negative, and the message.
 */
package com.briroza.augmentedrealityviewer.app.preferences.edittext;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.briroza.augmentedrealityviewer.app.R;

public abstract class CustomIntegerSignedEditTextDialogPreference extends DialogPreference
  implements View.OnClickListener, TextWatcher {
  /**
   * Current candidate value; before any typing it equals the stored value, and it is what OK
   * writes.
   */
  private int mEditTextValue;

  public CustomIntegerSignedEditTextDialogPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public CustomIntegerSignedEditTextDialogPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected android.view.View onCreateView(ViewGroup parent) {
    // Keeps the summary in step with storage each time the row view is created.
    mEditTextValue = getValueFromSavedPreferences();
    setSummary("" + mEditTextValue);
    return super.onCreateView(parent);
  }

  @Override
  protected View onCreateDialogView() {
    final View fragmentView = View.inflate(getContext(), R.layout.fragment_preference_integer_signed_edit_text_layout, null);

    ((TextView)(fragmentView.findViewById(R.id.message_text_view)))
      .setText(getMessageStringId());

    // Because the EditText only shows this value as a hint, an untouched field leaves the stored
    // value to be saved again on OK.
    mEditTextValue = getValueFromSavedPreferences();
    final EditText editText = fragmentView.findViewById(R.id.preference_edit_text);
    editText.setHint("" + mEditTextValue);
    editText.addTextChangedListener(this);

    fragmentView.findViewById(R.id.cancel_preference_edit_text_button)
      .setOnClickListener(this);
    fragmentView.findViewById(R.id.ok_preference_edit_text_button)
      .setOnClickListener(this);

    return fragmentView;
  }

  // The custom layout provides its own buttons and message, so the default ones are removed
  @Override
  protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
    super.onPrepareDialogBuilder(builder);

    builder.setNegativeButton(null, null);
    builder.setPositiveButton(null, null);
    builder.setTitle(null);
  }

  private int getValueFromSavedPreferences() {
    SharedPreferences sharedPreferences = getSharedPreferences();

    if (sharedPreferences != null) {
      return sharedPreferences
        .getInt(getPreferenceKey(), getDefaultValue());
    }

    // Returned when no SharedPreferences are available; the subclass default is not used in that
    // case.
    return 0;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.ok_preference_edit_text_button:
        final SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences != null) {
          // The value is written under the subclass key, which is also the key the getInt reads
          // use.
          sharedPreferences.edit().putInt(getPreferenceKey(), mEditTextValue).apply();
        }

        setSummary("" + mEditTextValue);
        break;

      case R.id.cancel_preference_edit_text_button:
        mEditTextValue = getValueFromSavedPreferences();
        break;

      default:
        // Other views skip the dismiss below.
        return;
    }

    getDialog().dismiss();
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    try {
      // Empty text and a lone "-" both map to 0 with no clamping afterwards, so typing "-", "-1",
      // "-12" yields 0, -1 and then -12.
      mEditTextValue = (s.length() == 0 || (s.toString().length() == 1 && (s.toString().equals("-")))) ? 0 : Integer.parseInt("" + s);
    } catch (NumberFormatException e) {
      // A value past the int range keeps the last value.
    }
  }

  @Override
  public void afterTextChanged(Editable s) { }

  protected abstract int getDefaultValue();
  protected abstract int getMessageStringId();
  protected abstract String getPreferenceKey();
}
