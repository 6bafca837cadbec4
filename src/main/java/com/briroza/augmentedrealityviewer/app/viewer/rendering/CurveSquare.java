/*
 * Builds a translucent rectangle in the XY, XZ or YZ plane around a measured point's data and
 * renders it with its own shader. changeSquare writes the four corners and two triangles as OBJ
 * text to a file in the app's files directory. It then reparses that file with a Rajawali OBJ
 * loader and publishes the parsed object through SimpleViewerMenuStateHolder, where draw can pick
 * it up. Each frame, computeMVPMatrix folds rotation increments into an accumulated rotation, and
 * draw sends the object's vertices and that matrix to the GL program. Offsets from setTranslation
 * only reach the geometry on the next changeSquare.
 */
package com.briroza.augmentedrealityviewer.app.viewer.rendering;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.briroza.augmentedrealityviewer.app.R;
import com.briroza.augmentedrealityviewer.app.model.holder.ModelElements;
import com.briroza.augmentedrealityviewer.app.model.holder.ModelHolder;
import com.briroza.augmentedrealityviewer.app.utils.Point;
import com.briroza.augmentedrealityviewer.app.viewer.simple.holder.SimpleViewerMenuStateHolder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;

import lib.rajawali.Geometry3D;
import lib.rajawali.Object3D;
import lib.rajawali.materials.MaterialManager;
import lib.rajawali.materials.textures.TextureManager;
import lib.rajawali.parser.LoaderOBJ;
import lib.rajawali.parser.ParsingException;
import lib.rajawali.renderer.RajawaliRenderer;

public class CurveSquare {
	
	private Object3D mObject;
	
	private float[] mMVPMatrix = new float[16];
	private int mShaderProgramID;
	private int mVertexHandle;
	private int mColor;	
	private int mMvpMatrixHandle;
	
	private float[] mAccumulatedRotationMatrix = new float[16];
	private float[] mModelMatrix = new float[16];
	private float[] mRotationMatrix = new float[16];
	private float[] mTemporaryMatrix = new float[16];
	private boolean mIsRotationMatrixCentered;
	
	private URL mObjURL;
	private LoaderOBJ mLoader;
	/**
	 * Distance added on each side of the measured extent, in the same units as the vertex
	 * coordinates.
	 */
	private static double MARGIN = 40;
	private Context mContext;
		
	/**
	 * Offsets for the plane's fixed coordinate, applied when the vertex file is written: Z for the
	 * XY square, Y for XZ and X for YZ.
	 */
	private float mXTranslation;
	private float mYTranslation;
	private float mZTranslation;
	
	public CurveSquare(Context context) {
		mContext = context;
		initialize();
	}

	/**
     * Initializes the curve square.
     */
	private void initialize() {
		Matrix.setIdentityM(mAccumulatedRotationMatrix, 0);

		mXTranslation = 0;
		mYTranslation = 0;
		mZTranslation = 0;
		
		// This renderer is only registered with the texture and material managers and handed to
		// the OBJ loader; this class draws with its own shader program instead.
		RajawaliRenderer renderer = new RajawaliRenderer(mContext);

		TextureManager.getInstance().registerRenderer(renderer);
		MaterialManager.getInstance().registerRenderer(renderer);

		try {
			// Every square variant rewrites this same file and the loader reparses it, so only the
			// most recent square is kept. If the URL cannot be formed, both fields are left null.
			mObjURL = new File(mContext.getFilesDir(), "object_3.obj").toURI().toURL();
			mLoader = new LoaderOBJ(renderer, mObjURL.getPath());
		} catch (MalformedURLException e) {
			mObjURL = null;
			mLoader = null;
		}

		// The vertex shader only transforms positions. The fragment shader paints every pixel one
		// fixed colour at alpha 0.5, so no texture coordinates or normals are read.
		String vertices = "attribute vec4 vertexPosition; "
				+ "uniform mat4 modelViewProjectionMatrix; "
				+ "void main() { "
				+ "    gl_Position = modelViewProjectionMatrix * vertexPosition; } ";

		String fragment = "precision mediump float;"
				+ "void main() { "
				+ "    gl_FragColor.xyz= vec3(1, 0.73, 0.2); "
				+ "    gl_FragColor.a = 0.5; } ";

		mShaderProgramID = RenderingUtils.createProgramFromShaderSrc(vertices,
				fragment);
		// Handles are looked up once here and reused by every draw call.
		mVertexHandle = GLES20.glGetAttribLocation(mShaderProgramID,
				"vertexPosition");
		mMvpMatrixHandle = GLES20.glGetUniformLocation(mShaderProgramID,
				"modelViewProjectionMatrix");
	}

	/**
     * Creates a square plot with the specified version (x-y plane, y-z plane, x-z plane).
     * @param squarePlotId The square plot id.
     * @param measuredPoint The measured point to plot.
     */
	public void changeSquare(int squarePlotId, ModelElements measuredPoint) {
		// Any id other than the XZ and YZ radio buttons, including an unknown one, produces the XY
		// square.
		if (squarePlotId == R.id.plot_xz_radio_button)
			createXZSquare(measuredPoint);
		else if (squarePlotId == R.id.plot_yz_radio_button)
			createYZSquare(measuredPoint);
		else
			createXYSquare(measuredPoint);

	}

	/**
     * Creates an XY square plot.
     * @param measuredPoint The measured point to plot.
     */
	private void createXYSquare(ModelElements measuredPoint) {
		try {
			// FileWriter truncates the file, so the previous square's text is replaced.
			PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(mObjURL.getPath())));
			
			// Entries 0 to 3 are used as min X, max X, min Y and max Y of the measured point.
			double[] minMaxXY = measuredPoint.getMinMaxXYZ();

			writeXYSquareIn(writer, minMaxXY[0], minMaxXY[1], minMaxXY[2], minMaxXY[3], measuredPoint);
			// Four texture coordinates pair with the four vertices. The faces use 1-based OBJ
			// indices and split the quad along the diagonal between the second and third vertex,
			// which are opposite corners in the order written.
			writer.println("vt 0 0");
			writer.println("vt 0 1");
			writer.println("vt 1 0");
			writer.println("vt 1 1");
			writer.println("f 1/1 2/2 3/3");
			writer.println("f 3/3 2/2 4/4");

			// Closing flushes the buffer, which must happen before parse reads the file back.
			writer.close();

			mLoader.parse();

			// Publishing the object lets any instance with no object yet pick it up in draw. On an
			// IO or parsing error, the previous object and colour stay as they were.
			mObject = mLoader.getParsedObject();
			mColor = Color.BLUE;
			
			SimpleViewerMenuStateHolder.getInstance().setCurveSquareObject(mObject);
		} catch (IOException | ParsingException e) {
			Log.e("CurveSquare", "Square not built", e);
		}

	}

	private void writeXYSquareIn(PrintWriter writer, double minX, double maxX, double minY, double maxY, ModelElements measuredPoint) {
		// Centres X and Y on their midpoints and widens each side by MARGIN. For minX 10 and maxX
		// 50 the middle is 30, giving X from -60 to 60.
		double xMiddle = (maxX+minX)/2;
		double yMiddle = (maxY+minY)/2;
		double minTransX = minX-xMiddle-MARGIN;
		double maxTransX = maxX-xMiddle+MARGIN;
		double minTransY = minY-yMiddle-MARGIN;
		double maxTransY = maxY-yMiddle+MARGIN;
		
		// The square sits in a single Z plane: the data's Z offset minus the centroid's Z, shifted
		// by mZTranslation.
		double z = measuredPoint.getData().getZOffset() - measuredPoint.getCentroid().z;
		
		writer.println("v " + minTransX + " " + minTransY + " " + (mZTranslation + z));
		writer.println("v " + minTransX + " " + maxTransY + " " + (mZTranslation + z));
		writer.println("v " + maxTransX + " " + minTransY + " " + (mZTranslation + z));
		writer.println("v " + maxTransX + " " + maxTransY + " " + (mZTranslation + z));
	}

	/**
     * Creates an XZ square plot.
     * @param measuredPoint The measured point to plot.
     */
	private synchronized void createXZSquare(ModelElements measuredPoint) {
		try {
			PrintWriter writer = new PrintWriter(new BufferedWriter(
					new FileWriter(mObjURL.getPath())));

			// Z extents come from both held models, taking the smaller minimum and the larger
			// maximum so the square spans both. X comes from the measured point's position grid
			// instead.
			double[] minMaxCurve = ModelHolder.getInstance().getFirstModel().getMinMaxXYZ();
			double[] minMaxWire = ModelHolder.getInstance().getSecondModel().getMinMaxXYZ();
			
			// Only the X entries, 0 and 1, are used here.
			double[] minMaxXZ = getMinMaxXYZValue(measuredPoint.getData().getPositionMatrix());

			writeXZSquareIn(writer, minMaxXZ[0], minMaxXZ[1], Math.min(minMaxCurve[4], minMaxWire[4]), Math.max(minMaxCurve[5], minMaxWire[5]), measuredPoint);

			writer.println("vt 0 0");
			writer.println("vt 0 1");
			writer.println("vt 1 0");
			writer.println("vt 1 1");
			writer.println("f 1/1 2/2 3/3");
			writer.println("f 3/3 2/2 4/4");
			writer.close();

			mLoader.parse();

			mObject = mLoader.getParsedObject();
			mColor = Color.BLUE;
			
			SimpleViewerMenuStateHolder.getInstance().setCurveSquareObject(mObject);
		} catch (IOException | ParsingException e) {
			Log.e("CurveSquare", "Square not built", e);
		}

	}

	private void writeXZSquareIn(PrintWriter writer, double minX, double maxX, double minZ, double maxZ, ModelElements measuredPoint) {
		double xMiddle = (maxX+minX)/2;
		double minTransX = minX-xMiddle-MARGIN;
		double maxTransX = maxX-xMiddle+MARGIN;

		// Y is fixed for every corner, so the square lies in an XZ plane.
		double y = measuredPoint.getData().getYOffset() - measuredPoint.getCentroid().y + mYTranslation;
		// Z is measured relative to the centroid rather than centered on its midpoint, unlike X;
		// with minZ 0, maxZ 100 and centroid z 20, Z runs from -60 to 120.
		double minTransZ = minZ - measuredPoint.getCentroid().z - MARGIN;
		double maxTransZ = maxZ - measuredPoint.getCentroid().z + MARGIN;
		
		// Corners are written as (minX,minZ), (minX,maxZ), (maxX,minZ), (maxX,maxZ), which is the
		// corner order the face lines expect.
		writer.println("v " + minTransX + " " + y + " " + minTransZ);
		writer.println("v " + minTransX + " " + y + " " + maxTransZ);
		writer.println("v " + maxTransX + " " + y + " " + minTransZ);
		writer.println("v " + maxTransX + " " + y + " " + maxTransZ);
	}

	/**
     * Creates an YZ square plot.
     * @param measuredPoint The measured point to plot.
     */
	private synchronized void createYZSquare(ModelElements measuredPoint) {
		try {
			PrintWriter writer = new PrintWriter(new BufferedWriter(
					new FileWriter(mObjURL.getPath())));

			double[] minMaxCurve = ModelHolder.getInstance().getFirstModel().getMinMaxXYZ();
			double[] minMaxWire = ModelHolder.getInstance().getSecondModel().getMinMaxXYZ();
			
			// Entries 2 and 3 give the Y range of the position grid, while Z again spans both
			// models.
			double[] minMaxXZ = getMinMaxXYZValue(measuredPoint.getData().getPositionMatrix());

			writeYZSquareIn(writer, minMaxXZ[2], minMaxXZ[3], Math.min(minMaxCurve[4], minMaxWire[4]), Math.max(minMaxCurve[5], minMaxWire[5]), measuredPoint);

			writer.println("vt 0 0");
			writer.println("vt 0 1");
			writer.println("vt 1 0");
			writer.println("vt 1 1");
			writer.println("f 1/1 2/2 3/3");
			writer.println("f 3/3 2/2 4/4");
			writer.close();

			mLoader.parse();

			mObject = mLoader.getParsedObject();
			mColor = Color.BLUE;
			
			SimpleViewerMenuStateHolder.getInstance().setCurveSquareObject(mObject);
		} catch (IOException | ParsingException e) {
			Log.e("CurveSquare", "Square not built", e);
		}

	}

	private void writeYZSquareIn(PrintWriter writer, double minY, double maxY, double minZ, double maxZ, ModelElements measuredPoint) {
		// X is the fixed coordinate here, so the square lies in a YZ plane. Y is centred on its
		// midpoint, and Z is measured from the centroid as in the XZ square.
		double x = measuredPoint.getData().getXOffset() - measuredPoint.getCentroid().x + mXTranslation;
		double yMiddle = (maxY+minY)/2;
		double minTransY = minY-yMiddle-MARGIN;
		double maxTransY = maxY-yMiddle+MARGIN;
		double minTransZ = minZ - measuredPoint.getCentroid().z - MARGIN;
		double maxTransZ = maxZ - measuredPoint.getCentroid().z + MARGIN;

		writer.println("v " + x + " " + minTransY + " " + minTransZ);
		writer.println("v " + x + " " + minTransY + " " + maxTransZ);
		writer.println("v " + x + " " + maxTransY + " " + minTransZ);
		writer.println("v " + x + " " + maxTransY + " " + maxTransZ);
	}

	/**
	 * Scans every point of a possibly jagged grid and returns {minX, maxX, minY, maxY, minZ,
	 * maxZ}. The first point replaces the starting values of plus and minus Double.MAX_VALUE. With
	 * no points at all those values come back unchanged, so every minimum exceeds its maximum.
	 */
	private static double[] getMinMaxXYZValue(Point[][] matrix) {
		double minX = Double.MAX_VALUE;
		double maxX = - Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		double maxY = - Double.MAX_VALUE;
		double minZ = Double.MAX_VALUE;
		double maxZ = - Double.MAX_VALUE;

		int rows = matrix.length;

		for (int i = 0; i < rows; i++) {
			for (Point point : matrix[i]) {
				if (minX > point.getX()) {
					minX = point.getX(); }
				if (maxX < point.getX()) {
					maxX = point.getX(); }
				if (minY > point.getY()) {
					minY = point.getY(); }
				if (maxY < point.getY()) {
					maxY = point.getY(); }
				if (minZ > point.getZ()) {
					minZ = point.getZ(); }
				if (maxZ < point.getZ()) {
					maxZ = point.getZ(); } }
		}

		return new double[] { minX, maxX, minY, maxY, minZ, maxZ};

	}

	/**
     * Computes the MVPMatrix to render the square.
     * @param viewMatrix The view matrix.
     * @param projectionMatrix The projection matrix.
     * @param dx The x rotation increment.
     * @param dy The y rotation increment.
     * @param dz The z rotation increment.
     * @param ax The intrinsic angle of rotation on the x axis.
     * @param ay The intrinsic angle of rotation on the y axis.
     * @param az The intrinsic angle of rotation on the z axis.
     * @param transX The x translation.
     * @param transY The y translation.
     */
	public void computeMVPMatrix(float[] viewMatrix, float[] projectionMatrix,
			float dy, float dx, float dz, float ay, float ax, float az,
			float transX, float transY) {

		// Built the same way as in Axis.computeAxesMVPMatrix: the translation (transX, -transY, 0)
		// times the accumulated rotation. The same arguments therefore give the square and the
		// axes the same model transform.
		Matrix.setIdentityM(mModelMatrix, 0);
		Matrix.translateM(mModelMatrix, 0, transX, -transY, 0.0f);

		Matrix.setIdentityM(mRotationMatrix, 0);

		if (!mIsRotationMatrixCentered) {
			float[] rotationMatrix = new float[16];
			Matrix.setIdentityM(rotationMatrix, 0);

			Matrix.rotateM(rotationMatrix, 0, ay, 0.0f, 1.0f, 0.0f);
			Matrix.rotateM(rotationMatrix, 0, ax, 1.0f, 0.0f, 0.0f);
			Matrix.rotateM(rotationMatrix, 0, az, 0.0f, 0.0f, 1.0f);

			// mRotationMatrix is identity here, so this yields the starting orientation, applied
			// only on the first call after the flag is cleared.
			Matrix.multiplyMM(mTemporaryMatrix, 0, rotationMatrix, 0,
					mRotationMatrix, 0);
			System.arraycopy(mTemporaryMatrix, 0, mRotationMatrix, 0, 16);

			mIsRotationMatrixCentered = true;
		}

		Matrix.rotateM(mRotationMatrix, 0, dy, 0.0f, 1.0f, 0.0f);
		Matrix.rotateM(mRotationMatrix, 0, dx, 1.0f, 0.0f, 0.0f);
		Matrix.rotateM(mRotationMatrix, 0, dz, 0.0f, 0.0f, -1.0f);

		// New increments go in front of all earlier ones. Results pass through mTemporaryMatrix
		// because multiplyMM must not overwrite an input.
		Matrix.multiplyMM(mTemporaryMatrix, 0, mRotationMatrix, 0,
				mAccumulatedRotationMatrix, 0);
		System.arraycopy(mTemporaryMatrix, 0, mAccumulatedRotationMatrix, 0, 16);

		// Rotate the square taking the overall rotation into account.
		Matrix.multiplyMM(mTemporaryMatrix, 0, mModelMatrix, 0,
				mAccumulatedRotationMatrix, 0);
		System.arraycopy(mTemporaryMatrix, 0, mModelMatrix, 0, 16);

		Matrix.multiplyMM(mMVPMatrix, 0, viewMatrix, 0, mModelMatrix, 0);
		// Final matrix is projection · view · model.
		Matrix.multiplyMM(mTemporaryMatrix, 0, projectionMatrix, 0, mMVPMatrix, 0);
		System.arraycopy(mTemporaryMatrix, 0, mMVPMatrix, 0, 16);

	}

	/**
     * Draws the curve square.
     */
	public void draw() {
		GLES20.glUseProgram(mShaderProgramID);
		// An instance may have no object yet. It falls back to the one last published by any
		// CurveSquare, and draws nothing if none exists.
		if(mObject == null)
			mObject = SimpleViewerMenuStateHolder.getInstance().getCurveSquareObject();
		if (mObject != null) {
			Geometry3D geometry = mObject.getGeometry();

			GLES20.glVertexAttribPointer(mVertexHandle, 3, GLES20.GL_FLOAT, false, 0, geometry.getVertices());
			GLES20.glEnableVertexAttribArray(mVertexHandle);
			GLES20.glUniformMatrix4fv(mMvpMatrixHandle, 1, false, mMVPMatrix, 0);
			// Blending mixes the half-transparent fill with what is already drawn. Blending and
			// the attribute array are switched off afterwards so they do not carry into later
			// draws.
			GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_COLOR, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			// Draws the parsed geometry's index buffer as triangles, using the matrix from the
			// last computeMVPMatrix call.
			GLES20.glDrawElements(GLES20.GL_TRIANGLES,
					geometry.getNumIndices(), GLES20.GL_UNSIGNED_INT,
					geometry.getIndices());
			GLES20.glDisable(GLES20.GL_BLEND);
			GLES20.glDisableVertexAttribArray(mVertexHandle);
		}
	}

	public Object3D getObject() {
		return mObject;
	}

	public int getColor() {
		return mColor;
	}

	public void setIsRotationMatrixCentered(boolean value) {
		mIsRotationMatrixCentered = value;
	}

	/**
	 * Undoes all accumulated rotation. The starting orientation is applied again only if
	 * setIsRotationMatrixCentered(false) is also called.
	 */
	public void resetAccumulatedRotationMatrix() {
		Matrix.setIdentityM(mAccumulatedRotationMatrix, 0);
	}
	
	/**
	 * The values are only stored here; they change the geometry on the next changeSquare, not the
	 * square already built.
	 */
	public void setTranslation(float xTranslation, float yTranslation, float zTranslation) {
		mXTranslation = xTranslation;
		mYTranslation = yTranslation;
		mZTranslation = zTranslation;
	}
}
