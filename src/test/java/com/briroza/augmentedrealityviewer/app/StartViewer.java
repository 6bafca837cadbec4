/*
 * Starts the viewer once under Robolectric for a manual look rather than for assertions. It fixes
 * the storage root and grants storage permissions before building the activity, then idles the
 * looper so the loaders' results are in the slots. It then calls the renderer's three GL callbacks
 * by hand with null GL arguments and idles again, so anything left on the main looper runs before
 * the output. Last, it prints each slot and the visibility of the main panels, and renders the
 * window into a PNG.
 */
package com.briroza.augmentedrealityviewer.app;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.briroza.augmentedrealityviewer.app.data.Data;
import com.briroza.augmentedrealityviewer.app.model.holder.ModelElements;
import com.briroza.augmentedrealityviewer.app.model.holder.ModelHolder;
import com.briroza.augmentedrealityviewer.app.viewer.simple.SimpleViewerActivity;
import com.briroza.augmentedrealityviewer.app.viewer.simple.SimpleViewerSurfaceView;
import com.briroza.augmentedrealityviewer.app.viewer.simple.SimpleViewerRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import lib.rajawali.Object3D;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on Robolectric, not a test: launches SimpleViewerActivity as a device would
 * (optionally from a shared text given as -Dshare=...), with target/storage as the shared storage,
 * lets its loaders finish, draws one frame as the GL thread would, prints what is on the screen and
 * saves the window as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartViewer {

    @Test
    public void start() throws Exception {
        // A fixed storage root, so that the samples copied at start have paths that can be shared.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("target/storage").toAbsolutePath());
        // The permissions are granted before the activity is built, so its start already holds
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleViewerActivity.class);
        String share = System.getProperty("share");
        // An unset or empty -Dshare gives a plain launch intent with no action or extra.
        if (share != null && !share.isEmpty()) {
            intent.setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, share);
        }
        SimpleViewerActivity activity = Robolectric.buildActivity(SimpleViewerActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        SimpleViewerRenderer renderer = ((SimpleViewerSurfaceView) activity.findViewById(R.id.surface_view)).getRenderer();
        View surface = activity.findViewById(R.id.surface_view);
        // Called in the order a GL thread uses: created, changed with the surface view's laid-out
        // size, then one draw.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, surface.getWidth(), surface.getHeight());
        renderer.onDrawFrame(null);
        ShadowLooper.idleMainLooper();

        print("first slot", ModelHolder.getInstance().getFirstModel());
        print("second slot", ModelHolder.getInstance().getSecondModel());
        for (int id : new int[]{R.id.simple_viewer_view, R.id.model_info_view, R.id.xy_plot_view, R.id.z_plot_view,
                R.id.no_data_plot_view, R.id.bottom_bar_action_buttons, R.id.orientation_bar, R.id.frequence_menu,
                R.id.menu_scroll_view, R.id.color_scale_view}) {
            View v = activity.findViewById(id);
            System.out.println(activity.getResources().getResourceEntryName(id) + ": "
                    + (v.getVisibility() == View.VISIBLE ? "visible" : "hidden"));
        }

        View root = activity.getWindow().getDecorView();
        // The size comes from the decor view after setup. A zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Try-with-resources closes the file even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window saved as target/screen.png (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    /**
     * Prints "empty" for an unloaded slot. Otherwise it sums the vertex counts over every main
     * object and adds the unit and range only when the slot has data.
     */
    private static void print(String slot, ModelElements model) {
        if (!model.isMainModelLoaded()) {
            System.out.println(slot + ": empty");
            return;
        }
        int vertices = 0;
        for (Object3D object : model.getMainObject()) {
            vertices += object.getGeometry().getNumVertices();
        }
        Data data = model.getData();
        System.out.println(slot + ": " + model.getFileName() + ", " + vertices + " vertices"
                + (data == null ? "" : ", unit " + data.getDataUnit() + ", min " + data.getMinOfAll()
                + ", max " + data.getMaxOfAll()));
    }
}
