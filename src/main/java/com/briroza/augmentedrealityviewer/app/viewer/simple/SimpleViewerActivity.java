/*
 * Hosts a model viewer screen: it lays out plot, model-info and surface views, wires a slide-up
 * settings menu, and loads a model either from a shared text intent or from a first-model
 * fallback. On create it asks for storage permission and, whether or not it is granted yet,
 * creates folders under external storage, copies bundled asset folders into them and stores their
 * paths in default shared preferences. The preference "first_model_loaded_in_current_session"
 * links onCreate, onNewIntent and onStop, so the fallback model loads once per session and onStop
 * clears it. Menu visibility is mirrored in SimpleViewerMenuStateHolder, so a recreated activity
 * reopens the menu.
 */
package com.briroza.augmentedrealityviewer.app.viewer.simple;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.briroza.augmentedrealityviewer.app.R;
import com.briroza.augmentedrealityviewer.app.model.holder.ModelHolder;
import com.briroza.augmentedrealityviewer.app.model.info.ModelInfoFragment;
import com.briroza.augmentedrealityviewer.app.plot.xy.XYPlot2;
import com.briroza.augmentedrealityviewer.app.plot.z.ZPlot;
import com.briroza.augmentedrealityviewer.app.utils.ActivityContext;
import com.briroza.augmentedrealityviewer.app.viewer.simple.holder.SimpleViewerMenuStateHolder;
import com.briroza.augmentedrealityviewer.app.viewer.simple.listeners.SimpleViewerMenuListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SimpleViewerActivity extends FragmentActivity {
    /**
     * Created lazily on the first hide in displayMenu and reused for every later hide.
     */
    private AnimatorListenerAdapter animatorListenerAdapter;
    /**
     * Hidden state is INVISIBLE plus translated downward; displayMenu tests INVISIBLE to decide
     * the toggle direction.
     */
    private View mMenuViewScrollView;
    /**
     * Must be assigned before initializeColorScaleView and initializeMenuView run, since both hand
     * it on.
     */
    private SimpleViewerSurfaceView mGLView;

    /**
     * Matched in onRequestPermissionsResult to recognise the answer to requestPermission.
     */
    private static final int REQUEST_RUNTIME_PERMISSION = 123;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The request is asynchronous, so onCreate carries on and initializeFiles still runs
        // below; a later grant runs it again from the result callback.
        if(!checkPermission()){
            requestPermission();
        }

        ActivityContext.getInstance().setContext(this);

        // The content view must be set before any findViewById call below.
        setContentView(R.layout.activity_simple_viewer);
        XYPlot2.inflateXYPlotIn(this, findViewById(R.id.xy_plot_view));
        ZPlot.inflateZPlotIn(this, findViewById(R.id.z_plot_view));
        ModelInfoFragment.inflateModelInfoIn(findViewById(R.id.model_info_view), this, this.getSupportFragmentManager());
        View.inflate(this, R.layout.viewer_view_simple_viewer, findViewById(R.id.simple_viewer_view));
        // surface_view belongs to the layout inflated on the previous line, so this lookup must
        // follow it.
        mGLView = findViewById(R.id.surface_view);

        initializeColorScaleView();
        initializeMenuView();


        // Set when a shared intent supplied a path, which suppresses the first-model fallback
        // further down.
        boolean isLaunchAppLoaded = false;
        final SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        initializeFiles();

        //Lancement d'une Intent Texte (à l'ouverture de l'appli)
        final Intent intent = getIntent();
        final String action = intent.getAction();
        final String type = intent.getType();
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                // Defaults to true here: an absent or true flag is cleared and the current model
                // cleaned before the shared path is loaded.
                if(prefs.getBoolean("first_model_loaded_in_current_session",true)){
                    prefs.edit().putBoolean("first_model_loaded_in_current_session", false).apply();
                    LauncherModelLoader.cleanModel(true);
                }
                String newData = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (newData != null && newData.length() > 1) {
                    // The extra text is a one-character prefix followed by a path;
                    // "A/sdcard/m.obj" gives firstModel true and path "/sdcard/m.obj". Text of
                    // length 0 or 1 is ignored because it has no path part.
                    boolean firstModel = newData.charAt(0) == 'A';
                    String path = newData.substring(1);
                    LauncherModelLoader.loadModelIntent(this, path, firstModel);
                    isLaunchAppLoaded = true;
                }
            }
        }

        // Defaults to false here, so the fallback runs on a fresh session or after onStop cleared
        // the flag, unless "first_model_loaded_user_action" is false.
        if (!isLaunchAppLoaded && prefs.getBoolean("first_model_loaded_user_action",true) && !prefs.getBoolean("first_model_loaded_in_current_session",false)){
            // Loading is skipped when the holder already has first-model data, but the flag is
            // still set so the check does not repeat this session.
            if(ModelHolder.getInstance().getFirstModel().getData() == null){
                FirstModelLoader.loadModel(this);
            }
            prefs.edit().putBoolean("first_model_loaded_in_current_session", true).apply();
        }


    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Same share handling as onCreate for an intent delivered to a running instance; no
        // first-model fallback runs here.
        final String action = intent.getAction();
        final String type = intent.getType();
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                if(prefs.getBoolean("first_model_loaded_in_current_session",true)){
                    prefs.edit().putBoolean("first_model_loaded_in_current_session", false).apply();
                    LauncherModelLoader.cleanModel(true);
                }
                String newData = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (newData != null && newData.length() > 1) {
                    boolean firstModel = newData.charAt(0) == 'A';
                    String path = newData.substring(1);
                    LauncherModelLoader.loadModelIntent(this, path, firstModel);
                }
            }
        }
    }



    @Override
    protected void onStop() {
        super.onStop();

        // Clearing the flag on stop lets the next onCreate without a shared intent run the
        // first-model fallback again.
        if (PreferenceManager.getDefaultSharedPreferences(this) != null) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("first_model_loaded_in_current_session", false).apply();
        }
    }

    protected boolean checkPermission() {
        // Only write access is checked, although requestPermission asks for both write and read.
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;

    }
    protected void requestPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},
                REQUEST_RUNTIME_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_RUNTIME_PERMISSION) {
            // Only the first result is examined, which is WRITE_EXTERNAL_STORAGE, the first entry
            // of the requested array.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Got Permission
                initializeFiles();
                Log.i("value", "Permission granted, your data will be saved on the root of your storage.");

            } else {
                Log.e("value", "Permission Denied, your data will be saved on the local of the app.");


            }
        }
    }

    private void initializeFiles(){

        // mkdirs results are ignored; an existing folder just returns false, and a failed one
        // shows up later as copy failures swallowed in createFilesIn.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Briroza";
        File folder = new File(folderPath);
        folder.mkdirs();

        // The screenshot folder is created but, unlike the data folders, its path is not stored in
        // preferences.
        String screenshotFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Briroza/Screenshoots";
        File screenshotFolder = new File(screenshotFolderPath);
        screenshotFolder.mkdirs();

        folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Briroza/Data_XML";
        folder = new File(folderPath);
        folder.mkdirs();
        // Each data folder follows one pattern: create it, store its absolute path under a
        // preference key, then copy the asset folder of the same kind into it.
        prefs.edit().putString("xml_folder_path",folderPath).apply();
        createFilesIn(folderPath,"data_XML");

        folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Briroza/Data_LXD";
        folder = new File(folderPath);
        folder.mkdirs();
        createFilesIn(folderPath,"data_LXD");
        prefs.edit().putString("lxd_folder_path",folderPath).apply();

        folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Briroza/Data_OBJ";
        folder = new File(folderPath);
        folder.mkdirs();
        prefs.edit().putString("obj_folder_path",folderPath).apply();
        createFilesIn(folderPath,"data_OBJ");

        folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Briroza/Data_FFS";
        folder = new File(folderPath);
        folder.mkdirs();
        prefs.edit().putString("ffs_folder_path",folderPath).apply();
        createFilesIn(folderPath,"data_FFS");

        // Written even when copies failed, because createFilesIn swallows every IOException.
        prefs.edit().putBoolean("initialized_files",true).apply();
    }

    /**
     * Copies each entry listed in the asset folder into root under the same name, e.g. asset
     * "data_OBJ/m.obj" to root/m.obj, and never overwrites an existing file. An IOException ends
     * the copy of the remaining entries of that folder without any report.
     */
    private void createFilesIn(final String root, final String filesAssetFolder){
        try {
            String assets[] = this.getAssets().list(filesAssetFolder);

            if (assets != null) {
                for (final String filesAsset : assets) {
                    InputStream in = this.getAssets().open(filesAssetFolder + "/" + filesAsset);
                    try {
                        File file = new File(root, filesAsset);
                        // The input stream is opened even when the target exists, and is closed
                        // in both cases.
                        if(!file.exists()){
                            OutputStream out = new FileOutputStream(file);
                            try {
                                // Transfer bytes from in to out
                                this.copyFile(in, out);
                                out.flush();
                            } finally {
                                // Closing in finally releases the file even when copyFile throws
                                // midway, leaving a partial file that later runs will not replace.
                                out.close();
                            }
                        }
                    } finally {
                        in.close();
                    }
                }
            }
        } catch (final IOException e) {
        }
    }

    private void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in chunks of up to 1024 bytes and writes only the count read; a 2500-byte asset
        // read in full chunks goes out as 1024, 1024 and 452 bytes.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    private void initializeMenuView() {
        mMenuViewScrollView = findViewById(R.id.menu_scroll_view);
        final View menuView = findViewById(R.id.menu_view);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The menu starts pushed down by the full screen height in pixels and invisible, so
        // displayMenu(true) can slide it up to 0.
        int height = displayMetrics.heightPixels;
        mMenuViewScrollView.setTranslationY(height);
        mMenuViewScrollView.setVisibility(View.INVISIBLE);

        // One listener instance serves every direct child of menu_view and the remove-views
        // button; it receives the views it shows or hides.
        setOnClickListener((ViewGroup) menuView, new SimpleViewerMenuListener(this, getSupportFragmentManager(),
                mGLView,
                findViewById(R.id.bottom_bar_action_buttons),
                findViewById(R.id.orientation_bar),
                findViewById(R.id.simple_viewer_view),
                findViewById(R.id.xy_plot_view),
                findViewById(R.id.z_plot_view),
                findViewById(R.id.no_data_plot_view),
                findViewById(R.id.model_info_view),
                findViewById(R.id.frequence_menu)));

        // Restores an open menu, for example after recreation, from the state kept in the holder
        // singleton.
        if (SimpleViewerMenuStateHolder.getInstance().isMenuShowing()) {
            displayMenu(true);
        }
    }

    private void setOnClickListener(final ViewGroup menuView, final View.OnClickListener l) {
        // Only direct children get the listener; views nested deeper inside them do not.
        for (int i = 0, numChildren = menuView.getChildCount(); i < numChildren; i++) {
            final View child = menuView.getChildAt(i);
            child.setOnClickListener(l);

        }
        findViewById(R.id.remove_views_button).setOnClickListener(l);
    }

    private void initializeColorScaleView() {
        final RelativeLayout colorScaleView = findViewById(R.id.color_scale_view);
        final TextView minValueView = findViewById(R.id.min_value);
        final TextView maxValueView = findViewById(R.id.max_value);
        final TextView unitValueView = findViewById(R.id.unit_value);
        final ImageView colorScaleImageView = findViewById(R.id.color_scale_image);

        // The surface view receives its color-scale labels, layout and image before
        // setMinMaxValues fills them.
        mGLView.setMinTextView(minValueView);
        mGLView.setMaxTextView(maxValueView);
        mGLView.setUnitTextView(unitValueView);
        mGLView.setMinMaxLayout(colorScaleView);
        mGLView.setColorScaleImageView(colorScaleImageView);
        mGLView.setMinMaxValues();
    }

    public void onSettingsMenuClicked(final View view) {
        // INVISIBLE means hidden, so the menu is shown; during a hide animation the view is still
        // VISIBLE, so a click requests another hide.
        displayMenu(mMenuViewScrollView.getVisibility() == View.INVISIBLE);
    }

    public void displayMenu(final boolean display) {
        if (display) {


            // Made visible before the 300 ms slide to 0 and full opacity, and the holder is
            // updated at once rather than at the end of the animation.
            mMenuViewScrollView.setVisibility(View.VISIBLE);
            SimpleViewerMenuStateHolder.getInstance().setIsMenuShowing(true);
            // Passing null clears the hide listener so the end of this show animation does not
            // mark the menu hidden.
            mMenuViewScrollView.animate().setStartDelay(0).setDuration(300).translationY(0).alpha(1f).setListener(null);

        } else {
            if (animatorListenerAdapter == null) {
                animatorListenerAdapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mMenuViewScrollView.setVisibility(View.INVISIBLE);
                        SimpleViewerMenuStateHolder.getInstance().setIsMenuShowing(false);
                    }
                };
            }
            // Slides down by the view's own height, not the screen height used at start, and fades
            // over 200 ms; visibility and holder state change only when the animation ends.
            mMenuViewScrollView.animate().setStartDelay(0).setDuration(200).translationY(mMenuViewScrollView.getHeight()).alpha(0f).
                    setListener(animatorListenerAdapter);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the pause to the surface view so its rendering follows the activity lifecycle;
        // onResume mirrors this.
        mGLView.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        mGLView.onResume();
    }


}
