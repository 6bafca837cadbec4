/*
 * Turns raw measurement rows on a cylinder into a grid, then writes it out as Wavefront OBJ vertex
 * ("v"), texture ("vt") and face ("f") lines. computeMatrices reads the start values and steps
 * from Xml and fills dataMatrix, laid out as [frequency][height][angle], and positionMatrix.
 * printValuesTo then sets each vertex's radius from the selected frequency's values, and
 * printFacesTo numbers those vertices from 1 in the same row-by-row order. The calls must run in
 * that order: the print and curve methods read the start height, start angle and steps stored by
 * computeMatrices. In cut mode, printFacesTo also relies on numberOfColumnPartial, which
 * printPartialValuesTo sets.
 */
package com.briroza.augmentedrealityviewer.app.data.xml;

import android.widget.Toast;

import com.briroza.augmentedrealityviewer.app.utils.ActivityContext;
import com.briroza.augmentedrealityviewer.app.utils.Point;
import com.briroza.augmentedrealityviewer.app.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;

// a measure on a cylinder turn from H0 to HMAx and incr by HStep and from A0 to AMax an incr by AStep
public class CylinderMeasures extends Measures
{
    /**
     * Start height copied from Xml by whichever compute method ran; every print loop restarts a
     * new frequency or pass from it.
     */
    private double mH0;
    /**
     * Start angle in degrees, also copied from Xml; each row of the full drawing restarts from it.
     */
    private double mA0;
    /**
     * Column count of the last cut, written only by printPartialValuesTo and read by
     * printPartialFacesTo to number its vertices.
     */
    private int numberOfColumnPartial;
    /**
     * Height added per row; together with mAStep it places each grid cell, so rows and columns are
     * spaced evenly.
     */
    private double mHStep;
    private double mAStep;

    public CylinderMeasures(BufferedReader br, Xml xml)
    {
        super(br, xml);
    }

    // computes the positionMatrix and dataMatrix
    @Override
    public void computeMatrices(Xml xml)
    {
        // RI is tested first, so if both flags were set the rows would be read as real/imaginary
        // pairs; with neither set, each frequency has one plain value column.
        if (isRIMeasures)
            computeRIMatrices(xml);
        else if (isMAMeasures)
            computeMagnitudeAngleMatrices(xml);
        else
            computeMagnitudeMatrices(xml);
    }

    /**
     * Each raw row holds one value per frequency, and every grid point lies on a circle of radius
     * r0 at its height.
     */
    private void computeMagnitudeMatrices(Xml xml)
    {
        double r0;
        double r1;
        int nbHeights; // number of height

        r0 = xml.getR0();
        mH0 = xml.getH0();
        mA0 = xml.getA0();
        r1 = xml.getRMax();
        double h1 = xml.getHMax();
        double aMax = xml.getAMax();
        mHStep = xml.getHStep();
        mAStep = xml.getAStep();

        double h = mH0;
        double a = mA0;

        // Only a constant radius is handled; otherwise the matrices are left as they were and only
        // isDataLoaded is cleared.
        if (r0 == r1)
        {
            // The count is truncated, so H0 = 0, HMax = 10 and HStep = 2 give 5 rows, and a step
            // of 3 would give 3.
            nbHeights = (int) (Math.abs(h1 - mH0) / Math.abs(mHStep)); // number of height-1
            int n = numberOfColumn;
            int aNumberOfColumn = (int) (Math.abs(aMax - mA0) / Math.abs(mAStep)); // number of column-1
            // Positions do not depend on frequency, so the i loop rewrites the same points for
            // each frequency.
            positionMatrix = new Point[nbHeights][aNumberOfColumn];
            dataMatrix = new double[n][nbHeights][aNumberOfColumn];
            try
            {
                for (int i = 0; i < n; i++)
                {
                    for (int j = 0; j < nbHeights; j++)
                    {
                        for (int k = 0; k < aNumberOfColumn; k++)
                        {
                            // A is in degrees, so A = 90 with r0 = 2 gives x = XOffset and y =
                            // YOffset + 2.
                            double x = XOffset + r0 * Math.cos(a * Math.PI / 180);
                            double y = YOffset + r0 * Math.sin(a * Math.PI / 180);
                            double z = ZOffset + h;
                            positionMatrix[j][k] = new Point(x, y, z);
                            // Raw rows run angle-fastest within each height: with 36 angle
                            // columns, height 2 and angle 5 read raw row 77, and column i is the
                            // frequency.
                            dataMatrix[i][j][k] = rawDataArrayList.get(j * aNumberOfColumn + k).get(i);
                            a += mAStep;
                        }
                        h += mHStep;
                        a = mA0;
                    }
                    // Height and angle go back to their starts so the next frequency retraces the
                    // same grid points.
                    h = mH0;
                    a = mA0;
                }
            }
            catch (IndexOutOfBoundsException iobe)
            {
                // Too few raw rows, or a row too short for the frequency count, lands here; cells
                // filled before the failure stay in dataMatrix.
                Toast.makeText(ActivityContext.getInstance().getContext(), "It seems that the data entered in the XML file at \"Data\" are incorrect.", Toast.LENGTH_LONG).show();
                isDataLoaded = false;
            }
        }
        else
        {
            Toast.makeText(ActivityContext.getInstance().getContext(), "2 or more height (R0 <> RMax) not implemented yet.", Toast.LENGTH_LONG).show();
            isDataLoaded = false;
        }
    }

    /**
     * Same grid and row layout as the plain case, but each frequency takes two raw columns, a
     * magnitude followed by an angle in degrees.
     */
    private void computeMagnitudeAngleMatrices(Xml xml)
    {
        double r0;
        double r1;
        int nbHeights; // number of height

        r0 = xml.getR0();
        mH0 = xml.getH0();
        mA0 = xml.getA0();
        r1 = xml.getRMax();
        double h1 = xml.getHMax();
        double aMax = xml.getAMax();
        mHStep = xml.getHStep();
        mAStep = xml.getAStep();

        double h = mH0;
        double a = mA0;

        if (r0 == r1)
        {
            nbHeights = (int) (Math.abs(h1 - mH0) / Math.abs(mHStep)); // number of height-1
            // Six raw columns give 3 frequencies, and frequency 1 reads columns 2 and 3; an odd
            // last column is never read.
            int n = numberOfColumn / 2;
            int aNumberOfColumn = (int) (Math.abs(aMax - mA0) / Math.abs(mAStep)); // number of column-1
            positionMatrix = new Point[nbHeights][aNumberOfColumn];
            dataMatrix = new double[n][nbHeights][aNumberOfColumn];
            try
            {
                for (int i = 0; i < n; i++)
                {
                    for (int j = 0; j < nbHeights; j++)
                    {
                        for (int k = 0; k < aNumberOfColumn; k++)
                        {
                            double x = XOffset + r0 * Math.cos(a * Math.PI / 180);
                            double y = YOffset + r0 * Math.sin(a * Math.PI / 180);
                            double z = ZOffset + h;
                            positionMatrix[j][k] = new Point(x, y, z);
                            dataMatrix[i][j][k] = rawDataArrayList.get(j * aNumberOfColumn + k).get(i);
                            double m = rawDataArrayList.get(j * aNumberOfColumn + k).get(2 * i);
                            double pha = rawDataArrayList.get(j * aNumberOfColumn + k).get(2 * i + 1);
                            // mDataFormatChoice picks the stored quantity: 1 is 20·log10 of the
                            // magnitude, 2 the angle, 3 the real part, 4 the imaginary part, and
                            // any other value the raw magnitude.
                            switch (mDataFormatChoice)
                            {
                                case 1:
                                    // A magnitude of 10 gives 20 and 0.1 gives -20; 0 gives
                                    // negative infinity, which is not NaN and is kept.
                                    dataMatrix[i][j][k] = 20 * Math.log10(m);
                                    if (Double.isNaN(dataMatrix[i][j][k])) {
                                        isDataLoaded = false;
                                        // A negative magnitude makes log10 NaN; the method stops
                                        // at once, leaves the rest of the matrix unfilled and
                                        // shows no message.
                                        return;
                                    }
                                    break;
                                case 2:
                                    dataMatrix[i][j][k] = pha;
                                    break;
                                case 3:
                                    dataMatrix[i][j][k] = computeRealValueFromMA(m, pha);
                                    break;
                                case 4:
                                    dataMatrix[i][j][k] = computeImaginaryValueFromMA(m, pha);
                                    break;
                                default:
                                    dataMatrix[i][j][k] = m;
                                    break;
                            }
                            a += mAStep;
                        }
                        h += mHStep;
                        a = mA0;
                    }
                    h = mH0;
                    a = mA0;
                }
            }
            catch (IndexOutOfBoundsException iobe)
            {
                Toast.makeText(ActivityContext.getInstance().getContext(), "It seems that the data entered in the XML file at \"Data\" are incorrect.", Toast.LENGTH_LONG).show();
                isDataLoaded = false;
            }
        }
        else
        {
            Toast.makeText(ActivityContext.getInstance().getContext(), "2 or more height (R0 <> RMax) not implemented yet.", Toast.LENGTH_LONG).show();
            isDataLoaded = false;
        }
    }

    /**
     * The angle is read in degrees. For example magnitude 2 and angle 60 give 1.
     */
    private double computeRealValueFromMA(double magnitude, double angle) {
        return magnitude * Math.cos(angle * (Math.PI / 180));
    }

    /**
     * Angle in degrees, so magnitude 2 and angle 30 give 1.
     */
    private double computeImaginaryValueFromMA(double magnitude, double angle) {
        return magnitude * Math.sin(angle * (Math.PI / 180));
    }

    /**
     * Same grid and row layout as the magnitude/angle case, with each frequency's two columns read
     * as real then imaginary parts.
     */
    private void computeRIMatrices(Xml xml)
    {
        double r0;
        double r1;
        int nbHeights; // number of height

        r0 = xml.getR0();
        mH0 = xml.getH0();
        mA0 = xml.getA0();
        r1 = xml.getRMax();
        double h1 = xml.getHMax();
        double aMax = xml.getAMax();
        mHStep = xml.getHStep();
        mAStep = xml.getAStep();

        double h = mH0;
        double a = mA0;

        if (r0 == r1)
        {
            nbHeights = (int) (Math.abs(h1 - mH0) / Math.abs(mHStep)); // number of height-1
            int n = numberOfColumn / 2;
            int aNumberOfColumn = (int) (Math.abs(aMax - mA0) / Math.abs(mAStep)); // number of column-1
            positionMatrix = new Point[nbHeights][aNumberOfColumn];
            dataMatrix = new double[n][nbHeights][aNumberOfColumn];
            try
            {
                for (int i = 0; i < n; i++)
                {
                    for (int j = 0; j < nbHeights; j++)
                    {
                        for (int k = 0; k < aNumberOfColumn; k++)
                        {
                            double x = XOffset + r0 * Math.cos(a * Math.PI / 180);
                            double y = YOffset + r0 * Math.sin(a * Math.PI / 180);
                            double z = ZOffset + h;
                            positionMatrix[j][k] = new Point(x, y, z);
                            dataMatrix[i][j][k] = rawDataArrayList.get(j * aNumberOfColumn + k).get(i);
                            double real = rawDataArrayList.get(j * aNumberOfColumn + k).get(2 * i);
                            double imaginary = rawDataArrayList.get(j * aNumberOfColumn + k).get(2 * i + 1);
                            switch (mDataFormatChoice)
                            {
                                case 1:
                                    // Real 3 and imaginary 4 give magnitude 5, stored as
                                    // 20·log10(5), about 13.98.
                                    dataMatrix[i][j][k] = computeDbmMagnitudeFromRI(real, imaginary);
                                    break;
                                case 2:
                                    // Real 0 and imaginary -1 give -90.
                                    dataMatrix[i][j][k] = computeAngleFromRI(real, imaginary);
                                    break;
                                case 3:
                                    dataMatrix[i][j][k] = real;
                                    break;
                                case 4:
                                    dataMatrix[i][j][k] = imaginary;
                                    break;
                                default:
                                    dataMatrix[i][j][k] = computeMagnitudeFromRI(real, imaginary);
                                    break;
                            }
                            a += mAStep;
                        }
                        h += mHStep;
                        a = mA0;
                    }
                    h = mH0;
                    a = mA0;
                }
            }
            catch (IndexOutOfBoundsException iobe)
            {
                Toast.makeText(ActivityContext.getInstance().getContext(), "It seems that the data entered in the XML file at \"Data\" are incorrect.", Toast.LENGTH_LONG).show();
                isDataLoaded = false;
            }
        }
        else
        {
            Toast.makeText(ActivityContext.getInstance().getContext(), "2 or more height (R0 <> RMax) not implemented yet.", Toast.LENGTH_LONG).show();
            isDataLoaded = false;
        }
    }

    private double computeMagnitudeFromRI(double real, double imaginary) {
        // Real 3 and imaginary 4 give 5; the result is never negative.
        return Math.sqrt(real * real + imaginary * imaginary);
    }

    /**
     * atan2 converted to degrees, over (-180, 180]. For re = 0 and im = 1 it gives 90, for re = -1
     * and im = 0 it gives 180.
     */
    private double computeAngleFromRI(double real, double imaginary) {
        return Math.atan2(imaginary, real) * (180 / Math.PI);
    }

    private double computeDbmMagnitudeFromRI(double real, double imaginary) {
        // Magnitude 10 gives 20 and magnitude 0 gives negative infinity.
        return 20 * Math.log10(computeMagnitudeFromRI(real, imaginary));
    }

    // just all values of dataMatrix and positionMatrix into modelPrintWriter
    @Override
    public void printValuesTo(PrintWriter modelPrintWriter) throws IOException
    {
        // cutSelection switches to writing only the columns between angleBegin and angleEnd.
        if (cutSelection) //chaques parties
            printPartialValuesTo(modelPrintWriter);
        else
            printAllValuesTo(modelPrintWriter);
    }

    // just all values of dataMatrix and positionMatrix into modelPrintWriter
    private void printAllValuesTo(PrintWriter modelPrintWriter)
    {
        // Walks the grid twice in the same order, first to find the ranges, then to write the
        // scaled vertices. Index i therefore lines up the two passes and the texture lines.
        double currentH = mH0;
        double currentA = mA0;
        // dataMatrix.length = frequency
        // dataMatrix[0].length = height
        // dataMatrix[0][0].length = angle
        int offsetColumn = (int) ((angleOffset / 360.0) * dataMatrix[0][0].length);
        // Only every ratioOfPoints-th column is kept on each row: 36 columns with a ratio of 5
        // keep 8 per row (0, 5, ..., 35).
        int nbVertices = dataMatrix[0].length * getKeptColumnCount(dataMatrix[0][0].length);
        // One entry per written vertex, filled in the order that printAllFacesTo later numbers
        // from 1.
        double[] vertexZPos = new double[nbVertices];
        double[] textureCoordinates = new double[nbVertices];

        // Search of currentZPose for currentFrequency and selectedFrequency
        if (selectedFrequency == -1)
        {
            // With no frequency selected, every vertex sits on the base radius and every
            // texture value is 0.
            currentMin = radiusOffset;
            currentMax = radiusOffset;
        }
        else
        {
            // Range of the selected frequency over every height and angle; currentMin moves the
            // smallest value onto radiusOffset below.
            currentMin = Utils.getMinOfArray(dataMatrix[selectedFrequency]);
            currentMax = Utils.getMaxOfArray(dataMatrix[selectedFrequency]);
        }

        // Sentinels so the first kept vertex sets both the min and the max.
        double currentZMin = Double.MAX_VALUE;
        double currentZMax = -Double.MAX_VALUE;
        double currentDataMin = Double.MAX_VALUE;
        double currentDataMax = -Double.MAX_VALUE;

        // computes vertexZPos and textureCoordinates and currentZMin and currentZMax and textureCoordMin and textureCoordMax
        int i = 0;
        for (int j = 0; j < dataMatrix[0].length; j++)
        {
            for (int k = 0; k < dataMatrix[0][0].length; k++)
            {
                if ((k % ratioOfPoints) == 0)
                {
                    // positionMatrix is refreshed at the base radius for kept columns only;
                    // skipped columns keep what computeMatrices stored.
                    double x = XOffset + radiusOffset * Math.cos((currentA * Math.PI) / 180);
                    double y = YOffset + radiusOffset * Math.sin((currentA * Math.PI) / 180);
                    double z = ZOffset + currentH;
                    positionMatrix[j][k] = new Point(x, y, z);
                    // Adding the width before the modulo keeps a negative offset of up to one
                    // width from giving a negative index: with 36 columns and an offset of 9,
                    // column 30 reads data column 3.
                    int newPos = ((k + dataMatrix[0][0].length + offsetColumn) % dataMatrix[0][0].length);
                    double currentZPos;
                    if (selectedFrequency == -1)
                        currentZPos = radiusOffset;
                    else
                        currentZPos = dataMatrix[selectedFrequency][j][newPos] + (radiusOffset - currentMin);
                    if (currentZMin > currentZPos)
                        currentZMin = currentZPos;
                    if (currentZMax < currentZPos)
                        currentZMax = currentZPos;
                    vertexZPos[i] = currentZPos;
                    textureCoordinates[i] = selectedFrequency == -1 ? 0 : dataMatrix[selectedFrequency][j][newPos];
                    if (currentDataMin > textureCoordinates[i])
                        currentDataMin = textureCoordinates[i];
                    if (currentDataMax < textureCoordinates[i])
                        currentDataMax = textureCoordinates[i];
                    i++;
                }
                // The angle advances for skipped columns too, so each kept column keeps the angle
                // of its own k.
                currentA += mAStep;
            }
            currentA = mA0;
            currentH += mHStep;
        }

        currentA = mA0;
        currentH = mH0;

        i = 0;

        // vertexZPos[] shifted into positionMatrix and printed
        for (int j = 0; j < dataMatrix[0].length; j++)
        {
            for (int k = 0; k < dataMatrix[0][0].length; k++)
            {
                if ((k % ratioOfPoints) == 0)
                {
                    double z = vertexZPos[i];
                    // Only the part above the smallest radius is scaled: with a minimum of 1, z =
                    // 11 and multiplier 0.5, the radius becomes 6.
                    double currentZPos = (z - currentZMin) * multiplier + currentZMin;
                    double x = XOffset + currentZPos * Math.cos((currentA * Math.PI) / 180);
                    double y = YOffset + currentZPos * Math.sin((currentA * Math.PI) / 180);
                    // Each vertex is written at its scaled radius around the axis, at the height
                    // of its row.
                    modelPrintWriter.println("v " + x + " " + y + " " + (ZOffset + currentH));
                    i++;
                }
                currentA += mAStep;
            }
            currentA = mA0;
            currentH += mHStep;
        }

        modelPrintWriter.println("# nb vertices : " + nbVertices);
        modelPrintWriter.println();

        double dataRange = currentDataMax - currentDataMin;
        // When every value is equal, a nonzero divisor avoids 0/0, and every texture coordinate
        // comes out 0.
        if (dataRange == 0)
            dataRange = 0.05;
        for (int j = 0; j < vertexZPos.length; j++)
        {
            // Normalises to 0..1: with data from -40 to -20, a value of -30 gives 0.5, written as
            // both u and v.
            double vt = (textureCoordinates[j] - currentDataMin) / dataRange;
            modelPrintWriter.println("vt " + vt + " " + vt);
        }
        modelPrintWriter.println("# nb coordinate texture : " + vertexZPos.length);
        modelPrintWriter.println();
    }

    private void printPartialValuesTo(PrintWriter modelPrintWriter)
    {
        double currentH = mH0;
        // The cut is drawn from angleBegin, so its first vertex sits at the start of the cut, not
        // at mA0.
        double currentA = angleBegin;

        int aNumberOfColumn = dataMatrix[0][0].length;
        int nbHeights = dataMatrix[0].length;
        // Rotation in whole columns, as in printAllValuesTo; no ratioOfPoints thinning is applied
        // in a cut.
        int offsetColumn = (int) ((angleOffset / 360.0) * dataMatrix[0][0].length);
        int offsetFirstColumnPartialDraw;
        int offsetLastColumnPartialDraw;

        // Search for currentZPose for currentFrequency and selectedFrequency
        if (selectedFrequency == -1)
        {
            currentMin = radiusOffset;
            currentMax = radiusOffset;
        }
        else
        {
            currentMin = Utils.getMinOfArray(dataMatrix[selectedFrequency]);
            currentMax = Utils.getMaxOfArray(dataMatrix[selectedFrequency]);
        }

        // With 36 columns, 90 to 180 degrees gives columns 9 to 18, so k runs 9..17 and the cut
        // has 9 columns.
        offsetFirstColumnPartialDraw = (int) ((angleBegin / 360.0) * dataMatrix[0][0].length);
        offsetLastColumnPartialDraw = (int) ((angleEnd / 360.0) * dataMatrix[0][0].length);

        // When the range crosses 0 degrees, the end is pushed past the width so the loops count
        // straight through, and the column k is taken modulo the width.
        if (offsetFirstColumnPartialDraw > offsetLastColumnPartialDraw)
            offsetLastColumnPartialDraw = offsetFirstColumnPartialDraw + (numberOfColumnPartial = dataMatrix[0][0].length - Math.abs(offsetFirstColumnPartialDraw - offsetLastColumnPartialDraw));
        else
            numberOfColumnPartial = Math.abs(offsetFirstColumnPartialDraw - offsetLastColumnPartialDraw);

        // For a cut crossing 0, 300 to 60 degrees over 36 columns gives 30 and 6. The end then
        // becomes 42, giving 12 columns that wrap to 30..35 and 0..5. Equal begin and end give 0
        // vertices.
        int numberOfVertices = nbHeights * numberOfColumnPartial;
        double[] vertexZPos = new double[numberOfVertices];
        double[] textureCoordinates = new double[numberOfVertices];

        int i = 0;
        for (int j = 0; j < nbHeights; j++)
        {
            for (int k = offsetFirstColumnPartialDraw; k < offsetLastColumnPartialDraw; k++)
            {
                double x = XOffset + radiusOffset * Math.cos((currentA * Math.PI) / 180);
                double y = YOffset + radiusOffset * Math.sin((currentA * Math.PI) / 180);
                double z = ZOffset + currentH;
                // k can pass the width after a wrap, so the modulo brings it back into the row.
                positionMatrix[j][k % aNumberOfColumn] = new Point(x, y, z);
                // k may already exceed the width here, and the modulo still yields a valid rotated
                // column.
                int newPos = ((k + dataMatrix[0][0].length + offsetColumn) % dataMatrix[0][0].length);
                double currentZPos;
                if (selectedFrequency == -1)
                    currentZPos = radiusOffset;
                else
                    currentZPos = dataMatrix[selectedFrequency][j][newPos] + (radiusOffset - currentMin);
                vertexZPos[i] = currentZPos;
                textureCoordinates[i] = selectedFrequency == -1 ? 0 : dataMatrix[selectedFrequency][j][newPos];
                i++;
                currentA += mAStep;
            }
            // Every row of the cut starts again from angleBegin.
            currentA = angleBegin;
            currentH += mHStep;
        }

        currentA = angleBegin;
        currentH = mH0;

        // Sentinels so the first value of the ring sets each min and max.
        double currentZMin = Double.MAX_VALUE;
        double currentZMax = -Double.MAX_VALUE;
        double currentDataMin = Double.MAX_VALUE;
        double currentDataMax = -Double.MAX_VALUE;

        // computes currentZMin and currentZMax and dataMin and dataMax
        for (int j = 0; j < nbHeights; j++)
        {
            // The ranges are taken over every column of each height, not just the cut, so the
            // radius scaling and texture colours are set by the whole ring.
            for (int k = 0; k < aNumberOfColumn; k++)
            {
                int newPos = ((k + dataMatrix[0][0].length + offsetColumn) % dataMatrix[0][0].length);
                double currentZPos;
                if (selectedFrequency == -1)
                    currentZPos = radiusOffset;
                else
                    currentZPos = dataMatrix[selectedFrequency][j][newPos] + (radiusOffset - currentMin);
                if (currentZMin > currentZPos)
                    currentZMin = currentZPos;
                if (currentZMax < currentZPos)
                    currentZMax = currentZPos;

                double value = selectedFrequency == -1 ? 0 : dataMatrix[selectedFrequency][j][newPos];
                if (currentDataMin > value)
                    currentDataMin = value;
                if (currentDataMax < value)
                    currentDataMax = value;
            }
        }

        i = 0;
        // vertexZPos[] shifted into positionMatrix and printed
        for (int j = 0; j < nbHeights; j++)
        {
            for (int k = offsetFirstColumnPartialDraw; k < offsetLastColumnPartialDraw; k++)
            {
                double z = vertexZPos[i];
                // Same scaling as the full drawing, measured from the ring's smallest radius.
                double currentZPos = (z - currentZMin) * multiplier + currentZMin;
                double x = XOffset + currentZPos * Math.cos((currentA * Math.PI) / 180);
                double y = YOffset + currentZPos * Math.sin((currentA * Math.PI) / 180);
                modelPrintWriter.println("v " + x + " " + y + " " + (ZOffset + currentH));
                i++;
                currentA += mAStep;
            }
            currentA = angleBegin;
            currentH += mHStep;
        }

        modelPrintWriter.println("# nb vertices : " + vertexZPos.length);
        modelPrintWriter.println();

        // As in the full drawing, equal values would divide by zero, so a small range keeps every
        // texture coordinate at 0.
        double dataRange = currentDataMax - currentDataMin;
        if (dataRange == 0)
            dataRange = 0.05;
        for (int j = 0; j < vertexZPos.length; j++)
        {
            double vt = (textureCoordinates[j] - currentDataMin) / dataRange;
            modelPrintWriter.println("vt " + vt + " " + vt);
        }
        modelPrintWriter.println("# nb coordinate texture : " + vertexZPos.length);
    }

    // calls printAllFacesTo(modelPrintWriter) if cutSelection == false
    // else calls printPartialFacesTo(modelPrintWriter)
    @Override
    public void printFacesTo(PrintWriter modelPrintWriter)
    {
        if (cutSelection) //chaques parties
            printPartialFacesTo(modelPrintWriter);
        else
            printAllFacesTo(modelPrintWriter);
    }

    // just all f infos into modelPrintWriter
    private void printAllFacesTo(PrintWriter modelPrintWriter)
    {
        int topVertexIndex;
        int bottomVertexIndex;
        int topVertexTextureIndex;
        int bottomVertexTextureIndex;
        // Must equal the number of vertices per row written by printAllValuesTo, so the face
        // indices match the "v" and "vt" lines.
        int dataMatrixWidth = getKeptColumnCount(dataMatrix[0][0].length);
        int nbVertices = dataMatrix[0].length * dataMatrixWidth;
        int nbNextVertices = dataMatrixWidth;

        // OBJ indices start at 1; each vertex index also serves as its texture index, since both
        // lists have one entry per vertex in the same order.
        topVertexIndex = 1;

        // Each row pair is split into triangles in a serpentine walk. With 4 per row and 3 rows,
        // it goes forward 1 5 2, 2 6 3, 3 7 4, then back 4 8 7, 3 7 6, 2 6 5, and moves to row
        // 5..8. It stops once rowStart reaches the last row.
        int rowStart = 1; // first vertex of the current row
        int step = 1; // 1 : walking forward along the row, 2 : walking back
        // each row is walked forward then back, one triangle per step with the row below
        while (nbVertices - dataMatrixWidth > rowStart)
        {
            if (step == 1)
            {
                bottomVertexIndex = topVertexIndex + dataMatrixWidth;
                // Forward triangle: the top vertex, the one below it, and the next top vertex.
                modelPrintWriter.println("f " + topVertexIndex + "/" + topVertexIndex + " " + bottomVertexIndex + "/" + bottomVertexIndex + " " + (topVertexIndex + 1) + "/" + (topVertexIndex + 1));
                topVertexIndex++;

                // nbNextVertices is the index of the row's last vertex, where the walk turns
                // around.
                if (topVertexIndex == nbNextVertices)
                {
                    modelPrintWriter.println();
                    step = 2;
                }
            }
            else if (step == 2)
            {
                bottomVertexIndex = topVertexIndex + dataMatrixWidth;
                // Backward triangle: the top vertex, the one below it, and the bottom vertex to
                // its left, completing each quad.
                modelPrintWriter.println("f " + topVertexIndex + "/" + topVertexIndex + " " + bottomVertexIndex + "/" + bottomVertexIndex + " " + (bottomVertexIndex - 1) + "/" + (bottomVertexIndex - 1));
                topVertexIndex--;

                if (topVertexIndex == rowStart)
                {
                    modelPrintWriter.println();
                    // The next row starts just after the last vertex of the current one, and its
                    // end moves one row further.
                    topVertexIndex = nbNextVertices + 1;
                    nbNextVertices += dataMatrixWidth;
                    step = 1;
                    rowStart = topVertexIndex;
                }
            }
        }

        // closes the cylinder by joining the last column to the first one
        for (int i = 0; i < (nbVertices / dataMatrixWidth) - 1; i++)
        {
            // j is the last vertex of row i and k the last vertex of the row below; both get
            // joined to the row's first vertex at W·i + 1.
            int j = i + 1;
            j *= dataMatrixWidth;
            int k = j + dataMatrixWidth; //next

            topVertexTextureIndex = j;
            bottomVertexTextureIndex = k;

            topVertexIndex = j;
            bottomVertexIndex = k;

            // With 4 per row, row 0 gives f 4 8 1, linking the last column of two rows to the
            // first column.
            modelPrintWriter.println("f " + topVertexIndex + "/" + topVertexTextureIndex + " " + bottomVertexIndex + "/" + bottomVertexTextureIndex + " " + (dataMatrixWidth * i + 1) + "/" + (dataMatrixWidth * i + 1));

            j++;
            topVertexTextureIndex = j;
            topVertexIndex = j;

            // j now points at the first vertex of the lower row, so with 4 per row this gives f 8
            // 5 1. That triangle closes the quad across the seam.
            modelPrintWriter.println("f " + bottomVertexIndex + "/" + bottomVertexTextureIndex + " " + topVertexIndex + "/" + topVertexTextureIndex + " " + (dataMatrixWidth * i + 1) + "/" + (dataMatrixWidth * i + 1));
        }
        modelPrintWriter.println();
    }

    // just the faces of the selected part into modelPrintWriter
    private void printPartialFacesTo(PrintWriter modelPrintWriter)
    {
        int topVertexIndex;
        int bottomVertexIndex;
        // Depends on numberOfColumnPartial having been set by printPartialValuesTo for the same
        // cut, or the indices will not match the written vertices.
        int nbVertices = numberOfColumnPartial * dataMatrix[0].length;
        // A cut is open at both ends, so no seam faces follow the walk.
        int dataMatrixWidth = numberOfColumnPartial;
        int nbNextVertices = dataMatrixWidth;

        topVertexIndex = 1;

        int rowStart = 1; // first vertex of the current row
        int step = 1; // 1 : walking forward along the row, 2 : walking back
        // A cut of one column has no faces; the walk back would never meet its row start.
        while (dataMatrixWidth > 1 && nbVertices - dataMatrixWidth > rowStart)
        {
            if (step == 1)
            {
                bottomVertexIndex = topVertexIndex + dataMatrixWidth;
                modelPrintWriter.println("f " + topVertexIndex + "/" + topVertexIndex + " " + bottomVertexIndex + "/" + bottomVertexIndex + " " + (topVertexIndex + 1) + "/" + (topVertexIndex + 1));
                topVertexIndex++;

                if (topVertexIndex == nbNextVertices)
                {
                    modelPrintWriter.println();
                    step = 2;
                }
            }
            else if (step == 2)
            {
                bottomVertexIndex = topVertexIndex + dataMatrixWidth;
                modelPrintWriter.println("f " + topVertexIndex + "/" + topVertexIndex + " " + bottomVertexIndex + "/" + bottomVertexIndex + " " + (bottomVertexIndex - 1) + "/" + (bottomVertexIndex - 1));
                topVertexIndex--;

                if (topVertexIndex == rowStart)
                {
                    modelPrintWriter.println();
                    topVertexIndex = nbNextVertices + 1;
                    nbNextVertices += dataMatrixWidth;
                    step = 1;
                    rowStart = topVertexIndex;
                }
            }
        }

        // Blank line separating this face block from whatever is written next.
        modelPrintWriter.println();
    }

    @Override
    public boolean isAntennaMeta() {
        return false;
    }

    // gets points slice for a specific height in z from positionMatrix[currentPos]
    @Override
    public double[][] getZCurveAt(int heightIndex, double angleOffset)
    {
        // Row 0 holds the values and row 1 the angles; the extra last slot repeats the first point
        // so the ring closes.
        double[][] ret = new double[2][dataMatrix[0][0].length + 1];
        double a = mA0;

        // The rotation comes from the parameter and is scaled by width + 1: 90 degrees over 36
        // columns gives (int)(0.25 · 37) = 9.
        int offsetColumn = (int) ((angleOffset / 360.0) * ret[0].length);

        double saveValue = 0;
        for (int i = 0; i < ret[0].length - 1; i++)
        {
            double val;

            // With no frequency selected, the curve is flat at 0.
            if (selectedFrequency == -1)
                val = 0;
            else
                val = dataMatrix[selectedFrequency][heightIndex][i];

            // This keeps the value that lands at index 0. With 36 columns and offset 9, column 27
            // goes to index (36 + 27 + 9) % 36 = 0.
            if ((i + offsetColumn) % (ret[0].length - 1) == 0)
                saveValue = val;
            ret[1][i] = a;
            // Values are rotated by the offset while the angles stay in column order from mA0.
            ret[0][(ret[0].length - 1 + i + offsetColumn) % (ret[0].length - 1)] = val;

            a += mAStep;
        }

        // The closing slot gets the start angle and the value at index 0, so the last point equals
        // the first.
        ret[1][ret[0].length - 1] = mA0;
        ret[0][ret[0].length - 1] = saveValue;

        // Reverse points order to fit with the display
        return reverseData(ret);
    }

    // to reverse order of a point matrix, for display
    private double[][] reverseData(double[][] data)
    {
        // Only the value row is reversed; the angle row is copied as is, so values [a, b, c] over
        // angles [0, 10, 20] become [c, b, a] over the same angles.
        double[][] res = new double[data.length][data[0].length];

        // i walks the destination backwards while j walks the source forwards, and both rows have
        // the same length, so every slot is written once.
        for (int i = res[0].length - 1, j = 0; i >= 0; --i, ++j)
        {
            res[0][i] = data[0][j];
            res[1][j] = data[1][j];
        }

        return res;
    }
}
