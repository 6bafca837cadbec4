/*
 * Shows a dialog with four tabbed lists, one for each model file extension (.xml, .obj, .ffs,
 * .lxd). Each list gets a button for every matching file in a folder read from the default shared
 * preferences. onCreateView inflates the layout and builds the lists through loadListOfItems,
 * addItemsTo and fillGroup, hiding tabs whose folder yields no files, and onResume sizes and
 * styles the window. onClick either switches the visible list and checked tab, or, for a file
 * button, rebuilds the file's full path and passes it to the target fragment under "loaded_file"
 * before dismissing. The dialog also dismisses itself on every pause.
 */
package com.briroza.augmentedrealityviewer.app.model.loader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import androidx.fragment.app.DialogFragment;

import com.briroza.augmentedrealityviewer.app.R;

import java.io.File;
import java.util.Arrays;

/**
 * Fragment that shows a dialog permitting the user to choose
 * a model file to load by clicking on it.
 * You can see it as a "List of models".
 */
public class ListDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Root of the inflated layout, kept so setDialogAppearance can measure it and onClick can find
     * the tab pages inside it.
     */
    private View mRootView;
    /**
     * The four tab toggles. After any tab click, onClick leaves exactly one checked, and it reads
     * which one to pick the extension of a clicked file.
     */
    private ToggleButton mListOfItems_xml_btn;
    private ToggleButton mListOfItems_obj_btn;
    private ToggleButton mListOfItems_ffs_btn;
    private ToggleButton mListOfItems_lxd_btn;
    /**
     * Containers that receive the generated file buttons, one per extension. loadListOfItems
     * clears and refills them.
     */
    private LinearLayout mListOfItems_xml;
    private LinearLayout mListOfItems_obj;
    private LinearLayout mListOfItems_ffs;
    private LinearLayout mListOfItems_lxd;
    /**
     * Context of the inflated root view, used to build buttons and separators and to open the
     * default shared preferences.
     */
    private Context mContext;

    // constructor
    public ListDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment attaches the returned view itself.
        mRootView = inflater.inflate(R.layout.fragment_model_list_dialog, container, false);
        mContext = mRootView.getContext();
        mListOfItems_xml = mRootView.findViewById(R.id.list_of_items_xml);
        mListOfItems_obj = mRootView.findViewById(R.id.list_of_items_obj);
        mListOfItems_ffs = mRootView.findViewById(R.id.list_of_items_ffs);
        mListOfItems_lxd = mRootView.findViewById(R.id.list_of_items_lxd);
        mListOfItems_xml_btn = mRootView.findViewById(R.id.fragment_model_list_xml_btn);
        mListOfItems_obj_btn = mRootView.findViewById(R.id.fragment_model_list_obj_btn);
        mListOfItems_ffs_btn = mRootView.findViewById(R.id.fragment_model_list_ffs_btn);
        mListOfItems_lxd_btn = mRootView.findViewById(R.id.fragment_model_list_lxd_btn);
        // The xml tab starts checked, which matches onClick falling back to .xml when no other tab
        // is checked.
        mListOfItems_xml_btn.setChecked(true);
        mListOfItems_xml_btn.setOnClickListener(this);
        mListOfItems_obj_btn.setOnClickListener(this);
        mListOfItems_ffs_btn.setOnClickListener(this);
        mListOfItems_lxd_btn.setOnClickListener(this);

        View button = mRootView.findViewById(R.id.close_button);
        button.setOnClickListener(this);

        // All tabs are made visible before loading, so only the add...ItemsTo methods decide which
        // to hide, based on each folder's file count.
        mListOfItems_xml_btn.setVisibility(View.VISIBLE);
        mListOfItems_obj_btn.setVisibility(View.VISIBLE);
        mListOfItems_ffs_btn.setVisibility(View.VISIBLE);
        mListOfItems_lxd_btn.setVisibility(View.VISIBLE);
        loadListOfItems();

        // requestFeature only takes effect before the window's content is set, so the title is
        // removed here, before the view is returned. Both dialog and window are checked because
        // either may be null.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sizing happens on resume, after onCreateView has filled the lists, so the measured
        // height includes every file button.
        setDialogAppearance();
    }

    /**
     * Caps the dialog height at three quarters of the screen and otherwise wraps the content. With
     * heightPixels 1920 the cap is 1440: content measuring 1600 gets a 1440 px window, while
     * content of 1000 keeps WRAP_CONTENT. Width always wraps, the window is centred and given a
     * white background with alpha 225 of 255. Does nothing when the dialog, its window or the
     * activity is missing.
     */
    private void setDialogAppearance() {
        if (getDialog() == null || getDialog().getWindow() == null || getActivity() == null)
            return;

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        Window window = getDialog().getWindow();

        //get view height
        mRootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0 /*any*/, View.MeasureSpec.UNSPECIFIED));
        // Measured with no constraint in either direction, this is the full height the content
        // wants, not what the window currently allows.
        int varHeight = mRootView.getMeasuredHeight();
        // Multiplying before dividing keeps integer precision: 1921 * 3 / 4 gives 1440, with the
        // remainder dropped.
        int maxHeight = (outMetrics.heightPixels * 3) / 4;

        if (varHeight > maxHeight) {
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, maxHeight);
        } else {
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        window.setGravity(Gravity.CENTER);
        ColorDrawable cd = new ColorDrawable(Color.argb(225, 255, 255, 255));
        window.setBackgroundDrawable(cd);
    }

    /**
     * Rebuilds all four lists. Views are removed first so a repeated call does not append a second
     * copy of every button. Each list has its own preference key, which addItemsTo also uses to
     * choose the extension.
     */
    private void loadListOfItems() {
        // Clean views
        mListOfItems_xml.removeAllViews();
        mListOfItems_obj.removeAllViews();
        mListOfItems_ffs.removeAllViews();
        mListOfItems_lxd.removeAllViews();

        addItemsTo(mListOfItems_xml, "xml_folder_path");
        addItemsTo(mListOfItems_obj, "obj_folder_path");
        addItemsTo(mListOfItems_ffs, "ffs_folder_path");
        addItemsTo(mListOfItems_lxd, "lxd_folder_path");
    }

    /**
     * Reads one list's folder from the default shared preferences, falling back to the external
     * storage root when the key is unset, then dispatches on the key to that extension's handler.
     * A key outside the four adds nothing.
     */
    private void addItemsTo(LinearLayout listOfItems, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        String folderPath = prefs.getString(key, Environment.getExternalStorageDirectory().getAbsolutePath());
        File folder = new File(folderPath);
        switch (key){
            case "xml_folder_path":
                addXMLItemsTo(listOfItems, folder);
                break;
            case "obj_folder_path":
                addOBJItemsTo(listOfItems, folder);
                break;
            case "ffs_folder_path":
                addFFSItemsTo(listOfItems, folder);
                break;
            case "lxd_folder_path":
                addLXDItemsTo(listOfItems, folder);
                break;
        }
    }

    /**
     * The four add...ItemsTo methods differ only in extension and tab. Each fills its list, then
     * hides its tab when no file matched, which includes a folder that cannot be listed.
     */
    private void addFFSItemsTo(LinearLayout listOfItems, File folder) {
        int numberFiles = fillGroup(listOfItems, folder, ".ffs");
        mListOfItems_ffs_btn.setVisibility((numberFiles == 0) ? View.GONE : View.VISIBLE);
    }

    private void addXMLItemsTo(LinearLayout listOfItems, File folder) {
        int numberFiles = fillGroup(listOfItems, folder, ".xml");
        mListOfItems_xml_btn.setVisibility((numberFiles == 0) ? View.GONE : View.VISIBLE);
    }

    private void addOBJItemsTo(LinearLayout listOfItems, File folder) {
        int numberFiles = fillGroup(listOfItems, folder, ".obj");
        mListOfItems_obj_btn.setVisibility((numberFiles == 0) ? View.GONE : View.VISIBLE);
    }

    private void addLXDItemsTo(LinearLayout listOfItems, File folder) {
        int numberFiles = fillGroup(listOfItems, folder, ".lxd");
        mListOfItems_lxd_btn.setVisibility((numberFiles == 0) ? View.GONE : View.VISIBLE);
    }

    /**
     * Adds one leading separator, then a button per file whose name ends with extension (case
     * ignored), each followed by a separator, and returns the number of files. Three matching
     * files add seven children: four separators and three buttons. When listFiles returns null
     * (path not a directory or unreadable), it adds nothing and returns 0. A readable folder with
     * no match still gets the single leading separator.
     */
    private int fillGroup(LinearLayout listOfItems, File folder, String extension) {
        // File filter for the extension
        File[] itemsFileArray = folder.listFiles((dir, filename) -> filename.toLowerCase().endsWith(extension));

        // String.compareTo is case-sensitive on UTF-16 values, so upper-case names sort before
        // lower-case ones ascending. Negated, "b.xml", "a.xml", "C.xml" come out in that order.
        if (null != itemsFileArray) {
            // Sort in descending order for names
            Arrays.sort(itemsFileArray, (o1, o2) -> -o1.getName().compareTo(o2.getName()));

            // The resource value is scaled as dip by the display density and floored to whole
            // pixels: with density 2 and a value of 1.6 this gives 3.2, floored to 3.
            float lThicknessF = getResources().getDimension(R.dimen.line_thickness_view);
            float lThicknessInPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lThicknessF, getResources().getDisplayMetrics());
            int lThicknessInt = (int) Math.floor(lThicknessInPixels);

            // A thickness that floors to 0 is raised to 1. A thickness of 3 halves to 1 by integer
            // division.
            int defaultLineThickness = (lThicknessInt > 0) ? lThicknessInt : 1;
            // Halving keeps at least 1 px, so a 1 px thickness still shows the separators.
            int halfLineThickness = Math.max(defaultLineThickness / 2, 1);

            // Leading separator above the first button; each button then adds its own separator
            // below it.
            View separator = new View(mContext);
            separator.setBackgroundResource(R.color.gray_semi_transparency);
            separator.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, halfLineThickness));
            listOfItems.addView(separator);

            for (File itemFile : itemsFileArray) {
                Button item = new Button(mContext);
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                item.setLayoutParams(lp);

                String filename = itemFile.getName();
                String displayName = filename;
                // The match ignores case, as the filter does, so "A.XML" shows as "A". The file's
                // own name is kept in the tag, and onClick builds the path from it.
                if (filename.toLowerCase().endsWith(extension)) {
                    displayName = filename.substring(0, filename.length() - extension.length());
                }
                // The shown text has no extension. onClick re-adds one from the checked tab only
                // to pick the folder key and to log.
                item.setText(displayName);
                item.setTag(filename);
                item.setBackgroundResource(R.drawable.background_list_item);
                // Buttons made in code carry no id, so their clicks reach the default branch of
                // onClick.
                item.setOnClickListener(this);
                listOfItems.addView(item);

                View separatorEach = new View(mContext);
                separatorEach.setBackgroundResource(R.color.gray_semi_transparency);
                separatorEach.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, halfLineThickness));
                listOfItems.addView(separatorEach);
            }
            // The count of files, not of child views, decides whether the tab stays visible.
            return itemsFileArray.length;
        }
        return 0;
    }

    /**
     * Handles both the tab buttons and every file button, told apart by view id. Each tab case
     * sets the visibility of all four pages and the checked state of all four tabs, so the result
     * never depends on the previous state.
     */
    @Override
    public void onClick(View v) {
        String extension;
        String filename;

        // Tab buttons switch the visible list, keep their own tab checked (a second tap would
        // uncheck it) and uncheck the other tabs; any other click comes from a file button.
        switch (v.getId()) {
            case R.id.close_button:
                dismiss();
                // falls through: the xml tab is selected again
            case R.id.fragment_model_list_xml_btn:
                // INVISIBLE rather than GONE keeps the hidden pages' space in the layout.
                mRootView.findViewById(R.id.fragment_model_list_xml).setVisibility(View.VISIBLE);
                mListOfItems_xml_btn.setChecked(true);
                mRootView.findViewById(R.id.fragment_model_list_obj).setVisibility(View.INVISIBLE);
                mRootView.findViewById(R.id.fragment_model_list_ffs).setVisibility(View.INVISIBLE);
                mRootView.findViewById(R.id.fragment_model_list_lxd).setVisibility(View.INVISIBLE);
                mListOfItems_obj_btn.setChecked(false);
                mListOfItems_ffs_btn.setChecked(false);
                mListOfItems_lxd_btn.setChecked(false);
                break;
            case R.id.fragment_model_list_obj_btn:
                mRootView.findViewById(R.id.fragment_model_list_xml).setVisibility(View.INVISIBLE);
                mRootView.findViewById(R.id.fragment_model_list_obj).setVisibility(View.VISIBLE);
                mListOfItems_obj_btn.setChecked(true);
                mRootView.findViewById(R.id.fragment_model_list_ffs).setVisibility(View.INVISIBLE);
                mRootView.findViewById(R.id.fragment_model_list_lxd).setVisibility(View.INVISIBLE);
                mListOfItems_xml_btn.setChecked(false);
                mListOfItems_ffs_btn.setChecked(false);
                mListOfItems_lxd_btn.setChecked(false);
                break;
            case R.id.fragment_model_list_ffs_btn:
                mRootView.findViewById(R.id.fragment_model_list_xml).setVisibility(View.INVISIBLE);
                mRootView.findViewById(R.id.fragment_model_list_obj).setVisibility(View.INVISIBLE);
                mRootView.findViewById(R.id.fragment_model_list_lxd).setVisibility(View.INVISIBLE);
                mRootView.findViewById(R.id.fragment_model_list_ffs).setVisibility(View.VISIBLE);
                mListOfItems_ffs_btn.setChecked(true);
                mListOfItems_xml_btn.setChecked(false);
                mListOfItems_obj_btn.setChecked(false);
                mListOfItems_lxd_btn.setChecked(false);
                break;
            case R.id.fragment_model_list_lxd_btn:
                mRootView.findViewById(R.id.fragment_model_list_xml).setVisibility(View.INVISIBLE);
                mRootView.findViewById(R.id.fragment_model_list_obj).setVisibility(View.INVISIBLE);
                mRootView.findViewById(R.id.fragment_model_list_ffs).setVisibility(View.INVISIBLE);
                mRootView.findViewById(R.id.fragment_model_list_lxd).setVisibility(View.VISIBLE);
                mListOfItems_lxd_btn.setChecked(true);
                mListOfItems_xml_btn.setChecked(false);
                mListOfItems_obj_btn.setChecked(false);
                mListOfItems_ffs_btn.setChecked(false);
                break;
            // Reached by the file buttons. Example: with the obj tab checked, a button showing
            // "house" gives "house.obj", which selects the obj_folder_path key.
            default:
                // get clicked file name and send it to the parent activity
                extension = (mListOfItems_obj_btn.isChecked()) ? ".obj" :
                        (mListOfItems_ffs_btn.isChecked()) ? ".ffs" :
                                (mListOfItems_lxd_btn.isChecked()) ? ".lxd" : ".xml";
                // This name is used only to log and to choose the folder. The path itself takes
                // the tag, so a file named "House.OBJ" still resolves to its exact name.
                filename = ((Button) v).getText() + extension;
                Log.i("FILENAME TAKEN", filename);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                String folderPath;
                // The folder is looked up with the same preference keys and default used when the
                // list was filled, and the file's own name from the tag completes the path, so it
                // points back to the listed file.
                if (filename.endsWith(".obj")) {
                    folderPath = prefs.getString("obj_folder_path", Environment.getExternalStorageDirectory().getAbsolutePath());
                } else {
                    if (filename.endsWith(".xml")) {
                        folderPath = prefs.getString("xml_folder_path", Environment.getExternalStorageDirectory().getAbsolutePath());
                    } else {
                        if (filename.endsWith(".lxd")) {
                            folderPath = prefs.getString("lxd_folder_path", Environment.getExternalStorageDirectory().getAbsolutePath());
                        } else {
                            // The remaining case is .ffs, the only other extension the chain above
                            // can append.
                            folderPath = prefs.getString("ffs_folder_path", Environment.getExternalStorageDirectory().getAbsolutePath());
                        }
                    }
                }
                Intent intent = new Intent();
                // "loaded_file" is the same extra key ModelLoaderFragment.finish uses to report a
                // loaded file.
                intent.putExtra("loaded_file", folderPath + "/" + v.getTag());

                // The target fragment and request code must be set by whoever shows this dialog.
                // Without a target the choice is only logged, and the dialog closes either way.
                if (this.getTargetFragment() != null) {
                    // The target's onActivityResult is called directly and synchronously, not
                    // routed through an activity.
                    this.getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                } else {
                    Log.e("ListDialogFragment", "NullPointerException, getTargetFragment is null for confirm click");
                }
                dismiss();
                break;
        }
    }

    @Override
    public void onPause() {
        // Dismissing on every pause, before super.onPause, means the dialog does not outlive
        // leaving the screen.
        dismiss();
        super.onPause();
    }
}
