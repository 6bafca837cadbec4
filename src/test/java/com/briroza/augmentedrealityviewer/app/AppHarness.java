package com.briroza.augmentedrealityviewer.app;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.briroza.augmentedrealityviewer.app.model.holder.ModelElements;
import com.briroza.augmentedrealityviewer.app.model.holder.ModelHolder;
import com.briroza.augmentedrealityviewer.app.model.holder.ModelLoaderFragmentHolder;
import com.briroza.augmentedrealityviewer.app.model.loader.ListDialogFragment;
import com.briroza.augmentedrealityviewer.app.utils.ActivityContext;
import com.briroza.augmentedrealityviewer.app.viewer.simple.SimpleViewerActivity;
import com.briroza.augmentedrealityviewer.app.viewer.simple.SimpleViewerRenderer;
import com.briroza.augmentedrealityviewer.app.viewer.simple.SimpleViewerSurfaceView;
import com.briroza.augmentedrealityviewer.app.viewer.simple.holder.SimpleViewerMenuStateHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Launches SimpleViewerActivity as the app starts it, and drives its views and dialogs. The app's
 * singletons are emptied before each test, and AsyncTasks are queued so a test runs them when it
 * wants (the loading panel is on screen meanwhile).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected ActivityController<SimpleViewerActivity> controller;
    protected SimpleViewerActivity activity;
    protected final List<Runnable> queuedTasks = new ArrayList<>();

    @Before
    public void resetApp() throws Exception {
        for (Class<?> c : new Class<?>[]{ModelHolder.class, ModelLoaderFragmentHolder.class,
                SimpleViewerMenuStateHolder.class, ActivityContext.class}) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        ShadowPausedAsyncTask.overrideExecutor(queuedTasks::add);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void resetExecutor() {
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    protected SimpleViewerActivity launch() {
        return launch(new Intent(RuntimeEnvironment.getApplication(), SimpleViewerActivity.class));
    }

    protected SimpleViewerActivity share(String text) {
        return launch(new Intent(RuntimeEnvironment.getApplication(), SimpleViewerActivity.class)
                .setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text));
    }

    private SimpleViewerActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(SimpleViewerActivity.class, intent).setup();
        return showSurface();
    }

    /** Re-creates the viewer, as a rotation does. */
    protected SimpleViewerActivity recreate() {
        controller.recreate();
        return showSurface();
    }

    private SimpleViewerActivity showSurface() {
        activity = controller.get();
        // The GL thread creates the surface as soon as the window shows.
        renderer().onSurfaceCreated(null, null);
        renderer().onSurfaceChanged(null, 320, 470);
        idle();
        return activity;
    }

    /** Runs the queued AsyncTasks and whatever they post to the main thread, until none is left. */
    protected void idle() {
        ShadowLooper.idleMainLooper();
        while (!queuedTasks.isEmpty()) {
            queuedTasks.remove(0).run();
            ShadowLooper.idleMainLooper();
        }
    }

    protected static String dataPath(String folder, String file) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Briroza/" + folder + "/" + file;
    }

    /** Reads a file from one of the app's data folders. */
    protected static String read(String folder, String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataPath(folder, name)).toPath()), StandardCharsets.UTF_8);
    }

    /** Writes a file into one of the app's data folders. */
    protected static void write(String folder, String name, String text) throws IOException {
        Files.write(new File(dataPath(folder, name)).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    protected static ModelElements first() {
        return ModelHolder.getInstance().getFirstModel();
    }

    protected static ModelElements second() {
        return ModelHolder.getInstance().getSecondModel();
    }

    protected View view(int id) {
        View v = activity.findViewById(id);
        assertNotNull(v);
        return v;
    }

    protected void click(int id) {
        view(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The models dialog, opened from the menu's load button. */
    protected View openModelsDialog() {
        click(R.id.load_models_button);
        DialogFragment dialog = (DialogFragment) fragment("models_fragment");
        assertNotNull(dialog);
        return dialog.getView();
    }

    /**
     * Chooses a file in the list dialog of a slot, as a user does: the slot's load button, the
     * format's tab, then the file's button. The load is left queued.
     */
    protected void chooseFile(boolean firstSlot, int tabId, String name) {
        ListDialogFragment list = openListDialog(firstSlot);
        CompoundButton tab = list.getView().findViewById(tabId);
        if (!tab.isChecked()) {
            tab.performClick();
        }
        findButton((ViewGroup) list.getView(), name).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The list dialog of a slot, opened with the slot's load button in the models dialog. */
    protected ListDialogFragment openListDialog(boolean firstSlot) {
        View models = openModelsDialog();
        models.findViewById(firstSlot ? R.id.load_first_data_model_button : R.id.load_second_data_model_button).performClick();
        ShadowLooper.idleMainLooper();
        ListDialogFragment list = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ListDialogFragment) {
                list = (ListDialogFragment) f;
            }
        }
        assertNotNull(list);
        return list;
    }

    /** Loads a sample file into a slot through the models dialog and runs the load. */
    protected void load(boolean firstSlot, int tabId, String name) {
        chooseFile(firstSlot, tabId, name);
        idle();
    }

    protected static Button findButton(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && text.contentEquals(((Button) child).getText()) && child.isShown()) {
                return (Button) child;
            }
            if (child instanceof ViewGroup) {
                Button found = findButton((ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected SimpleViewerRenderer renderer() {
        return ((SimpleViewerSurfaceView) view(R.id.surface_view)).getRenderer();
    }

    /** One frame, as the GL thread draws it. */
    protected void drawFrame() {
        renderer().onDrawFrame(null);
    }
}
