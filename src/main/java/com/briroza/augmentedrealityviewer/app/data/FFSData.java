package com.briroza.augmentedrealityviewer.app.data;

import android.widget.Toast;

import com.briroza.augmentedrealityviewer.app.data.xml.Xml;
import com.briroza.augmentedrealityviewer.app.utils.ActivityContext;
import com.briroza.augmentedrealityviewer.app.utils.Path;
import com.briroza.augmentedrealityviewer.app.utils.Point;
import com.briroza.augmentedrealityviewer.app.utils.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;

public class FFSData implements Data {
	
	private String filePath;
	
	private double[][] dataMatrix;

	private double[][] rawMatrix; //values parsed from the ffs file

	private Point[][] positionMatrix;
	
	private double min;
	private double max;

	private double multiplier;

	private double angleOffset;

	private double radiusOffset;

    private double defaultRadiusOffset;

    private boolean isDataLoaded;

    private boolean cutSelection;

	private int angleBegin;

	private int angleEnd;

	private double frequency;

    private String frequencyUnit;

	private int numberOfColumn;

	private int numberOfLine;

	private int numberOfColumnPartial;

	private int mRatioOfPoints;
	
	
	public FFSData(String filePath, double defaultRadiusOffset) throws IOException {
		this.filePath = filePath;
        this.defaultRadiusOffset = defaultRadiusOffset;
		initialize();
	}

    /**
	 * Parse the file, compute the dataMatrix from the rawMatrix and keep
	 *  its min and max
	 */
	private void initialize() throws IOException {
		rawMatrix = parseFFSFileToMatrix();
		dataMatrix = computeDatMatrixFromFfsMatrix(rawMatrix);

		double[] minMax = Utils.getMinMaxOfArray(dataMatrix);
		min = minMax[0];
		max = minMax[1];
		
		isDataLoaded = true;
	}
	
	
	/**
	 * Parse the FFS file
	 * @return A matrix with one line of six values per sample :
	 *  [phi; theta; Re(E_Theta); Im(E_Theta); Re(E_Phi); Im(E_Phi)]
	 */
	private double[][] parseFFSFileToMatrix() throws IOException {
		Path p = new Path(filePath);
		
		URL url = p.getFilePathURL();
		
		double[] xOrigin = new double[3];
		double[] yOrigin = new double[3];
		double[] zOrigin = new double[3];
		
		double[][] matrix = new double[0][0];
		
		boolean fillMatrix = false;
		int i = 0;

        String line;
        try (BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream()))) {
            while ((line = br.readLine()) != null) {
                if(fillMatrix){
                    // Every line after the column-header line is parsed as one sample row. If the
                    // file holds more rows than columns times lines, the array overflows and
                    // throws.
                    fillArrayLine(matrix[i], line);
                    i++;
                    continue;
                }
                if(line.startsWith("//")){
                    if(line.contains("Position")) { //get (x,y,z) of origin
                        fillArrayLine(xOrigin, br.readLine());

                    } else if(line.contains("xAxis")) {
                        fillArrayLine(yOrigin, br.readLine());

                    } else if(line.contains("zAxis")) {
                        fillArrayLine(zOrigin, br.readLine());

                    } else if (line.contains("Frequency")){
                        //skip three lines, then read the frequency
                        br.readLine();
                        br.readLine();
                        br.readLine();
                        computeFrequencyUnit(br.readLine());

                    } else if (line.contains(">> Total #phi samples, total #theta samples")) {
                        //get number of column and lines
                        double[] columnLine = new double[2];

                        fillArrayLine(columnLine, br.readLine());
                        numberOfColumn = (int) columnLine[0];
                        numberOfLine = (int) columnLine[1];

                        // This header must come before the data header. Until it is read, matrix
                        // has zero rows and the first data row would throw.
                        matrix = new double[(int) (columnLine[0] * columnLine[1])][6];
                        positionMatrix = new Point[numberOfLine][numberOfColumn];
                        
                    } else if (line.contains(">> Phi, Theta, Re(E_Theta), Im(E_Theta), Re(E_Phi), Im(E_Phi)")) {
						//if the string is at that line, the next is the one we need to get
                        fillMatrix = true;
                    }
                }
            }
        }catch (IOException ioe) {
            System.err.println(getClass().getSimpleName() + " : parseCstFileToMatrix : IOException on readLine");
            throw ioe;
        }
        return matrix;
	}

    /**
     * Compute the good frequency unit
     * @param frequencyLoaded : frequency loaded from the ffs file
     */
    private void computeFrequencyUnit(String frequencyLoaded) {
        double d = Double.valueOf(frequencyLoaded);

        // The comparisons are strict, so exactly 1000000000 comes out as 1000 MHz rather than 1
        // GHz. The same holds for 1e6, which gives 1000 kHz, and for 1e3, which gives 1000 Hz.
        if(d > 1000000000){
            frequencyUnit = "GHz";
            frequency = d / 1000000000;
        }else if(d > 1000000){
            frequencyUnit = "MHz";
            frequency = d / 1000000;
        }else if(d > 1000){
            frequencyUnit = "kHz";
            frequency = d / 1000;
        }else {
            frequencyUnit = "Hz";
            frequency = d;
        }
    }

    /**
	 * Fill the array with the line
	 * @param array : array to fill
	 * @param str : string to use to fill the array
	 */
	private void fillArrayLine(double[] array, String str){
		int index = 0;

		// A null str, such as a read past the end of the file, throws NullPointerException here.
		// It is not an IOException, so the catch in the parser does not handle it.
		int length = str.length();
		
		String tmp = "";
		char c;
		for(int i = 0; i < length; i++){
			c = str.charAt(i);
			// A number ends at a space, a tab, or the last character of the string. The last
			// character is appended before parsing, and so is the separator, which
			// Double.parseDouble trims away.
			if(c != ' ' && c != '\t' && (i + 1) != length){
				tmp += c;
			}else{
				try {
					tmp += c;
					array[index] = Double.parseDouble(tmp);
					tmp = "";
					index++;
				} catch (NumberFormatException e) {
					array[index] = 0;
					
					tmp = "";
				}
			}
		}
	}
	
	/**
	 * Compute for each sample of the matrix [phi; theta; Re(Et); Im(Et); Re(Ep); Im(Ep)]
	 * the total field in dB, then transpose and shift the result by 180 degree
	 */
	private double[][] computeDatMatrixFromFfsMatrix(double[][] matrix){
        double[][] dataM = new double[numberOfColumn][numberOfLine];
        double[][] dataMTransposed = new double[numberOfLine][numberOfColumn];

        int counter =0;
        double valET;
        double valEP;
        double valETSquared;
        double valEPSquared;
        double valETdB;
        double valEPdB;
        double valEE;
        //compute the module of both components in dB, then sum their powers
        for(int i = 0; i < numberOfColumn; i++){
            for(int j = 0; j < numberOfLine; j++){
                // The rows are read in file order through one running counter. Column i covers
                // rows i*numberOfLine up to (i+1)*numberOfLine - 1, so the file is taken to list
                // all theta values for one phi before moving to the next phi.
                valETSquared = matrix[counter][2] * matrix[counter][2] + matrix[counter][3] * matrix[counter][3];
                valEPSquared = matrix[counter][4] * matrix[counter][4] + matrix[counter][5] * matrix[counter][5];

                // Each component is taken to dB on its own, then back to power, then summed and
                // taken to dB again. The result is the same as 10*log10(|Et|^2 + |Ep|^2). A zero
                // component gives log10(0), which is -Infinity, and adds zero power, so one zero
                // component still gives a finite total.
                valETdB = Math.log10(Math.sqrt(valETSquared)) * 20;
                valEPdB = Math.log10(Math.sqrt(valEPSquared)) * 20;

            	valET = Math.pow(10,  valETdB / 10);
            	valEP = Math.pow(10,  valEPdB / 10);
            	
            	// If both components are zero, the total is -Infinity. That value then sets min,
            	// and every radius built later from radiusOffset - min becomes infinite.
            	valEE = Math.log10(valET + valEP) * 10;
                
                dataM[i][j] = valEE;
                
                counter++;
            }
        }

        for(int j = 0; j < numberOfLine; j++){
            for(int i = 0; i < numberOfColumn; i++){
                dataMTransposed[j][i] = dataM[i][j];
            }
        }
		
		return shift180Degree(dataMTransposed);
	}

	/**
	 * Create new matrix which is the same as {@param matrix} but with a phase shift of 180 deegre
	 * @param matrix : matrix where make the phase shift
	 * @return new matrix with a phase shift of 180 degree
	 */
	private double[][] shift180Degree(double[][] matrix){
		double tmp[][] = new double [matrix.length][matrix[0].length];
		int o180Degrees = matrix[0].length / 2;
		//phase shifted of 180 degree
		for(int j = 0; j < tmp.length; j++){
			for(int i = 0; i < tmp[0].length; i++){
				// Reads each row with a right shift of half a row, so output index i takes input
				// index (i + half) mod (width - 1). The modulus is width - 1, not width, so the
				// last input column is never read. Example: width 361, half 180; output 0 reads
				// input 180 and output 181 reads input 0.
				tmp[j][i] = matrix[j][(i + o180Degrees) % (tmp[0].length - 1)];
			}
		}
		
		return tmp;
	}
	
	
	@Override
	public void resetData() {
		// positionMatrix and the file-derived counts are kept, while isDataLoaded now returns
		// false.
		rawMatrix = dataMatrix = null;
		isDataLoaded = false;
	}

	@Override
	public void writeDataToObj(boolean isFirst, URL objFile,
			int selectedFrequency, int precision, double multiplier,
			double angleOffset, double radiusOffset,
			boolean cutSelection, int angleBegin, int angleEnd) {
		// Settings are stored before writing. The getters then return the values used for the
		// last export even if writing fails part way.
		try (PrintWriter p = new PrintWriter(new BufferedWriter(new FileWriter(objFile.getPath())))) {

			//store the export settings
			this.multiplier = multiplier;
			this.angleOffset = angleOffset;
			this.radiusOffset = radiusOffset;
			this.mRatioOfPoints = precision;
			this.cutSelection = cutSelection;
			this.angleBegin = angleBegin;
			this.angleEnd = angleEnd;

			printValuesTo(p);
			printFacesTo(p);
		} catch (IOException e) {
			Toast.makeText(ActivityContext.getInstance().getContext(), getClass().getSimpleName()
					+ " writeDataToObj : IO exception catch : probably a right issue on the DAT file "
					+ "or the  OBJ file couldn't be created in that folder",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean checkIfSimilarity(Data data) {
		// Any Data that reports 3D measures is treated as not similar, and an FFSData always
		// reports 3D measures itself.
		if(data == null ||  data.is3DMeasures() || !(getDataUnit().equals(data.getDataUnit())))
			return false;
		
		return true;
	}
	
	/**
	 * Print all faces in the {@param p} which is the current file
	 */
	private void printFacesTo(PrintWriter p) {
        if(!cutSelection){
            printAllFacesTo(p);
        }else{
            printPartialFacesTo(p);
        }
	}

    private void printPartialFacesTo(PrintWriter p) {
        // we have to show only a little part of the antenna
        int i = 1; //init at one because the first vertice has 1 as number
        int i2 = 1;
        //then put f all faces

        int flag = 1;
        int limit = numberOfColumnPartial;
        int min = 1;

        int nbFacesMax = numberOfLine * numberOfColumnPartial;

        // The faces run in a zigzag over pairs of adjacent vertex rows: forward along a row (flag
        // 1), then backward (flag 2). Each back pass ends one vertex row further on. The loop
        // stops when min reaches the last vertex row.
        while(nbFacesMax - numberOfColumnPartial > min){
            if(flag == 1){
                i2 = i + numberOfColumnPartial;

                p.println("f " + i + "/" + i + " " + i2 + "/"
                        + i2 + " " + (++i) + "/" + i);

                // limit is the last vertex number in the current row. When i reaches it, the sweep
                // turns around.
                if(i == limit) {

                    p.println(); //add blank line

                    flag = 2;
                }
            }else if (flag == 2){
                i2 = i + numberOfColumnPartial;

                p.println("f " + i + "/" + i + " " + i2 + "/"
                        + i2 + " " + (i2 - 1) + "/" + (i2 - 1));

                // When i drops to min, the row pair is finished. i, limit and min then move to the
                // next row of numberOfColumnPartial vertices.
                if(--i == min) {
                    p.println();

                    i = limit + 1; //first vertice of the next line
                    limit += numberOfColumnPartial;
                    flag = 1;
                    min = i;
                }
            }
        }
        p.println(); //add another blank line as it's the end of the file
    }

    private void printAllFacesTo(PrintWriter p) {
		// we have to show all the antenna
		int i = 1; //init at one because the first vertice has 1 as number
		int i2 = 1;
		//then put f all faces

		int flag = 1;
		// mRatioOfPoints is the column step used in printAllValuesTo, so each vertex row holds
		// numberOfColumn / mRatioOfPoints vertices. A precision of zero throws ArithmeticException
		// here.
		int limit = numberOfColumn / mRatioOfPoints;
		int min = 1;

        // The vertex count written by printAllValuesTo: numberOfColumn / mRatioOfPoints per row.
        int nbFacesMax = getNumberOfPointLoaded();

        while(nbFacesMax - numberOfColumn / mRatioOfPoints > min){
            if(flag == 1){
                i2 = i + numberOfColumn / mRatioOfPoints;

                p.println("f " + i + "/" + i + " " + i2 + "/"
                        + i2 + " " + (++i) + "/" + i);

                if(i == limit) {

                    p.println(); //add blank line

                    flag = 2;
                }
            }else if (flag == 2){
                i2 = i + numberOfColumn / mRatioOfPoints;

                p.println("f " + i + "/" + i + " " + i2 + "/"
                        + i2 + " " + (i2 - 1) + "/" + (i2 - 1));

                if(--i == min) {
                    p.println();

                    i = limit + 1; //first vertice of the next line
                    limit += numberOfColumn / mRatioOfPoints;
                    flag = 1;
                    min = i;
                }
            }
        }


		int pointA;
		int pointB;
		int pointC;
		int pointD;
		
		//close each line by joining its last vertice to its first one
		for(int j = 0; j < nbFacesMax / (numberOfColumn / mRatioOfPoints) - 1; j++){
            pointA = (j + 1) * (numberOfColumn / mRatioOfPoints);
            pointB = (j + 1) * (numberOfColumn / mRatioOfPoints) + (numberOfColumn / mRatioOfPoints);
            pointC = (j * (numberOfColumn / mRatioOfPoints)) + 1;
            pointD = pointA + 1;

            p.println("f " + pointA + "/" + pointA + " " + pointB + "/" + pointB + " " + pointC + "/" + pointC);
            p.println("f " + pointB + "/" + pointB + " " + pointD + "/" + pointD + " " + pointC + "/" + pointC);
		}
		
		p.println(); //add another blank line as it's the end of the file
    }
	
	/**
	 * Print all values in the {@param p} which is the current file
	 */
	private void printValuesTo(PrintWriter p) {
        if(!cutSelection) {
            printAllValuesTo(p);
        } else {
            printPartialValuesTo(p);
        }
	}


	private void printPartialValuesTo(PrintWriter p) {
		// we have to show only a little part of the antenna

        double xE,yE,zE; //point on the sphere of radius radiusOffset
        double x, y, z;
        double alphaZ, alphaY = 0;
        double phi;

        double maxZ = -Double.MAX_VALUE;
        double minZ = Double.MAX_VALUE;
        double tmpZ;

        double[] radius;

        double rPrim;

        double angleIncrement = 360d / ((double) numberOfColumn - 1);
        double angleIncrementY = 180d / ((double) numberOfLine - 1);

        double from = this.angleBegin;

        // Turns the begin and end angles into column indices, scaled by numberOfColumn + 1.
        // Example: 361 columns, begin 90 and end 180 give 90 and 181, so 91 columns.
        this.numberOfColumnPartial = Math.abs((int) (angleBegin / 360d * (numberOfColumn + 1)) - (int) (angleEnd / 360d * (numberOfColumn + 1)));

        double angleX;

        int from180 = (int) (angleBegin / 360d * (numberOfColumn + 1));
        int max180 = (int) (angleEnd / 360d * (numberOfColumn + 1));

        //  case where we have to show the antenna between the last and the first degree
        if(from180 > max180){
            max180 = from180 + (numberOfColumn - numberOfColumnPartial);
            numberOfColumnPartial = numberOfColumn - numberOfColumnPartial;
        }

        int nbPoints = numberOfLine * numberOfColumnPartial;

        radius = new double[nbPoints];

        int indexRadius = 0;

        for(int line = 0; line < numberOfLine; line++) {
            angleX = from;

            for(int column = from180; column < max180; column++) {

                //transform each point in spherical coordinates
                phi = (angleOffset + angleX + 360d) % 360d;

                rPrim = radiusOffset;

                xE = rPrim * Math.cos(phi * Math.PI / 180) * Math.sin(alphaY * Math.PI / 180);
                yE = rPrim * Math.sin(phi * Math.PI / 180) * Math.sin(alphaY * Math.PI / 180);
                zE = rPrim * Math.cos(alphaY * Math.PI / 180);

                positionMatrix[line][column % numberOfColumn] = new Point(xE, yE, zE);

                //get radius for texture
                tmpZ = dataMatrix[line][column % numberOfColumn] + (radiusOffset - min);
                radius[indexRadius] = tmpZ;

                indexRadius++;

                angleX += angleIncrement;

            }

            alphaY += angleIncrementY;
            angleX = from;
        }

        /*
        * Check max and min of the release
        */

        for(int line = 0; line < numberOfLine; line++) {
            for(int column = 0; column < numberOfColumn; column++) {

                tmpZ = dataMatrix[line][column] + (radiusOffset - min);

                if(minZ > tmpZ)
                    minZ = tmpZ;
                if(maxZ < tmpZ)
                    maxZ = tmpZ;

            }
        }

        /*
		 * 	write obj file
		 */

        alphaZ = from;
        alphaY = 0;

        indexRadius = 0;

        for (int line = 0; line < numberOfLine; line++) {
            for (int column = from180; column < max180; column++) {

                phi = (angleOffset + alphaZ + 360d) % 360d;

                // Multiplier stretches each radius away from minZ, not from the origin. Example:
                // minZ 10, radius 14, multiplier 2 gives 18.
                z = (radius[indexRadius] - minZ) * multiplier + minZ;

                x = Math.cos(phi * Math.PI / 180) * z * Math.sin(alphaY * Math.PI / 180);
                y = Math.sin(phi * Math.PI / 180) * z * Math.sin(alphaY * Math.PI / 180);
                z = z * Math.cos(alphaY * Math.PI / 180);

                p.println("v " + x + " " + y + " " + z);

                indexRadius++;
                alphaZ += angleIncrement;

            }

            alphaZ = from;
            alphaY += angleIncrementY;
        }

        p.println("# nb vertices : " + nbPoints);
        p.println(); //add a blank line before texture

        //texture
        double u;
        double v;

        double diff = maxZ - minZ;

        // This keeps a flat field from dividing by zero. Every u then becomes 0.
        if(diff == 0)
            diff = 0.05;

        for(int i = 0; i < nbPoints; i++){
            u = (radius[i] - minZ) / diff;
            v = u;

            //write texture
            p.println("vt " + u + " " + v);
        }

        p.println("# nb texture coordinate : " + nbPoints);
        p.println();
    }

    /** Print all values in the {@param p} which is the current file
    */
	private void printAllValuesTo(PrintWriter p) {
        // we have to show all the antenna

		double x,y,z;
		double xE, yE, zE;
		double fi;
		double rPrim;

		double[] r2;
		int left = getNumberOfPointLoaded();
		int l = 0;
		r2 = new double[left];

		double alphaZ = 0;
		double alphaY = 0;

		double tmpZ;
		double maxZ = -Double.MAX_VALUE;
		double minZ = Double.MAX_VALUE;

		double interTheta = 180d / ( (double) numberOfLine - 1);
		// Columns are spaced over numberOfColumn - 1 steps, so the first and last columns both sit
		// at 0 and 360 degrees.
		double iteration = 360d / (numberOfColumn - 1);

        for (int line = 0; line < numberOfLine; line++) {
            alphaZ = 0;

            for (int column = 0; column < numberOfColumn / mRatioOfPoints * mRatioOfPoints; column++) {
                // Keeps only every mRatioOfPoints-th column, numberOfColumn / mRatioOfPoints per
                // row: trailing columns past the last whole step are dropped.
                if (column % mRatioOfPoints == 0) {
					/*
					 * get fi
					 */

                    fi = (angleOffset + alphaZ + 360d) % 360d;

                    //transform each point in spherical coordinates
                    rPrim = radiusOffset;

                    xE = rPrim * Math.cos(fi * Math.PI / 180) * Math.sin(alphaY * Math.PI / 180);
                    yE = rPrim * Math.sin(fi * Math.PI / 180) * Math.sin(alphaY * Math.PI / 180);
                    zE = rPrim * Math.cos(alphaY * Math.PI / 180);

                    positionMatrix[line][column] = new Point(xE, yE, zE);

                    tmpZ = dataMatrix[line][column] + (radiusOffset - min);

                    r2[l] = tmpZ;

                    l++;

                    if (minZ > tmpZ) {
                        minZ = tmpZ;
                    }
                    if (maxZ < tmpZ) {
                        maxZ = tmpZ;
                    }
                }

                alphaZ += iteration;
            }

            alphaY += interTheta;
        }

        /*
        * Write all points
        */

        alphaZ = 0;
        alphaY = 0;
        l = 0;


        for (int line = 0; line < numberOfLine; line++) {
            alphaZ = 0;

            for (int column = 0; column < numberOfColumn / mRatioOfPoints * mRatioOfPoints; column++) {

                if (column % mRatioOfPoints == 0) {
                    fi = (angleOffset + alphaZ + 360d) % 360d;


                    z = (r2[l] - minZ) * multiplier + minZ;

					x = Math.cos(fi * Math.PI / 180) * z * Math.sin(alphaY * Math.PI / 180);
					y = Math.sin(fi * Math.PI / 180) * z * Math.sin(alphaY * Math.PI / 180);
					z = z * Math.cos(alphaY * Math.PI / 180);

					p.println("v " + x + " " + y + " " + z);

					l++;

                }
                alphaZ += iteration;

            }

            alphaY += interTheta;
        }

        p.println("# nb vertices : " + left);
        p.println(); //add a blank line before texture

        //texture
        double u;
        double v;

        double diff = maxZ - minZ;

        if(diff == 0)
            diff = 0.05;

        for(int i = 0; i < left; i++){
            u = (r2[i] - minZ) / diff;
            v = u;

            //write texture
            p.println("vt " + u + " " + v);
        }

        p.println("# nb texture coordinate : " + left);
        p.println();
    }


	@Override
	public double[][] getXCurveAt(int level) {
		return null; //not implemented in ffs
	}


	@Override
	public double[][] getYCurveAt(int level) {
		return null; //not implemented in ffs
	}


	@Override
	public double[][] getZCurveAt(int level, double angle) {
		//get the line {level} of the data as a curve : [values; angles]

		double[][] curve = new double[2][dataMatrix[0].length + 1];

        double xIncrement = 360d / (dataMatrix[0].length);

        /*
        * Phase offset by the current angle offset
        */

        int startXOffset = (int) (angleOffset / 360d * curve[0].length);
        double value = 0;
        double curveIncrement = 0;
        double valZero = 0;

        for(int i = 0; i < curve[0].length - 1; i++) {
            value = dataMatrix[level][i];

            // Records the value that lands on index 0 after the offset shift. It is copied into
            // the extra last slot so the curve closes.
            if((curve[0].length - 1 + i + startXOffset) % (curve[0].length - 1) == 0)
                valZero = value;

            curve[1][i] = curveIncrement;
            curve[0][((curve[0].length) - 1 + i + startXOffset) % ((curve[0].length) - 1)] = value;

            curveIncrement += xIncrement;
        }

        //close the curve with the value at 0 degree
        curve[1][curve[0].length - 1] = 0;
        curve[0][curve[0].length - 1] = valZero;

        return shiftOnlyValues180Degree(curve);
    }

	private double[][] shiftOnlyValues180Degree(double[][] matrix){
        double tmp[][] = new double [2][matrix[0].length];
        int o180Degrees = matrix[0].length / 2;
        //phase shifted of 180 degree
        for(int i = 0; i < tmp[0].length; i++){
            for(int j = 0; j < 2; j++)
            	if(j == 0) //value
            		tmp[j][i] = matrix[j][(i + o180Degrees) % (tmp[0].length - 1)];
            	else	//incr
            		tmp[j][i] = matrix[j][i];
        }

        return tmp;
    }

	@Override
	public double[][] getRawData() {
		return rawMatrix;
	}

	@Override
	public boolean isDataLoaded() {
		return isDataLoaded;
	}
	
	@Override
	public Point getPositionMatrixValueAt(int i, int j) {
		return positionMatrix[i][j];
	}

    @Override
    public int getNumberOfPointLoaded() {
        return numberOfLine * (numberOfColumn / mRatioOfPoints);
    }

	@Override
	public double[][] getCurrentMeasures() {
		return dataMatrix;
	}

	@Override
	public Point[][] getPositionMatrix() {
		return positionMatrix;
	}

	@Override
	public double getMinOfAll() {
		return min;
	}


	@Override
	public double getMaxOfAll() {
		return max;
	}

	@Override
	public double getMultiplier() {
		return multiplier;
	}

	@Override
	public double getAngleOffset() {
		return angleOffset;
	}

	@Override
	public double getRadiusOffset() {
		return radiusOffset;
	}


	@Override
	public int getNumberOfLinesOfDataMatrix() {
		return numberOfLine;
	}

	@Override
	public int getNumberOfColumnOfDataMatrix() {
		return numberOfColumn;
	}

	@Override
	public int getSelectedFrequency() {
		return 0; //for ffs file, only one freq per file
	}

	@Override
	public double getXOffset() {
		return 0; //not used in ffs
	}

	@Override
	public double getYOffset() {
		return 0; //not used in ffs
	}

	@Override
	public double getZOffset() {
		return 0; //not used in ffs
	}

	@Override
	public Double getFrequency() {
		return frequency;
	}
	
	@Override
	public String getFrequencyUnit(){
		return frequencyUnit;
	}

	@Override
	public boolean is3DMeasures() {
		return true;
	}

	@Override
	public void copyZDataToClipboard() {
        //not implemented in ffs
	}

	@Override
	public void updateFrequencyAndMinMax(int current) {
		//not implemented here. doesn't have intermediate frequencies
	}

	@Override
	public Xml getXml() {
		return null; //not used in ffs
	}

	@Override
	public double getDefaultRadiusOffset() {
		return defaultRadiusOffset;
	}

	@Override
	public String getFilePath() {
		return filePath;
	}

	@Override
	public String getDataUnit() {
		return "dB(V/m)";
	}
}
