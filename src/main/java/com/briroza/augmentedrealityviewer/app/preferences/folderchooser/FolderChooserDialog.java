package com.briroza.augmentedrealityviewer.app.preferences.folderchooser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.briroza.augmentedrealityviewer.app.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows a dialog with the folder structure, allows the user to choose a directory.
 * The dialog shows only folders, not files, because it is a preference for folder choosing.
 * The final choice is stored in the global preferences of the app (key is specified by the subclass)
 *
 */
public abstract class FolderChooserDialog extends DialogPreference implements AdapterView.OnItemClickListener,View.OnClickListener {
    /**
     * mCurrentFolder is the folder being browsed. It is only saved to preferences when OK is
     * pressed.
     */
    private TextView mTitle;
    private File mCurrentFolder;
    private ListView mListView;

    /**
     * Constructor for the preference
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public FolderChooserDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Constructor for the preference
     *
     * @param context
     * @param attrs
     */
    public FolderChooserDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The summary hides the "/storage/emulated/0" prefix, so a path under external storage
        // shows as "/Briroza/...".
        mCurrentFolder = getFolderFromSavedPreferences();
        setSummary(mCurrentFolder.getAbsolutePath().replace("/storage/emulated/0",""));
        return super.onCreateView(parent);
    }

    @Override
    protected View onCreateDialogView() {
        View view = View.inflate(getContext(), R.layout.fragment_preference_dialog_folder_layout, null);

        // Reloaded on every open, so folders browsed in a cancelled session are not carried over.
        mCurrentFolder = getFolderFromSavedPreferences();

        view.findViewById(R.id.parent_folder_button).setOnClickListener(this);
        view.findViewById(R.id.cancel_folder_choose).setOnClickListener(this);
        view.findViewById(R.id.reset_folder_choose).setOnClickListener(this);
        view.findViewById(R.id.ok_folder_choose).setOnClickListener(this);
        mTitle = view.findViewById(R.id.title_text);
        setDialogTitle(mCurrentFolder.getAbsolutePath().replace("/storage/emulated/0",""));
        mListView = view.findViewById(R.id.folder_list_dialog);
        mListView.setOnItemClickListener(this);
        // getAdapterFromFolder returns null for an unreadable folder, which leaves the list with
        // no entries.
        mListView.setAdapter(getAdapterFromFolder(mCurrentFolder,new FolderFilter(),getContext(), android.R.layout.simple_list_item_1));
        //Force the listView height in order to ensure scrolling
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);
        float screenHeight = outMetrics.heightPixels ;
        // The list is fixed at two fifths of the screen height, for example 768 px on a 1920 px
        // screen, so long folder lists scroll inside the dialog.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(2*screenHeight/5));
        mListView.setLayoutParams(params);

        return view;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        // The built-in buttons and title are removed. The layout supplies its own OK, cancel,
        // reset and parent buttons, and its own title text.
        builder.setNegativeButton(null, null);
        builder.setPositiveButton(null, null);
        builder.setTitle(null);
    }

    /**
     * Method for handling clicks for the different folders displayed at the dialog
     * @param adapterView
     * @param view
     * @param i
     * @param l
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Only readable directories are listed, so every clicked item is a folder.
        File folder = (File)adapterView.getItemAtPosition(i);
        FileAdapter adapter = getAdapterFromFolder(folder,new FolderFilter(),getContext(), android.R.layout.simple_list_item_1);
        // A null adapter means listFiles failed. In that case the list, the title and
        // mCurrentFolder keep the previous folder.
        if(adapter==null){
            Toast.makeText(getContext(),folder.getName() + " cannot be accessed",Toast.LENGTH_SHORT).show();
        }
        else {
            mCurrentFolder = folder;
            mListView.setAdapter(adapter);
            setDialogTitle(mCurrentFolder.getAbsolutePath().replace("/storage/emulated/0",""));
        }
    }

    /**
     * Method for handling clicks for the required buttons at the dialog
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ok_folder_choose:
                SharedPreferences sharedPref = getSharedPreferences();
                if (sharedPref != null) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // The full absolute path is stored, without the prefix stripping used for
                    // display.
                    editor.putString(getPreferenceKey(), mCurrentFolder.getAbsolutePath());
                    editor.apply();
                }
                // Unlike onCreateView, this summary shows the unstripped path until the view is
                // created again.
                setSummary(mCurrentFolder.getAbsolutePath());
                getDialog().dismiss();
                break;
            case R.id.cancel_folder_choose:
                // Throws away the browsing position by going back to the last saved folder.
                mCurrentFolder = getFolderFromSavedPreferences();
                getDialog().dismiss();
                break;
            case R.id.parent_folder_button:
                File parent = mCurrentFolder.getParentFile();
                // Browsing stops at the filesystem root or at "/storage/emulated/0", whichever is
                // reached first.
                if((parent==null) ||(mCurrentFolder.getAbsolutePath().equals("/storage/emulated/0"))){
                    Toast.makeText(getContext(),"You have reached the root folder",Toast.LENGTH_SHORT).show();
                }
                else {
                    mCurrentFolder = parent;
                    mListView.setAdapter(getAdapterFromFolder(mCurrentFolder, new FolderFilter(),getContext(), android.R.layout.simple_list_item_1));
                    setDialogTitle(mCurrentFolder.getAbsolutePath().replace("/storage/emulated/0", ""));
                }
                break;
            case R.id.reset_folder_choose:
                mCurrentFolder = getFolderFromDefault();
                // Reset only moves the browser. Nothing is saved until OK is pressed. If the
                // default folder is missing or unreadable, the list ends up empty.
                mListView.setAdapter(getAdapterFromFolder(mCurrentFolder, new FolderFilter(),getContext(), android.R.layout.simple_list_item_1));
                setDialogTitle(mCurrentFolder.getAbsolutePath().replace("/storage/emulated/0", ""));
                break;
        }
    }


    /**
     * Method that returns the adapter for the ListView based on the given folder
     * @param folder Folder whose entries are listed
     * @param filter Filter used for displaying the folders
     * @param context
     * @param resID The resource ID for the list items
     * @return the sorted adapter, or null if the folder cannot be listed
     */
    private FileAdapter getAdapterFromFolder(File folder, FileFilter filter, Context context, int resID){
        // listFiles returns null when the folder does not exist, is not a directory, or cannot be
        // read.
        File [] folderArr = folder.listFiles(filter);
        if(folderArr==null){
            return null;
        }
        ArrayList<File> folderList = new ArrayList<>();
        Collections.addAll(folderList,folderArr);
        FileAdapter result = new FileAdapter(context,resID, folderList);
        result.sort();
        return result;
    }

    private void setDialogTitle(String title){
        mTitle.setText(title);
    }


    private File getFolderFromSavedPreferences(){
        SharedPreferences sharedPref = getSharedPreferences();
        if (sharedPref != null) {
            // With no saved value, browsing starts at the external storage root rather than at
            // getDefaultPath().
            return new File(sharedPref.getString(getPreferenceKey(), Environment.getExternalStorageDirectory().getAbsolutePath()));
        }
        else{
            return new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
    }

    private File getFolderFromDefault(){
        return new File(getDefaultPath());
    }

    /**
     * Returns the default path for each folder chooser
     * @return
     */
    protected abstract String getDefaultPath();

    /**
     * Returns the preference key for each folder chooser
     * @return
     */
    protected abstract String getPreferenceKey();

    /**
     * Filters files, showing only folders at the dialog
     */
    private class FolderFilter implements FileFilter {
        @Override
        public boolean accept(File file) {
            // Unreadable directories are hidden, since their contents could not be listed.
            return (file.isDirectory() && file.canRead());
        }
    }
}
