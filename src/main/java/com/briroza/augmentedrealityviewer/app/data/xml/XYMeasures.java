/*
 * Turns raw rows, each holding x, y, z followed by measured values, into a grid of points and one
 * value matrix per format, then writes that grid as Wavefront OBJ vertex, texture and face lines.
 * computeMatrices must run first: it finds the points per scan line and whether lines alternate
 * direction, fills positionMatrix, and fills dataMatrix through the magnitude/angle,
 * real/imaginary or plain path, flipping lines the same way in each. selectedFrequency picks the
 * format that updateMinMax and printValuesTo read, and currentMin/currentMax give the range values
 * are scaled into. printFacesTo numbers vertices in the row-by-row order that printValuesTo writes
 * them.
 */
package com.briroza.augmentedrealityviewer.app.data.xml;

import android.util.Log;

import com.briroza.augmentedrealityviewer.app.utils.Point;
import com.briroza.augmentedrealityviewer.app.utils.Utils;

import java.io.BufferedReader;
import java.io.PrintWriter;

public class XYMeasures extends Measures {

	/**
	 * Points per scan line as detected; for back-and-forth scans it holds twice that, and
	 * computeMatrices halves it into its local copy.
	 */
	protected int numberOfMeasureBeforeReturn = -1;
	/**
	 * Rewritten at every change of x during detection, so the last line change decides it.
	 */
	protected boolean isBackAndForthMeasure;
    /**
     * Copied from the Xml in computeMatrices and read by the matrix helpers, so they give correct
     * line order only after that copy.
     */
    private int coordinateSystem;

	public XYMeasures(BufferedReader reader,Xml xml) {
		super(reader,xml);
		
		// Starts on the first format, the same one computeMatrices takes the initial min and max
		// from.
		selectedFrequency = 0;
	}
	
	public XYMeasures(BufferedReader reader,Xml xml,double xOffset, double yOffset) {
		super(reader,xml,xOffset,yOffset);
		
		selectedFrequency = 0;
	}

	public void computeMatrices(Xml xml) {
		
		processNumberOfPointBeforeReturn();

        coordinateSystem = xml.getCoordinateType();
		
		// Columns after x, y and z. Example: 7 columns give 4 values, which is 2 formats for
		// magnitude/angle or real/imaginary pairs, or 4 plain formats.
		int numberOfFormats = rawDataArrayList.get(0).size()-3;

		
		// A left-handed system reverses every line, the first one included, as the data
		// matrices below do.
		boolean reverseLine = coordinateSystem == Xml.LEFT_HANDED_CARTESIAN;
		int measureBeforeReturn=this.numberOfMeasureBeforeReturn;
		
		if (isBackAndForthMeasure) measureBeforeReturn/=2;
		// Integer division drops a partial last line. Example: a detected count of 10 for a
		// back-and-forth scan gives 5 per line, and 23 rows give 4 positions, leaving 3 rows
		// unused.
		int numberOfPositions = rawDataArrayList.size()/measureBeforeReturn;
		
		positionMatrix = new Point[numberOfPositions][measureBeforeReturn];
		
		try {	
			for (int pos=0;pos<numberOfPositions;pos++) {
					// Back-and-forth scans reverse every second line so each row runs in the same
					// direction. A left-handed system reverses every line, because reverseLine starts
					// true and is never cleared here.
					if (isBackAndForthMeasure || coordinateSystem == Xml.LEFT_HANDED_CARTESIAN) {
                        if (reverseLine) {
                            int j=0;
                            for (int i=measureBeforeReturn-1;i>=0;i--) {
                                double x = rawDataArrayList.get(pos*measureBeforeReturn+i).get(0);
                                double y = rawDataArrayList.get(pos*measureBeforeReturn+i).get(1);
                                double z = rawDataArrayList.get(pos*measureBeforeReturn+i).get(2);

                                positionMatrix[pos][j] = new Point(x,y,z);
                                j++;
                            }
                            if (isBackAndForthMeasure) reverseLine = false;
                        }
                        else {
                            for (int i=0;i<measureBeforeReturn;i++) {
                                double x = rawDataArrayList.get(pos*measureBeforeReturn+i).get(0);
                                double y = rawDataArrayList.get(pos*measureBeforeReturn+i).get(1);
                                double z = rawDataArrayList.get(pos*measureBeforeReturn+i).get(2);

                                positionMatrix[pos][i] = new Point(x,y,z);
                            }
                            // Only back-and-forth scans can reach this branch, so the next line is
                            // read in reverse.
                            reverseLine=true;
                        }
					} else {
                        for (int i=0;i<measureBeforeReturn;i++) {
                            double x = rawDataArrayList.get(pos*measureBeforeReturn+i).get(0);
                            double y = rawDataArrayList.get(pos*measureBeforeReturn+i).get(1);
                            double z = rawDataArrayList.get(pos*measureBeforeReturn+i).get(2);


                            positionMatrix[pos][i] = new Point(x,y,z);
                        }
					}
			
			}
			
			if (isMAMeasures) {
                dataMatrix = new double[numberOfFormats / 2][numberOfPositions][measureBeforeReturn];
                // A NaN dBm value returns here with isDataLoaded false and currentMin/currentMax
                // left as they were.
                if (!computeMagnitudeAngleMatrix(numberOfFormats / 2, measureBeforeReturn, numberOfPositions,coordinateSystem==Xml.LEFT_HANDED_CARTESIAN)) return;
            }
			else if (isRIMeasures) {
				dataMatrix = new double[numberOfFormats/2][numberOfPositions][measureBeforeReturn];
				computeRealImaginaryMatrix(numberOfFormats/2,measureBeforeReturn,numberOfPositions,coordinateSystem==Xml.LEFT_HANDED_CARTESIAN);
			}
			else {
				dataMatrix = new double[numberOfFormats][numberOfPositions][measureBeforeReturn];
				// Each value column is its own format here, and mDataFormatChoice is not
				// consulted.
				computeMagnitudeMatrix(numberOfFormats,measureBeforeReturn,numberOfPositions,coordinateSystem==Xml.LEFT_HANDED_CARTESIAN);
			}
			

			double[] tab = Utils.getMinMaxOfArray(dataMatrix[0]);
			currentMin = tab[0];
			currentMax = tab[1];
		}  catch (ArrayIndexOutOfBoundsException e) {
			// An out-of-range index, such as a raw row with too few columns, marks the data
			// unloaded and skips the min/max update.
			isDataLoaded=false;
			Log.d("XY MEASURES computeMatrices", "ARRAY INDEX OUT OF BOUND");
		}
	}
	
	// Detects back-and-forth scans and the number of points per scan line
	private void processNumberOfPointBeforeReturn() {
		// Rows 0 and 1 are read unconditionally, so at least two raw rows are needed.
		int size = rawDataArrayList.size();
		
		double x = rawDataArrayList.get(0).get(0);
		double y = rawDataArrayList.get(0).get(1);				
		// The y distance between the first two points, rounded to 4 decimals, is taken as the
		// normal step along a line.
		double step = Utils.roundValue(Math.abs(y-rawDataArrayList.get(1).get(1)),4);
		double deltaY;
		
		for (int i=1;i<size;i++) {
			double newX = rawDataArrayList.get(i).get(0);
			double newY = rawDataArrayList.get(i).get(1);
			deltaY = Utils.roundValue(Math.abs(y-newY),4);

				// A change in x marks the start of a new line. Only the first such change sets the
				// count, and only while the count is still 0. The Measures constructor runs this
				// before the field's initialiser of -1, so the count starts at 0 here.
				if (x!=newX) {
					// An x change with y unchanged means the scan turned at the end of a line. If
					// the first line ends at i = 5, the count becomes 10, two lines' worth.
					if (deltaY == 0) {
						isBackAndForthMeasure = true;
						if (numberOfMeasureBeforeReturn == 0) {
							numberOfMeasureBeforeReturn = i*2;
						}
					} else {
						isBackAndForthMeasure = false;
						
						
						// A y jump above 2.1 steps marks a return to the line start. Example: step
						// 1, five points at y 0 to 4, then x changes and y drops to 0: deltaY 4 >
						// 2.1, so the count becomes 5. A smaller jump leaves the count unchanged.
						if (((1.1*step)+step)<deltaY) {					
							if (numberOfMeasureBeforeReturn == 0) {
								numberOfMeasureBeforeReturn=i;
							}
						}
					}
				}
                x=newX;
                y=newY;
            }
	
	}
	
	/**
	 * Line order matches positionMatrix. The first failing item stops every format and returns
	 * false.
	 */
	private boolean computeMagnitudeAngleMatrix(int numberOfFormats,int measureBeforeReturn, int numberOfPositions, boolean reverseLine) {
		for (int formatIndex =0;formatIndex<numberOfFormats;formatIndex++) {
			for (int pos=0;pos<numberOfPositions;pos++) {
					if (isBackAndForthMeasure || coordinateSystem==Xml.LEFT_HANDED_CARTESIAN) {
						if (reverseLine) {
							int j=0;
							for (int i=measureBeforeReturn-1;i>=0;i--) {
								if (!computeMADataItem(formatIndex,pos,j,i,measureBeforeReturn)) return false;
								j++;
							}
							if (isBackAndForthMeasure) reverseLine = false;
						}
						else {
							for (int i=0;i<measureBeforeReturn;i++) {
								if (!computeMADataItem(formatIndex,pos,i,i,measureBeforeReturn)) return false;
							}
							reverseLine=true;
						}
					} else {
							for (int i=0;i<measureBeforeReturn;i++) {
								if (!computeMADataItem(formatIndex,pos,i,i,measureBeforeReturn)) return false;
							}
					}
				
			}
			// Resets the line direction so each format starts like the position matrix.
			if (coordinateSystem==Xml.LEFT_HANDED_CARTESIAN) reverseLine = true;
			else reverseLine = false;
		}
		return true;
	}
	
	/**
	 * i is the destination column and j the source index within the line; reversed callers pass
	 * them swapped so the source runs backwards. Format f reads magnitude from column 3+2f and
	 * angle from column 4+2f.
	 */
	private boolean computeMADataItem(int formatIndex, int pos, int i, int j,int measureBeforeReturn) {
		double magnitude = rawDataArrayList.get(j+(measureBeforeReturn*pos)).get(3+(formatIndex*2));
		double angle = rawDataArrayList.get(j+(measureBeforeReturn*pos)).get(3+(formatIndex*2)+1);
		
		switch (mDataFormatChoice) {
			case 1: //DBM SELECTED
				// Example: magnitude 10 gives 20. A negative magnitude makes log10 NaN, which
				// aborts the whole load.
				dataMatrix[formatIndex][pos][i] = 20*Math.log10(magnitude);
				if(Double.isNaN(dataMatrix[formatIndex][pos][i])) {
					isDataLoaded=false;
					return false;
				}
				break;
			case 2: //PHASE SELECTED
				dataMatrix[formatIndex][pos][i] = angle;
				break;
			case 3: //REAL SELECTED
				dataMatrix[formatIndex][pos][i] = computeRealValueFromMA(magnitude,angle);
				break;
			case 4: //IMAGINARY SELECTED
				dataMatrix[formatIndex][pos][i] = computeImaginaryValueFromMA(magnitude,angle);
				break;
			default: //MAGNITUDE SELECTED
				dataMatrix[formatIndex][pos][i] = magnitude;
				break;
		}
		return true;
	}

	// angle is in degrees
	private double computeRealValueFromMA(double magnitude, double angle) {
		// Example: magnitude 2 at 60 degrees gives 2·cos(60°) = 1, and the imaginary part below
		// gives about 1.732.
		return magnitude * Math.cos(angle * (Math.PI / 180));
	}
	
	private double computeImaginaryValueFromMA(double magnitude, double angle) {
		return magnitude * Math.sin(angle * (Math.PI / 180));
	}

	/**
	 * Same line ordering as the magnitude/angle path, but no item can fail.
	 */
	private void computeRealImaginaryMatrix(int numberOfFormats,int measureBeforeReturn, int numberOfPositions, boolean reverseLine) {
		for (int formatIndex =0;formatIndex<numberOfFormats;formatIndex++) {
			for (int pos=0;pos<numberOfPositions;pos++) {
					if (isBackAndForthMeasure || coordinateSystem==Xml.LEFT_HANDED_CARTESIAN) {
						if (reverseLine) {
							int j=0;
							for (int i=measureBeforeReturn-1;i>=0;i--) {
								computeRIDataItem(formatIndex,pos,j,i,measureBeforeReturn);
								j++;
							}
							if (isBackAndForthMeasure) reverseLine = false;
						}
						else {
							for (int i=0;i<measureBeforeReturn;i++) {
								computeRIDataItem(formatIndex,pos,i,i,measureBeforeReturn);
							}
							reverseLine=true;
						}
					} else {
							for (int i=0;i<measureBeforeReturn;i++) {
								computeRIDataItem(formatIndex,pos,i,i,measureBeforeReturn);
							}
				}
			}
			if (coordinateSystem==Xml.LEFT_HANDED_CARTESIAN) reverseLine = true;
			else reverseLine = false;			
		}
	}
	
	private void computeRIDataItem(int formatIndex, int pos, int i, int j,int measureBeforeReturn) {
		// Format f reads the real part from column 3+2f and the imaginary part from column 4+2f.
		double real = rawDataArrayList.get(j+(measureBeforeReturn*pos)).get(3+(formatIndex*2));
		double imaginary = rawDataArrayList.get(j+(measureBeforeReturn*pos)).get(3+(formatIndex*2)+1);
		
		switch (mDataFormatChoice) {
		case 1: //DBM SELECTED
			// Example: real 3 and imaginary 4 give magnitude 5, then 20·log10(5) ≈ 13.98.
			dataMatrix[formatIndex][pos][i] = computeDbmMagnitudeFromRI(real,imaginary);
			break;
		case 2: //PHASE SELECTED			
			dataMatrix[formatIndex][pos][i] = computeAngleFromRI(real,imaginary);
			break;
		case 3: //REAL SELECTED
			dataMatrix[formatIndex][pos][i] = real;
			break;
		case 4: //IMAGINARY SELECTED
			dataMatrix[formatIndex][pos][i] = imaginary;
			break;
		default: //MAGNITUDE SELECTED
			dataMatrix[formatIndex][pos][i] = computeMagnitudeFromRI(real,imaginary);
			break;
		}

	}

	private double computeMagnitudeFromRI(double real, double imaginary) {
		return Math.sqrt((real*real)+(imaginary*imaginary));
	}
	
	// result is in degrees
	private double computeAngleFromRI(double real, double imaginary) {
		// A negative real part with no imaginary part gives 180.
		return Math.atan2(imaginary, real) * (180 / Math.PI);
	}
	
	private double computeDbmMagnitudeFromRI(double real, double imaginary) {
		return 20*(Math.log10(computeMagnitudeFromRI(real, imaginary)));
	}
	
	private void computeMagnitudeMatrix(int numberOfFormats,int measureBeforeReturn, int numberOfPositions, boolean reverseLine) {
		dataMatrix = new double[numberOfFormats][numberOfPositions][measureBeforeReturn];
		for (int formatIndex =0;formatIndex<numberOfFormats;formatIndex++) {
			for (int pos=0;pos<numberOfPositions;pos++) {
				if (isBackAndForthMeasure || coordinateSystem==Xml.LEFT_HANDED_CARTESIAN) {
					if (reverseLine) {
						int j=0;
						for (int i=measureBeforeReturn-1;i>=0;i--) {
							// Plain data has one column per format, 3+formatIndex, with no
							// pairing.
							dataMatrix[formatIndex][pos][j] = rawDataArrayList.get(i+(measureBeforeReturn*pos)).get(3+formatIndex);
							j++;
						}
						if (isBackAndForthMeasure) reverseLine = false;
					}
					else {
						for (int i=0;i<measureBeforeReturn;i++) {
							dataMatrix[formatIndex][pos][i] = rawDataArrayList.get(i+(measureBeforeReturn*pos)).get(3+formatIndex);
						}
						reverseLine=true;
					}
				} else {
						for (int i=0;i<measureBeforeReturn;i++) {
							dataMatrix[formatIndex][pos][i] = rawDataArrayList.get(i+(measureBeforeReturn*pos)).get(3+formatIndex);
						}
			}
			}
			if (coordinateSystem==Xml.LEFT_HANDED_CARTESIAN) reverseLine = true;
			else reverseLine = false;
		}
		
	}
	
	public void updateMinMax() {
		// -1 shows no values: the range collapses onto ZOffset.
		if (selectedFrequency == -1) {
			currentMin = ZOffset;
			currentMax = ZOffset;
		}
		else {
			double[] tab = Utils.getMinMaxOfArray(dataMatrix[selectedFrequency]);
			currentMin = tab[0];
			currentMax = tab[1];
		}
	}

	public void printValuesTo(PrintWriter writer) {
		// Keeps the current range without widening it.
		printValuesTo(writer, false, 0, 0);
	}
	
	public void printValuesTo(PrintWriter pw, boolean takeCareOfUpperValue, double lower, double upper) {
		// Keeps only every ratioOfPoints-th column: each row keeps cols/ratioOfPoints rounded up.
		final int rowSize = getKeptColumnCount(positionMatrix[0].length);
		double[][] tab = new double[3][positionMatrix.length * rowSize];
		double lowerCopy = currentMin;
		double upperCopy = currentMax;
		// Widens the range to cover the given bounds. Example: current 2..8 with lower 0 and upper
		// 10 gives 0..10.
		if (takeCareOfUpperValue) {
			if(lowerCopy > lower) lowerCopy = lower;
			if(upperCopy < upper) upperCopy = upper;
		}
		int index = 0;
		for (int row = 0; row < positionMatrix.length; row++) {
			for (int col = 0; col < positionMatrix[0].length; col++) {
				if (col%ratioOfPoints==0) {

					tab[0][index] = XOffset + positionMatrix[row][col].getX();
					tab[1][index] = YOffset + positionMatrix[row][col].getY();
					// With no format selected, every value is 0.
					if (selectedFrequency == -1) tab[2][index] = 0;
					else tab[2][index] = dataMatrix[selectedFrequency][row][col];
					index++;
				}
			}			
		}
		
		double dif = upperCopy - lowerCopy;
		// Guards the heights and the texture coordinates against a zero range.
		if (dif == 0) dif = 0.05;
		for (int i=0;i<tab[0].length;i++) {
			// Recovers row and column the way the loop above fills tab: row by row, keeping one
			// column in every ratioOfPoints.
			int col = i%rowSize*ratioOfPoints;
			int row = i/rowSize;
			
			// Normalizes the value into the range and scales it by multiplier.
			double z = ZOffset + ((tab[2][i] - lowerCopy)/dif*multiplier)+ positionMatrix[row][col].getZ(); 
			pw.println("v "+ tab[0][i] + " " + tab[1][i] + " "+ z );
		}
		
		for (double value : tab[2]) {
			// The same normalized value is written as both texture coordinates, from 0 to 1 for
			// values inside the range.
			double textureValue = (value-lowerCopy)/dif;
			pw.println("vt "+textureValue+" "+textureValue);	
		}
	}

	// Walks the grid forward along one row and back along the next, emitting one triangle per step
	public void printFacesTo(PrintWriter pw) {
		// Rows and columns come from format 0, whose shape matches positionMatrix, so indices line
		// up with the vertices printValuesTo writes.
		final int numberOfRows = dataMatrix[0].length;
		final int numberOfColumns = dataMatrix[0][0].length;
		final int rowSize = getKeptColumnCount(numberOfColumns);
		final int numberOfPoints = numberOfRows * rowSize;
		// OBJ indices start at 1. Trace with 3 rows of 3: faces 1-4-2, 2-5-3, then back 3-6-5,
		// 2-5-4, then 4-7-5, 5-8-6, 6-9-8, 5-8-7; start reaches 7, which is not below 9-3, so the
		// walk ends.
		int start = 1;
		int stop = rowSize;
		boolean forward = true;
		int index = 1;
		
		// Rows of one point have no faces; the walk back would never meet its row start.
		while (rowSize > 1 && start < numberOfPoints - rowSize) {
			if (forward) {
				// Forward step: this point, the one below it, and the next one in the row.
				pw.println("f "+index+"/"+index+" "+(index+rowSize)+"/"+(index+rowSize)+" "+(index+1)+"/"+(index+1));
				index++;
				if (index == stop) {
					pw.println();				
					forward = false;
				}
			} else {
				// Backward step: this point, the one below it, and the one before that below
				// point, filling the other half of each quad.
				pw.println("f "+index+"/"+index+" "+(index+rowSize)+"/"+(index+rowSize)+" "+((index+rowSize)-1)+"/"+((index+rowSize)-1));
				index--;
				if (index == start) {
					pw.println();
					// Jumps to the start of the next row and moves the row bounds forward by one
					// row.
					index = stop + 1;
					stop += rowSize;
					forward = true;
					start = index;
				}
			}
		}
	}

	/**
	 * Returns null for every position and angle.
	 */
	@Override
	public double[][] getZCurveAt(int xPos, double angleOffset) {		
		return null;
	}

	@Override
	public boolean isAntennaMeta() {
		return false;
	}



}
