/*
 * Loads an XML descriptor, opens the DAT file it names, and picks a Measures implementation from
 * the coordinate type and which Data keys are present. Most methods then pass straight to that
 * measures object, while the offsets, units and paths are read from the Xml. writeDataToObj pushes
 * the viewer settings into measures, then writes vertices and faces to an OBJ file. For 2D data it
 * may colour against the other loaded model's range. resetData clears both parts and sets xml to
 * null, so the xml-based getters cannot be called afterwards.
 */
package com.briroza.augmentedrealityviewer.app.data;

import android.widget.Toast;

import com.briroza.augmentedrealityviewer.app.data.xml.CylinderMeasures;
import com.briroza.augmentedrealityviewer.app.data.xml.Measures;
import com.briroza.augmentedrealityviewer.app.data.xml.PolarMeasures;
import com.briroza.augmentedrealityviewer.app.data.xml.XYMeasures;
import com.briroza.augmentedrealityviewer.app.data.xml.Xml;
import com.briroza.augmentedrealityviewer.app.model.holder.ModelElements;
import com.briroza.augmentedrealityviewer.app.model.holder.ModelHolder;
import com.briroza.augmentedrealityviewer.app.utils.ActivityContext;
import com.briroza.augmentedrealityviewer.app.utils.Point;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;

public class XMLData implements Data {
    /**
     * Descriptor parsed from the URL given to the constructor; it supplies the DAT path, units,
     * frequencies and the X0/Y0/Z0/R0 offsets.
     */
    private Xml xml;
    /**
     * Set once in processMeasures; it stays null when neither the polar, cylinder nor cartesian
     * case matches.
     */
    private Measures measures;

    /**
     * The DAT is read right away. If no Measures subclass matches, only a toast is shown and
     * measures stays null, so most methods below will then throw. If the DAT cannot be opened,
     * a toast is shown and the IOException is passed on.
     */
    public XMLData(URL xmlUrl) throws IOException {
        this.xml = new Xml(xmlUrl);
        processMeasures();
    }

    private void processMeasures() throws IOException {
        try {
            // The DAT path from the XML must be a full URL string. A malformed one raises
            // MalformedURLException, an IOException, so it also reaches the toast and rethrow
            // below.
            URL datUrl = new URL(this.xml.getPathOfDatFile());
            BufferedReader br = new BufferedReader(new InputStreamReader(datUrl.openStream()));

            // Polar is tested before cylinder, so a Data section holding R0, B0, H0 and A0 becomes
            // PolarMeasures. Any coordinate type other than NONE or the two cartesian ones only
            // gets a toast.
            if (xml.getCoordinateType() == Xml.NONE) {
                if (xml.contains("Data", "R0") && xml.contains("Data", "B0") && xml.contains("Data", "A0")) {
                    this.measures = new PolarMeasures(br, xml);
                } else {
                    if (xml.contains("Data", "R0") && xml.contains("Data", "H0") && xml.contains("Data", "A0")) {
                        this.measures = new CylinderMeasures(br, xml);
                    } else {
                        Toast.makeText(ActivityContext.getInstance().getContext(), "The only XML effective case are : NONE (RBA, RHA), -XYZ and XYZ", Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (xml.getCoordinateType() == Xml.LEFT_HANDED_CARTESIAN || xml.getCoordinateType() == Xml.RIGHT_HANDED_CARTESIAN) {
                    this.measures = new XYMeasures(br, this.xml);
                } else {
                    Toast.makeText(ActivityContext.getInstance().getContext(), "The only XML effective case are : NONE (RBA, RHA), -XYZ and XYZ", Toast.LENGTH_LONG).show();
                }
            }
            // The reader is closed only after the chosen Measures constructor has consumed it.
            br.close();
        } catch (IOException e) {
            Toast.makeText(ActivityContext.getInstance().getContext(), "The DAT could not be founded", Toast.LENGTH_SHORT).show();
            // Rethrown so the constructor fails and no half-built XMLData is returned.
            throw e;
        }
    }

    /**
     * True only when the other data is non-null, is not 3D, and has exactly the same unit string
     * as this one, for example "dBm" against "dBm". It calls this.getDataUnit, so measures must be
     * set.
     */
    public boolean checkIfSimilarity(Data data) {
        return (data != null && (!data.is3DMeasures() && this.getDataUnit().equals(data.getDataUnit())));
    }

    /**
     * The min/max are recomputed after the frequency changes because they depend on the values at
     * that frequency. This is the only method that checks measures for null.
     */
    public void updateFrequencyAndMinMax(int frequency) {
        if (this.measures != null) {
            this.measures.setSelectedFrequency(frequency);
            this.measures.updateMinMax();
        }
    }

    /**
     * FileWriter creates or overwrites the file at the URL's path. The settings stay stored in
     * measures, so getters such as getMultiplier or getRatio report the values from the last
     * export. IO errors are shown as a toast and not thrown.
     */
    public void writeDataToObj(boolean isFirst, URL file, int selectedFrequency, int ratio, double multiplier, double angleOffset, double radiusOffset, boolean cut, int beginOfAngle, int endOfAngle) {
        try (PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file.getPath())))) {

            this.measures.setRatioOfPoints(ratio);
            this.measures.setMultiplier(multiplier);
            this.measures.setAngleOffset(angleOffset);
            this.measures.setRadiusOffset(radiusOffset);
            this.measures.setCutSelection(cut);
            this.measures.setAngleBegin(beginOfAngle);
            this.measures.setAngleEnd(endOfAngle);

            if (is3DMeasures()) {
                this.measures.printValuesTo(pw);
            } else {
                // The first model compares against the second, and the second against the first.
                ModelElements elements = ((isFirst) ? ModelHolder.getInstance().getSecondModel() : ModelHolder.getInstance().getFirstModel());

                // When both models are 2D with the same unit, this model's values are printed
                // against the other model's min and max, so both share one colour range.
                if (elements != null && this.checkIfSimilarity(elements.getData())) {
                    this.measures.printValuesTo(pw, true, elements.getData().getMinOfAll(), elements.getData().getMaxOfAll());
                } else {
                    this.measures.printValuesTo(pw);
                }
            }

            // Faces are written after all vertices because OBJ face lines refer to vertices
            // already listed.
            this.measures.printFacesTo(pw);
        } catch (IOException ioe) {
            Toast.makeText(ActivityContext.getInstance().getContext(), this.getClass().getSimpleName() + " : writeDataToObj : IO exception catched : probably a right issue on the DAT file or the OBJ file cound't be created in that folder", Toast.LENGTH_SHORT).show();
            ioe.printStackTrace();
        }
    }

    @Override
    public void resetData() {
        // measures must be cleared before xml is set to null; nothing here sets measures to null.
        this.measures.resetData();
        this.xml.resetData();
        this.xml = null;
    }

    @Override
    public void copyZDataToClipboard() {
        this.measures.copyZDataToClipboard();
    }

    public Xml getXml() {
        return this.xml;
    }

    public Point getPositionMatrixValueAt(int x, int y) {
        return this.measures.getPositionMatrixValueAt(x, y);
    }

    public double[][] getXCurveAt(int y) {
        return this.measures.getXCurveAt(y);
    }

    public double[][] getYCurveAt(int x) {
        return this.measures.getYCurveAt(x);
    }

    public double[][] getZCurveAt(int lineIndex, double angleOffset) {
        return this.measures.getZCurveAt(lineIndex, angleOffset);
    }

    public double[][] getRawData() {
        return this.measures.getRawData();
    }

    public double getAngleOffset() {
        return this.measures.getAngleOffset();
    }

    /**
     * The X, Y and Z offsets come from the XML descriptor, not from the measures.
     */
    public double getXOffset() {
        return this.xml.getX0();
    }

    public double getYOffset() {
        return this.xml.getY0();
    }

    public double getZOffset() {
        return this.xml.getZ0();
    }

    public double getRadiusOffset() {
        return this.measures.getRadiusOffset();
    }

    public double getMinOfAll() {
        return this.measures.getMin();
    }

    public double getMaxOfAll() {
        return this.measures.getMax();
    }

    public double getMultiplier() {
        return this.measures.getMultiplier();
    }

    public double getDefaultRadiusOffset() {
        return this.xml.getR0();
    }

    /**
     * A focused index of -1 means no frequency is focused, which gives null. Otherwise the string
     * at that index is parsed, so frequencies {"1.5", "2.0"} with focus 1 returns 2.0; a
     * non-numeric entry throws NumberFormatException.
     */
    public Double getFrequency() {
        String[] frequencies = this.xml.getFrequencies();
        if (frequencies != null && this.measures.getFocusedFrequency() != -1)
            return Double.valueOf(frequencies[this.measures.getFocusedFrequency()]);
        else return null;
    }

    public int getNumberOfColumnOfRawMatrix() {
        return this.measures.getNumberOfColumnOfRawMatrix();
    }

    public int getNumberOfLineOfDataMatrix() {
        return this.measures.getNumberOfLineOfDataMatrix();
    }

    public int getNumberOfColumnOfDataMatrix() {
        return this.measures.getNumberOfColumnOfDataMatrix();
    }

    public int getNumberOfLinesOfRawMatrix() {
        return this.measures.getNumberOfLinesOfRawMatrix();
    }

    public int getSelectedFrequency() {
        return this.measures.getSelectedFrequency();
    }

    public int getRatio() {
        return this.measures.getRatioOfPoints();
    }

    /**
     * Returns the same value as getNumberOfLineOfDataMatrix.
     */
    public int getNumberOfLinesOfDataMatrix() {
        return this.measures.getNumberOfLineOfDataMatrix();
    }

    /**
     * Compares exact classes, so a subclass of PolarMeasures or CylinderMeasures would not count
     * as 3D.
     */
    public boolean is3DMeasures() {
        return (this.measures.getClass().equals(PolarMeasures.class) || this.measures.getClass().equals(CylinderMeasures.class));
    }

    public int getNumberOfPointLoaded() {
        return this.measures.getNumberOfPointLoaded();
    }

    public double[][] getCurrentMeasures() {
        return this.measures.getCurrentMeasures();
    }

    public Point[][] getPositionMatrix() {
        return this.measures.getPositionMatrix();
    }

    public boolean isAntenneMeta() {
        return this.measures.isAntennaMeta();
    }

    public boolean isMeasureWithPhase() {
        return this.measures.isMAMeasures();
    }

    public boolean isDataLoaded() {
        return this.measures.isDataLoaded();
    }

    public String getFrequencyUnit() {
        return this.xml.getFrequenciesUnit();
    }

    public String getFilePath() {
        // Plain concatenation with no separator added, so the folder path must already end with
        // one.
        return this.xml.getFolderPath() + this.xml.getFileName();
    }

    public String getDataUnit() {
        // Only MA or RI measures use the format choice. Choice 1 gives "dBm", 2 gives "°C", and 3
        // or 4 give an empty unit. Any other choice falls through to the XML unit at the end.
        if (this.measures.isMAMeasures() || this.measures.isRIMeasures()) {
            // The chosen data format overrides the unit declared in the XML
            switch (this.measures.getDataFormatChoice()) {
                case 1:
                    return "dBm";
                case 2:
                    return "°C";
                case 3:
                case 4:
                    return "";
            }
        } else {
            return this.xml.getMeasureUnit();
        }
        return this.xml.getMeasureUnit();
    }
}
