/*
 * Draws three coloured line segments through the origin, one per coordinate axis, and keeps an
 * orientation that builds up across frames. Callers run computeAxesMVPMatrix each frame with the
 * camera matrices and rotation increments. That call folds the increments into the accumulated
 * rotation and stores the resulting model-view-projection matrix. draw then renders whichever axes
 * the shared preferences enable, using that stored matrix. The first compute after the centred
 * flag is cleared also applies a fixed starting orientation, and the accumulated rotation can be
 * reset, read out or replaced.
 */
package com.briroza.augmentedrealityviewer.app.viewer.rendering;

import android.content.SharedPreferences;
import android.opengl.Matrix;

import lib.rajawali.util.ArrayUtils;

public class Axis {

	private Line[] mLines;
	private float[] mModelMatrix = new float[16];
	private float[] mMvpMatrix = new float[16];
	/**
	 * Product of every rotation increment so far, with the newest on the left; it starts as
	 * identity and persists between frames.
	 */
	private float[] mAccumulatedRotationMatrix = new float[16];
	private float[] mTemporaryMatrix = new float[16];
	private float[] mRotationMatrix = new float[16];
	/**
	 * False means the next compute call still has to apply the starting orientation from ay, ax
	 * and az; that call sets it to true.
	 */
	private boolean mIsRotationMatrixCentered;
	private SharedPreferences mSharedPreferences;

	private Axis() {
	}
	
	private Axis(Line[] lines, SharedPreferences sharedPreferences) {
		this();
		mSharedPreferences = sharedPreferences;
		mLines = lines;
		resetAccumulatedRotationMatrix();
	}

	/**
	 * Each axis runs from -length to +length along its own direction, so a length of 100 gives a
	 * 200-unit segment centred on the origin; X is red, Y green and Z blue.
	 */
	public static Axis createAxis(int axisLengthX, int axisLengthY,
			int axisLengthZ, int lineWidth,
			SharedPreferences sharedPreferences) {
		Line[] lines = new Line[3];
		lines[0] = new Line(-axisLengthX, 0.0f, 0.0f, axisLengthX, 0.0f, 0.0f,
				lineWidth);
		lines[0].setColor(255f, 0f, 0f, 255f);
		lines[1] = new Line(0.0f, -axisLengthY, 0.0f, 0.0f, axisLengthY, 0.0f,
				lineWidth);
		lines[1].setColor(0f, 255f, 0f, 255f);
		lines[2] = new Line(0.0f, 0.0f, -axisLengthZ, 0.0f, 0.0f, axisLengthZ,
				lineWidth);
		lines[2].setColor(0f, 0f, 255f, 255f);
		return new Axis(lines, sharedPreferences);
	}

	/**
	 * Each preference defaults to true, so an axis is shown unless it is turned off. mMvpMatrix
	 * comes from the last computeAxesMVPMatrix call and is all zeros before the first one.
	 */
	public void draw() {
		if(mSharedPreferences.getBoolean("enable_x_axis", true))
			mLines[0].draw(mMvpMatrix);
		if(mSharedPreferences.getBoolean("enable_y_axis", true))
			mLines[1].draw(mMvpMatrix);
		if(mSharedPreferences.getBoolean("enable_z_axis", true))
			mLines[2].draw(mMvpMatrix);
	}

	public void computeAxesMVPMatrix(float[] mViewMatrix,
			float[] mProjectionMatrix, float dy, float dx, float dz, float ay, float ax, float az, float transX, float transY) {

		Matrix.setIdentityM(mModelMatrix, 0);
		Matrix.translateM(mModelMatrix, 0, transX, -transY, 0.0f);

		Matrix.setIdentityM(mRotationMatrix, 0);
			
		if(!mIsRotationMatrixCentered) {	
			float[] mAxesRotationMatrix = new float[16];
			Matrix.setIdentityM(mAxesRotationMatrix, 0);
	 
			Matrix.rotateM(mAxesRotationMatrix, 0, ay, 0.0f, 1.0f, 0.0f); 
			Matrix.rotateM(mAxesRotationMatrix, 0, ax, 1.0f, 0.0f, 0.0f); 
			Matrix.rotateM(mAxesRotationMatrix, 0, az, 0.0f, 0.0f, 1.0f); 
			
			// Because mRotationMatrix was just reset to identity, this product is the starting
			// orientation itself, and the increments below are applied on top of it for this call
			// only.
			Matrix.multiplyMM(mTemporaryMatrix, 0, mAxesRotationMatrix, 0, mRotationMatrix, 0);
			System.arraycopy(mTemporaryMatrix, 0, mRotationMatrix, 0, 16);

			mIsRotationMatrixCentered = true;		
		}
		
		// rotateM post-multiplies, so the increment becomes Ry(dy)·Rx(dx)·R(dz) about the negative
		// Z axis.
		Matrix.rotateM(mRotationMatrix, 0, dy, 0.0f, 1.0f, 0.0f); 
		Matrix.rotateM(mRotationMatrix, 0, dx, 1.0f, 0.0f, 0.0f);
		Matrix.rotateM(mRotationMatrix, 0, dz, 0.0f, 0.0f, -1.0f);
		
		// Left-multiplying puts the new increment in front of all earlier ones. The temporary
		// array is needed because multiplyMM must not write into one of its own inputs.
		Matrix.multiplyMM(mTemporaryMatrix, 0, mRotationMatrix, 0, mAccumulatedRotationMatrix, 0);
		System.arraycopy(mTemporaryMatrix, 0, mAccumulatedRotationMatrix, 0, 16);
		
		// Rotate the axes taking the overall rotation into account.
		Matrix.multiplyMM(mTemporaryMatrix, 0, mModelMatrix, 0, mAccumulatedRotationMatrix, 0);
		System.arraycopy(mTemporaryMatrix, 0, mModelMatrix, 0, 16);

		Matrix.multiplyMM(mMvpMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
		// Final order is projection * view * model.
		Matrix.multiplyMM(mTemporaryMatrix, 0, mProjectionMatrix, 0, mMvpMatrix, 0);
		System.arraycopy(mTemporaryMatrix, 0, mMvpMatrix, 0, 16);
	}

	public void setIsRotationMatrixCentered(boolean value) {
		mIsRotationMatrixCentered = value;
	}

	public void resetAccumulatedRotationMatrix() {
		Matrix.setIdentityM(mAccumulatedRotationMatrix, 0);
	}

	public boolean getIsRotationMatrixCentered() {
		return mIsRotationMatrixCentered;
	}
	
	public float[] getAccumulatedMatrix() {
		return ArrayUtils.concatAllFloat(mAccumulatedRotationMatrix);
	}
	
	public void setAccumulatedRotationMatrix(float[] matrix) {
		// Stores the caller's array itself, so later compute calls write into that same array.
		mAccumulatedRotationMatrix = matrix;
	}
	
}
