/*
 * Supplies the shared test plumbing and uses it for one test per viewer job. The plumbing covers
 * GL draw recording, reflection reads, synthetic multi-touch events and clicks on preference rows.
 * GlDraws replaces two GLES20 draw calls with appends to a single static list. frame clears that
 * list, calls onDrawFrame with a null GL and copies the list out, so the counts belong to that
 * frame alone. lines and triangles split such a list, and indices predicts the index count of an
 * object tree for comparison. RenderingRulesTest imports these static helpers, so changing their
 * signatures affects both classes.
 */
package com.briroza.augmentedrealityviewer.app;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLES20;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.briroza.augmentedrealityviewer.app.preferences.PreferenceActivity;
import com.briroza.augmentedrealityviewer.app.preferences.edittext.RadiusDialogPreference;
import com.briroza.augmentedrealityviewer.app.preferences.folderchooser.XMLFolderChooserDialog;
import com.briroza.augmentedrealityviewer.app.preferences.list.DataFormatDialogPreference;
import com.briroza.augmentedrealityviewer.app.utils.Key;
import com.briroza.augmentedrealityviewer.app.viewer.simple.SimpleViewerRenderer;
import com.briroza.augmentedrealityviewer.app.viewer.simple.holder.SimpleViewerMenuStateHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import lib.rajawali.Object3D;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 16 to 25: the viewer's bars, menu entries, touch and drawing, each through the app's own
 * views. GL draws nothing here, so the frames' draw calls are recorded (GlDraws) and the
 * renderer's state is read from its fields.
 */
@Config(shadows = ViewerJobsTest.GlDraws.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerJobsTest extends AppHarness {

    /** Keeps the shader and texture ids of Robolectric's GLES20 and records each draw call. */
    @Implements(GLES20.class)
    public static class GlDraws extends ShadowGLES20 {
        /** One entry per draw: -1 for a line, else the number of triangle indices. */
        static final List<Integer> DRAWS = new ArrayList<>();

        /**
         * Every glDrawArrays call is recorded as one -1 marker, whatever its mode or count.
         */
        @Implementation
        protected static void glDrawArrays(int mode, int first, int count) {
            DRAWS.add(-1);
        }

        /**
         * Records the index count of each indexed draw; the mode and index type are not kept.
         */
        @Implementation
        protected static void glDrawElements(int mode, int count, int type, Buffer indices) {
            DRAWS.add(count);
        }
    }

    /** The draws of one frame. */
    static List<Integer> frame(SimpleViewerRenderer renderer) {
        // DRAWS is static and keeps draws from earlier frames and tests until cleared. The copy
        // returned does not change with later frames.
        GlDraws.DRAWS.clear();
        renderer.onDrawFrame(null);
        return new ArrayList<>(GlDraws.DRAWS);
    }

    private List<Integer> frame() {
        return frame(renderer());
    }

    /**
     * Counts the -1 line markers; for example, [-1, 36, -1] gives 2.
     */
    static int lines(List<Integer> draws) {
        int n = 0;
        for (int d : draws) {
            if (d == -1) {
                n++;
            }
        }
        return n;
    }

    /**
     * Keeps the index counts of the indexed draws in frame order and removes the markers; for
     * example, [-1, 36, -1, 12] gives [36, 12].
     */
    static List<Integer> triangles(List<Integer> draws) {
        List<Integer> t = new ArrayList<>(draws);
        t.removeIf(d -> d == -1);
        return t;
    }

    /** The triangle indices of an object and its children. */
    static int indices(Object3D o) {
        // A leaf counts its own indices. A parent counts nothing itself and only sums its
        // children's totals, recursively.
        int n = o.getNumChildren() == 0 ? o.getGeometry().getNumIndices() : 0;
        for (int i = 0; i < o.getNumChildren(); i++) {
            n += indices(o.getChildAt(i));
        }
        return n;
    }

    private Object rendererField(String name) throws Exception {
        return field(renderer(), name);
    }

    /**
     * Looks only at fields declared on the object's own class, so an inherited field throws
     * NoSuchFieldException. Primitive fields come back boxed, which is why callers cast.
     */
    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * The rotation centre angles as [x, y, z], the form compared with the preset angles.
     */
    static float[] centre(SimpleViewerRenderer renderer) throws Exception {
        return new float[]{(float) field(renderer, "mCenterXRotation"), (float) field(renderer, "mCenterYRotation"),
                (float) field(renderer, "mCenterZRotation")};
    }

    /** A touch on the viewer; xy holds each finger's x and y. */
    static void touch(View viewer, int action, float... xy) {
        // Each finger takes two values, so an odd trailing value is dropped.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow the array index, so the second pair is always pointer 1, the
            // pointer that SECOND_DOWN and SECOND_UP name.
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The event has zero times, no meta or button state, a precision of 1 on both axes and the
        // touchscreen source.
        MotionEvent e = MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        viewer.dispatchTouchEvent(e);
        // The event is returned to the pool after dispatch because it was obtained from it.
        e.recycle();
    }

    /**
     * The pointer index 1 is packed into the action's index bits, so the down and up events name
     * the second finger.
     */
    static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    /** Two fingers put down at (x1, y) and (x2, y), moved through each of the moves, then lifted. */
    static void twoFingers(View viewer, float x1, float x2, float y, float[]... moves) {
        // Order: first finger down, second finger down with both positions, each move, then the
        // second finger lifts at the last positions and the first finger lifts at its last place.
        // With no moves, both lifts use the start positions.
        touch(viewer, MotionEvent.ACTION_DOWN, x1, y);
        touch(viewer, SECOND_DOWN, x1, y, x2, y);
        float[] last = {x1, y, x2, y};
        for (float[] move : moves) {
            touch(viewer, MotionEvent.ACTION_MOVE, move);
            last = move;
        }
        touch(viewer, SECOND_UP, last);
        touch(viewer, MotionEvent.ACTION_UP, last[0], last[1]);
    }

    /**
     * Lets a call site write one move's four coordinates as a single array argument for
     * twoFingers.
     */
    static float[] at(float... xy) {
        return xy;
    }

    // 16
    @Test
    public void orientationBarAndDefaultButtonSetThePresetViews() throws Exception {
        launch();
        drawFrame();
        // A pan is made first, so the preset's reset of mTranslateX can be seen.
        twoFingers(view(R.id.surface_view), 100, 200, 100, at(120, 100, 220, 100));
        assertTrue((float) rendererField("mTranslateX") != 0);

        click(R.id.change_orientation_button);
        assertEquals(View.VISIBLE, view(R.id.orientation_bar).getVisibility());
        // The top view resets the pan and all three centre angles to 0.
        click(R.id.top_orientation_button);
        assertEquals(0f, (float) rendererField("mTranslateX"), 0);
        assertArrayEquals(new float[3], centre(renderer()), 0);
        // The accumulated rotation is checked against the identity only after a frame, within
        // 1e-6.
        drawFrame();
        float[] identity = new float[16];
        android.opengl.Matrix.setIdentityM(identity, 0);
        assertArrayEquals(identity, (float[]) field(rendererField("mAxis"), "mAccumulatedRotationMatrix"), 1e-6f);

        int[] buttons = {R.id.bottom_orientation_button, R.id.left_orientation_button, R.id.right_orientation_button,
                R.id.front_orientation_button, R.id.back_orientation_button, R.id.default_orientation_button};
        // The expected centre angles, one row per button in the same order. The button's resource
        // name labels a failing assertion.
        float[][] angles = {{-180, 0, 0}, {0, -90, 0}, {180, -90, 0}, {-90, -90, 0}, {90, -90, 0}, {-60, -60, -45}};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            assertArrayEquals(activity.getResources().getResourceEntryName(buttons[i]), angles[i], centre(renderer()), 0);
        }
    }

    // 17
    @Test
    public void screenShotButtonSavesTheNextFrameWithTheLogo() throws Exception {
        launch();
        File folder = new File(Environment.getExternalStorageDirectory(), "Briroza/Screenshoots");
        // The click alone writes no file.
        click(R.id.screen_shot_button);
        assertEquals(0, folder.list().length);
        // GL's rows start at the bottom of the screen: its first half is painted blue (RGBA bytes).
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (p, m, a) -> {
            if (m.getName().equals("glReadPixels")) {
                // The pixel buffer is glReadPixels' seventh argument.
                ByteBuffer pixels = (ByteBuffer) a[6];
                // The loop steps 4 bytes per pixel, so byte i + 2 is blue and byte i + 3 is alpha.
                for (int i = 0; i < pixels.capacity() / 2; i += 4) {
                    pixels.put(i + 2, (byte) 255);
                    pixels.put(i + 3, (byte) 255);
                }
            }
            return null;
        });
        renderer().onDrawFrame(gl);

        File[] shots = folder.listFiles();
        assertEquals(1, shots.length);
        // The file name must be the prefix followed by 8 digits, an underscore, 6 digits and
        // .jpeg.
        assertTrue(shots[0].getName(), shots[0].getName().matches("Screenshoot_\\d{8}_\\d{6}\\.jpeg"));
        Bitmap shot = BitmapFactory.decodeFile(shots[0].getPath());
        assertEquals(320, shot.getWidth());
        assertEquals(470, shot.getHeight());
        Bitmap logo = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_logo);
        // At (24, 24) the shot must match the logo's own pixel there.
        assertNear(logo.getPixel(24, 24), shot.getPixel(24, 24));
        // The pixel at y 460, near the image bottom, comes from the blue rows GL returned first.
        // The pixel at y 10, near the top, comes from the unfilled half and is black.
        assertNear(Color.BLUE, shot.getPixel(300, 460));
        assertNear(Color.BLACK, shot.getPixel(300, 10));
        // Only that frame is saved (a second capture would read from the null GL of drawFrame).
        drawFrame();
        assertEquals(1, folder.list().length);
    }

    /**
     * Compares red, green and blue, each within 39 steps, and ignores alpha, because JPEG
     * compression changes exact values.
     */
    private static void assertNear(int expected, int actual) {
        String message = Integer.toHexString(expected) + " != " + Integer.toHexString(actual);
        assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) < 40);
        assertTrue(message, Math.abs(Color.green(expected) - Color.green(actual)) < 40);
        assertTrue(message, Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }

    // 18
    @Test
    public void gridAndAxisButtonsDrawThemAsThePreferencesSay() {
        launch();
        // Neither the grid nor the axes are drawn by default.
        assertEquals(0, lines(frame()));
        click(R.id.show_grid_button);
        // The XY grid alone: 20 cells of each side need 21 lines each way.
        assertEquals(42, lines(frame()));
        click(R.id.show_axis_button);
        // The XZ grid is turned on and the Y axis off through the preferences, with no click on
        // the viewer.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("enable_xz_grid", true).putBoolean("enable_y_axis", false).apply();
        // Two grids of 42 lines each plus two axis lines; the frame reads the changed preferences
        // directly.
        assertEquals(42 + 42 + 2, lines(frame()));
        click(R.id.show_grid_button);
        // With the grid button off, only the 2 axis lines are left.
        assertEquals(2, lines(frame()));
    }

    // 19
    @Test
    public void removeViewsButtonGivesTheViewerTheWholeSpace() {
        launch();
        click(R.id.model_info_button);
        assertEquals(View.VISIBLE, view(R.id.model_info_view).getVisibility());
        // The viewer has weight 1 while the info panel shares the space. After the panels are
        // removed it has weight 2, and the menu state holder's flag is cleared too.
        assertEquals(1f, ((LinearLayout.LayoutParams) view(R.id.simple_viewer_view).getLayoutParams()).weight, 0);

        click(R.id.remove_views_button);
        assertEquals(View.GONE, view(R.id.model_info_view).getVisibility());
        assertEquals(2f, ((LinearLayout.LayoutParams) view(R.id.simple_viewer_view).getLayoutParams()).weight, 0);
        assertFalse(SimpleViewerMenuStateHolder.getInstance().isShowingModelInfo());
    }

    // 20
    @Test
    public void touchRotatesPansTwistsAndZooms() throws Exception {
        launch();
        float length = (float) field(view(R.id.surface_view), "mObjectLength");
        // One finger: a 20 by 10 pixel drag turns by 12.5 and 6.25 degrees, used by the next frame.
        View viewer = view(R.id.surface_view);
        touch(viewer, MotionEvent.ACTION_DOWN, 100, 100);
        touch(viewer, MotionEvent.ACTION_MOVE, 120, 110);
        // Both axes take 0.625 degrees per pixel: 20 pixels give 12.5 degrees and 10 pixels give
        // 6.25.
        assertEquals(12.5f, (float) rendererField("mDeltaXRotation"), 1e-4);
        assertEquals(6.25f, (float) rendererField("mDeltaYRotation"), 1e-4);
        drawFrame();
        // The frame consumes the delta and resets it to 0.
        assertEquals(0f, (float) rendererField("mDeltaXRotation"), 0);
        touch(viewer, MotionEvent.ACTION_UP, 120, 110);

        // Two fingers moving together pan, in units of the model's size.
        twoFingers(viewer, 100, 200, 100, at(120, 100, 220, 100));
        // A joint 20 pixel shift on x gives 20 * length / 300. The fingers never moved on y, so
        // mTranslateY stays 0.
        assertEquals(20 * length / 300, (float) rendererField("mTranslateX"), 1e-4);
        assertEquals(0f, (float) rendererField("mTranslateY"), 0);

        // One finger still, the other turning round it: a twist about Z of atan(20/100).
        twoFingers(viewer, 100, 200, 100, at(100, 100, 200, 120));
        // atan(20 / 100) is about 11.31 degrees, compared within 0.01.
        assertEquals(Math.toDegrees(Math.atan(0.2)), (float) rendererField("mDeltaZRotation"), 1e-2);
        drawFrame();

        // A pinch: once it has begun at 340 pixels, spreading to 440 brings the camera closer by that ratio.
        twoFingers(viewer, 50, 350, 200, at(50, 200, 390, 200), at(50, 200, 490, 200));
        float[] view = (float[]) rendererField("mViewMatrix");
        // Index 14 of the column-major 4x4 view matrix is its z translation.
        assertEquals(-first().getCameraPosition() * 340 / 440, view[14], 1e-4);
        assertEquals(20 * length / 300, (float) rendererField("mTranslateX"), 1e-4);
    }

    // 21
    @Test
    public void colourScaleShowsMinMaxAndUnitOverThePalette() {
        launch();
        View scale = view(R.id.color_scale_view);
        // The scale is enabled while only the default model is loaded, so it must stay hidden.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("enable_color_scale", true).apply();
        // default.obj holds no data: nothing to scale.
        assertEquals(View.GONE, scale.getVisibility());

        load(true, R.id.fragment_model_list_xml_btn, "polar");
        assertEquals(View.VISIBLE, scale.getVisibility());
        assertEquals("0", ((TextView) view(R.id.min_value)).getText().toString());
        assertEquals("6", ((TextView) view(R.id.max_value)).getText().toString());
        assertEquals("dB", ((TextView) view(R.id.unit_value)).getText().toString());
        // The scale image must come from the first palette resource id.
        assertEquals(Key.ID_COLOR_MIRE[0], shadowOf(((ImageView) view(R.id.color_scale_image)).getDrawable()).getCreatedFromResId());

        // Turning the preference off hides the scale at once, with no reload.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("enable_color_scale", false).apply();
        assertEquals(View.GONE, scale.getVisibility());
    }

    // 22
    @Test
    public void preferencesScreenStoresWhatTheViewerReads() {
        launch();
        openModelsDialog();
        click(R.id.preferences_button);
        // The click starts PreferenceActivity by intent. The intent is taken from the shadow and
        // the activity is built by hand from it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreferenceActivity.class.getName(), intent.getComponent().getClassName());
        // The preferences cover the viewer, which a device stops, with the models dialog used.
        controller.pause().stop();
        PreferenceActivity prefs = Robolectric.buildActivity(PreferenceActivity.class, intent).setup().get();
        assertTrue(prefs.findPreference("xml_folder_path") instanceof XMLFolderChooserDialog);
        assertTrue(prefs.findPreference("selected_data_format_preference") instanceof DataFormatDialogPreference);
        for (String key : new String[]{"obj_folder_path", "ffs_folder_path", "lxd_folder_path", "grid_width_edit_text_value",
                "grid_height_edit_text_value", "grid_step_edit_text_value", "grid_offset_edit_text_value",
                "x_axis_size_edit_text_value", "axis_width_edit_text_value", "phi_step_edit_text_value",
                "theta_step_edit_text_value", "enable_xy_grid", "enable_x_axis", "enable_common_center", "enable_color_scale"}) {
            assertNotNull(key, prefs.findPreference(key));
        }
        assertTrue(prefs.findPreference("radius_edit_text_value") instanceof RadiusDialogPreference);

        // A radius of 40, typed in its dialog, and the box that makes the loaders use it.
        Dialog radius = openPreference(prefs, "radius_edit_text_value");
        ((EditText) radius.findViewById(R.id.preference_edit_text)).setText("99999999999");   // past the int range
        ((EditText) radius.findViewById(R.id.preference_edit_text)).setText("40");
        // OK stores only the last text, 40, which replaced the out-of-range text.
        radius.findViewById(R.id.ok_preference_edit_text_button).performClick();
        // A signed value past the int range leaves the stored one.
        Dialog offset = openPreference(prefs, "grid_offset_edit_text_value");
        ((EditText) offset.findViewById(R.id.preference_edit_text)).setText("-99999999999");
        offset.findViewById(R.id.ok_preference_edit_text_button).performClick();
        assertEquals("-100", prefs.findPreference("grid_offset_edit_text_value").getSummary());
        // The checkbox row is toggled by its click; no dialog is used.
        openPreference(prefs, "enable_radius_edit_text");
        assertTrue(((CheckBoxPreference) prefs.findPreference("enable_radius_edit_text")).isChecked());
        prefs.finish();
        // Back to the viewer through restart and resume, as after leaving the preferences.
        controller.restart().resume();

        load(true, R.id.fragment_model_list_xml_btn, "polar");
        assertEquals("polar.xml", first().getFileName());
        // The loader used the stored radius of 40 because the checkbox is set.
        assertEquals(40.0, first().getRadiusOffsetValue(), 0);
    }

    /** Clicks a preference's row on the preference screen; returns the dialog it opened, if any. */
    static Dialog openPreference(PreferenceActivity prefs, String key) {
        // Finds the row by preference key, clicks it and idles so any dialog is shown. It then
        // returns whatever dialog the shadow last saw shown, and fails with the key if no row
        // matches.
        ListView list = prefs.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                list.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return ShadowDialog.getLatestDialog();
            }
        }
        throw new AssertionError(key);
    }

    // 23
    @Test
    public void helpButtonShowsHelpUntilATap() {
        launch();
        click(R.id.help_button);
        DialogFragment help = (DialogFragment) fragment("help_fragment");
        assertTrue(help instanceof HelpFragment);
        assertEquals(activity.getString(R.string.fragment_dialog_help_desc),
                ((TextView) help.getView().findViewById(R.id.fragment_dialog_help_text)).getText().toString());
        assertTrue(help.getDialog().isShowing());
        // A tap on the fragment's view closes it. After idling, the tag lookup returns null.
        help.getView().performClick();
        ShadowLooper.idleMainLooper();
        assertNull(fragment("help_fragment"));
    }

    // 24
    @Test
    public void aboutButtonShowsVersionAndDateUntilATap() {
        launch();
        click(R.id.about_button);
        DialogFragment about = (DialogFragment) fragment("about_fragment");
        assertTrue(about instanceof AboutFragment);
        String text = ((TextView) about.getView().findViewById(R.id.fragment_dialog_about_text)).getText().toString();
        assertTrue(text, text.contains("Version 1.7") && text.contains("May 20, 2020"));
        about.getView().performClick();
        ShadowLooper.idleMainLooper();
        // As with help, a tap removes the fragment once the looper is idled.
        assertNull(fragment("about_fragment"));
    }

    // 25
    @Test
    public void framesDrawGridAxesBothSlotsImageAndCurveSquare() throws Exception {
        launch();
        // polar.xml with a flat picture beside the data.
        write("Data_XML", "imaged.xml", read("Data_XML", "polar.xml").replace("</Name>",
                "</Name><Image><Path>cube.png</Path><Xsize>4</Xsize><Ysize>4</Ysize></Image>"));
        // The Path holds just a file name, so the picture is copied beside imaged.xml.
        Files.copy(new File(dataPath("Data_OBJ", "cube.png")).toPath(), new File(dataPath("Data_XML", "cube.png")).toPath());
        load(false, R.id.fragment_model_list_xml_btn, "imaged");
        assertNotNull(second().getImageSquare());

        click(R.id.show_grid_button);
        click(R.id.show_axis_button);
        // The plot panel is opened so its Z curve square checkbox can be clicked.
        click(R.id.plot_button);
        view(R.id.plot_show_z_curve_square).performClick();
        assertTrue(((CheckBox) view(R.id.plot_show_z_curve_square)).isChecked());
        Object3D square = SimpleViewerMenuStateHolder.getInstance().getCurveSquareObject();
        assertNotNull(square);

        List<Integer> draws = frame();
        // 42 grid lines plus 3 axis lines, with the grid and axis buttons on and the default
        // preferences.
        assertEquals(42 + 3, lines(draws));
        // Equal transparencies: the second slot's picture, then the main objects, the second first.
        assertEquals(Arrays.asList(indices(second().getImageSquare().getObject()), indices(second().getMainObject().get(0)),
                indices(first().getMainObject().get(0)), indices(square)), triangles(draws));
        // Every frame draws it all again.
        assertEquals(draws, frame());
    }
}
