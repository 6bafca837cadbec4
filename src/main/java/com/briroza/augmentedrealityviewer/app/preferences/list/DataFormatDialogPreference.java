/*
 * Lets the user pick one of five data formats from a single-choice list and stores the chosen
 * index as an int under "selected_data_format_preference". The index in mCurrentSelectedDataFormat
 * is read from the saved preferences when the row or the dialog is created, changed by list
 * clicks, written only on OK and reloaded on cancel. The summary shows the label at that index.
 */
package com.briroza.augmentedrealityviewer.app.preferences.list;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.briroza.augmentedrealityviewer.app.R;

public class DataFormatDialogPreference extends DialogPreference implements View.OnClickListener,AdapterView.OnItemClickListener{
    /**
     * The position of each label is what gets saved, so reordering these entries changes the
     * meaning of already stored values.
     */
    private String [] mListItems;
    /**
     * Index into mListItems; while the dialog is open it holds the pick that has not been saved
     * yet.
     */
    private int mCurrentSelectedDataFormat;

    /**
     * Constructor for the preference
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public DataFormatDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // mListItems must be set before onCreateView, which indexes it for the summary.
        init();
    }

    /**
     * Constructor for the preference
     *
     * @param context
     * @param attrs
     */
    public DataFormatDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        mListItems = new String[]{"Magnitude","Magnitude (dBm)","Angle","Real","Imaginary"};
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        mCurrentSelectedDataFormat = getSelectedDataFromSavedPreferences();
        // A saved value outside 0 to 4 would make this array access throw.
        setSummary(mListItems[mCurrentSelectedDataFormat]);
        return super.onCreateView(parent);
    }

    @Override
    protected View onCreateDialogView() {
        View view = View.inflate(getContext(), R.layout.fragment_preference_dialog_data_format_layout, null);

        mCurrentSelectedDataFormat = getSelectedDataFromSavedPreferences();

        view.findViewById(R.id.cancel_data_format_choose).setOnClickListener(this);
        view.findViewById(R.id.ok_data_format_choose).setOnClickListener(this);
        ListView listView = view.findViewById(R.id.data_format_list_view);
        listView.setOnItemClickListener(this);
        ArrayAdapter adapter = new ArrayAdapter<>(getContext(),android.R.layout.simple_list_item_single_choice,mListItems);
        listView.setAdapter(adapter);

        // Marks the saved index as checked so the dialog opens on the current choice.
        listView.setItemChecked(mCurrentSelectedDataFormat,true);
        return view;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        // The layout carries its own OK and Cancel buttons wired to onClick, so the builder's
        // buttons and title are cleared.
        builder.setNegativeButton(null, null);
        builder.setPositiveButton(null, null);
        builder.setTitle(null);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ok_data_format_choose:
                SharedPreferences sharedPref = getSharedPreferences();
                if (sharedPref != null) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putInt("selected_data_format_preference", mCurrentSelectedDataFormat);
                    editor.apply();
                }
                // The summary is set directly because apply writes the value in the background.
                setSummary(mListItems[mCurrentSelectedDataFormat]);
                getDialog().dismiss();
                break;
            case R.id.cancel_data_format_choose:
                // Rereading the saved value drops any pick made by list clicks since the dialog
                // opened.
                mCurrentSelectedDataFormat = getSelectedDataFromSavedPreferences();
                getDialog().dismiss();
                break;
        }
    }

    /**
     * Returns the already chosen data format at the SharedPreferences
     * @return
     */
    private int getSelectedDataFromSavedPreferences(){
        SharedPreferences sharedPref = getSharedPreferences();
        if (sharedPref != null) {
            // With nothing saved, the default 0 selects "Magnitude".
            return sharedPref.getInt("selected_data_format_preference",0);
        }
        else{
            return 0;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The row position equals the index in mListItems because the adapter was built from that
        // array in order.
        mCurrentSelectedDataFormat = i;
    }
}
