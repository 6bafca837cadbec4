package com.briroza.augmentedrealityviewer.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * Full-screen help text about the screens and buttons; a tap anywhere closes it.
 */
public class HelpFragment extends DialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the dialog is created, which happens before onCreateView.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_help, container, false);

        view.setOnClickListener(view1 -> dismiss());
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        TextView textView = view.findViewById(R.id.fragment_dialog_help_text);
        textView.setText(R.string.fragment_dialog_help_desc);

        return view;
    }
}
