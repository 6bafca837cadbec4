package com.briroza.augmentedrealityviewer.app.data.xml;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.preference.PreferenceManager;

import com.briroza.augmentedrealityviewer.app.utils.ActivityContext;
import com.briroza.augmentedrealityviewer.app.utils.Point;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

/**
 * This class manage one measure file
 * 
 */
public abstract class Measures {

	// Fields

	protected boolean isRIMeasures;
	protected boolean isMAMeasures;
	/** Specify that the data was loaded */
	protected boolean isDataLoaded;
	protected int selectedFrequency;
	/** Minimum value on selected frequency */
	protected double currentMin;
	/** Maximum value on selected frequency */
	protected double currentMax;
	/** Step used when sampling points along a line */
	protected int ratioOfPoints;
	/** Indicate the data format chosen in the preferences */
	protected int mDataFormatChoice;
	/** Offset on the X axis */
	protected double XOffset;
	/** Offset on the Y axis */
	protected double YOffset;
	/** Offset on the Z axis */
	protected double ZOffset;
	protected double angleOffset;
	protected double radiusOffset;
	protected int angleBegin;
	protected int angleEnd;
	/** Multiplier factor applied to the measured values */
	protected double multiplier;
	protected double[][][] dataMatrix;
	protected Point[][] positionMatrix;
	protected ArrayList<ArrayList<Double>> rawDataArrayList;
	/** Integer that contains the number of lines of the raw matrix */
	protected int numberOfLine;
	/** Integer that contains the number of columns of the raw matrix */
	protected int numberOfColumn;
	protected boolean cutSelection;

	// Implements

	public Measures(BufferedReader inputBufferedReader, Xml xml, double XOffset, double YOffset) {

		this.XOffset = XOffset;
		this.YOffset = YOffset;
		ZOffset = xml.getZ0();
		rawDataArrayList = new ArrayList<ArrayList<Double>>();
		isMAMeasures = xml.isMAMeasures();
		isRIMeasures = xml.isRIMeasures();
		mDataFormatChoice = PreferenceManager.getDefaultSharedPreferences(ActivityContext.getInstance().getContext()).getInt("selected_data_format_preference", 0);

		// The raw list is emptied once the matrices are built, so getRawData,
		// getNumberOfLinesOfRawMatrix and getNumberOfColumnOfRawMatrix must not be called on a
		// loaded instance: the list is empty and get(0) throws.
		if (fillRawDataWith(inputBufferedReader)) {

			isDataLoaded = true;
			computeMatrices(xml);
			// Free the raw list
			rawDataArrayList.clear();

		} else {

			isDataLoaded = false;
		}
	}

	public Measures(BufferedReader inputBufferedReader, Xml xml) {
		this(inputBufferedReader, xml, xml.getX0(), xml.getY0());
	}

	/**
	 * Read the file and place the values in rawDataArrayList
	 */
	private boolean fillRawDataWith(BufferedReader inputBufferedReader) {

		rawDataArrayList.clear();
		String decodedString;
		String currentNumber = "";

		// The reader is closed on success and on a parse or read error alike.
		try (inputBufferedReader) {

			// Split each line on spaces and tabs into numbers
			while ((decodedString = inputBufferedReader.readLine()) != null) {

				int stringSize = decodedString.length();
				// An empty line adds an empty row, and the column count is taken from the first
				// row only, so rows of different lengths are not detected here.
				ArrayList<Double> line = new ArrayList<Double>();

				for (int currentCharPosition = 0; currentCharPosition < stringSize; currentCharPosition++) {

					char currentChar = decodedString.charAt(currentCharPosition);

					// The last character of a line is never appended here; it goes to the else
					// branch and is parsed together with the pending digits, so "1.5 2" yields 1.5
					// and 2 without a trailing separator.
					if ((currentChar != ' ') && (currentChar != '\t') && (currentCharPosition + 1 != stringSize)) {

						currentNumber += currentChar;

					} else if (!(currentNumber + currentChar).trim().isEmpty()) {

						// A separator is added to the pending text before parsing;
						// Double.parseDouble trims whitespace, so "3 " parses as 3. A separator
						// with no pending digits, as in column-aligned lines, is skipped.
						line.add(Double.parseDouble(currentNumber + currentChar));
						currentNumber = "";
					}
				}

				rawDataArrayList.add(line);
			}

		} catch (NumberFormatException e) {

			System.err.println(getClass().getSimpleName() + " : fillRawDataWith : this number \"" + currentNumber + "\" is not a number");
			return false;

		} catch (IOException e) {

			System.err.println(getClass().getSimpleName() + " : fillRawDataWith : IOException on readLine");
			return false;
		}

		numberOfLine = rawDataArrayList.size();
		// An empty file has no rows: the data is not loaded.
		if (numberOfLine == 0) {
			return false;
		}
		numberOfColumn = rawDataArrayList.get(0).size();
		computeRawArray();

		return true;
	}

	private void computeRawArray() {
	}

	public abstract void computeMatrices(Xml xml);

	public abstract double[][] getZCurveAt(int position, double angleOffset);

	public abstract boolean isAntennaMeta();

	public abstract void printValuesTo(PrintWriter outputPrintWriter) throws IOException;

	public void printValuesTo(PrintWriter printWriter, boolean takeCareOfUpperValue, double lower, double upper) throws IOException {
		// The range parameters are ignored by this base version; subclasses may override it to
		// use them.
		printValuesTo(printWriter); // We ignore the parameters
	}

	public abstract void printFacesTo(PrintWriter outputPrintWriter);

	public void updateMinMax() {
	}

	public void copyZDataToClipboard() {

		StringWriter result = new StringWriter();

		// Sizes come from the first frequency layer, so every layer is assumed to share its row
		// and column counts; selectedFrequency must be a valid layer index, as -1 fails here.
		for (int row = 0; row < dataMatrix[0].length; row++) {

			for (int column = 0; column < dataMatrix[0][0].length; column++) {

				result.write(dataMatrix[selectedFrequency][row][column] + "\t");
			}

			result.write("\n");
		}

		ClipboardManager clipboard = (ClipboardManager) ActivityContext.getInstance().getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("simple text", result.toString());

		clipboard.setPrimaryClip(clip);

		result.flush();
	}

	/**
	 * After this every getter that reads dataMatrix or positionMatrix throws NullPointerException
	 * until the data is loaded again.
	 */
	public void resetData() {

		isDataLoaded = false;
		rawDataArrayList.clear();
		positionMatrix = null;
		dataMatrix = null;
	}

	public double[][] getXCurveAt(int YPosition) {

		// The result is filled from the last row down, so index 0 holds the highest row of the
		// matrix; row 0 holds the value (or the Z position when selectedFrequency is -1), row 1
		// the X position.
		double result[][] = new double[2][dataMatrix[0].length];

		for (int i = result[0].length - 1; i >= 0; i--) {

			if (selectedFrequency == -1) {

				result[0][result[0].length - 1 - i] = positionMatrix[i][YPosition].getZ();

			} else {

				result[0][result[0].length - 1 - i] = dataMatrix[selectedFrequency][i][YPosition];
			}

			result[1][result[0].length - 1 - i] = positionMatrix[i][YPosition].getX();
		}

		return result;
	}

	public double[][] getYCurveAt(int XPosition) {

		// Integer division drops trailing columns: with 10 columns and ratioOfPoints 3, only
		// columns 0, 3 and 6 are sampled. ratioOfPoints must be at least 1 here and in
		// getNumberOfPointLoaded, or this divides by zero.
		double result[][] = new double[2][dataMatrix[0][0].length / ratioOfPoints];

		for (int i = result[0].length - 1; i >= 0; i--) {

			if (selectedFrequency == -1) {

				result[0][result[0].length - 1 - i] = positionMatrix[XPosition][i * ratioOfPoints].getZ();

			} else {

				result[0][result[0].length - 1 - i] = dataMatrix[selectedFrequency][XPosition][i * ratioOfPoints];
			}

			result[1][result[0].length - 1 - i] = positionMatrix[XPosition][i * ratioOfPoints].getY();
		}

		return result;
	}

	public double getMin() {
		return currentMin;
	}

	public double getMax() {
		return currentMax;
	}

	public int getFocusedFrequency() {
		return selectedFrequency;
	}

	public int getRatioOfPoints() {
		return ratioOfPoints;
	}

	/**
	 * The columns an export keeps on each row: one in every ratioOfPoints, rounded up, so 36
	 * columns with a ratio of 5 keep 8. Values and faces both count with it.
	 */
	protected int getKeptColumnCount(int numberOfColumns) {
		return (numberOfColumns + ratioOfPoints - 1) / ratioOfPoints;
	}

	public double getMultiplier() {
		return multiplier;
	}

	public int getNumberOfLineOfDataMatrix() {
		return dataMatrix[0].length;
	}

	public Point getPositionMatrixValueAt(int i, int j) {
		return positionMatrix[i][j];
	}

	public double getAngleOffset() {
		return angleOffset;
	}

	public double getRadiusOffset() {
		return radiusOffset;
	}

	public double[][] getRawData() {

		double result[][] = new double[rawDataArrayList.size()][rawDataArrayList.get(0).size()];

		for (int i = 0; i < result.length; i++) {

			for (int j = 0; j < result[0].length; j++) {

				result[i][j] = rawDataArrayList.get(i).get(j);
			}
		}

		return result;
	}

	public int getSelectedFrequency() {
		return selectedFrequency;
	}

	public int getNumberOfLinesOfRawMatrix() {
		return rawDataArrayList.size();
	}

	public int getNumberOfColumnOfRawMatrix() {
		return rawDataArrayList.get(0).size();
	}

	public int getNumberOfColumnOfDataMatrix() {
		return dataMatrix[0][0].length;
	}

	public boolean isMAMeasures() {
		return isMAMeasures;
	}

	public boolean isDataLoaded() {
		return isDataLoaded;
	}

	public void setSelectedFrequency(int selectedFrequency) {
		this.selectedFrequency = selectedFrequency;
	}

	public void setRatioOfPoints(int ratioOfPoints) {
		this.ratioOfPoints = ratioOfPoints;
	}

	public void setMultiplier(double multiplier) {
		this.multiplier = multiplier;
	}

	public void setAngleOffset(double angleOffset) {
		this.angleOffset = angleOffset;
	}

	public void setRadiusOffset(double radiusOffset) {
		this.radiusOffset = radiusOffset;
	}
	
	public int getNumberOfPointLoaded() {
		// Rows times columns divided by the step, with integer division: 4 rows of 10 columns with
		// step 3 give 13.
		return dataMatrix[0].length * dataMatrix[0][0].length / ratioOfPoints;
	}

	public double[][] getCurrentMeasures() {
		// Returns the live layer, not a copy, so callers writing into it change the stored data.
		return dataMatrix[selectedFrequency];
	}

	public void setCutSelection(boolean cutSelection) {
		this.cutSelection = cutSelection;
	}

	public void setAngleBegin(int angleBegin) {
		this.angleBegin = angleBegin;
	}

	public void setAngleEnd(int angleEnd) {
		this.angleEnd = angleEnd;
	}

	public Point[][] getPositionMatrix() {
		return positionMatrix;
	}

	public boolean isRIMeasures() {
		return isRIMeasures;
	}

	public int getDataFormatChoice() {
		return mDataFormatChoice;
	}
}
