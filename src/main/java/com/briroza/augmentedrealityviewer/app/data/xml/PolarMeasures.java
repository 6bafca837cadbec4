/*
 * Turns a single-radius polar sweep of measurements into a sphere-like surface and writes it as
 * Wavefront OBJ text. computeMatrices reads start, end and step angles from the Xml and builds a
 * grid of rows (b steps) by columns (a steps). It fills positionMatrix with spherical points and
 * dataMatrix with one derived value per measure, and it stores the angle fields that the later
 * print and chart methods reuse, so it must run first. printValuesTo then writes "v" and "vt"
 * lines, either for the whole grid or only for a cut between angleBegin and angleEnd. printFacesTo
 * writes "f" lines that index those vertices, so it must follow printValuesTo, which sets
 * numberOfColumnPartial for cuts; when bStep is 0 the single ring is closed as a fan around an
 * extra centre vertex, and getZCurveAt gives one row as a closed angle/value curve.
 */
package com.briroza.augmentedrealityviewer.app.data.xml;

import android.widget.Toast;

import com.briroza.augmentedrealityviewer.app.utils.ActivityContext;
import com.briroza.augmentedrealityviewer.app.utils.Point;
import com.briroza.augmentedrealityviewer.app.utils.Utils;

import java.io.BufferedReader;
import java.io.PrintWriter;

public class PolarMeasures extends Measures {
	
	/**
	 * Set by computeMatrices when bStep is 0: the grid then has one row, and the print methods add
	 * a centre vertex and draw a fan instead of a strip.
	 */
	private boolean isAntenneMeta;
	/**
	 * Start angles and steps for columns (a) and rows (b), in degrees, copied from the Xml by
	 * computeMatrices even when it then rejects the data; every print method and getZCurveAt reads
	 * them, so they assume computeMatrices ran first.
	 */
	private double a0;
	private double b0;
	private double aStep;
	private double bStep;
	/**
	 * Column count of the current cut, set by printPartialValuesTo and read by printPartialFacesTo
	 * and buildFaceForAntMeta, so a cut's faces are only right after its values were printed.
	 */
	private int numberOfColumnPartial;

	public PolarMeasures(BufferedReader buffer, Xml xmlFile) {
		super(buffer, xmlFile);
	}
	

	/**
	 * Real/imaginary is checked first, so it wins when both inherited flags are set; with neither
	 * flag the raw values are taken as plain magnitudes.
	 */
	@Override
	public void computeMatrices(Xml xmlFile) {
		if( this.isRIMeasures ){
			computeRIMatrices(xmlFile);
		}
		else if( this.isMAMeasures){
			computeMagnitudeAngleMatrices(xmlFile);
		}
		else{
			computeMagnitudeMatrices(xmlFile);
		}
	}

		/**
		 * Each raw row holds numberOfColumn plain values, one per measure k, so dataMatrix gets
		 * one layer per value and no conversion is done.
		 */
		private void computeMagnitudeMatrices(Xml xmlFile) {
		
			double r0 = xmlFile.getR0();
			b0 = xmlFile.getB0();
			a0 = xmlFile.getA0();
			double rMax = xmlFile.getRMax();
			double bMax = xmlFile.getBMax();
			double aMax = xmlFile.getAMax();
			bStep = xmlFile.getBStep();
			aStep = xmlFile.getAStep();
			double b = b0;
			double a = a0;
			
			// Only one radius is handled; any other case shows a message and clears isDataLoaded
			// without building the matrices.
			if( r0 == rMax ){
			
				int numberOfRows = 0;
				
				if( bStep == 0 ){
					isAntenneMeta = true;
					numberOfRows = 1;
				}
				else{
					// The row count includes both ends: b0 0, bMax 90 and bStep 10 give floor(90 /
					// 10) + 1 = 10 rows, and the absolute values let a descending sweep count the
					// same.
					numberOfRows = (int) (Math.abs(bMax - b) / Math.abs(bStep)) + 1;
					isAntenneMeta = false;
				}
				
				int numberOfRealColumn = this.numberOfColumn;
				
				// No column is made for aMax itself: a0 0, aMax 360 and aStep 5 give 72 columns,
				// and the seam faces later join the last column back to the first.
				int numberOfColumns = (int) (Math.abs(aMax - a0) / Math.abs(aStep));
		
				this.positionMatrix = new Point[numberOfRows][numberOfColumns];
				
				this.dataMatrix = new double[numberOfRealColumn][numberOfRows][numberOfColumns];
				
				try{

					// Raw rows run row-major over the grid, so point (i, j) is raw row i *
					// numberOfColumns + j; row 2, column 5 of a 72-column grid is raw row 149. The
					// position grid is rebuilt identically for every k, and a and b are reset
					// after each layer.
					for(int k=0; k<this.numberOfColumn; k++){
						for(int i=0; i<numberOfRows; i++){
							for(int j=0; j<numberOfColumns; j++){
								
								/** Position Matrix **/
								double x = XOffset + r0 * Math.cos((a*Math.PI) / 180) * Math.sin((b*Math.PI) / 180);
								// Spherical coordinates in degrees: a turns around the z axis and
								// b is measured from it, so b 0 puts every point of that row at
								// the top pole and b 90 puts the row on the equator.
								double y = YOffset + r0 * Math.sin((a*Math.PI) / 180) * Math.sin((b*Math.PI) / 180);
								double z = ZOffset + r0 * Math.cos((b*Math.PI) / 180);
								this.positionMatrix[i][j] = new Point(x, y, z);
								/** end Position Matrix **/
								
								/** Data Matrix **/
								this.dataMatrix[k][i][j] = this.rawDataArrayList.get(i * numberOfColumns + j).get(k).doubleValue();
								/** end Data Matrix **/
							
								a += aStep;
							}
							b += bStep;
							a = this.a0;
						}
						b = this.b0;
						a = this.a0;
					}
				}
				catch(IndexOutOfBoundsException e){
					// A raw list shorter than rows times columns, or a raw row with too few
					// values, ends up here; the matrices stay allocated but only partly filled.
					Toast.makeText(ActivityContext.getInstance().getContext(), "It seems that the data entered in the XML file at \"Data\" are incorrect.", Toast.LENGTH_LONG).show();
					this.isDataLoaded = false;
				}
				
			}
			else{
				Toast.makeText(ActivityContext.getInstance().getContext(), "2 or more height (R0 <> RMax) not implemented yet.", Toast.LENGTH_LONG).show();
				this.isDataLoaded = false;
			}
		}
		
		/**
		 * Raw rows hold magnitude and angle pairs, so measure k reads values 2k and 2k + 1 and
		 * there are numberOfColumn / 2 layers.
		 */
		private void computeMagnitudeAngleMatrices(Xml xmlFile) {
				
				double r0 = xmlFile.getR0();
				b0 = xmlFile.getB0();
				a0 = xmlFile.getA0();
				double rMax = xmlFile.getRMax();
				double bMax = xmlFile.getBMax();
				double aMax = xmlFile.getAMax();
				bStep = xmlFile.getBStep();
				aStep = xmlFile.getAStep();
				double b = b0;
				double a = a0;
				
				if( r0 == rMax ){
				
					int numberOfRows = 0;
					
					if( bStep == 0 ){
						isAntenneMeta = true;
						numberOfRows = 1;
					}
					else{
						numberOfRows = (int) (Math.abs(bMax - b) / Math.abs(bStep)) + 1;
						isAntenneMeta = false;
					}
					
					int numberOfRealColumn = this.numberOfColumn / 2;
					
					int numberOfColumns = (int) (Math.abs(aMax - a0) / Math.abs(aStep));
			
					this.positionMatrix = new Point[numberOfRows][numberOfColumns];
					
					this.dataMatrix = new double[numberOfRealColumn][numberOfRows][numberOfColumns];
					
					try{
			
						for(int k=0; k<numberOfRealColumn; k++){
							for(int i=0; i<numberOfRows; i++){
								for(int j=0; j<numberOfColumns; j++){
									
									/** Position Matrix **/
									double x = XOffset + r0 * Math.cos((a*Math.PI) / 180) * Math.sin((b*Math.PI) / 180);
									double y = YOffset + r0 * Math.sin((a*Math.PI) / 180) * Math.sin((b*Math.PI) / 180);
									double z = ZOffset + r0 * Math.cos((b*Math.PI) / 180);
									this.positionMatrix[i][j] = new Point(x, y, z);
									/** end Position Matrix **/
									
									/** Data Matrix **/										
									double magnitude = this.rawDataArrayList.get(i * numberOfColumns + j).get(k * 2).doubleValue();
									double angle = this.rawDataArrayList.get(i * numberOfColumns + j).get(k * 2 + 1).doubleValue();
									
									// Choice 1 keeps 20 log10 of the magnitude (0.1 becomes -20),
									// 2 the angle as given, 3 and 4 the real and imaginary parts,
									// and anything else the magnitude itself.
									switch (this.mDataFormatChoice) {
										case 1:
											this.dataMatrix[k][i][j] = 20 * Math.log10(magnitude);
											// A negative magnitude makes log10 NaN, which stops
											// the whole build with the rest of dataMatrix
											// unfilled; a zero magnitude gives negative infinity
											// and passes.
											if( Double.isNaN(this.dataMatrix[k][i][j]) ){
												this.isDataLoaded = false;
												return;
											}
											break;
										case 2:
											this.dataMatrix[k][i][j] = angle;
											break;
										case 3:
											this.dataMatrix[k][i][j] = computeRealValueFromMA(magnitude, angle);
											break;
										case 4:
											this.dataMatrix[k][i][j] = computeImaginaryValueFromMA(magnitude, angle);
											break;
										default:
											this.dataMatrix[k][i][j] = magnitude;
											break;
									}
									/** end Data Matrix **/
								
									a += aStep;
								}
								b += bStep;
								a = this.a0;
							}
							b = this.b0;
							a = this.a0;
						}
					}
					catch(IndexOutOfBoundsException e){
						Toast.makeText(ActivityContext.getInstance().getContext(), "It seems that the data entered in the XML file at \"Data\" are incorrect.", Toast.LENGTH_LONG).show();
						this.isDataLoaded = false;
					}
					
				}
				else{
					Toast.makeText(ActivityContext.getInstance().getContext(), "2 or more height (R0 <> RMax) not implemented yet.", Toast.LENGTH_LONG).show();
					this.isDataLoaded = false;
				}
		}
			
			/**
			 * The angle is in degrees: magnitude 2 at 60 gives 1.
			 */
			private double computeRealValueFromMA(double magnitude, double angle){
				return magnitude * ( Math.cos(angle * (Math.PI/180)) );
			}
			
			/**
			 * Magnitude 2 at 30 gives 1.
			 */
			private double computeImaginaryValueFromMA(double magnitude, double angle){
				return magnitude * ( Math.sin(angle * (Math.PI/180)) );
			}
				
			/**
			 * Same grid and indexing as the magnitude/angle case, but each pair is a real part and
			 * an imaginary part; choice 1 gives the modulus in dB, 2 the phase, 3 and 4 the parts
			 * as read, and anything else the modulus.
			 */
			private void computeRIMatrices(Xml xmlFile) {
				
				double r0 = xmlFile.getR0();
				b0 = xmlFile.getB0();
				a0 = xmlFile.getA0();
				double rMax = xmlFile.getRMax();
				double bMax = xmlFile.getBMax();
				double aMax = xmlFile.getAMax();
				bStep = xmlFile.getBStep();
				aStep = xmlFile.getAStep();
				double b = b0;
				double a = a0;
				
				if( r0 == rMax ){
				
					int numberOfRows = 0;
					
					if( bStep == 0 ){
						isAntenneMeta = true;
						numberOfRows = 1;
					}
					else{
						numberOfRows = (int) (Math.abs(bMax - b) / Math.abs(bStep)) + 1;
						isAntenneMeta = false;
					}
					
					int numberOfRealColumn = this.numberOfColumn / 2;
					
					int numberOfColumns = (int) (Math.abs(aMax - a0) / Math.abs(aStep));
			
					this.positionMatrix = new Point[numberOfRows][numberOfColumns];
					
					this.dataMatrix = new double[numberOfRealColumn][numberOfRows][numberOfColumns];
					
					try{
			
						for(int k=0; k<numberOfRealColumn; k++){
							for(int i=0; i<numberOfRows; i++){
								for(int j=0; j<numberOfColumns; j++){
									
									/** Position Matrix **/
									double x = XOffset + r0 * Math.cos((a*Math.PI) / 180) * Math.sin((b*Math.PI) / 180);
									double y = YOffset + r0 * Math.sin((a*Math.PI) / 180) * Math.sin((b*Math.PI) / 180);
									double z = ZOffset + r0 * Math.cos((b*Math.PI) / 180);
									this.positionMatrix[i][j] = new Point(x, y, z);
									/** end Position Matrix **/
									
									/** Data Matrix **/										
									double real = this.rawDataArrayList.get(i * numberOfColumns + j).get(k * 2).doubleValue();
									double imaginary = this.rawDataArrayList.get(i * numberOfColumns + j).get(k * 2 + 1).doubleValue();
									
									switch (this.mDataFormatChoice) {
										case 1:
											// The modulus is never negative, so no NaN check is
											// made here; a zero modulus gives negative infinity.
											this.dataMatrix[k][i][j] = computeDbmMagnitudeFromRI(real, imaginary);
											break;
										case 2:
											this.dataMatrix[k][i][j] = computeAngleFromRI(real, imaginary);
											break;
										case 3:
											this.dataMatrix[k][i][j] = real;
											break;
										case 4:
											this.dataMatrix[k][i][j] = imaginary;
											break;
										default:
											this.dataMatrix[k][i][j] = computeMagnitudeFromRI(real, imaginary);
											break;
									}
									/** end Data Matrix **/
								
									a += aStep;
								}
								b += bStep;
								a = this.a0;
							}
							b = this.b0;
							a = this.a0;
						}
					}
					catch(IndexOutOfBoundsException e){
						Toast.makeText(ActivityContext.getInstance().getContext(), "It seems that the data entered in the XML file at \"Data\" are incorrect.", Toast.LENGTH_LONG).show();
						this.isDataLoaded = false;
					}
					
				}
				else{
					Toast.makeText(ActivityContext.getInstance().getContext(), "2 or more height (R0 <> RMax) not implemented yet.", Toast.LENGTH_LONG).show();
					this.isDataLoaded = false;
				}
		}
		
		/**
		 * Real 3 and imaginary 4 give 5.
		 */
		private double computeMagnitudeFromRI(double real, double imaginary){
			return Math.sqrt(real * real  +  imaginary * imaginary);
		}
		
		private double computeAngleFromRI(double real, double imaginary){
			// The phase, in radians and not in degrees as the magnitude-angle input uses: real 0
			// and imaginary 1 give pi / 2, real -1 and imaginary 0 give pi.
			return Math.atan2(imaginary, real);
		}
		
		/**
		 * A modulus of 0.01 gives -40 and a modulus of 1 gives 0.
		 */
		private double computeDbmMagnitudeFromRI(double real, double imaginary){
			return 20 * Math.log10(computeMagnitudeFromRI(real, imaginary));
		}
				
		/**
		 * Both branches need computeMatrices to have filled dataMatrix and stored the angle
		 * fields.
		 */
		@Override
		public void printValuesTo(PrintWriter fileWriter){
			if(cutSelection){
				this.printPartialValuesTo(fileWriter);
			}
			else{
				this.printAllValuesTo(fileWriter);
			}
		}
			
			/**
			 * Three passes over the kept columns: the first stores radiusOffset positions and each
			 * point's scaled and raw value, the second finds the smallest and largest scaled
			 * value, and the third prints the vertices. Texture lines follow in the same point
			 * order, so vertex n and texture n describe the same point.
			 */
			private void printAllValuesTo(PrintWriter fileWriter) {
				
				double b = b0;
				double a = a0;
				
				int numberOfColumns = this.dataMatrix[0][0].length;
				int numberOfRows = this.dataMatrix[0].length;
				
				// Rotates the data against the fixed angles: an angleOffset of 90 with 72 columns
				// gives 18, so the vertex at column 60 shows column (60 + 18) mod 72 = 6.
				int angleOffsetScaled = (int) ( angleOffset / 360.0 * numberOfColumns); // round to floor.
				// Only every ratioOfPoints-th column is kept, so with 10 rows, 72 columns and a
				// ratio of 2 there are 360 vertices, and with a ratio of 5 each row keeps 15
				// columns; the face code assumes the same count.
				int numberOfVertices = numberOfRows * getKeptColumnCount(numberOfColumns);
				
				double[] rScaledValues = new double[numberOfVertices];
				double[] currentValues = new double[numberOfVertices];
				
				// A selectedFrequency of -1 means no measure was chosen, so every radius falls
				// back to radiusOffset and every texture value is 0.
				if( this.selectedFrequency == -1){ // No data measure
					this.currentMin = radiusOffset;   // for later use.
					this.currentMax = radiusOffset;   // for later use.
				}
				else{
					this.currentMin = Utils.getMinOfArray(this.dataMatrix[ this.selectedFrequency ]);   // for later use.
					this.currentMax = Utils.getMaxOfArray(this.dataMatrix[ this.selectedFrequency ]);   // for later use.
				}
				
				//Reference for min and max raw Value.
				double maxRawValue = -Double.MAX_VALUE;
				double minRawValue = Double.MAX_VALUE;
				
				int index = 0;
			
				for(int i=0; i<numberOfRows; i++){
					for(int j=0; j<numberOfColumns; j++){
						
						// Only kept columns get a position and an index, but a still advances for
						// every column, so kept column j sits at a0 + j * aStep.
						if( j % ratioOfPoints == 0 ){
				
							/**        Position         ***/
							double x = XOffset + this.radiusOffset * Math.cos((a*Math.PI) / 180) * Math.sin((b*Math.PI) / 180);
							double y = YOffset + this.radiusOffset * Math.sin((a*Math.PI) / 180) * Math.sin((b*Math.PI) / 180);
							double z = ZOffset + this.radiusOffset * Math.cos((b*Math.PI) / 180);
							
							this.positionMatrix[i][j] = new Point(x, y, z);
							/** end Position **/
							
							int columnIndex = (j + numberOfColumns + angleOffsetScaled) % numberOfColumns; // rotated by the angle offset.
								
							/** Data matrix in accordance with the points. **/
							double scaledValue;
							if( this.selectedFrequency == -1 ){ // No measure.
								scaledValue = this.radiusOffset;
							}
							else{
								// Shifts the layer so its minimum sits at radiusOffset: dB values
								// from -30 to -10 with radiusOffset 1 give radii 1 to 21.
								scaledValue = this.radiusOffset - this.currentMin + this.dataMatrix[this.selectedFrequency][i][columnIndex];
							}
							rScaledValues[index] = scaledValue;
							currentValues[index] = this.selectedFrequency == -1 ? 0 : this.dataMatrix[this.selectedFrequency][i][columnIndex];
							
							if(minRawValue > currentValues[index]){
								minRawValue = currentValues[index];
							}
								
							if(maxRawValue < currentValues[index]){
								maxRawValue = currentValues[index];
							}
								
							index++;
							
						} // end if a % angle step.
			
						a += aStep;
						
					} // end loop Angle.
					a = a0;
					b += bStep;
				} // end loop height.
				
				// min and max of the scaled values.
				double minFacesScaled = Double.MAX_VALUE;
				double maxFacesScaled = -Double.MAX_VALUE;
				
				// Repeats the first pass's scaling to find the smallest and largest radius among
				// the kept points only.
				for(int i=0; i<numberOfRows; i++){
					for(int j=0; j<numberOfColumns; j++){
						if( j % ratioOfPoints == 0 ){
							int columnIndex = (j + numberOfColumns + angleOffsetScaled) % numberOfColumns;
							double scaledValue;
							if( this.selectedFrequency == -1 ){ // No measure.
								scaledValue = this.radiusOffset;
							}
							else{
								scaledValue = this.radiusOffset - this.currentMin + this.dataMatrix[this.selectedFrequency][i][columnIndex];
							}
							if(minFacesScaled > scaledValue)
								minFacesScaled = scaledValue;
							if(maxFacesScaled < scaledValue)
								maxFacesScaled = scaledValue;
						}
					}
				}
				
				a = a0;
				b = b0;
				
				// Print the vertices.
				index = 0;
				for(int i=0; i<numberOfRows; i++){
					for(int j=0; j<numberOfColumns; j++){
						
						if( j % ratioOfPoints == 0 ){
							
							// The multiplier stretches only the part above the smallest radius:
							// with minimum 1, value 21 and multiplier 0.5 the radius becomes 11,
							// while the minimum stays 1.
							double r = (rScaledValues[index] - minFacesScaled) * multiplier + minFacesScaled;
						
							double x = XOffset + r * Math.cos((a*Math.PI) / 180) * Math.sin((b*Math.PI) / 180);
							double y = YOffset + r * Math.sin((a*Math.PI) / 180) * Math.sin((b*Math.PI) / 180);
							double z = ZOffset + r * Math.cos((b*Math.PI) / 180);
							
							// Faces refer to these vertices by their 1-based print order, so the
							// loop order here fixes the face indices.
							fileWriter.println("v " + (x) + " " + (y) + " " + (z));
							
							index++;
						} // end if a % angle step.
			
						a += aStep;
						
					} // end loop Angle.
					a = a0;
					b += bStep;
				} // end loop height.
			
						// A single ring gets one more vertex at the origin, numbered columns + 1
						// for the fan faces; it ignores the offsets.
						if(isAntenneMeta){
							fileWriter.println("v 0. 0. 0.");
							fileWriter.println("# nb vertices : " + (numberOfVertices + 1));
						}
						else{
							fileWriter.println("# nb vertices : " + numberOfVertices);
						}		
						
						fileWriter.println();
						
						/** Write the texture coordinates. **/
						double maxMinusMin = maxRawValue-minRawValue;
						// A flat layer, or no selected measure, would divide by zero; 0.05 keeps
						// every coordinate at 0 instead.
						if( maxMinusMin == 0 ){
							maxMinusMin = 0.05;
						}
						
							double val;
							for(int i=0; i<currentValues.length; i++){
								// Maps raw values onto 0..1 against their own range, so -20 within
								// -30 to -10 gives 0.5; both coordinates get the same value.
								val = (currentValues[i]-minRawValue)/maxMinusMin;
								fileWriter.println("vt " + val + " " + val);
							}
							
							// The centre vertex takes the first point's texture so the vertex and
							// texture counts stay equal.
							if(isAntenneMeta){
								val = (currentValues[0] - minRawValue)/maxMinusMin;
								fileWriter.println("vt " + val + " " + val);
								numberOfVertices++;
								fileWriter.println("# nb coordinate texture : " + numberOfVertices);
							}
							else{
								fileWriter.println("# nb coordinate texture : " + numberOfVertices);
								}		
							
							fileWriter.println();
							
					}

			
			/**
			 * Prints only the columns from angleBegin to angleEnd, with no ratioOfPoints thinning,
			 * and stores numberOfColumnPartial for the face step.
			 */
			private void printPartialValuesTo(PrintWriter fileWriter) {
		
						double b = b0;
						// Vertex angles start at angleBegin itself, not at a0 + cutPointBegin *
						// aStep, and step by aStep from there.
						double a = angleBegin;
						
						int numberOfColumns = this.dataMatrix[0][0].length;
						int numberOfRows = this.dataMatrix[0].length;
						
						int angleOffsetScaled = (int) ( angleOffset / 360.0 * numberOfColumns); // round to floor.
							
						if( this.selectedFrequency == -1){ // No data measure
							this.currentMin = radiusOffset;   // for later use.
							this.currentMax = radiusOffset;   // for later use.
						}
						else{
							this.currentMin = Utils.getMinOfArray(this.dataMatrix[ this.selectedFrequency ]);   // for later use.
							this.currentMax = Utils.getMaxOfArray(this.dataMatrix[ this.selectedFrequency ]);   // for later use.
						}
								
						// Angles become column indices by flooring: with 72 columns, 270 gives 54
						// and 90 gives 18.
						int cutPointBegin = (int) ( angleBegin / 360.0 * numberOfColumns); // round to floor.
						int cutPointEnd = (int) ( angleEnd / 360.0 * numberOfColumns); // round to floor.
				
						if(cutPointBegin > cutPointEnd){  // if the cut between 270° and 90°, for example.
							// For that wrapping cut, 72 - (54 - 18) = 36 columns, and the end
							// moves to 90, so j runs from 54 to 89, that is columns 54 to 71 and
							// then 0 to 17 after the modulo.
							this.numberOfColumnPartial = numberOfColumns - (Math.abs(cutPointBegin - cutPointEnd));
							cutPointEnd = cutPointBegin + this.numberOfColumnPartial; // may go past the last column, indices are taken modulo the number of columns.
						}
						else
							this.numberOfColumnPartial = Math.abs(cutPointBegin - cutPointEnd);
					
						// Equal begin and end angles give zero columns, so no vertices are
						// printed.
						int numberOfVertices = numberOfRows * this.numberOfColumnPartial;
							
						double[] rScaledValues = new double[numberOfVertices];
						double[] currentValues = new double[numberOfVertices];
					
						int index = 0;
							
						for(int i=0; i<numberOfRows; i++){
							for(int j=cutPointBegin; j<cutPointEnd; j++){  // for the angle enter by the user.
								
								/**        Position         ***/
								double x = XOffset + this.radiusOffset * Math.cos((a*Math.PI) / 180) * Math.sin((b*Math.PI) / 180);
								double y = YOffset + this.radiusOffset * Math.sin((a*Math.PI) / 180) * Math.sin((b*Math.PI) / 180);
								double z = ZOffset + this.radiusOffset * Math.cos((b*Math.PI) / 180);
								
								this.positionMatrix[i][j%numberOfColumns] = new Point(x, y, z);
								/** end Position **/
								
								int columnIndex = (j + numberOfColumns + angleOffsetScaled) % numberOfColumns;
								
								/** Data matrix in accordance with the points. **/
								double scaledValue;
								if( this.selectedFrequency == -1 ){ // No measure.
									scaledValue = this.radiusOffset;
								}
								else{
									scaledValue = this.radiusOffset - this.currentMin + this.dataMatrix[this.selectedFrequency][i][columnIndex];
								}
								rScaledValues[index] = scaledValue;
								currentValues[index] = this.selectedFrequency == -1 ? 0 : this.dataMatrix[this.selectedFrequency][i][columnIndex];
								
								index++;
									
								a += aStep;
							}
							a = angleBegin;
							b += bStep;
						}
						
						// Unlike in the full print, these ranges cover every column of each row,
						// not only the cut, so a cut is scaled and textured against the same range
						// as the whole layer.
						double minRawValue = Double.MAX_VALUE;
						double maxRawValue = -Double.MAX_VALUE;
						double minFacesScaled = Double.MAX_VALUE;
						double maxFacesScaled = -Double.MAX_VALUE;
						for(int i=0; i<numberOfRows; i++){
							for(int j=0; j<numberOfColumns; j++){
								int columnIndex = (j + numberOfColumns + angleOffsetScaled) % numberOfColumns;
								double scaledValue;
								if( this.selectedFrequency == -1 ){ // No measure.
									scaledValue = this.radiusOffset;
								}
								else{
									scaledValue = this.radiusOffset - this.currentMin + this.dataMatrix[this.selectedFrequency][i][columnIndex];
								}
								
								if(minFacesScaled > scaledValue)
									minFacesScaled = scaledValue;
									
								if(maxFacesScaled < scaledValue)
									maxFacesScaled = scaledValue;
								
								double rawValue = this.selectedFrequency == -1 ? 0 : this.dataMatrix[this.selectedFrequency][i][columnIndex];
								if(minRawValue > rawValue)
									minRawValue = rawValue;
									
								if(maxRawValue < rawValue)
									maxRawValue = rawValue;
							}
						}
		
						a = angleBegin;
						b = b0;
		
						// Print the vertices in accordance with the cutPoint.
						index = 0;
						for(int i=0; i<numberOfRows; i++){
							for(int j=cutPointBegin; j<cutPointEnd; j++){
							
							double r = (rScaledValues[index] - minFacesScaled) * multiplier + minFacesScaled;
						
							double x = XOffset + r * Math.cos((a*Math.PI) / 180) * Math.sin((b*Math.PI) / 180);
							double y = YOffset + r * Math.sin((a*Math.PI) / 180) * Math.sin((b*Math.PI) / 180);
							double z = ZOffset + r * Math.cos((b*Math.PI) / 180);
								
							fileWriter.println("v " + (x) + " " + (y) + " " + (z));
								
							index++;
							a += aStep;
							}
							a = angleBegin;
							b += bStep;
						}
						
						if(isAntenneMeta){
							fileWriter.println("v 0. 0. 0.");
							fileWriter.println("# nb vertices : " + (numberOfVertices+1));
						}
						else{
							fileWriter.println("# nb vertices : " + (numberOfVertices));
						}
			
			fileWriter.println();
			
			// write texture coordinates.
			double maxRawMinusMin = (maxRawValue-minRawValue);
			// Same zero-range guard as in the full print.
			if( maxRawMinusMin == 0 ){
				maxRawMinusMin = 0.05;
			}
			
			double bufferVal;
			for(int i=0; i<currentValues.length; i++){
				bufferVal = (currentValues[i]-minRawValue)/maxRawMinusMin;
				fileWriter.println("vt " + bufferVal + " " + bufferVal); 
			}
			
			if(isAntenneMeta){
				bufferVal = (currentValues[0]-minRawValue)/maxRawMinusMin;
				fileWriter.println("vt " + bufferVal + " " + bufferVal);
				numberOfVertices +=1;
				fileWriter.println("# nb coordinate texture : " + numberOfVertices);
			}
			else{
				fileWriter.println("# nb coordinate texture : " + numberOfVertices);
			}
			
			fileWriter.println();
		}
						
		/**
		 * Faces use the vertex numbering of the last printValuesTo, so this must be called after
		 * it with the same cutSelection.
		 */
		@Override
		public void printFacesTo(PrintWriter fileWriter){
			if(this.isAntenneMeta)
				this.buildFaceForAntMeta(fileWriter);
			else
				this.buildFaces(fileWriter);
		}
		
			
		private void buildFaces(PrintWriter fileWriter) {
			
			if(cutSelection){
				this.printPartialFacesTo(fileWriter);
			}
			else{
				this.printAllFacesTo(fileWriter);
			}
		}

		/**
		 * Joins each pair of neighbouring rows with two triangles per gap, walking right along a
		 * row and back left, then adds the seam. With 4 kept columns and 3 rows the walk prints 1
		 * 5 2, 2 6 3, 3 7 4, then 4 8 7, 3 7 6, 2 6 5, restarts at vertex 5, and stops once
		 * rowStart 9 passes numberMax 8.
		 */
		private void printAllFacesTo(PrintWriter fileWriter) {
			
			int columnsNumber = this.dataMatrix[0][0].length;
			int rowsNumber = this.dataMatrix[0].length;
			columnsNumber = getKeptColumnCount(columnsNumber);
			int numberOfVertices = columnsNumber * rowsNumber;
			
			int numberToStop = columnsNumber;
			
			int numberMax = numberOfVertices - columnsNumber;
			
			int i = 1;
			int rowStart = 1;
			int step = 1;
			// The last row has no row below it, so the walk ends before starting it; a single row
			// gives numberMax 0 and no strip faces.
			while( numberMax > rowStart){
			
				// printing :
				if(step == 1){
		
					fileWriter.println("f " + i + "/" + i + " " + (i + columnsNumber) + "/" + (i + columnsNumber) + " " + (1 + i) + "/" + (1 + i));
					
					i++;
					
					// At the row's last column the walk turns back to fill the other half of each
					// quad.
					if( i == numberToStop ){
						fileWriter.println();
						step = 2;
					}
				}
				else if(step == 2 ){
					fileWriter.println("f " + i + "/" + i + " " + (i + columnsNumber) + "/" + (i + columnsNumber) + " " + (i - 1 + columnsNumber) + "/" + (i - 1 + columnsNumber));
					i--;
					if(i == rowStart){
						
						fileWriter.println();
						
						// The next row starts one past this row's last vertex.
						i = numberToStop+1;
						numberToStop += columnsNumber;
						step = 1;
						rowStart = i;
					}
				}
			}
			
			// Faces closing the seam between the last and the first column of each row.
			int incFirstPoint = 1;
			int incSecondPoint = 1 + columnsNumber;
			int incThirdPoint = columnsNumber;
		
			int j = 0;
			// One seam pair is printed per pair of neighbouring rows: with 4 columns, rows 0 and 1
			// get 4 8 1 and 8 5 1, which tie column 4 to column 1.
			while( j < numberOfVertices/columnsNumber - 1 ){
	
				fileWriter.println("f " + (incThirdPoint + j*columnsNumber) + "/" + (incThirdPoint + j*columnsNumber) + " " + (incThirdPoint + columnsNumber + j*columnsNumber) + "/" + (incThirdPoint + columnsNumber + j*columnsNumber) + " " + (incFirstPoint + j*columnsNumber) + "/" + (incFirstPoint + j*columnsNumber));
				fileWriter.println("f " + (incThirdPoint + columnsNumber + j*columnsNumber) + "/" + (incThirdPoint + columnsNumber + j*columnsNumber) + " " + (incSecondPoint + j*columnsNumber) + "/" + (incSecondPoint + j*columnsNumber) + " " + (incFirstPoint + j*columnsNumber) + "/" + (incFirstPoint + j*columnsNumber));
				
				j++;
				
			}
			
			fileWriter.println();
			
		}

		/**
		 * Same walk over the cut's columns but with no seam, since a cut's first and last columns
		 * are not neighbours; numberOfColumnPartial must come from the preceding
		 * printPartialValuesTo.
		 */
		private void printPartialFacesTo(PrintWriter fileWriter){
			int columnsNumber = this.numberOfColumnPartial;
			int rowsNumber = this.dataMatrix[0].length;
			int numberOfVertices = columnsNumber * rowsNumber;
			
			int numberToStop = columnsNumber;
			
			int numberMax = numberOfVertices - columnsNumber;
			
			int i = 1;
			int rowStart = 1;
			int step = 1;
			// A cut of one column has no faces; the walk back would never meet its row start.
			while( columnsNumber > 1 && numberMax > rowStart){
			
				// printing :
				if(step == 1){
					
					fileWriter.println("f " + i + "/" + i + " " + (i + columnsNumber) + "/" + (i + columnsNumber) + " " + (1 + i) + "/" + (1 + i));
				
					i++;
					
					if( i == numberToStop ){
						fileWriter.println();
						step = 2;
					}
				}
				else if(step == 2 ){
			
						fileWriter.println("f " + i + "/" + i + " " + (i + columnsNumber) + "/" + (i + columnsNumber) + " " + (i - 1 + columnsNumber) + "/" + (i - 1 + columnsNumber));
					
					i--;
					
					if(i == rowStart){
						
						fileWriter.println();
						
						i = numberToStop+1;
						numberToStop += columnsNumber;
						step = 1;
						rowStart = i;
					}
				}
		
			}
						
			
			fileWriter.println();
		
		}

		
		private void buildFaceForAntMeta(PrintWriter fileWriter){
			
			// With a single ring, vertices 1 to columnsNumber lie on the ring (only the cut's
			// columns with a cut selection) and columnsNumber + 1 is the centre vertex, so each
			// face joins two ring points to the centre.
			int columnsNumber = cutSelection ? this.numberOfColumnPartial : getKeptColumnCount(this.dataMatrix[0][0].length);
			
			int index = 1;
			
			fileWriter.println();
			
			// With 4 ring points this prints 1 5 2, 2 5 3 and 3 5 4; the closing face below adds 4
			// 5 1.
			while( index < columnsNumber ){
				
				fileWriter.println("f " + (index) + "/" + (index)
							 + " " + (columnsNumber + 1) + "/" + (columnsNumber + 1)
							 + " " + (index + 1) + "/" + (index + 1));
							 
				index++;
				
				}
				
				// This last face joins the last ring point back to point 1 to close the fan; a cut
				// stays open.
				if(!cutSelection)
					fileWriter.println("f " + (index) + "/" + (index)
								 + " " + (columnsNumber + 1) + "/" + (columnsNumber + 1)
								 + " " + (1) + "/" + (1));
										
										fileWriter.println("# nb faces : " + (columnsNumber + 1));
			
		}

		/**
		 * True once computeMatrices found bStep 0, meaning a single ring.
		 */
		@Override
		public boolean isAntennaMeta(){
			return this.isAntenneMeta;
		}
		
		/**
		 * Builds one row of the selected layer as a closed curve: row 1 holds the angles a0 + j *
		 * aStep and row 0 the values, each moved right by the scaled offset and wrapped, plus one
		 * closing point that repeats the first.
		 */
		@Override
		public double[][] getZCurveAt(int currentChartSquareIndex, double currentLocalAngleOffset /* from 0 to 360 */){

				double a = a0;
				double data;
		
				double[][] nonReversedCurveValues = new double[2][this.dataMatrix[0][0].length+1];
				
				// The scale uses columns + 1 as the length: with 72 columns an offset of 90 gives
				// floor(90 / 360 * 73) = 18.
				int angleOffsetScaled = (int) ( (currentLocalAngleOffset) / 360 * nonReversedCurveValues[0].length); // round to floor.

				double a0Value = 0.;
	
				for(int j=0; j<(nonReversedCurveValues[0].length-1); j++){		
					if( this.selectedFrequency == -1 ){ // No measure.
						data = 0;  
					}
					else{
						data = this.dataMatrix[this.selectedFrequency][currentChartSquareIndex][j];
					}
					// Catches the value that lands at position 0, which the closing point repeats.
					if( (j + angleOffsetScaled) % (nonReversedCurveValues[0].length-1) == 0 ){
						a0Value = data;
					}
					
					nonReversedCurveValues[1][j] = a;
					// Value j goes to position (j + offset) mod columns, so with 72 columns and
					// offset 18, column 60 lands at 6.
					nonReversedCurveValues[0][(j + angleOffsetScaled + nonReversedCurveValues[0].length-1) % (nonReversedCurveValues[0].length-1)] = data;
					a += aStep;
				}
					
					// The last point closes the curve on the first one.
					nonReversedCurveValues[1][nonReversedCurveValues[0].length-1] = a0;
					nonReversedCurveValues[0][nonReversedCurveValues[0].length-1] = a0Value;
					
					return this.reverseData(nonReversedCurveValues);
				
		}

		/**
		 * Reverses only the value row; the angle row is copied in place, so angle k pairs with the
		 * value that sat at last - k. The first and closing values both equal a0Value, so both
		 * ends of the reversed value row still hold it.
		 */
		private double[][] reverseData(double[][] nonReversedCurveValues) {

				double[][] reversedZValues = new double[nonReversedCurveValues.length][nonReversedCurveValues[0].length];
				int lastIndex = reversedZValues[0].length-1;
				for(int i=reversedZValues[0].length-1; i>=0; i--){
					reversedZValues[0][i] = nonReversedCurveValues[0][lastIndex-i];
					reversedZValues[1][lastIndex - i] = nonReversedCurveValues[1][lastIndex-i];
				}
					
				return reversedZValues;

			}
		}
