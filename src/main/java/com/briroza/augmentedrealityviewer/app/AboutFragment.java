/*
 * Shows an about screen as a frameless full-theme dialog whose text holds a version string and a
 * formatted date, and closes when tapped anywhere. onCreate sets the style; onCreateView then
 * inflates the layout and fills its text.
 */
package com.briroza.augmentedrealityviewer.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.briroza.augmentedrealityviewer.app.utils.CustomDateFormat;

public class AboutFragment extends DialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the dialog is created, which happens before onCreateView.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_about, container, false);

        // ferme la boîte de dialogue lors d'un clic sur l'écran
        view.setOnClickListener(view1 -> dismiss());
        // requestFeature only works before the window's content is set, and getDialog() is null
        // when the fragment is not shown as a dialog.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        TextView textView = view.findViewById(R.id.fragment_dialog_about_text);
        // The limit of 3 yields exactly year, month and day: "2020", "05", "20".
        String[] splittedTime = "2020-05-20".split("-", 3);
        // The three-argument overload combines the parts, and the one-argument overload turns that
        // into the displayed text.
        String formattedDate = CustomDateFormat.getFormattedDate(CustomDateFormat.getFormattedDate(splittedTime[0], splittedTime[1], splittedTime[2]));
        // The version and the date fill the description's two format arguments, in that order.
        textView.setText(getString(R.string.fragment_dialog_about_desc, "1.7", formattedDate));

        return view;
    }
}
