/*
 * Declares what a loaded measurement data set offers: source path and Xml, a load flag, a
 * selectable frequency with unit, offsets, a multiplier, global min and max, and matrices of
 * measures, positions and raw values. It also covers curve extraction along X, Y and Z, resetting,
 * copying Z data to the clipboard, comparing with another Data and writing an OBJ file.
 */
package com.briroza.augmentedrealityviewer.app.data;

import com.briroza.augmentedrealityviewer.app.data.xml.Xml;
import com.briroza.augmentedrealityviewer.app.utils.Point;

import java.net.URL;

public interface Data {
    String getFilePath();

    Xml getXml();

    boolean isDataLoaded();

    Double getFrequency();

    String getFrequencyUnit();

    double getXOffset();

    double getYOffset();

    double getZOffset();

    double getAngleOffset();

    int getSelectedFrequency();

    double getDefaultRadiusOffset();

    double getRadiusOffset();

    double getMultiplier();

    String getDataUnit();

    double getMinOfAll();

    double getMaxOfAll();

    double[][] getCurrentMeasures();

    Point[][] getPositionMatrix();

    double[][] getRawData();

    void copyZDataToClipboard();

    double[][] getXCurveAt(int columnIndex);

    double[][] getYCurveAt(int lineIndex);

    /**
     * Unlike the X and Y curves, the Z curve also takes an angle, given in degrees.
     */
    double[][] getZCurveAt(int lineIndex, double phiDegree);

    int getNumberOfLinesOfDataMatrix();

    int getNumberOfColumnOfDataMatrix();

    int getNumberOfPointLoaded();

    Point getPositionMatrixValueAt(int lineIndex, int columnIndex);

    boolean is3DMeasures();

    void resetData();

    void updateFrequencyAndMinMax(int newFreq);

    boolean checkIfSimilarity(Data data);

    /**
     * With cutSelection set, only the angles from angleBegin to angleEnd are written.
     */
    void writeDataToObj(boolean isFirst, URL objFile,
                        int selectedFrequency, int ratioOfPoints, double multiplier,
                        double angleOffset, double radiusOffset,
                        boolean cutSelection, int angleBegin, int angleEnd);
}
