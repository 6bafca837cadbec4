package com.briroza.augmentedrealityviewer.app.preferences.folderchooser;

import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;

/**
 * Shows a dialog with the folder structure, allows the user to choose a directory.
 * The dialog shows only folders, not files, because it is a preference for folder choosing.
 * The final choice is stored in the global preferences of the app (key: lxd_folder_path)
 *
 */
public class LXDFolderChooserDialog extends FolderChooserDialog {
    /**
     * Constructor for the preference
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public LXDFolderChooserDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Constructor for the preference
     *
     * @param context
     * @param attrs
     */
    public LXDFolderChooserDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getDefaultPath(){
        // Default folder is a fixed subfolder of the external storage root, used only when the
        // user presses reset. It is not created here, so it may not exist yet.
        return (Environment.getExternalStorageDirectory().getAbsolutePath() + "/Briroza/Data_LXD");
    }

    @Override
    protected String getPreferenceKey() {
        // The key under which the chosen absolute path is saved. Code reading this preference must
        // use the same string.
        return "lxd_folder_path";
    }
}
