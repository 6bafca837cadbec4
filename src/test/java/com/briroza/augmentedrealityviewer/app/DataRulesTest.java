package com.briroza.augmentedrealityviewer.app;

import android.preference.PreferenceManager;

import com.briroza.augmentedrealityviewer.app.data.Data;
import com.briroza.augmentedrealityviewer.app.utils.Point;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lib.rajawali.Object3D;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The rules under job 4: what the XML, DAT, FFS, LXD and OBJ readers check, and how the data
 * format preference and a similar second model set the values, units and colour range. Faulty
 * files are written by the test into the app's data folders and loaded through the dialogs.
 */
public class DataRulesTest extends AppHarness {
    /**
     * The template describes one height (R0 = Rmax = 10), B from 0 to 180 in steps of 90 (3 rows)
     * and A from 0 to 360 in steps of 90 (4 points), so a full DAT holds 3 × 4 = 12 lines. Here
     * "none" is replaced by polar(), "DAT" by polar() and "FORMAT" by the tests that set it.
     */
    private static final String POLAR = "<Measure><Data><Coordinates>none</Coordinates>"
            + "<R0>10</R0><Rmax>10</Rmax><B0>0</B0><Bmax>180</Bmax><Bstep>90</Bstep>"
            + "<A0>0</A0><Amax>360</Amax><Astep>90</Astep><Frequencies><List>1</List><Unit>GHz</Unit></Frequencies>"
            + "<Measurement><Data_files>DAT</Data_files><Unit>V/m</Unit><Format>FORMAT</Format></Measurement></Data></Measure>";
    private static final String FAILED = "Loading Failed";
    private static final String SCOPE = "The only XML effective case are : NONE (RBA, RHA), -XYZ and XYZ";

    @Test
    public void xmlAndDatMistakesAreRefusedAndTheOldModelStays() throws IOException {
        launch();
        List<Object3D> intro = first().getMainObject();
        String good = lines("1", 12);
        // name, descriptor, DAT text, toast the check shows (null: none)
        String[][] cases = {
                {"coord_ri", polar("ri", "n.dat"), good, SCOPE},
                {"no_b0_h0", polar("none", "n.dat").replace("<B0>0</B0>", ""), good, SCOPE},
                {"no_dat", polar("none", "absent.dat"), null, "The DAT could not be founded"},
                {"r0_rmax", polar("none", "n.dat").replace("<Rmax>10", "<Rmax>12"), good,
                        "2 or more height (R0 <> RMax) not implemented yet."},
                {"broken", polar("none", "n.dat").replace("</Measure>", ""), good,
                        "Xml : Unable to build the XML, JDOMException occurred."},
                {"dat_header", polar("none", "n.dat"), "# header\n" + good, null},
                {"xy_3_points", polar("xyz", "n.dat"), "0 0 0 1\n0 10 0 2\n0 20 0 3\n10 0 0 1\n10 10 0 2\n10 20 0 3\n", null},
        };
        for (String[] c : cases) {
            write("Data_XML", c[0] + ".xml", c[1]);
            if (c[2] != null) {
                // Every case reads "n.dat", so each one overwrites the previous case's DAT. The
                // no_dat case points at a different name on purpose.
                write("Data_XML", "n.dat", c[2]);
            }
            // Without the reset, showedToast would also match toasts from earlier cases.
            ShadowToast.reset();
            load(true, R.id.fragment_model_list_xml_btn, c[0]);
            // The generic failure is always the latest toast, even when a check showed its own
            // message first.
            assertEquals(c[0], FAILED, ShadowToast.getTextOfLatestToast());
            if (c[3] != null) {
                assertTrue(c[0], ShadowToast.showedToast(c[3]));
            }
            assertEquals(c[0], "default.obj", first().getFileName());
            // assertSame: the intro mesh list is kept as it was, not rebuilt.
            assertSame(c[0], intro, first().getMainObject());
            assertNull(c[0], first().getData());
        }

        // A DAT shorter than the grid: the check warns and marks the data as not loaded.
        write("Data_XML", "short.xml", polar("none", "n.dat"));
        // This is 11 lines, one short of the 3 × 4 grid. Unlike the cases above, the slot keeps a
        // Data object, flagged as not loaded.
        write("Data_XML", "n.dat", lines("1", 11));
        ShadowToast.reset();
        load(true, R.id.fragment_model_list_xml_btn, "short");
        assertTrue(ShadowToast.showedToast("It seems that the data entered in the XML file at \"Data\" are incorrect."));
        assertFalse(first().getData().isDataLoaded());
    }

    /** Column-aligned DAT lines and a unit sign after a number in the descriptor are read. */
    @Test
    public void alignedDatColumnsAndUnitSignsAreRead() throws IOException {
        launch();
        // The values have a leading space and several spaces between the columns.
        write("Data_XML", "aligned.dat", lines(" 1   2", 12));
        // The degree sign after 180 has to be ignored when the number is read.
        write("Data_XML", "aligned.xml", polar("none", "aligned.dat").replace("<Bmax>180<", "<Bmax>180°<"));
        load(true, R.id.fragment_model_list_xml_btn, "aligned");
        assertEquals("aligned.xml", first().getFileName());
        // Bmax 180° gives 3 rows of 4 points.
        assertEquals(12, first().getData().getNumberOfPointLoaded());
    }

    @Test
    public void dataFormatPreferenceSetsTheValuesAndTheUnit() throws IOException {
        launch();
        // Magnitude/phase pairs: magnitudes 1 and 10, phases 0 and 90.
        write("Data_XML", "ma.dat", lines("1 0", 11) + "10 90\n");
        write("Data_XML", "ma.xml", polar("none", "ma.dat").replace("FORMAT", "ma"));
        // Real/imaginary pairs: (1, 0), (3, 4) and (0, -2), magnitudes 1, 5 and 2.
        write("Data_XML", "ri.dat", lines("1 0", 10) + "3 4\n0 -2\n");
        write("Data_XML", "ri.xml", polar("none", "ri.dat").replace("FORMAT", "ri"));
        // file, preference, unit, min, max
        Object[][] cases = {
                {"ma", 1, "dBm", 0.0, 20.0},
                {"ma", 2, "°C", 0.0, 90.0},
                {"ri", 0, "V/m", 1.0, 5.0},
                {"ri", 4, "", -2.0, 4.0},
        };
        for (Object[] c : cases) {
            // commit() writes before it returns, so the load that follows reads this case's
            // format.
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                    .putInt("selected_data_format_preference", (Integer) c[1]).commit();
            load(true, R.id.fragment_model_list_xml_btn, (String) c[0]);
            Data data = first().getData();
            String what = c[0] + " " + c[1];
            assertEquals(what, c[2], data.getDataUnit());
            assertEquals(what, (double) c[3], data.getMinOfAll(), 1e-9);
            assertEquals(what, (double) c[4], data.getMaxOfAll(), 1e-9);
        }
    }

    @Test
    public void similar2DModelsAreDrawnOnOneValueRange() throws IOException {
        launch();
        load(true, R.id.fragment_model_list_xml_btn, "planar");
        // The same grid and unit with values 10..20: drawn against 0..20, the planar's range and its own.
        String planar = read("Data_XML", "planar.dat");
        StringBuilder high = new StringBuilder();
        for (String line : planar.trim().split("\n")) {
            String[] v = line.trim().split(" ");
            high.append(v[0]).append(' ').append(v[1]).append(' ').append(v[2]).append(' ')
                    .append(Double.parseDouble(v[3]) * 2 + 10).append('\n');
        }
        write("Data_XML", "high.dat", high.toString());
        write("Data_XML", "high.xml", read("Data_XML", "planar.xml").replace("planar.dat", "high.dat").replace("100 200", "100"));
        // false loads into the second slot, so the first one is redrawn against the shared range.
        load(false, R.id.fragment_model_list_xml_btn, "high");

        // Only the drawing range is shared. The second slot's own data minimum stays 10.
        assertEquals(10, second().getData().getMinOfAll(), 1e-9);
        // Heights are 20 * (v - 0) / (20 - 0): the second starts at 10, and the first, reloaded
        // against the second, tops out at 5 rather than 20.
        assertEquals(10, second().getMinMaxXYZ()[4], 1e-3);
        assertEquals(20, second().getMinMaxXYZ()[5], 1e-3);
        assertEquals(0, first().getMinMaxXYZ()[4], 1e-3);
        assertEquals(5, first().getMinMaxXYZ()[5], 1e-3);
    }

    /** Planar data: each value is drawn at its own point, at its own height over a plane or a flat set. */
    @Test
    public void planarValuesAreDrawnAtTheirOwnPoints() throws IOException {
        launch();
        String planar = read("Data_XML", "planar.dat");
        String xml = read("Data_XML", "planar.xml");
        // Left-handed: the planar values are (x + y) / 10 at their points.
        write("Data_XML", "left.xml", xml.replace(">xyz<", ">-xyz<"));
        load(true, R.id.fragment_model_list_xml_btn, "left");
        double[][] values = first().getData().getCurrentMeasures();
        for (int i = 0; i < values.length; i++) {
            for (int j = 0; j < values[0].length; j++) {
                Point p = first().getData().getPositionMatrixValueAt(i, j);
                assertEquals(i + " " + j, (p.getX() + p.getY()) / 10, values[i][j], 1e-9);
            }
        }
        // Points with z = x: the second vertex (x 0, y 10, z 0, value 1 of 0..5) is 20 * 1 / 5 high.
        write("Data_XML", "raised.dat", planar.replaceAll("(?m)^(\\d+) (\\d+) 0 ", "$1 $2 $1 "));
        write("Data_XML", "raised.xml", xml.replace("planar.dat", "raised.dat"));
        load(true, R.id.fragment_model_list_xml_btn, "raised");
        assertEquals("v 0.0 10.0 4.0", objText().split("\n")[1]);
        // Every value equal: a flat mesh, with no NaN heights.
        write("Data_XML", "flat.dat", planar.replaceAll("(?m) -?\\d+ -?\\d+$", " 7 7"));
        write("Data_XML", "flat.xml", xml.replace("planar.dat", "flat.dat"));
        load(true, R.id.fragment_model_list_xml_btn, "flat");
        assertEquals("flat.xml", first().getFileName());
        assertFalse(objText().contains("NaN"));
    }

    @Test
    public void ffsLxdAndObjMistakesFailTheLoad() throws IOException {
        launch();
        List<Object3D> intro = first().getMainObject();
        String sample = read("Data_FFS", "sample.ffs");
        // Drops the phi/theta sample count line and its comment.
        write("Data_FFS", "no_size.ffs", sample.replace("// >> Total #phi samples, total #theta samples\n5 3\n", ""));
        // Declares a single phi sample and keeps the file only up to the line "180 1 0 0 0".
        write("Data_FFS", "one_phi.ffs", sample.replace("\n5 3\n", "\n1 3\n").replaceAll("(?s)(180 1 0 0 0\n).*", "$1"));
        // The frequency carries a unit text instead of a plain number.
        write("Data_FFS", "ghz.ffs", sample.replace("2.4e9", "2.4 GHz"));
        // The archive holds the XML but not the DAT it names.
        zip("xml_only.lxd", "xml_only.xml", polar("none", "xml_only.dat"));
        // The entry's path climbs out of the unzip folder. The check at the end asserts that
        // nothing was written one folder up.
        zip("escape.lxd", "../escape.xml", polar("none", "escape.dat"));
        zip("broken_xml.lxd", "broken_xml.xml", "<Measure>");
        // tab, name, toast the check shows (null: none)
        Object[][] cases = {
                {R.id.fragment_model_list_ffs_btn, "no_size", null},
                {R.id.fragment_model_list_ffs_btn, "one_phi", null},
                {R.id.fragment_model_list_ffs_btn, "ghz", null},
                {R.id.fragment_model_list_lxd_btn, "xml_only", "Xml : Unable to load the file, IOException occurred."},
                {R.id.fragment_model_list_lxd_btn, "escape", "Unzipping failed..."},
                {R.id.fragment_model_list_lxd_btn, "broken_xml", "Xml : Unable to build the XML, JDOMException occurred."},
        };
        for (Object[] c : cases) {
            ShadowToast.reset();
            load(true, (Integer) c[0], (String) c[1]);
            assertEquals((String) c[1], FAILED, ShadowToast.getTextOfLatestToast());
            if (c[2] != null) {
                assertTrue((String) c[1], ShadowToast.showedToast((String) c[2]));
            }
            assertEquals("default.obj", first().getFileName());
            assertSame(intro, first().getMainObject());
        }
        assertFalse(new File(activity.getExternalCacheDir(), "files/escape.xml").exists());

        // An OBJ that is gone by the time the load runs.
        chooseFile(true, R.id.fragment_model_list_obj_btn, "cube");
        assertTrue(new File(dataPath("Data_OBJ", "cube.obj")).delete());
        idle();
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
        assertEquals("default.obj", first().getFileName());
        assertSame(intro, first().getMainObject());
    }

    @Test
    public void ffsExportAtAPrecisionThatSkipsColumnsKeepsWholeRows() throws IOException {
        launch();
        load(true, R.id.fragment_model_list_ffs_btn, "sample");
        // 5 phi columns at precision 2: each of the 3 theta rows keeps columns 0 and 2.
        first().setCurrentRatioValue(2);
        first().reloadData();
        List<String> obj = Files.readAllLines(new File(first().getObjURL().getPath()).toPath());
        assertEquals(6, obj.stream().filter(l -> l.startsWith("v ")).count());
        // A face item may read "v", "v/vt" or "v/vt/vn", so it is split on both spaces and slashes
        // before each index is checked.
        assertTrue(obj.stream().filter(l -> l.startsWith("f ")).flatMap(l -> Arrays.stream(l.substring(2).split("[ /]")))
                .allMatch(n -> Integer.parseInt(n) <= 6));
    }

    // ---- helpers

    private static String polar(String coordinates, String dat) {
        return POLAR.replace(">none<", ">" + coordinates + "<").replace("DAT", dat);
    }

    /** The OBJ file the first slot's mesh was read from. */
    private static String objText() throws IOException {
        return new String(Files.readAllBytes(Paths.get(first().getObjURL().getPath())), StandardCharsets.UTF_8);
    }

    private static String lines(String line, int count) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < count; i++) {
            b.append(line).append('\n');
        }
        return b.toString();
    }

    private static void zip(String name, String entry, String text) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dataPath("Data_LXD", name)))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
    }
}
