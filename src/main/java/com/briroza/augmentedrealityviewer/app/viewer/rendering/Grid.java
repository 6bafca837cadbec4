/*
 * Builds a wireframe of Line segments in one axis plane, centred on the origin, and draws them all
 * with one shared model-view-projection matrix. A static factory computes the endpoints, and the
 * private constructor stores them and resets the accumulated rotation to identity.
 * computeGridMVPMatrix must run before draw in each frame. It folds rotation increments into the
 * accumulated rotation, adds a translation and the caller's view and projection, and leaves the
 * product in the field draw reads.
 */
package com.briroza.augmentedrealityviewer.app.viewer.rendering;

import android.opengl.Matrix;

import lib.rajawali.util.ArrayUtils;

public class Grid {

    /**
     * Starts false, so the first computeGridMVPMatrix call applies the initial rotation; setting
     * it false makes the next call apply it again.
     */
    private boolean mIsRotationMatrixCentered;
    private Line[] mLines;
    private float[] mModelMatrix = new float[16];
    private float[] mMvpMatrix = new float[16];
    /**
     * Persists between frames; each computeGridMVPMatrix call multiplies its rotation increment
     * into it.
     */
    private float[] mAccumulatedRotationMatrix = new float[16];
    /**
     * Scratch output for Matrix.multiplyMM, whose result may not overlap an input; each product
     * lands here and is then copied back.
     */
    private float[] mTemporaryMatrix = new float[16];
    private float[] mRotationMatrix = new float[16];



    private Grid(){
    }

    private Grid(Line[] lines) {
        this();
        mLines = lines;
        resetAccumulatedRotationMatrix();
    }


    /**
     * Lines are spaced length/lengthsegments along X and width/widthsegments along Y, starting
     * from minus half the size. Each direction gets segments+1 lines, and the line added after
     * each loop closes the far edge. Index segments/2 gets width 2: width 4 with 4 segments puts
     * horizontal lines at y = -2, -1, 0, 1, 2, with the thick one at 0, while an odd count puts it
     * half a step off 0.
     */
    public static Grid createXYGrid(float length, float width, int lengthsegments, int widthsegments, float zPosition) {

        float l = length/lengthsegments;
        float w = width/widthsegments;

        float x0 = -length/2;
        float y0 = -width/2;

        Line[] lines = new Line[lengthsegments + widthsegments + 2];

        float y = 0;
        float x = 0;
        int i = 0;
        //Linee orizzontali
        for (; i < widthsegments; i++) {

            if(i == widthsegments/2) {
                lines[i] = new Line(x0 + 0, y0 + y, zPosition, length + x0, y0 + y, zPosition, 2f);
            }
            else {
                lines[i] = new Line(x0 + 0, y0 + y, zPosition, length + x0, y0 + y, zPosition, 1f);
            }
            y += w;
        }
        lines[i] = new Line(x0 + 0, y0 + y, zPosition, length + x0, y0 + y, zPosition,1f);
        i++;
        //linee verticali
        for (int j = 0; j < lengthsegments; j++) {

            if(j == lengthsegments/2) {
                lines[i] = new Line(x0 + x, y0 + 0, zPosition, x0 + x, width + y0, zPosition, 2f );
            }
            else {
                lines[i] = new Line(x0 + x, y0 + 0, zPosition, x0 + x, width + y0, zPosition, 1f );
            }
            x += l;
            i++;
        }
        lines[i] = new Line(x0 + x, y0 + 0, zPosition,x0 + x, width + y0, zPosition, 1f );

        return new Grid(lines);
    }



    /**
     * Lines lie in the plane x = xPosition. Here lengthsegments sets how many lines are stacked
     * along Y (spacing width/lengthsegments, each spanning length in Z), and widthsegments sets
     * how many are stacked along Z (spacing length/widthsegments, each spanning width in Y).
     */
    public static Grid createYZGrid(float length, float width, int lengthsegments, int widthsegments, float xPosition) {

        float l = length/widthsegments;
        float w = width/lengthsegments;

        float y0 = -width/2;
        float z0 = -length/2;

        Line[] lines = new Line[lengthsegments + widthsegments + 2];

        float y = 0;
        float z = 0;
        int i = 0;
        //Linee orizzontali
        for (; i < lengthsegments; i++) {

            if(i == lengthsegments/2)
                lines[i] = new Line(xPosition, y0 + y, z0 + 0, xPosition, y0 + y, z0 + length, 2f);
            else
                lines[i] = new Line(xPosition, y0 + y, z0 + 0, xPosition, y0 + y, z0 + length, 1f);

            y += w;
        }
        lines[i] = new Line(xPosition, y0 + y, z0 + 0, xPosition, y0 + y, z0 + length, 1f);
        i++;
        //linee verticali
        for (int j = 0; j < widthsegments; j++) {

            if(j == widthsegments/2)
                lines[i] = new Line(xPosition, y0 + 0, z0 + z, xPosition, width + y0, z0 + z, 2f );
            else
                lines[i] = new Line(xPosition, y0 + 0, z0 + z, xPosition, width + y0, z0 + z, 1f );

            z += l;
            i++;
        }
        lines[i] = new Line(xPosition, y0 + 0, z0 + z, xPosition, width + y0, z0 + z, 1f );

        return new Grid(lines);

    }


    /**
     * Same layout as createXYGrid with Z in place of Y, in the plane y = yPosition.
     */
    public static Grid createXZGrid(float length, float width, int lengthsegments, int widthsegments, float yPosition) {


        float l = length/lengthsegments;
        float w = width/widthsegments;

        float x0 = -length/2;
        float z0 = -width/2;


        Line[] lines = new Line[lengthsegments + widthsegments + 2];

        float x = 0;
        float z = 0;
        int i = 0;
        //Linee orizzontali
        for (; i < widthsegments; i++) {

            if(i == widthsegments/2)
                lines[i] = new Line(x0 + 0, yPosition, z0 + z, length + x0, yPosition, z0 + z, 2f);
            else
                lines[i] = new Line(x0 + 0, yPosition, z0 + z, length + x0, yPosition, z0 + z, 1f);

            z += w;
            }
        lines[i] = new Line(x0 + 0, yPosition, z0 + z, length + x0, yPosition, z0 + z, 1f);
        i++;
        //linee verticali
        for (int j = 0; j < lengthsegments; j++) {

            if(j == lengthsegments/2)
                lines[i] = new Line(x0 + x, yPosition, z0 + 0, x0 + x, yPosition, width + z0, 2f );
            else
                lines[i] = new Line(x0 + x, yPosition, z0 + 0, x0 + x, yPosition, width + z0, 1f );

            x += l;
            i++;
        }
        lines[i] = new Line(x0 + x, yPosition, z0 + 0, x0 + x, yPosition, width + z0, 1f );

        return new Grid(lines);

    }


    /**
     * Reads whatever matrix the last computeGridMVPMatrix call left.
     */
    public void draw() {
        for(Line line : mLines) {
            line.draw(mMvpMatrix);
        }
    }

    /**
     * Rotation arguments are increments in degrees, not absolute angles, so calling this twice in
     * a frame rotates twice. The result is projection × view × translation × accumulated rotation:
     * the grid turns about its own origin, then moves by (mCenterGridX, -mCenterGridY, 0).
     */
    public void computeGridMVPMatrix(float[] viewMatrix, float[] projectionMatrix, float rotationY, float rotationX, float rotationZ, float mRotateCenterGridY, float mRotateCenterGridX, float mRotateCenterGridZ, float mCenterGridX, float mCenterGridY) {

        Matrix.setIdentityM(mModelMatrix, 0);



        Matrix.translateM(mModelMatrix, 0, mCenterGridX, -mCenterGridY,0);


        Matrix.setIdentityM(mRotationMatrix, 0);

        // The initial Y, X and Z angles become the first part of this call's increment, and so end
        // up in the accumulated rotation exactly once.
        if (!mIsRotationMatrixCentered) {
            float[] rotCtrTmpMatrix = new float[16];
            Matrix.setIdentityM(rotCtrTmpMatrix, 0);
            Matrix.rotateM(rotCtrTmpMatrix, 0, mRotateCenterGridY, 0, 1, 0);
            Matrix.rotateM(rotCtrTmpMatrix, 0, mRotateCenterGridX, 1, 0, 0);
            Matrix.rotateM(rotCtrTmpMatrix, 0, mRotateCenterGridZ, 0, 0, 1);
            Matrix.multiplyMM(mTemporaryMatrix, 0, rotCtrTmpMatrix, 0, mRotationMatrix, 0);
            System.arraycopy(mTemporaryMatrix, 0, mRotationMatrix, 0, 16);
            mIsRotationMatrixCentered = true;
        }


        Matrix.rotateM(mRotationMatrix, 0, rotationY, 0, 1, 0);
        Matrix.rotateM(mRotationMatrix, 0, rotationX, 1, 0, 0);
        // Axis (0,0,-1) reverses the sense of rotationZ relative to the other two angles.
        Matrix.rotateM(mRotationMatrix, 0, rotationZ, 0, 0, -1);


        // The increment multiplies on the left, so it acts after all earlier rotations, in the
        // unrotated frame.
        Matrix.multiplyMM(mTemporaryMatrix, 0, mRotationMatrix, 0, mAccumulatedRotationMatrix, 0);

        System.arraycopy(mTemporaryMatrix, 0, mAccumulatedRotationMatrix, 0, 16);

        Matrix.multiplyMM(mTemporaryMatrix, 0, mModelMatrix, 0, mAccumulatedRotationMatrix, 0);

        System.arraycopy(mTemporaryMatrix, 0, mModelMatrix, 0, 16);

        Matrix.multiplyMM(mMvpMatrix, 0, viewMatrix, 0, mModelMatrix, 0);
        Matrix.multiplyMM(mTemporaryMatrix, 0, projectionMatrix, 0, mMvpMatrix, 0);
        System.arraycopy(mTemporaryMatrix, 0, mMvpMatrix, 0, 16);
    }



    public void setIsRotationMatrixCentered (boolean is) {
        mIsRotationMatrixCentered = is;
    }

    /**
     * Drops all accumulated rotation but leaves the centred flag unchanged.
     */
    public void resetAccumulatedRotationMatrix() {
        Matrix.setIdentityM(mAccumulatedRotationMatrix, 0);
    }

    public float[] getAccumulatedMatrix() {
        return ArrayUtils.concatAllFloat(mAccumulatedRotationMatrix);
    }

    /**
     * Keeps the caller's array itself, so later calls write into it; it needs at least 16 floats.
     */
    public void setAccumulatedRotationMatrix(float[] mat) {
        mAccumulatedRotationMatrix = mat;
    }

    public boolean getIsRotationMatrixCentered() {
        return mIsRotationMatrixCentered;
    }


}
