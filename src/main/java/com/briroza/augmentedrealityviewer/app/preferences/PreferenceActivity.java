package com.briroza.augmentedrealityviewer.app.preferences;

import android.os.Bundle;

import com.briroza.augmentedrealityviewer.app.R;

/**
 * Shows the preference screen res/xml/preferences.xml. Every value goes to the default shared
 * preferences, which the viewer reads or listens to.
 */
public class PreferenceActivity extends android.preference.PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
