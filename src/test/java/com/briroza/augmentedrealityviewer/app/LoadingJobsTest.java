/*
 * Drives the running app through the harness to check start-up, text shared into the app, the
 * slide-up menu, loading every file kind into a slot, loads that fail or are cancelled, emptying
 * slots, and the rebuild of the other slot when a similar model arrives. Each test first launches
 * the activity or shares text into it, then acts through buttons and list dialogs. It then checks
 * the two slots returned by first() and second(), the toasts, the stored preferences and which
 * views are visible. A load started by chooseFile stays queued until idle runs it, so tests can
 * inspect or cancel it while it is pending. The boolean passed to load and chooseFile picks the
 * slot: true fills the first slot and false the second.
 */
package com.briroza.augmentedrealityviewer.app;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.briroza.augmentedrealityviewer.app.data.Data;
import com.briroza.augmentedrealityviewer.app.model.holder.ModelElements;
import com.briroza.augmentedrealityviewer.app.model.loader.ListDialogFragment;
import com.briroza.augmentedrealityviewer.app.model.loader.ModelReloaderOtherFragment;
import com.briroza.augmentedrealityviewer.app.viewer.simple.holder.SimpleViewerMenuStateHolder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lib.rajawali.Object3D;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1-7: start, shared files, menu, loading each kind of file into a slot, cancelling a load,
 * emptying a slot and the reload of a similar model in the other slot.
 */
public class LoadingJobsTest extends AppHarness {

    @Test
    public void startCopiesSamplesStoresFoldersBuildsViewsAndLoadsDefaultModel() {
        launch();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Each row holds a data folder, the preference key that must store that folder's path, and
        // a sample file start-up must have copied into it.
        String[][] samples = {{"Data_XML", "xml_folder_path", "polar.dat"}, {"Data_LXD", "lxd_folder_path", "lxd_sample.lxd"},
                {"Data_OBJ", "obj_folder_path", "cube.png"}, {"Data_FFS", "ffs_folder_path", "sample.ffs"}};
        for (String[] s : samples) {
            assertTrue(s[2], new File(dataPath(s[0], s[2])).isFile());
            // Both paths go through File so that a trailing separator on either side does not
            // break the comparison.
            assertEquals(new File(dataPath(s[0], "")).getPath(), new File(prefs.getString(s[1], "")).getPath());
        }
        assertTrue(new File(dataPath("Screenshoots", "")).isDirectory());
        // Panes and bars: the plots and the info pane are inflated but closed, the menu waits below.
        for (int id : new int[]{R.id.xy_plot_view, R.id.z_plot_view, R.id.model_info_view}) {
            // A child in the container shows its layout was inflated, whatever the container's
            // visibility.
            assertTrue(((ViewGroup) view(id)).getChildCount() > 0);
        }
        assertEquals(View.INVISIBLE, view(R.id.menu_scroll_view).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.bottom_bar_action_buttons).getVisibility());
        assertEquals(View.GONE, view(R.id.color_scale_view).getVisibility());
        // The intro model: a mesh without data, its unpacked copy removed again.
        assertEquals("default.obj", first().getFileName());
        assertTrue(first().isObj());
        // The same 24 vertices are counted again when cube.obj is loaded, which ties the intro
        // mesh to that sample.
        assertEquals(24, vertices(first()));
        assertFalse(new File(activity.getCacheDir(), "FirstModel").exists());
        assertFalse(second().isMainModelLoaded());
        // This flag must be set once the intro model has loaded in this session.
        assertTrue(prefs.getBoolean("first_model_loaded_in_current_session", false));
    }

    @Test
    public void sharedTextAtLaunchLoadsIntoTheFirstSlot() {
        // The letter before the path picks the slot: "A" for the first slot and "B" for the
        // second, as the next test shows.
        share("A" + dataPath("Data_FFS", "sample.ffs"));
        assertEquals("sample.ffs", first().getFileName());
        assertEquals("dB(V/m)", first().getData().getDataUnit());
        assertEquals(20, first().getData().getMaxOfAll(), 1e-9);
        assertTrue(vertices(first()) > 0);
        assertFalse(second().isMainModelLoaded());
    }

    @Test
    public void sharedTextToRunningAppClearsTheIntroModelOnlyOnce() {
        launch();
        // Sharing to the second slot while the app runs removes the intro model from the first
        // slot.
        controller.newIntent(shareIntent("B" + dataPath("Data_OBJ", "cube.obj")));
        assertFalse(first().isMainModelLoaded());
        assertEquals("cube.obj", second().getFileName());
        assertEquals(24, vertices(second()));

        // A second share into the first slot must leave the second slot's cube alone, so the intro
        // model is cleared only once.
        controller.newIntent(shareIntent("A" + dataPath("Data_XML", "polar.xml")));
        assertEquals("polar.xml", first().getFileName());
        assertEquals("dB", first().getData().getDataUnit());
        assertEquals("cube.obj", second().getFileName());
    }

    @Test
    public void menuSlidesUpAndDownAndClosesAfterAMenuClick() {
        launch();
        View menu = view(R.id.menu_scroll_view);
        // The Menu button is found by its text anywhere in the window.
        Button menuButton = findButton((ViewGroup) activity.getWindow().getDecorView(), "Menu");
        menuButton.performClick();
        // Without settling, visibility and translation would be read in the middle of the slide
        // animation.
        settle();
        assertEquals(View.VISIBLE, menu.getVisibility());
        // A translation of zero means the menu has slid fully into place.
        assertEquals(0f, menu.getTranslationY(), 0f);
        assertTrue(SimpleViewerMenuStateHolder.getInstance().isMenuShowing());

        menuButton.performClick();
        settle();
        assertEquals(View.INVISIBLE, menu.getVisibility());
        assertFalse(SimpleViewerMenuStateHolder.getInstance().isMenuShowing());

        menuButton.performClick();
        settle();
        // The grid state is read before the click, so the check holds whichever state the grid
        // starts in.
        boolean grid = SimpleViewerMenuStateHolder.getInstance().isShowingGrid();
        click(R.id.show_grid_button);
        settle();
        assertEquals(!grid, SimpleViewerMenuStateHolder.getInstance().isShowingGrid());
        // A click on a menu entry must both apply the entry and close the menu.
        assertEquals(View.INVISIBLE, menu.getVisibility());
        assertFalse(SimpleViewerMenuStateHolder.getInstance().isMenuShowing());
    }

    @Test
    public void loadEachKindOfFileIntoASlot() {
        launch();
        // tab, list name, file name kept by the slot, unit, min, max, 3D, dialog label
        Object[][] kinds = {
                {R.id.fragment_model_list_xml_btn, "polar", "polar.xml", "dB", 0.0, 6.0, true, "polar"},
                {R.id.fragment_model_list_xml_btn, "cylinder", "cylinder.xml", "V/m", 1.0, 6.0, true, "cylinder"},
                {R.id.fragment_model_list_xml_btn, "planar", "planar.xml", "dBm", 0.0, 5.0, false, "planar"},
                {R.id.fragment_model_list_lxd_btn, "lxd_sample", "lxd_sample.xml", "V/m", 1.0, 6.0, true, "lxd sample"},
                {R.id.fragment_model_list_ffs_btn, "sample", "sample.ffs", "dB(V/m)", 0.0, 20.0, true, "sample"},
                {R.id.fragment_model_list_obj_btn, "cube", "cube.obj", null, 0.0, 0.0, false, "cube"},
        };
        // Each kind replaces the previous model in the first slot, so every row also checks that a
        // load over an existing model succeeds.
        for (Object[] k : kinds) {
            String name = (String) k[2];
            load(true, (Integer) k[0], (String) k[1]);
            assertEquals("File Loaded", ShadowToast.getTextOfLatestToast());
            assertEquals(name, first().getFileName());
            assertFalse(name, first().isDataLoading());
            assertTrue(name, vertices(first()) > 0);
            assertNotNull(name, first().getMainObjectTexture());
            Data data = first().getData();
            // The OBJ row has no unit: a plain mesh has no Data, and its vertex count is the
            // file's own 24.
            if (k[3] == null) {
                assertNull(data);
                assertEquals(24, vertices(first()));
            } else {
                assertEquals(name, k[3], data.getDataUnit());
                assertEquals(name, (double) k[4], data.getMinOfAll(), 1e-9);
                assertEquals(name, (double) k[5], data.getMaxOfAll(), 1e-9);
                assertEquals(name, k[6], data.is3DMeasures());
                // Loads that carry data must leave a generated OBJ behind, and later tests read it
                // through this URL.
                assertNotNull(name, first().getObjURL());
            }
            // The label shows the list name with the underscore replaced by a space, as in "lxd
            // sample".
            assertEquals(name, k[7], label(R.id.first_data_loaded_text_view));
            assertEquals(View.INVISIBLE, dialogView(R.id.first_panel_loading).getVisibility());
        }
        // Loads into the first slot must never fill the second slot.
        assertFalse(second().isMainModelLoaded());

        // A second tap on the open tab keeps it checked, and its file loads with its extension.
        ListDialogFragment list = openListDialog(false);
        CompoundButton obj = list.getView().findViewById(R.id.fragment_model_list_obj_btn);
        obj.performClick();
        // If the tab toggled, the second click would uncheck it; it has to stay checked.
        obj.performClick();
        assertTrue(obj.isChecked());
        findButton((ViewGroup) list.getView(), "cube").performClick();
        // Runs the queued load, which then puts the cube into the second slot.
        idle();
        assertEquals("File Loaded", ShadowToast.getTextOfLatestToast());
        assertEquals("cube.obj", second().getFileName());
    }

    /** A file listed with an upper-case extension is shown without it and loads from its own name. */
    @Test
    public void fileWithAnUpperCaseExtensionLoads() throws Exception {
        launch();
        write("Data_OBJ", "BOX.OBJ", read("Data_OBJ", "cube.obj"));
        // The list shows the file as "BOX" even though its extension is in capitals.
        load(true, R.id.fragment_model_list_obj_btn, "BOX");
        assertEquals("File Loaded", ShadowToast.getTextOfLatestToast());
        // The slot keeps the real file name, capitals included, which proves the file was opened
        // under its own name.
        assertEquals("BOX.OBJ", first().getFileName());
        assertEquals(24, vertices(first()));
    }

    /**
     * An archive may hold a folder beside its files, and its XML may name an OBJ whose material
     * has no texture file: the image named like the XML then textures that OBJ.
     */
    @Test
    public void archiveWithAFolderAndAnObjectTexturesItWithTheImageBesideTheXml() throws Exception {
        launch();
        // Each row gives the archive entry name, the source folder and the source file; the cube's
        // image is stored as cylinder.png so that it is named like the XML.
        String[][] entries = {{"cylinder.xml", "Data_XML", "cylinder.xml"}, {"cylinder.dat", "Data_XML", "cylinder.dat"},
                {"cube.obj", "Data_OBJ", "cube.obj"}, {"cube.mtl", "Data_OBJ", "cube.mtl"}, {"cylinder.png", "Data_OBJ", "cube.png"}};
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(dataPath("Data_LXD", "part.lxd")))) {
            // A bare folder entry comes first, so unzipping must step over a folder.
            zip.putNextEntry(new ZipEntry("textures/"));
            for (String[] e : entries) {
                zip.putNextEntry(new ZipEntry(e[0]));
                byte[] bytes = Files.readAllBytes(new File(dataPath(e[1], e[2])).toPath());
                // Only the XML is changed: an Object3d path inserted after <Component> makes it
                // name cube.obj, and every other entry is copied byte for byte.
                zip.write(e[0].endsWith(".xml") ? new String(bytes, StandardCharsets.UTF_8)
                        .replace("<Component>", "<Component><Object3d><Path>cube.obj</Path></Object3d>").getBytes(StandardCharsets.UTF_8) : bytes);
            }
        }
        load(true, R.id.fragment_model_list_lxd_btn, "part");
        assertEquals("File Loaded", ShadowToast.getTextOfLatestToast());
        assertEquals("cylinder.xml", first().getFileName());
        // The cube named by the XML appears as the only optional object.
        assertEquals(1, first().getOptionalObject().size());
        // The cube's image is 64 pixels wide; without it the material's colour gives 1 pixel.
        assertEquals(64, first().getOptionalObjectTexture().get(0).getBitmap().getWidth());
    }

    /**
     * An archive cut short fails while it is unzipped: the load ends as failed on a loader thread
     * of its own (no looper there, as on a device) and the old model stays.
     */
    @Test
    public void truncatedArchiveFailsToLoadAndKeepsTheOldModel() throws Exception {
        launch();
        byte[] lxd = Files.readAllBytes(new File(dataPath("Data_LXD", "lxd_sample.lxd")).toPath());
        // Cut inside the packed bytes of the second entry, the dat file.
        Files.write(new File(dataPath("Data_LXD", "cut.lxd")).toPath(), Arrays.copyOf(lxd, 370));
        chooseFile(true, R.id.fragment_model_list_lxd_btn, "cut");
        // The pending load is taken off the harness queue and run on a plain thread, which has no
        // Looper.
        Thread load = new Thread(queuedTasks.remove(0));
        load.start();
        // The timeout keeps a hung loader from blocking the test run for ever.
        load.join(30000);
        // Runs whatever the loader thread posted back to the main thread, such as the toasts and
        // slot updates.
        idle();
        assertTrue(ShadowToast.showedToast("Unzipping failed..."));
        // The unzip toast comes first and the overall failure toast comes last.
        assertEquals("Loading Failed", ShadowToast.getTextOfLatestToast());
        assertEquals("default.obj", first().getFileName());
        assertFalse(first().isDataLoading());
    }

    @Test
    public void cancelledLoadKeepsTheOldModel() {
        launch();
        List<Object3D> intro = first().getMainObject();
        // chooseFile only queues the load, so the loading panel, its label and the disabled load
        // button can be checked while it is pending.
        chooseFile(true, R.id.fragment_model_list_xml_btn, "polar");
        assertEquals(View.VISIBLE, dialogView(R.id.first_panel_loading).getVisibility());
        assertEquals("polar", label(R.id.first_data_loaded_text_view));
        assertFalse(dialogView(R.id.load_first_data_model_button).isEnabled());

        // The cancel button sits inside the first slot's loading panel.
        dialogView(R.id.first_panel_loading).findViewById(R.id.progress_cancel_button).performClick();
        idle();
        assertEquals("Loading cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals("default.obj", first().getFileName());
        assertSame(intro, first().getMainObject());
        assertNull(first().getData());
        assertFalse(first().isDataLoading());
        // After the cancel the label falls back to the intro model's name without its extension.
        assertEquals("default", label(R.id.first_data_loaded_text_view));
        assertEquals(View.INVISIBLE, dialogView(R.id.first_panel_loading).getVisibility());
        assertTrue(dialogView(R.id.load_first_data_model_button).isEnabled());
    }

    @Test
    public void deleteButtonsEmptyTheSlotAndThePanesFollow() {
        // Stored before launch so that the activity starts with the colour scale switched on.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("enable_color_scale", true).apply();
        launch();
        load(false, R.id.fragment_model_list_xml_btn, "polar");
        click(R.id.plot_button);
        assertEquals(View.VISIBLE, view(R.id.z_plot_view).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.color_scale_view).getVisibility());
        // The unit pane shows the unit of the polar data in the second slot.
        assertEquals("dB", ((TextView) view(R.id.unit_value)).getText().toString());
        assertTrue(dialogView(R.id.delete_second_data_model_button).isEnabled());

        dialogView(R.id.delete_second_data_model_button).performClick();
        // Runs the UI updates the delete button posted.
        ShadowLooper.idleMainLooper();
        assertFalse(second().isMainModelLoaded());
        assertNull(second().getData());
        assertNull(second().getFileName());
        assertEquals("", label(R.id.second_data_loaded_text_view));
        assertFalse(dialogView(R.id.delete_second_data_model_button).isEnabled());
        // With no slot holding data any more, the height plot hides, the no-data pane shows and
        // the colour scale hides.
        assertEquals(View.GONE, view(R.id.z_plot_view).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.no_data_plot_view).getVisibility());
        assertEquals(View.GONE, view(R.id.color_scale_view).getVisibility());

        // The first slot, which still holds the intro mesh, can be emptied too.
        dialogView(R.id.delete_first_data_model_button).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(first().isMainModelLoaded());
        assertEquals("", label(R.id.first_data_loaded_text_view));
    }

    @Test
    public void loadingASimilarModelReloadsTheOtherSlotWithTheSharedExtend() {
        launch();
        load(true, R.id.fragment_model_list_xml_btn, "cylinder");
        ModelElements firstModel = first();
        // Set to a value different from the one the second load brings, so the shared value can be
        // seen to come from the second model.
        firstModel.setExtendValue(5);
        List<Object3D> before = firstModel.getMainObject();

        // lxd_sample has the same unit and value range as cylinder, which makes the two models
        // similar.
        chooseFile(false, R.id.fragment_model_list_lxd_btn, "lxd_sample");
        idle();
        assertEquals("lxd_sample.xml", second().getFileName());
        // 2 is the extend the second load sets for its own model.
        assertEquals(2, second().getExtendValue(), 0);
        // The first slot took the second's extend and was rebuilt from its data by the reloader.
        assertEquals(2, firstModel.getExtendValue(), 0);
        // A rebuilt mesh is a new list, not the one held before the load.
        assertNotSame(before, firstModel.getMainObject());
        assertFalse(firstModel.isDataLoading());
        assertEquals("cylinder.xml", firstModel.getFileName());
        assertEquals(-13, firstModel.getMinMaxXYZ()[0], 1e-3);
        assertEquals(9, firstModel.getMinMaxXYZ()[1], 1e-3);
        // The reloader fragment must have removed itself once it finished.
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof ModelReloaderOtherFragment);
        }
    }

    // ---- helpers

    private static Intent shareIntent(String text) {
        // The text is the slot letter followed by a file path.
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    /**
     * Adds up the vertices of every object in the slot's main mesh.
     */
    static int vertices(ModelElements model) {
        int n = 0;
        for (Object3D o : model.getMainObject()) {
            n += o.getGeometry().getNumVertices();
        }
        return n;
    }

    /** Lets the menu's slide animation run to its end. */
    private static void settle() {
        // Moves the main looper's clock on by one second, enough for the animation to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private View dialogView(int id) {
        // The load buttons, labels and loading panels live in the fragment tagged
        // "models_fragment".
        View v = fragment("models_fragment").getView().findViewById(id);
        // Fails at the lookup itself rather than with a null pointer later in the test.
        assertNotNull(v);
        return v;
    }

    private String label(int id) {
        // Trimmed so that padding spaces in the label do not affect the comparison.
        return ((TextView) dialogView(id)).getText().toString().trim();
    }
}
