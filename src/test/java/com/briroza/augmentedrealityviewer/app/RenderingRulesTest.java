/*
 * Checks, on Robolectric, the rules beneath the viewer's visible jobs by driving the real activity
 * through the harness and ViewerJobsTest's static touch, frame and reflection helpers. Each test
 * acts through views, dialogs or synthetic touch events, then reads the renderer's private fields
 * (slot models, pan, rotation deltas, view matrix) by reflection, or counts the draws recorded for
 * one frame. Model flags are checked twice: right after an action, where they are cleared, and
 * after the next drawn frame, which is where they are set again. The preference tests build a
 * separate PreferenceActivity and check what its dialogs write to the default SharedPreferences.
 */
package com.briroza.augmentedrealityviewer.app;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briroza.augmentedrealityviewer.app.preferences.PreferenceActivity;
import com.briroza.augmentedrealityviewer.app.viewer.rendering.Model;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.briroza.augmentedrealityviewer.app.ViewerJobsTest.SECOND_DOWN;
import static com.briroza.augmentedrealityviewer.app.ViewerJobsTest.SECOND_UP;
import static com.briroza.augmentedrealityviewer.app.ViewerJobsTest.at;
import static com.briroza.augmentedrealityviewer.app.ViewerJobsTest.centre;
import static com.briroza.augmentedrealityviewer.app.ViewerJobsTest.field;
import static com.briroza.augmentedrealityviewer.app.ViewerJobsTest.frame;
import static com.briroza.augmentedrealityviewer.app.ViewerJobsTest.lines;
import static com.briroza.augmentedrealityviewer.app.ViewerJobsTest.openPreference;
import static com.briroza.augmentedrealityviewer.app.ViewerJobsTest.touch;
import static com.briroza.augmentedrealityviewer.app.ViewerJobsTest.triangles;
import static com.briroza.augmentedrealityviewer.app.ViewerJobsTest.twoFingers;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules under the viewer's jobs: how the renderer drives viewer.rendering.Model's flags, the
 * touch thresholds and locks, the colour scale over two slots, and the preference dialogs' storage.
 */
@Config(shadows = ViewerJobsTest.GlDraws.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenderingRulesTest extends AppHarness {

    /**
     * Reads the renderer's Model for one slot by reflection: true reads mFirstModel and false
     * reads mSecondModel. A renamed field makes field throw NoSuchFieldException.
     */
    private Model model(boolean first) throws Exception {
        return (Model) field(renderer(), first ? "mFirstModel" : "mSecondModel");
    }

    /**
     * The horizontal pan is stored boxed in the renderer's private field, so it is unboxed here.
     * Only a two-finger drag moves it off zero.
     */
    private float translateX() throws Exception {
        return (float) field(renderer(), "mTranslateX");
    }

    /**
     * Both fingers start at y 100, at x 100 and 200, and shift 30 pixels right together. The
     * assertion makes a non-zero pan a precondition, so a later reset or a kept pan is a real
     * change and not the default.
     */
    private void pan() throws Exception {
        twoFingers(view(R.id.surface_view), 100, 200, 100, at(130, 100, 230, 100));
        assertTrue(translateX() != 0);
    }

    @Test
    public void aLoadClearsTheModelFlagsAndItsFirstFrameReinitsInTheDefaultView() throws Exception {
        launch();
        drawFrame();
        assertTrue(model(true).isModelLoaded());
        // The pan sets a translation that is not the default, so the reset after the load can be
        // seen.
        pan();
        // Loading into the second slot clears the model flag of both slots. The second slot's
        // texture flag stays set, as the assertions show.
        load(false, R.id.fragment_model_list_xml_btn, "polar");
        assertFalse(model(true).isModelLoaded());
        assertFalse(model(false).isModelLoaded());
        assertTrue(model(false).isTextureLoaded());

        // Only a drawn frame sets the flags again. The same frame resets the translation to 0 and
        // the centre angles to -60, -60, -45, the angles the default orientation button also
        // gives.
        drawFrame();
        assertTrue(model(true).isModelLoaded());
        assertTrue(model(false).isModelLoaded());
        assertEquals(0f, translateX(), 0);
        assertArrayEquals(new float[]{-60, -60, -45}, centre(renderer()), 0);
    }

    @Test
    public void colourScaleChangeAndReloadClearBothFlagsAndKeepTheView() throws Exception {
        launch();
        load(true, R.id.fragment_model_list_xml_btn, "polar");
        drawFrame();
        pan();
        float translation = translateX();

        // The palette button is inside the model info panel, so the panel is opened first. The
        // palette change clears both the model flag and the texture flag of the first slot.
        click(R.id.model_info_button);
        click(R.id.commons_mire_color_btn);
        assertFalse(model(true).isModelLoaded());
        assertFalse(model(true).isTextureLoaded());
        drawFrame();
        assertTrue(model(true).isModelLoaded());
        assertTrue(model(true).isTextureLoaded());
        // The new palette is what the frame uploaded.
        Map<?, ?> textures = (Map<?, ?>) field(model(true), "mTextureIds");
        // The texture map holds exactly one key, the first slot's current texture, so no second
        // texture is kept beside the new one.
        assertEquals(Collections.singleton(first().getMainObjectTexture().get(0)), textures.keySet());
        // Unlike a load, a palette change keeps the pan.
        assertEquals(translation, translateX(), 0);

        click(R.id.reload_data_button);
        // The looper is idled before the flags are read. After the redraw, the pan still equals
        // the value saved before the palette change.
        idle();
        assertFalse(model(true).isModelLoaded());
        assertFalse(model(true).isTextureLoaded());
        drawFrame();
        assertTrue(model(true).isModelLoaded());
        assertEquals(translation, translateX(), 0);
    }

    @Test
    public void anEmptiedSlotDrawsNothing() throws Exception {
        launch();
        // With only the default model loaded, a frame makes one indexed draw. That list is kept
        // for comparison after the second slot is emptied.
        List<Integer> firstOnly = triangles(frame(renderer()));
        assertEquals(1, firstOnly.size());
        load(false, R.id.fragment_model_list_xml_btn, "polar");
        // A model in the second slot adds exactly one more indexed draw.
        assertEquals(2, triangles(frame(renderer())).size());

        // The models dialog is opened again for each delete. Emptying the second slot brings back
        // the same list of index counts as before the load, not just the same length.
        openModelsDialog().findViewById(R.id.delete_second_data_model_button).performClick();
        idle();
        assertFalse(second().isMainModelLoaded());
        assertEquals(firstOnly, triangles(frame(renderer())));
        openModelsDialog().findViewById(R.id.delete_first_data_model_button).performClick();
        idle();
        // With both slots emptied, no indexed draw is left. Line draws are not checked here.
        assertTrue(triangles(frame(renderer())).isEmpty());
    }

    @Test
    public void touchThresholdsAndGestureLocks() throws Exception {
        launch();
        View viewer = view(R.id.surface_view);
        // A finger jumping 30 pixels or more between two events does not turn the model.
        touch(viewer, MotionEvent.ACTION_DOWN, 100, 100);
        touch(viewer, MotionEvent.ACTION_MOVE, 140, 100);
        assertEquals(0f, (float) field(renderer(), "mDeltaXRotation"), 0);
        // The finger is lifted, so the three-finger move starts with no gesture in progress.
        touch(viewer, MotionEvent.ACTION_UP, 140, 100);
        // Three fingers are ignored.
        touch(viewer, MotionEvent.ACTION_MOVE, 10, 10, 50, 50, 90, 90);
        assertEquals(0f, translateX(), 0);

        // A pan keeps panning while the fingers spread: no zoom. Once they rest, a twist turns.
        float[] viewMatrix = ((float[]) field(renderer(), "mViewMatrix")).clone();
        // The pan unit is the object length, which is read from the surface view and not from the
        // renderer.
        float length = (float) field(viewer, "mObjectLength");
        // The left finger's x goes 50, 60, 40, 30 while the finger gap grows from 300 to 430, then
        // wobbles by half a pixel. The last move drops the right finger 20 pixels with the left
        // one still, which turns the model about Z.
        twoFingers(viewer, 50, 350, 200, at(60, 200, 360, 200), at(40, 200, 440, 200), at(30, 200, 460, 200),
                at(30, 200, 460.5f, 200), at(30, 200, 460, 220));
        // An unchanged view matrix means the spreading fingers never zoomed.
        assertArrayEquals(viewMatrix, (float[]) field(renderer(), "mViewMatrix"), 0);
        // The left finger's x steps add up to 10 - 20 - 10 = -20 pixels, taken in the same length
        // / 300 unit as the other pans.
        assertEquals((10 - 20 - 10) * length / 300, translateX(), 1e-4);
        assertTrue((float) field(renderer(), "mDeltaZRotation") != 0);
    }

    /**
     * On a screen of density 2: a small parallel drag of two fingers turns nothing, and the drag
     * pans; once a pinch has begun, a wobble of a few pixels keeps the zoom.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void twoFingerRulesOnADenseScreen() throws Exception {
        launch();
        View viewer = view(R.id.surface_view);
        float length = (float) field(viewer, "mObjectLength");
        // The finger axis (-100, -2) before and after a 3 pixel drag: its cosine rounds just over 1.
        touch(viewer, MotionEvent.ACTION_DOWN, 100, 100);
        touch(viewer, SECOND_DOWN, 100, 100, 200, 102);
        // Both fingers move 3 pixels right in parallel, so the axis between them stays (-100, -2).
        touch(viewer, MotionEvent.ACTION_MOVE, 103, 100, 203, 102);
        assertEquals(0f, (float) field(renderer(), "mDeltaZRotation"), 0);
        // After 23 pixels of parallel drag in all, the pan is 10 * length / 300. On the
        // default-density screen, a 20 pixel drag gives 20 * length / 300.
        touch(viewer, MotionEvent.ACTION_MOVE, 123, 100, 223, 102);
        assertEquals(10 * length / 300, translateX(), 1e-4);
        touch(viewer, SECOND_UP, 123, 100, 223, 102);
        // Both fingers are lifted in order before the pinch, so it starts a new gesture.
        touch(viewer, MotionEvent.ACTION_UP, 123, 100);

        drawFrame();
        // The matrix is copied after a frame. The finger gap then goes 400, 550, 554, and the
        // matrix must come out equal to this copy.
        float[] viewMatrix = ((float[]) field(renderer(), "mViewMatrix")).clone();
        twoFingers(viewer, 50, 450, 200, at(50, 200, 600, 200), at(50, 200, 604, 200));
        assertArrayEquals(viewMatrix, (float[]) field(renderer(), "mViewMatrix"), 0);
    }

    /** A viewer re-created, as on a rotation, leaves the palette to the new one. */
    @Test
    public void aReplacedViewerNoLongerFollowsThePalette() throws Exception {
        launch();
        load(true, R.id.fragment_model_list_xml_btn, "polar");
        drawFrame();
        // The renderer's Model from before recreate is kept, so its flags can still be checked
        // once the new activity has taken over.
        Model old = model(true);
        recreate();
        click(R.id.model_info_button);
        click(R.id.commons_mire_color_btn);
        // The old Model's model flag is still set after the palette change made in the new
        // activity.
        assertTrue(old.isModelLoaded());
    }

    @Test
    public void colourScaleSpansBothSlotsWithTheFirstSlotsUnit() {
        launch();
        // The colour scale is enabled before either load. With a cylinder in the first slot and a
        // planar set in the second, the range reads 0 to 6 and the unit is V/m. With polar alone,
        // the other colour-scale test sees dB.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("enable_color_scale", true).apply();
        load(true, R.id.fragment_model_list_xml_btn, "cylinder");
        load(false, R.id.fragment_model_list_xml_btn, "planar");
        assertEquals(View.VISIBLE, view(R.id.color_scale_view).getVisibility());
        assertEquals("0", ((TextView) view(R.id.min_value)).getText().toString());
        assertEquals("6", ((TextView) view(R.id.max_value)).getText().toString());
        assertEquals("V/m", ((TextView) view(R.id.unit_value)).getText().toString());
    }

    /** Types text in an integer preference's dialog, then presses OK or cancel. */
    private static void enter(PreferenceActivity prefs, String key, String text, boolean ok) {
        Dialog dialog = openPreference(prefs, key);
        ((EditText) dialog.findViewById(R.id.preference_edit_text)).setText(text);
        dialog.findViewById(ok ? R.id.ok_preference_edit_text_button : R.id.cancel_preference_edit_text_button).performClick();
        // The looper is idled so the OK or cancel handling has run before the caller reads the
        // preferences.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Finds the row whose preference has the key and builds its view through the adapter to read
     * the summary text. If no row has the key, it fails with an AssertionError naming the key.
     */
    private static String summary(PreferenceActivity prefs, String key) {
        ListView list = prefs.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                // The row is built with a null convertView, so it reflects the current preference
                // and not a recycled row.
                View row = list.getAdapter().getView(i, null, list);
                return ((TextView) row.findViewById(android.R.id.summary)).getText().toString();
            }
        }
        throw new AssertionError(key);
    }

    @Test
    public void integerDialogsStoreIntsAndOnlyTheUnsignedOnesClamp() throws Exception {
        launch();
        // The grid is turned on, so a frame draws grid lines that can be counted after the step
        // changes.
        click(R.id.show_grid_button);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        // The preference screen is built beside the viewer, which is still running, and the
        // viewer's next frame is counted right after the step changes.
        PreferenceActivity prefs = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        // Cancel stores nothing: the key stays absent, not 0 or 5.
        enter(prefs, "grid_step_edit_text_value", "5", false);
        assertFalse(sp.contains("grid_step_edit_text_value"));
        enter(prefs, "grid_step_edit_text_value", "10", true);
        assertEquals(10, sp.getInt("grid_step_edit_text_value", 0));
        // The viewer rebuilds its grid at once: 10 cells a side.
        assertEquals(22, lines(frame(renderer())));

        // A width of -5 is stored as 0. The -1 default shows that a value was written.
        enter(prefs, "grid_width_edit_text_value", "-5", true);
        assertEquals(0, sp.getInt("grid_width_edit_text_value", -1));
        // A lone minus sign also stores 0 in the offset.
        enter(prefs, "grid_offset_edit_text_value", "-", true);
        assertEquals(0, sp.getInt("grid_offset_edit_text_value", -1));
        // The offset keeps a real negative value, -5, unlike the width.
        enter(prefs, "grid_offset_edit_text_value", "-5", true);
        assertEquals(-5, sp.getInt("grid_offset_edit_text_value", 0));
        // The screen is finished and built again, so its rows come from storage alone.
        prefs.finish();

        // Opened again over the stored ints, the screen shows them in its rows.
        prefs = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        // The summaries show the stored ints as decimal text, the negative sign included.
        assertEquals("10", summary(prefs, "grid_step_edit_text_value"));
        assertEquals("-5", summary(prefs, "grid_offset_edit_text_value"));
    }

    /** Clicks a folder of the chooser's list. */
    private static void pick(Dialog chooser, String name) {
        // Finds the entry whose File name matches and clicks it through the list. If no entry
        // matches, it fails with the name.
        ListView list = chooser.findViewById(R.id.folder_list_dialog);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((File) list.getAdapter().getItem(i)).getName().equals(name)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void folderChooserStoresTheBrowsedFolderOnlyOnOk() {
        launch();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        // The expected paths are built on the external storage root of the test environment.
        String briroza = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Briroza";
        // The default folder path is already stored after launch, before any preference screen is
        // opened.
        assertEquals(briroza + "/Data_XML", sp.getString("xml_folder_path", null));
        PreferenceActivity prefs = Robolectric.buildActivity(PreferenceActivity.class).setup().get();

        Dialog chooser = openPreference(prefs, "xml_folder_path");
        // Moves from Data_XML up to its parent folder, where Data_OBJ is listed.
        chooser.findViewById(R.id.parent_folder_button).performClick();
        pick(chooser, "Data_OBJ");
        // Cancel after browsing leaves the stored path at Data_XML.
        chooser.findViewById(R.id.cancel_folder_choose).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(briroza + "/Data_XML", sp.getString("xml_folder_path", null));

        chooser = openPreference(prefs, "xml_folder_path");
        chooser.findViewById(R.id.parent_folder_button).performClick();
        pick(chooser, "Data_OBJ");
        // The title follows the browsed folder before OK is pressed.
        assertEquals(briroza + "/Data_OBJ", ((TextView) chooser.findViewById(R.id.title_text)).getText().toString());
        chooser.findViewById(R.id.ok_folder_choose).performClick();
        ShadowLooper.idleMainLooper();
        // Only OK writes the browsed folder into the preference.
        assertEquals(briroza + "/Data_OBJ", sp.getString("xml_folder_path", null));
    }
}
