package com.briroza.augmentedrealityviewer.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.briroza.augmentedrealityviewer.app.model.holder.ModelElements;
import com.briroza.augmentedrealityviewer.app.plot.xy.XYPlot2;
import com.briroza.augmentedrealityviewer.app.utils.Key;
import com.briroza.augmentedrealityviewer.app.utils.Texture;
import com.briroza.augmentedrealityviewer.app.viewer.simple.holder.SimpleViewerMenuStateHolder;

import org.junit.Test;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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
 * Jobs 8 to 15: the model info pane and its controls, the palette, the 2D and 3D parameters, the
 * plots, the curve square and the frequency bar, each driven through the app's own views.
 */
public class ModelInfoAndPlotsTest extends AppHarness {
    private static final int XML = R.id.fragment_model_list_xml_btn;

    /** Job 8: names, description, min/max with unit and point counts, or "no data". */
    @Test
    public void modelInfoPaneShowsEachSlot() {
        launch();
        click(R.id.model_info_button);
        assertEquals(View.VISIBLE, view(R.id.model_info_view).getVisibility());
        assertTrue(SimpleViewerMenuStateHolder.getInstance().isShowingModelInfo());
        assertEquals("default.obj", text(slotPane(true), R.id.model_name));
        assertNull(slotPane(true).findViewById(R.id.model_info_min_value_text_field));
        assertEquals("No model loaded", ((TextView) slotPane(false).getChildAt(0)).getText().toString());

        load(false, XML, "polar");
        ViewGroup second = slotPane(false);
        assertEquals("polar.xml", text(second, R.id.model_name));
        assertEquals("Polar sample (R0/B0/A0)", text(second, R.id.model_description_text_view));
        assertEquals("0 dB", text(second, R.id.model_info_min_value_text_field));
        assertEquals("6 dB", text(second, R.id.model_info_max_value_text_field));
        assertEquals("12", text(second, R.id.model_info_nb_point_measures_text_view));

        click(R.id.model_info_button);
        assertEquals(View.GONE, view(R.id.model_info_view).getVisibility());
        assertFalse(SimpleViewerMenuStateHolder.getInstance().isShowingModelInfo());
    }

    /** Job 9: the pane's check boxes, seek bar and edit text are stored in the slot. */
    @Test
    public void showTextureAndTransparencyControlsAreStoredInTheSlot() {
        launch();
        load(true, XML, "polar");
        click(R.id.model_info_button);
        ViewGroup pane = slotPane(true);
        pane.findViewById(R.id.model_show_cb).performClick();
        pane.findViewById(R.id.model_info_show_texture).performClick();
        drag(pane.findViewById(R.id.model_transparency_sb), 40);
        drawFrame();

        assertFalse(first().isShowingMainObject());
        assertFalse(first().isShowingTexture());
        assertEquals(40f, first().getMainObjectTransparency(), 0f);
        assertEquals("40", text(pane, R.id.model_transparency_edit_text));

        pane.findViewById(R.id.model_show_cb).performClick();
        assertTrue(first().isShowingMainObject());
    }

    /** Rule under job 9: the typed transparency is clamped to 0..100, an empty field counts as 0. */
    @Test
    public void typedTransparencyIsClampedAndEmptyMeansOpaque() {
        launch();
        load(true, XML, "polar");
        click(R.id.model_info_button);
        EditText field = slotPane(true).findViewById(R.id.model_transparency_edit_text);
        SeekBar bar = slotPane(true).findViewById(R.id.model_transparency_sb);

        field.setText("150");
        assertEquals(100f, first().getMainObjectTransparency(), 0f);
        assertEquals(100, bar.getProgress());

        field.setText("");
        assertEquals(0f, first().getMainObjectTransparency(), 0f);
        assertEquals(0, bar.getProgress());

        // Typed from its point: "." is not a number yet, ".5" is.
        type(field, ".5");
        assertEquals(0.5f, first().getMainObjectTransparency(), 0f);
    }

    /** Job 10: the mire colour button cycles the scale, stores it and retextures both models. */
    @Test
    public void paletteButtonCyclesTheColourScale() {
        launch();
        load(true, XML, "polar");
        load(false, XML, "cylinder");
        click(R.id.model_info_button);
        ArrayList<Texture> before = first().getMainObjectTexture();

        click(R.id.commons_mire_color_btn);
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("color_mire_preference", 0));
        assertNotSame(before, first().getMainObjectTexture());
        assertSame(first().getMainObjectTexture(), second().getMainObjectTexture());
        assertEquals(Key.ID_COLOR_MIRE[1], shadowOf(((ImageView) view(R.id.color_scale_image)).getDrawable()).getCreatedFromResId());
        drawFrame();

        click(R.id.commons_mire_color_btn);
        click(R.id.commons_mire_color_btn);
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(activity).getInt("color_mire_preference", -1));
    }

    /** Job 11: 2D data: the shared extend bar and the frequency spinner reload the model. */
    @Test
    public void twoDimensionalParametersReloadTheModel() {
        launch();
        load(true, XML, "planar");
        click(R.id.model_info_button);
        assertEquals(View.VISIBLE, view(R.id.commons_extends).getVisibility());
        ArrayList<Object3D> mesh = first().getMainObject();
        double[] extent = first().getMinMaxXYZ();

        drag(view(R.id.commons_extends).findViewById(R.id.extends_sb_all), 5);
        assertEquals(5, first().getExtendValue(), 0);
        assertNotNull(fragment("first_reload_task_fragment_tag"));
        idle();
        assertEquals("File Loaded", ShadowToast.getTextOfLatestToast());
        assertNotSame(mesh, first().getMainObject());
        // The extend scales the heights of the 2D surface: 20 by default, now 5.
        assertEquals(20, extent[5], 0);
        assertEquals(5, first().getMinMaxXYZ()[5], 0);

        Spinner spinner = slotPane(true).findViewById(R.id.frequencies_spinner);
        spinner.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, first().getSelectedFrequency());
        idle();
        assertEquals(-5, first().getData().getMinOfAll(), 0);
        assertEquals("-5", text(slotPane(true), R.id.model_info_min_value_text_field).split(" ")[0]);
    }

    /** Job 12: 3D data: extend, offsets, sector cut and the reload button. */
    @Test
    public void threeDimensionalParametersReloadTheModel() {
        launch();
        load(true, XML, "polar");
        click(R.id.model_info_button);
        ViewGroup pane = slotPane(true);
        double[] extent = first().getMinMaxXYZ();
        ((EditText) pane.findViewById(R.id.extends_edit_text)).setText("4");
        // Typed key by key, its first keystroke "-" not a number yet.
        type(pane.findViewById(R.id.offset_angle_edit_text), "-30");
        ((EditText) pane.findViewById(R.id.offset_radius_edit_text)).setText("20");
        pane.findViewById(R.id.model_info_front_cut_check_box).performClick();
        ((EditText) pane.findViewById(R.id.model_info_begin_cut_angle_edit_text)).setText("90");
        ((EditText) pane.findViewById(R.id.model_info_end_cut_angle_edit_text)).setText("270");
        pane.findViewById(R.id.reload_data_button).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(fragment("first_reload_task_fragment_tag"));
        idle();

        assertEquals("File Loaded", ShadowToast.getTextOfLatestToast());
        assertEquals(4, first().getExtendValue(), 0);
        assertEquals(-30, first().getAngleOffsetValue(), 0);
        assertEquals(20, first().getRadiusOffsetValue(), 0);
        assertTrue(first().getCutSelection());
        assertEquals(90, first().getAngleBegin());
        assertEquals(270, first().getAngleEnd());
        assertFalse(java.util.Arrays.equals(extent, first().getMinMaxXYZ()));
    }

    /**
     * Rule under job 12: a viewer re-created while a reload runs shows the reload's panel, and
     * its cancel button stops the reload.
     */
    @Test
    public void reloadPanelFollowsARecreatedViewer() {
        launch();
        load(true, XML, "polar");
        click(R.id.model_info_button);
        slotPane(true).findViewById(R.id.reload_data_button).performClick();
        ShadowLooper.idleMainLooper();
        // The reload is held back until the viewer is re-created.
        Runnable reload = queuedTasks.remove(0);
        recreate();
        queuedTasks.add(reload);
        View panel = view(R.id.fragment_model_info_panel_loading);
        assertEquals(View.VISIBLE, panel.getVisibility());
        panel.findViewById(R.id.progress_cancel_button).performClick();
        idle();
        assertEquals("Loading cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(first().isDataLoading());
        assertNull(fragment("first_reload_task_fragment_tag"));
    }

    /**
     * A sector cut one column wide has no faces to draw: the reload ends with an empty mesh
     * instead of writing faces forever (run on its own thread, so a hang fails the test).
     */
    @Test
    public void sectorCutOneColumnWideReloadsWithNoFaces() throws Exception {
        launch();
        load(true, XML, "polar");
        click(R.id.model_info_button);
        ViewGroup pane = slotPane(true);
        pane.findViewById(R.id.model_info_front_cut_check_box).performClick();
        ((EditText) pane.findViewById(R.id.model_info_begin_cut_angle_edit_text)).setText("0");
        ((EditText) pane.findViewById(R.id.model_info_end_cut_angle_edit_text)).setText("90");
        pane.findViewById(R.id.reload_data_button).performClick();
        ShadowLooper.idleMainLooper();
        Thread reload = new Thread(queuedTasks.remove(0));
        reload.setDaemon(true);
        reload.start();
        reload.join(30000);
        assertFalse("the reload does not end", reload.isAlive());
        idle();

        assertEquals("File Loaded", ShadowToast.getTextOfLatestToast());
        assertEquals(0, first().getMainObject().get(0).getGeometry().getNumIndices());
    }

    /**
     * Sector cuts of a cylinder, across 0 degrees and from 90 to 270 degrees, and of a single ring
     * of polar points: each reloads, and the cylinder's sector is drawn at its own angles.
     */
    @Test
    public void sectorCutsOfACylinderAndOfASingleRingReload() throws IOException {
        launch();
        load(true, XML, "cylinder");
        click(R.id.model_info_button);
        reloadWithCut(270, 90);
        assertEquals("File Loaded", ShadowToast.getTextOfLatestToast());
        reloadWithCut(90, 270);
        assertEquals("File Loaded", ShadowToast.getTextOfLatestToast());
        // The columns at 90 and 180 degrees: nothing on the +X side.
        assertEquals(0, first().getMinMaxXYZ()[1], 1e-6);

        write("Data_XML", "ring.xml", read("Data_XML", "polar.xml").replace("<B0>0<", "<B0>90<")
                .replace("<Bmax>180<", "<Bmax>90<").replace("<Bstep>90<", "<Bstep>0<"));
        load(true, XML, "ring");
        reloadWithCut(0, 180);
        assertEquals("File Loaded", ShadowToast.getTextOfLatestToast());
        // Two ring points and the centre: one face.
        assertEquals(3, first().getMainObject().get(0).getGeometry().getNumIndices());
    }

    /** Job 13: the plot button opens the pane that fits the data, and it follows later loads. */
    @Test
    public void plotButtonOpensThePlotThatFitsTheData() {
        launch();
        click(R.id.plot_button);
        assertEquals(View.VISIBLE, view(R.id.no_data_plot_view).getVisibility());

        load(true, XML, "polar");
        assertEquals(View.VISIBLE, view(R.id.z_plot_view).getVisibility());
        assertEquals(View.GONE, view(R.id.no_data_plot_view).getVisibility());
        SeekBar cut = (SeekBar) view(R.id.z_curve_seek_bar);
        assertEquals(2, cut.getMax());
        ShadowCanvas canvas = drawZPlot();
        assertEquals(1, canvas.getPathPaintHistoryCount());

        drag(cut, 1);
        ShadowCanvas moved = drawZPlot();
        assertFalse(shadowOf(canvas.getDrawnPath(0)).getPoints().equals(shadowOf(moved.getDrawnPath(0)).getPoints()));

        click(R.id.plot_button);
        assertEquals(View.GONE, view(R.id.z_plot_view).getVisibility());
        assertFalse(SimpleViewerMenuStateHolder.getInstance().isShowingZPlot());
    }

    /** Job 14: the plot's check box draws a square in 3D at the chosen cut. */
    @Test
    public void curveSquareFollowsTheChosenCut() {
        launch();
        load(true, XML, "polar");
        click(R.id.plot_button);
        view(R.id.plot_show_z_curve_square).performClick();
        assertTrue(SimpleViewerMenuStateHolder.getInstance().isShowingCurveSquare());
        Object3D square = SimpleViewerMenuStateHolder.getInstance().getCurveSquareObject();
        assertNotNull(square);
        drawFrame();
        // Cut 0 of the polar sample is its top ring (z = 10), cut 2 its bottom ring (z = -10).
        assertEquals(first().getData().getPositionMatrixValueAt(0, 0).getZ(), square.getGeometry().getVertices().get(2), 1e-4);

        drag(view(R.id.z_curve_seek_bar), 2);
        Object3D moved = SimpleViewerMenuStateHolder.getInstance().getCurveSquareObject();
        assertEquals(first().getData().getPositionMatrixValueAt(2, 0).getZ(), moved.getGeometry().getVertices().get(2), 1e-4);

        view(R.id.plot_show_z_curve_square).performClick();
        assertFalse(SimpleViewerMenuStateHolder.getInstance().isShowingCurveSquare());
    }

    /** Job 15: the frequency bar's arrow picks the next frequency and the model is rebuilt. */
    @Test
    public void frequencyBarRebuildsTheModelAtTheNewFrequency() {
        launch();
        load(true, XML, "polar");
        assertEquals(View.VISIBLE, view(R.id.change_frequence_button).getVisibility());
        click(R.id.change_frequence_button);
        assertEquals(View.VISIBLE, view(R.id.frequence_menu).getVisibility());
        assertEquals(2, ((SeekBar) view(R.id.frequence_seekbar)).getMax());
        ArrayList<Object3D> mesh = first().getMainObject();

        press(view(R.id.frequence_right));
        assertEquals(1, ((SeekBar) view(R.id.frequence_seekbar)).getProgress());
        assertEquals(1, first().getSelectedFrequency());
        assertNotNull(fragment("ModelFrequenceReloaderFragment"));
        idle();
        assertNotSame(mesh, first().getMainObject());
        assertEquals("1", ((TextView) view(R.id.min_value)).getText().toString());
        assertEquals("8", ((TextView) view(R.id.max_value)).getText().toString());
        // The XML list keeps each entry's separator ("2 "), so the label's spaces are normalised.
        assertEquals("2 GHz", frequencyLabel());
    }

    /**
     * Rule under job 13 (SimpleViewerMenuListener.showPlotView): while a plot is open, each change
     * of the slots picks the Z plot for 3D data, the XY plot for 2D data, and the no-data pane for
     * mixed data or none, whichever slot holds it.
     */
    @Test
    public void openPlotFollowsTheKindOfDataInBothSlots() {
        launch();
        click(R.id.plot_button);
        assertPlot(R.id.no_data_plot_view);
        load(true, XML, "polar");
        assertPlot(R.id.z_plot_view);           // first only, 3D
        load(false, XML, "planar");
        assertPlot(R.id.no_data_plot_view);     // 3D and 2D
        delete(true);
        assertPlot(R.id.xy_plot_view);          // second only, 2D
        load(true, XML, "planar");
        assertPlot(R.id.xy_plot_view);          // both 2D
        delete(false);
        assertPlot(R.id.xy_plot_view);          // first only, 2D
        load(false, XML, "cylinder");
        load(true, XML, "polar");
        assertPlot(R.id.z_plot_view);           // both 3D
        delete(true);
        assertPlot(R.id.z_plot_view);           // second only, 3D
        delete(false);
        assertPlot(R.id.no_data_plot_view);     // none
    }

    /**
     * Rule under job 13: ZPlot hands ZPlotView one curve per slot, or null for a slot without 3D
     * data; two curves share one scale (blue first, red second), a null or emptied slot draws
     * nothing.
     */
    @Test
    public void zPlotDrawsOneCurvePerSlotWithThreeDimensionalData() {
        launch();
        load(true, XML, "polar");
        load(false, XML, "cylinder");
        click(R.id.plot_button);
        ShadowCanvas both = drawZPlot();
        assertEquals(2, both.getPathPaintHistoryCount());
        assertEquals(Color.BLUE, both.getDrawnPathPaint(0).getColor());
        assertEquals(Color.RED, both.getDrawnPathPaint(1).getColor());
        assertTrue(both.getDrawnTextEvent(0).text.startsWith("min 0.0 "));   // polar's min
        assertTrue(both.getDrawnTextEvent(1).text.startsWith("max 6.0 "));   // both reach 6

        load(false, XML, "planar");                 // 2D: its curve is null
        ShadowCanvas one = drawZPlot();
        assertEquals(1, one.getPathPaintHistoryCount());
        assertEquals(Color.BLUE, one.getDrawnPathPaint(0).getColor());

        delete(true);                               // no 3D data left: nothing is pushed
        load(false, XML, "cylinder");
        ShadowCanvas second = drawZPlot();
        assertEquals(1, second.getPathPaintHistoryCount());
        assertEquals(Color.RED, second.getDrawnPathPaint(0).getColor());
    }

    /**
     * Rule under job 13: the XY plot shows the XZ curve of the chosen column for each 2D model,
     * and after the YZ radio button the YZ curve of the chosen line, its seek bar resized.
     */
    @Test
    public void xyPlotShowsTheChosenCurveOfEachModel() {
        launch();
        load(true, XML, "planar");
        load(false, XML, "planar");
        click(R.id.plot_button);
        XYPlot plot = (XYPlot) view(R.id.xy_plot);
        SeekBar bar = (SeekBar) view(R.id.xy_curve_seek_bar);
        assertEquals(3, bar.getMax());              // 4 points on a line
        drag(bar, 2);
        assertCurves(plot, first().getData().getXCurveAt(2), second().getData().getXCurveAt(2));
        assertEquals("XZ Curve", plot.getTitle().getText());

        view(R.id.plot_yz_radio_button).performClick();
        assertEquals(2, bar.getMax());              // 3 lines
        drag(bar, 1);
        assertCurves(plot, first().getData().getYCurveAt(1), second().getData().getYCurveAt(1));
        assertEquals("YZ Curve", plot.getTitle().getText());
    }

    /**
     * Rule under job 15 (FrequenceListener): when both models list the same frequencies, the bar
     * sets both and rebuilds the first, then the second.
     */
    @Test
    public void frequencyBarRebuildsBothModelsSharingTheirFrequencies() {
        launch();
        load(true, XML, "polar");
        load(false, XML, "polar");
        ArrayList<Object3D> firstMesh = first().getMainObject();
        ArrayList<Object3D> secondMesh = second().getMainObject();
        click(R.id.change_frequence_button);
        press(view(R.id.frequence_right));
        idle();
        assertEquals(1, first().getSelectedFrequency());
        assertEquals(1, second().getSelectedFrequency());
        assertNotSame(firstMesh, first().getMainObject());
        assertNotSame(secondMesh, second().getMainObject());
    }

    /**
     * Rule under job 15: when the other slot lists only some of the bar's frequencies, it is
     * rebuilt at the same frequency, found in its own list.
     */
    @Test
    public void frequencyBarGivesTheOtherSlotTheSameFrequencyFromItsList() throws Exception {
        launch();
        write("Data_XML", "upper.xml", read("Data_XML", "polar.xml").replace("1 2 3", "2 3").replace("polar.dat", "upper.dat"));
        write("Data_XML", "upper.dat", read("Data_XML", "polar.dat").replaceAll("(?m)^\\S+ ", ""));
        load(true, XML, "polar");
        load(false, XML, "upper");
        click(R.id.change_frequence_button);
        press(view(R.id.frequence_right));      // 2 GHz: the second's first
        idle();
        assertEquals(1, first().getSelectedFrequency());
        assertEquals(0, second().getSelectedFrequency());
        press(view(R.id.frequence_right));      // 3 GHz
        idle();
        assertEquals(1, second().getSelectedFrequency());
    }

    /**
     * Rule under job 15: once the slot the bar follows is emptied, it follows the model still
     * loaded; a model loaded into the emptied slot is taken in as on a fresh start, and emptying
     * the other slot leaves the bar on it. Emptying both hides the bar, and one tap opens it again.
     */
    @Test
    public void frequencyBarFollowsTheModelStillLoaded() {
        launch();
        load(true, XML, "polar");
        load(false, XML, "polar");
        click(R.id.change_frequence_button);
        press(view(R.id.frequence_right));
        idle();
        delete(true);
        ArrayList<Object3D> mesh = second().getMainObject();
        press(view(R.id.frequence_left));
        idle();
        assertEquals(0, second().getSelectedFrequency());
        assertNotSame(mesh, second().getMainObject());
        assertEquals("1 GHz", frequencyLabel());

        load(true, XML, "cylinder");
        assertEquals(1, ((SeekBar) view(R.id.frequence_seekbar)).getMax());
        press(view(R.id.frequence_right));
        idle();
        assertEquals(1, first().getSelectedFrequency());
        assertEquals(0, second().getSelectedFrequency());
        assertEquals("20 MHz", frequencyLabel());

        delete(false);
        assertEquals(View.VISIBLE, view(R.id.change_frequence_button).getVisibility());
        assertEquals("20 MHz", frequencyLabel());

        delete(true);                           // no list left: the bar hides
        assertEquals(View.GONE, view(R.id.frequence_menu).getVisibility());
        load(true, XML, "polar");
        click(R.id.change_frequence_button);
        assertEquals(View.VISIBLE, view(R.id.frequence_menu).getVisibility());
    }

    /**
     * Rule under job 15: a file loaded again into the slot the bar follows gives the bar its list
     * and selection; choices go to both slots only while the other slot holds those frequencies.
     */
    @Test
    public void frequencyBarTakesInANewFileInTheFollowedSlot() {
        launch();
        load(true, XML, "polar");
        click(R.id.change_frequence_button);
        press(view(R.id.frequence_right));
        idle();
        load(true, XML, "polar");               // the second slot stays empty
        assertEquals("1 GHz", frequencyLabel());
        press(view(R.id.frequence_right));
        idle();
        assertEquals(1, first().getSelectedFrequency());
        assertNull(second().getData());

        load(false, XML, "polar");
        load(true, XML, "polar");               // both lists alike: still joined
        press(view(R.id.frequence_right));
        idle();
        assertEquals(1, second().getSelectedFrequency());

        load(true, XML, "cylinder");            // its list lacks the second's frequencies
        assertEquals("10 MHz", frequencyLabel());
        ArrayList<Object3D> mesh = second().getMainObject();
        press(view(R.id.frequence_right));
        idle();
        assertEquals(1, first().getSelectedFrequency());
        assertSame(mesh, second().getMainObject());
    }

    /** Rule under job 15: a re-created viewer's frequency bar follows the models already loaded. */
    @Test
    public void frequencyBarFollowsTheLoadedModelAfterARecreation() {
        launch();
        load(true, XML, "polar");
        recreate();
        assertEquals(View.VISIBLE, view(R.id.change_frequence_button).getVisibility());
        click(R.id.change_frequence_button);
        assertEquals("1 GHz", frequencyLabel());
        ArrayList<Object3D> mesh = first().getMainObject();
        press(view(R.id.frequence_right));
        idle();
        assertEquals(1, first().getSelectedFrequency());
        assertNotSame(mesh, first().getMainObject());
        assertEquals("2 GHz", frequencyLabel());
    }

    /** Rule under job 13: once the viewer is re-created, only the new XY plot listens to the models. */
    @Test
    public void xyPlotOfARecreatedViewerLeavesTheModels() throws Exception {
        launch();
        recreate();
        for (ModelElements model : new ModelElements[]{first(), second()}) {
            for (String listeners : new String[]{"mOnChangeListeners", "mOnReloadListeners"}) {
                assertEquals(1, ((List<?>) ViewerJobsTest.field(model, listeners)).stream().filter(l -> l instanceof XYPlot2).count());
            }
        }
    }

    /** Rule under job 13: 2D data spread over less than a thousandth gets a range that holds it. */
    @Test
    public void xyPlotRangeHoldsDataOfATinySpread() throws Exception {
        launch();
        // The planar sample with its values taken from 0..5 down to 0..0.0005.
        write("Data_XML", "tiny.dat", read("Data_XML", "planar.dat").replaceAll("(?m) (\\d) -?(\\d)$", " 0.000$1 -0.000$2"));
        write("Data_XML", "tiny.xml", read("Data_XML", "planar.xml").replace("planar.dat", "tiny.dat"));
        load(true, XML, "tiny");
        XYPlot plot = (XYPlot) view(R.id.xy_plot);
        plot.calculateMinMaxVals();
        assertEquals(0, plot.getBounds().getMinY().doubleValue(), 1e-9);
        assertEquals(0.0006, plot.getBounds().getMaxY().doubleValue(), 1e-9);
    }

    /**
     * Rule under job 13: with two 2D models of different sizes, in either loading order, the XY
     * plot's bar ends at the smaller model's last curve in XZ and YZ; each series shows its own
     * model's curve there, and the square stands at that curve. Once the smaller is emptied, the
     * bar ends at the other's last curve.
     */
    @Test
    public void xyPlotBarEndsAtTheLastCurveOfTheSmallerModel() throws Exception {
        launch();
        // 4 by 5 points (x 0..30, y 0..40) against the planar sample's 3 by 4.
        StringBuilder dat = new StringBuilder();
        for (int x = 0; x <= 30; x += 10) {
            for (int y = 0; y <= 40; y += 10) {
                dat.append(x).append(' ').append(y).append(" 0 ").append(x + y).append(' ').append(-x - y).append('\n');
            }
        }
        write("Data_XML", "plate.dat", dat.toString());
        write("Data_XML", "plate.xml", read("Data_XML", "planar.xml").replace("planar.dat", "plate.dat"));
        float[] square = new float[1];
        SimpleViewerMenuStateHolder.getInstance().addCurveSquareListener((id, model, min, strength, max) -> square[0] = strength + min);
        // The planar sample goes into the second slot, the plate into the first, in both orders.
        for (boolean planarFirst : new boolean[]{true, false}) {
            load(!planarFirst, XML, planarFirst ? "planar" : "plate");
            load(planarFirst, XML, planarFirst ? "plate" : "planar");
            click(R.id.plot_button);
            XYPlot plot = (XYPlot) view(R.id.xy_plot);
            SeekBar bar = (SeekBar) view(R.id.xy_curve_seek_bar);
            view(R.id.plot_xz_radio_button).performClick();
            assertEquals(3, bar.getMax());
            drag(bar, 3);
            assertCurves(plot, first().getData().getXCurveAt(3), second().getData().getXCurveAt(3));
            assertEquals(30, square[0], 1e-4);      // the plate's y at its fourth column

            view(R.id.plot_yz_radio_button).performClick();
            assertEquals(2, bar.getMax());
            drag(bar, 2);
            assertCurves(plot, first().getData().getYCurveAt(2), second().getData().getYCurveAt(2));
            assertEquals(20, square[0], 1e-4);      // the plate's x at its third line
            click(R.id.plot_button);
        }
        click(R.id.plot_button);
        view(R.id.plot_xz_radio_button).performClick();
        delete(false);                              // the plate alone
        assertEquals(4, ((SeekBar) view(R.id.xy_curve_seek_bar)).getMax());
    }

    private String frequencyLabel() {
        return ((TextView) view(R.id.frequence_unit_text)).getText().toString().replaceAll("\\s+", " ");
    }

    /** Types the text into a field key by key, as a keyboard does, after the field was cleared. */
    private static void type(View field, String text) {
        ((EditText) field).setText("");
        for (char c : text.toCharArray()) {
            ((EditText) field).append(String.valueOf(c));
        }
    }

    private void assertPlot(int paneId) {
        for (int id : new int[]{R.id.xy_plot_view, R.id.z_plot_view, R.id.no_data_plot_view}) {
            assertEquals(activity.getResources().getResourceEntryName(id),
                    id == paneId ? View.VISIBLE : View.GONE, view(id).getVisibility());
        }
    }

    /**
     * The series on the plot hold the given curves, the first slot's ("Data1") first: row 0 the
     * values (y), row 1 the positions (x).
     */
    private static void assertCurves(XYPlot plot, double[][]... curves) {
        java.util.List<XYSeries> series = plot.getRegistry().getSeriesList();
        assertEquals(curves.length, series.size());
        for (XYSeries one : series) {
            double[][] curve = curves[one.getTitle().equals("Data1") ? 0 : 1];
            assertEquals(curve[0].length, one.size());
            for (int i = 0; i < curve[0].length; i++) {
                assertEquals(curve[1][i], one.getX(i).doubleValue(), 0);
                assertEquals(curve[0][i], one.getY(i).doubleValue(), 0);
            }
        }
    }

    /** Sets the first slot's sector cut in its pane and reloads it. */
    private void reloadWithCut(int begin, int end) {
        ViewGroup pane = slotPane(true);
        CheckBox cut = pane.findViewById(R.id.model_info_front_cut_check_box);
        if (!cut.isChecked()) {
            cut.performClick();
        }
        ((EditText) pane.findViewById(R.id.model_info_begin_cut_angle_edit_text)).setText(String.valueOf(begin));
        ((EditText) pane.findViewById(R.id.model_info_end_cut_angle_edit_text)).setText(String.valueOf(end));
        pane.findViewById(R.id.reload_data_button).performClick();
        ShadowLooper.idleMainLooper();
        idle();
    }

    /** Empties a slot with the models dialog's delete button. */
    private void delete(boolean firstSlot) {
        openModelsDialog().findViewById(firstSlot ? R.id.delete_first_data_model_button
                : R.id.delete_second_data_model_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private ViewGroup slotPane(boolean firstSlot) {
        return (ViewGroup) view(firstSlot ? R.id.first_model_elements_view : R.id.second_model_elements_view);
    }

    private static String text(View parent, int id) {
        TextView v = parent.findViewById(id);
        assertNotNull(v);
        return v.getText().toString();
    }

    /** Draws the Z plot view on a fresh canvas and returns what was drawn. */
    private ShadowCanvas drawZPlot() {
        View plot = view(R.id.z_plot);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        plot.layout(0, 0, 200, 200);
        plot.draw(canvas);
        return shadowOf(canvas);
    }

    /** A finger put down on the seek bar where the wanted progress lies, and lifted. */
    private static void drag(View view, int progress) {
        SeekBar bar = (SeekBar) view;
        ShadowLooper.idleMainLooper();
        int available = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        assertTrue("seek bar not laid out", available > 0);
        float x = bar.getPaddingLeft() + available * (progress - bar.getMin()) / (float) (bar.getMax() - bar.getMin());
        touch(bar, MotionEvent.ACTION_DOWN, x);
        touch(bar, MotionEvent.ACTION_UP, x);
        ShadowLooper.idleMainLooper();
        assertEquals(progress, bar.getProgress());
    }

    /** A short press on a button. */
    private static void press(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 1);
        touch(view, MotionEvent.ACTION_UP, 1);
        ShadowLooper.idleMainLooper();
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
