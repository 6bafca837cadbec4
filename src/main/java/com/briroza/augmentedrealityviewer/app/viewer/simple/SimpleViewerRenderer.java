/*
 * Draws a GLES20 scene made of two models, three grid planes, a set of axes and a curve square.
 * All of them share one view matrix, one projection matrix and one set of rotation and translation
 * values, so they move together. onSurfaceCreated places the camera, reads the grid, axis and
 * background preferences, and wraps the two ModelHolder models. onSurfaceChanged builds the
 * perspective frustum. onDrawFrame finishes pending texture loads, computes every object's MVP
 * matrix from the shared state, draws in a fixed order and clears the per-frame delta rotations.
 * Package-private setters change that state between frames, and a screenshot flag makes the next
 * frame save a JPEG.
 */
package com.briroza.augmentedrealityviewer.app.viewer.simple;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.preference.PreferenceManager;
import android.util.Log;

import com.briroza.augmentedrealityviewer.app.R;
import com.briroza.augmentedrealityviewer.app.model.holder.ModelHolder;
import com.briroza.augmentedrealityviewer.app.utils.CustomDateFormat;
import com.briroza.augmentedrealityviewer.app.viewer.rendering.Axis;
import com.briroza.augmentedrealityviewer.app.viewer.rendering.CurveSquare;
import com.briroza.augmentedrealityviewer.app.viewer.rendering.Grid;
import com.briroza.augmentedrealityviewer.app.viewer.rendering.Model;
import com.briroza.augmentedrealityviewer.app.viewer.simple.holder.SimpleViewerMenuStateHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of the OpenGL view.
 *
 */
public class SimpleViewerRenderer implements GLSurfaceView.Renderer {
    /**
     * Surface size stored by onSurfaceChanged; takeScreenShot uses it as the size of the pixel
     * read-back and of the bitmap.
     */
    private int width;
    private int height;

    /**
     * Store the view matrix. This can be thought of as our camera.
     */
    private float[] mViewMatrix = new float[16];

    /**
     * Store the projection matrix. This is used to project the scene onto a 2D viewport.
     */
    private float[] mProjectionMatrix = new float[16];

    /**
     * Created only in onSurfaceCreated, so methods that use them without a null check must run
     * after the surface exists.
     */
    private Model mFirstModel;
    private Model mSecondModel;
    /**
     * All three grids are built from the same width, height, step and offset preferences;
     * changeGrid replaces them together.
     */
    private Grid mXYGrid;
    private Grid mXZGrid;
    private Grid mYZGrid;
    private Axis mAxis;
    private CurveSquare mCurveSquare;

    /**
     * Additional rotation angle along the X axis.
     */
    private float mDeltaXRotation = 0;

    /**
     * Additional rotation angle along the Y axis.
     */
    private float mDeltaYRotation = 0;

    /**
     * Additional rotation angle along the Z axis.
     */
    private float mDeltaZRotation = 0;

    /**
     * Translation value along the X axis.
     */
    private float mTranslateX = 0f;

    /**
     * Translation value along the Y axis.
     */
    private float mTranslateY = 0f;

    /**
     * Base rotation angles set only through resetView by the preset views; unlike the delta
     * rotations they stay in effect across frames.
     */
    private float mCenterXRotation = 0;
    private float mCenterYRotation = 0;
    private float mCenterZRotation = 0;

    /**
     * Background color.
     */
    private int mBackgroundColor;

    /**
     * SharedPreferences containing user preferences.
     */
    private SharedPreferences mPrefs;

    /**
     * Used for preferences, resource integers, building the CurveSquare and decoding the logo
     * drawn on screenshots.
     */
    private Context mContext;

    /**
     * Checked at the end of each frame and cleared inside takeScreenShot, so one request yields
     * one capture.
     */
    private boolean screenShot;

    /**
     * Makes no GL calls; every scene object is created later in onSurfaceCreated.
     */
    public SimpleViewerRenderer(Context context) {
        mContext = context;
    }

    /**
     * Sets up depth testing, the initial camera, the scene objects and the clear color each time a
     * surface is created.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Enable depth buffer - needed so that uppermost triangles are correct
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);

        // Initialize the view matrix
        // Set the camera position (View matrix).
        // Farthest to the scene, the more it is possible to see.
        float initialCameraPositionZ = Math.max(
                ModelHolder.getInstance().getFirstModel().getCameraPosition(),
                ModelHolder.getInstance().getSecondModel().getCameraPosition()
        );

        // The camera sits on the +Z axis looking at the origin with +Y up, at the larger of the
        // two models' camera distances, e.g. 400 and 250 give z = 400; unlike changeViewMatrix
        // this ignores whether either model is loaded.
        Matrix.setLookAtM(
                mViewMatrix,
                0,
                0f, 0f, initialCameraPositionZ,
                0, 0, 0,
                0f, 1.0f, 0.0f
        );

        // Must come before glClearColor because it fills mBackgroundColor; called earlier, the
        // clear color would be built from 0, i.e. transparent black.
        initialization();

        // Unpacks an ARGB int into 0..1 floats, e.g. 0xFF336699 gives R 0.2, G 0.4, B 0.6 and A
        // 1.0.
        GLES20.glClearColor(
                ((mBackgroundColor >> 16) & 0xFF) / (float) 255, //R
                ((mBackgroundColor >> 8) & 0xFF) / (float) 255,  //G
                (mBackgroundColor & 0xFF) / (float) 255,         //B
                ((mBackgroundColor >> 24) & 0xFF) / (float) 255  //A
        );

        // Define the two models from the holder
        mFirstModel = new Model(ModelHolder.getInstance().getFirstModel());

        mSecondModel = new Model(ModelHolder.getInstance().getSecondModel());

        mCurveSquare = new CurveSquare(mContext);
    }

    /**
     * Reads the grid, axis and background preferences and builds the grids and axes; cells are
     * square because the height reuses the step value.
     */
    private void initialization() {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        int width = mPrefs.getInt("grid_width_edit_text_value", 1000);
        int height = mPrefs.getInt("grid_height_edit_text_value", 1000);
        int cellWidth = mPrefs.getInt("grid_step_edit_text_value", 20);
        int cellHeight = cellWidth;
        int offset = mPrefs.getInt("grid_offset_edit_text_value", -100);

        mXYGrid = Grid.createXYGrid(width, height, cellWidth, cellHeight, offset);
        mXZGrid = Grid.createXZGrid(width, height, cellWidth, cellHeight, offset);
        mYZGrid = Grid.createYZGrid(width, height, cellWidth, cellHeight, offset);
        mAxis = Axis.createAxis(mPrefs.getInt("x_axis_size_edit_text_value", 300),
                mPrefs.getInt("y_axis_size_edit_text_value", 300),
                mPrefs.getInt("z_axis_size_edit_text_value", 300),
                mPrefs.getInt("axis_width_edit_text_value", 10), mPrefs);

        // Falls back to the DEFAULT_COLOR_2 resource integer when no color has been chosen.
        mBackgroundColor = mPrefs.getInt("chosen_background_color", mContext.getResources().getInteger(R.integer.DEFAULT_COLOR_2));
    }

    /**
     * Sets the camera position.
     *
     * @param cameraFactor factor applied to the camera distance
     */
    void changeViewMatrix(float cameraFactor) {
        // The distance starts as the larger of both loaded models' camera positions, else the one
        // loaded model's, else 150, and is then scaled; e.g. only the first loaded at 300 with
        // factor 0.5 puts the camera at z = 150.
        float cameraPosition;

        if (ModelHolder.getInstance().getFirstModel().isMainModelLoaded() && ModelHolder.getInstance().getSecondModel().isMainModelLoaded()) {
            // If both models are loaded.
            cameraPosition = Math.max(
                    ModelHolder.getInstance().getFirstModel().getCameraPosition(),
                    ModelHolder.getInstance().getSecondModel().getCameraPosition()
            );
        }
        else if (ModelHolder.getInstance().getFirstModel().isMainModelLoaded()) {
            // If only the first model is loaded.
            cameraPosition = ModelHolder.getInstance().getFirstModel().getCameraPosition();
        }
        else if (ModelHolder.getInstance().getSecondModel().isMainModelLoaded()) {
            // If only the second model is loaded.
            cameraPosition = ModelHolder.getInstance().getSecondModel().getCameraPosition();
        }
        else {
            // If no model is loaded.
            cameraPosition = 150;
        }

        cameraPosition *= cameraFactor;

        Matrix.setLookAtM(
                mViewMatrix, 0,
                0f, 0f, cameraPosition,
                0f, 0f, 0f,
                0f, 1.0f, 0.0f
        );
    }

    /**
     * Runs once per frame: finishes pending texture loads, computes all MVP matrices, draws, then
     * consumes the delta rotations and any screenshot request.
     */
    @Override
    public void onDrawFrame(GL10 gl0) {
        // Clear the color buffer and Clear the depth buffer
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // Check if *.mtl and texture are loaded
        if (mFirstModel.isMainModelLoaded() && !mFirstModel.isModelLoaded()) {
            // This branch repeats every frame while the main model is loaded but isModelLoaded()
            // stays false; once the texture is loaded it also snaps back to the default view
            // first.
            if (mFirstModel.isTextureLoaded()) {
                setDefaultView();
            }
            mFirstModel.reInitModelTexture();
        }

        // Check if *.mtl and texture are loaded
        if (mSecondModel.isMainModelLoaded() && !mSecondModel.isModelLoaded()) {
            if (mSecondModel.isTextureLoaded()) {
                setDefaultView();
            }
            mSecondModel.reInitModelTexture();
        }

        // Calculate the MVP_MATRIX
        mFirstModel.computeMVPMatrix(
                mViewMatrix, mProjectionMatrix,
                mDeltaXRotation, mDeltaYRotation, mDeltaZRotation,
                mCenterXRotation, mCenterYRotation, mCenterZRotation,
                mTranslateX, mTranslateY
        );
        // Every object gets the same view, projection, rotations and translation, which keeps
        // models, grids, axes and curve square aligned.
        mSecondModel.computeMVPMatrix(
                mViewMatrix, mProjectionMatrix,
                mDeltaXRotation, mDeltaYRotation, mDeltaZRotation,
                mCenterXRotation, mCenterYRotation, mCenterZRotation,
                mTranslateX, mTranslateY
        );
        mAxis.computeAxesMVPMatrix(
                mViewMatrix, mProjectionMatrix,
                mDeltaXRotation, mDeltaYRotation, mDeltaZRotation,
                mCenterXRotation, mCenterYRotation, mCenterZRotation,
                mTranslateX, mTranslateY
        );
        mXYGrid.computeGridMVPMatrix(
                mViewMatrix, mProjectionMatrix,
                mDeltaXRotation, mDeltaYRotation, mDeltaZRotation,
                mCenterXRotation, mCenterYRotation, mCenterZRotation,
                mTranslateX, mTranslateY
        );
        mXZGrid.computeGridMVPMatrix(
                mViewMatrix, mProjectionMatrix,
                mDeltaXRotation, mDeltaYRotation, mDeltaZRotation,
                mCenterXRotation, mCenterYRotation, mCenterZRotation,
                mTranslateX, mTranslateY
        );
        mYZGrid.computeGridMVPMatrix(
                mViewMatrix, mProjectionMatrix,
                mDeltaXRotation, mDeltaYRotation, mDeltaZRotation,
                mCenterXRotation, mCenterYRotation, mCenterZRotation,
                mTranslateX, mTranslateY
        );

        mCurveSquare.computeMVPMatrix(
                mViewMatrix, mProjectionMatrix,
                mDeltaXRotation, mDeltaYRotation, mDeltaZRotation,
                mCenterXRotation, mCenterYRotation, mCenterZRotation,
                mTranslateX, mTranslateY
        );

        // 1) Draw all axis
        if (SimpleViewerMenuStateHolder.getInstance().isShowingAxes()) {
            mAxis.draw();
        }

        // 2) Draw all grids
        if (SimpleViewerMenuStateHolder.getInstance().isShowingGrid()) {
            // The per-plane switches are read from preferences on every frame; only the XY grid is
            // on by default.
            if (mPrefs.getBoolean("enable_xy_grid", true)) {
                mXYGrid.draw();
            }

            if (mPrefs.getBoolean("enable_xz_grid", false)) {
                mXZGrid.draw();
            }

            if (mPrefs.getBoolean("enable_yz_grid", false)) {
                mYZGrid.draw();
            }
        }

        // The model with the lower optional-object transparency draws its image and optional
        // object first, e.g. 0.3 against 0.8 gives first image, second image, first optional,
        // second optional; equal values take the else branch.
        if (mFirstModel.getOptionalObjectTransparency() < mSecondModel.getOptionalObjectTransparency()) {
            mFirstModel.drawImage();
            mSecondModel.drawImage();
            mFirstModel.drawOptObject();
            mSecondModel.drawOptObject();
        }
        else {
            mSecondModel.drawImage();
            mFirstModel.drawImage();
            mSecondModel.drawOptObject();
            mFirstModel.drawOptObject();
        }

        // 3) Draw all models.
        if (mFirstModel.getMainObjectTransparency() < mSecondModel.getMainObjectTransparency()) {
            // Same ordering rule for the main objects, using the main-object transparency values;
            // ties draw the second model first.
            mFirstModel.drawMainObject();
            mSecondModel.drawMainObject();
        }
        else {
            mSecondModel.drawMainObject();
            mFirstModel.drawMainObject();
        }

        if (SimpleViewerMenuStateHolder.getInstance().isShowingCurveSquare()) {
            mCurveSquare.draw();
        }

        // Reset the additional rotations
        mDeltaXRotation = 0;
        // Clearing the deltas means a value passed to setDeltaXRotation and the like feeds only
        // one frame's MVP computation; later frames get zero until a setter is called again.
        mDeltaYRotation = 0;
        mDeltaZRotation = 0;

        if (screenShot) {
            // Taken after every draw call so the capture holds the finished frame.
            takeScreenShot(gl0);
        }
    }

    /**
     * Sets the viewport and rebuilds the projection matrix whenever the surface size changes.
     */
    @Override
    public void onSurfaceChanged(GL10 gl0, int width, int height) {
        // Set the OpenGL viewport to the same size as the surface.
        GLES20.glViewport(0, 0, width, height);
        // Kept for takeScreenShot, which reads back exactly this many pixels.
        this.width = width;
        this.height = height;

        // Create a new perspective projection matrix.
        // The height will stay the same while the width will vary as per with the aspect ratio.
        final float ratio = (float) width / height;

        // The zFar is the value of the furthest point the user can see.
        final float left = -ratio;
        final float right = ratio;
        final float bottom = -1.0f;
        final float top = 1.0f;
        // Anything nearer than 20 or farther than 50000 units from the camera is clipped.
        final float zNear = 20;
        final float zFar = 50000;

        // Angle of view
        final float angleOfViewInDegree = 60;

        // Half of the angle of view, in radian
        final double angleOfViewInRadian = angleOfViewInDegree * Math.PI / 360.0;

        // Half-height of the near plane
        final float n = (float) Math.tan(angleOfViewInRadian) * zNear;

        // The half-angle is 60·π/360 ≈ 0.5236 rad, tan ≈ 0.5774, so n ≈ 11.55; a 1080×1920 surface
        // has ratio 0.5625, giving left/right ≈ ±6.50 and bottom/top ±11.55 at zNear 20.
        Matrix.frustumM(
                mProjectionMatrix, 0,
                left * n, right * n,
                bottom * n, top * n,
                zNear, zFar
        );
    }

    /**
     * Reads the frame back, converts it to a bitmap, stamps the logo and writes a JPEG under
     * external storage.
     */
    private void takeScreenShot(GL10 gl) {
        int screenshotSize = this.width * this.height;
        // Four bytes per RGBA pixel, e.g. 1080×1920 = 2,073,600 pixels needs 8,294,400 bytes.
        ByteBuffer bb = ByteBuffer.allocateDirect(screenshotSize * 4);
        bb.order(ByteOrder.nativeOrder());
        gl.glReadPixels(0, 0, this.width, this.height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bb);
        int pixelsBuffer[] = new int[screenshotSize];
        // Native order makes each int hold the four RGBA bytes as the device lays them out; on a
        // little-endian device that reads as 0xAABBGGRR while setPixels expects 0xAARRGGBB, hence
        // the swap below.
        bb.asIntBuffer().get(pixelsBuffer);

        for (int i = 0; i < screenshotSize; ++i) {
            // The alpha and green channels' positions are preserved while the red and blue are swapped
            pixelsBuffer[i] = ((pixelsBuffer[i] & 0xff00ff00)) | ((pixelsBuffer[i] & 0x000000ff) << 16) | ((pixelsBuffer[i] & 0x00ff0000) >> 16);
        }

        // Rows are flipped vertically since OpenGL reads from the bottom
        Bitmap bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
        // The offset points at the start of the last row and the negative stride walks upward;
        // e.g. width 4, height 3 gives offset 8, so bitmap row 0 takes pixels 8–11.
        bitmap.setPixels(
                pixelsBuffer, screenshotSize - this.width, -this.width,
                0, 0, this.width, this.height
        );
        // Cleared before any file work, so a failed save does not make the next frame capture
        // again.
        screenShot = false;

        String mTakingScreenShotRootDirectory = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/Briroza";

        File folder = new File(mTakingScreenShotRootDirectory);
        // mkdirs returns false when the directory already exists, so the log appears only when it
        // is created.
        if (folder.mkdirs()) {
            Log.d("takeScreenShoot", mTakingScreenShotRootDirectory + " created");
        }

        mTakingScreenShotRootDirectory += "/Screenshoots";
        folder = new File(mTakingScreenShotRootDirectory);
        if (folder.mkdirs()) {
            Log.d("takeScreenShoot", mTakingScreenShotRootDirectory + " created");
        }

        String name = "Screenshoot_" + CustomDateFormat.getFileDateName();
        File mCurrentPhotoFile = new File(mTakingScreenShotRootDirectory + "/" + name + ".jpeg");

        // Copied into a new bitmap so a Canvas can draw the logo over the frame at its top-left
        // corner.
        Bitmap mutableBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(mutableBitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);

        Bitmap iconBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_logo);
        canvas.drawBitmap(iconBitmap, 0, 0, null);

        try {
            // createNewFile returns false when a file of that name already exists, in which case
            // nothing is written.
            if (mCurrentPhotoFile.createNewFile()) {
                FileOutputStream out = new FileOutputStream(mCurrentPhotoFile);
                try {
                    mutableBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.flush();
                } finally {
                    // Closing in finally releases the stream even when compress or flush fails.
                    out.close();
                }
            }
        } catch (IOException e) {
            // Failures are only logged; the frame loop carries on.
            Log.e("takeScreenShoot", "Screenshot not saved: " + mCurrentPhotoFile, e);
        }
    }

    /**
     * Change the value of the translation along the X axis.
     *
     * @param translateXValue
     */
    void incrTranslationOnX(float translateXValue) {
        // Translations add up across calls and return to zero only in resetView.
        mTranslateX += translateXValue;
    }

    /**
     * Change the value of the translation along the Y axis.
     *
     * @param translateYValue
     */
    void incrTranslationOnY(float translateYValue) {
        mTranslateY += translateYValue;
    }

    /**
     * The delta setters replace rather than add; onDrawFrame consumes the value once and zeroes
     * it.
     */
    void setDeltaXRotation(float deltaXRotation) {
        mDeltaXRotation = deltaXRotation;
    }

    void setDeltaYRotation(float deltaYRotation) {
        mDeltaYRotation = deltaYRotation;
    }

    void setDeltaZRotation(float deltaZRotation) {
        mDeltaZRotation = deltaZRotation;
    }

    /**
     * Reset the values that allows to center the model
     */
    void resetIsModelCentered() {
        // The null checks let this run before onSurfaceCreated has built the objects, e.g. through
        // resetView.
        if (mFirstModel != null) {
            mFirstModel.setIsRotationMatrixCentered(false);
            mFirstModel.resetAccumulatedRotationMatrix();
        }

        if (mSecondModel != null) {
            mSecondModel.setIsRotationMatrixCentered(false);
            mSecondModel.resetAccumulatedRotationMatrix();
        }

        if (mAxis != null) {
            mAxis.setIsRotationMatrixCentered(false);
            mAxis.resetAccumulatedRotationMatrix();
        }

        if (mXYGrid != null) {
            mXYGrid.setIsRotationMatrixCentered(false);
            mXYGrid.resetAccumulatedRotationMatrix();
        }

        if (mXZGrid != null) {
            mXZGrid.setIsRotationMatrixCentered(false);
            mXZGrid.resetAccumulatedRotationMatrix();
        }

        if (mYZGrid != null) {
            mYZGrid.setIsRotationMatrixCentered(false);
            mYZGrid.resetAccumulatedRotationMatrix();
        }

        if (mCurveSquare != null) {
            mCurveSquare.setIsRotationMatrixCentered(false);
            mCurveSquare.resetAccumulatedRotationMatrix();
        }
    }

    /**
     * Each preset passes its X, Y and Z center rotations to resetView; the default view is -60,
     * -60, -45 degrees.
     */
    void setDefaultView() {
        resetView(-60.0f, -60.0f, -45.0f);
    }

    void setFrontView() {
        resetView(-90.0f, -90.0f, 0.0f);
    }

    void setBackView() {
        resetView(90.0f, -90.0f, 0.0f);
    }

    void setRightView() {
        resetView(180.0f, -90.0f, 0.0f);
    }

    void setLeftView() {
        resetView(0.0f, -90.0f, 0.0f);
    }

    void setTopView() {
        resetView(0.0f, 0.0f, 0.0f);
    }

    void setBottomView() {
        resetView(-180.0f, 0.0f, 0.0f);
    }

    /**
     * Restores the camera at factor 1, clears translation and deltas, sets the new base angles and
     * drops every object's accumulated rotation.
     */
    private void resetView(float centerXRotation, float centerYRotation, float centerZRotation) {
        changeViewMatrix(1f);

        // Reset translation
        mTranslateX = 0;
        mTranslateY = 0;

        // Reset additional rotation
        mDeltaXRotation = 0;
        mDeltaYRotation = 0;
        mDeltaZRotation = 0;

        mCenterXRotation = centerXRotation;
        mCenterYRotation = centerYRotation;
        mCenterZRotation = centerZRotation;

        resetIsModelCentered();
    }

    /**
     * Dereferences mFirstModel directly, so it may only be called after onSurfaceCreated.
     */
    void setFirstModelLoaded(boolean isModelLoaded) {
        mFirstModel.setModelLoaded(isModelLoaded);
    }

    /**
     * First model's texture is loaded.
     *
     * @param isTextureLoaded
     */
    void setFirstTextureLoaded(boolean isTextureLoaded){
        // Sets both flags to the same value; once true, onDrawFrame stops retrying the texture
        // setup for this model.
        mFirstModel.setModelLoaded(isTextureLoaded);
        mFirstModel.setTextureLoaded(isTextureLoaded);
    }

    void setSecondTextureLoaded(boolean isTextureLoaded) {
        mSecondModel.setModelLoaded(isTextureLoaded);
        mSecondModel.setTextureLoaded(isTextureLoaded);
    }

    void setSecondModelLoaded(boolean isModelLoaded) {
        mSecondModel.setModelLoaded(isModelLoaded);
    }

    /**
     * Returns null until onSurfaceCreated has run.
     */
    CurveSquare getCurveSquare() {
        return mCurveSquare;
    }

    /**
     * Setting this true makes the next drawn frame save a JPEG under external storage in
     * Briroza/Screenshoots.
     */
    public void setScreenShot(boolean screenShot) {
        this.screenShot = screenShot;
    }

    /**
     * Rebuilds the grids from new preferences and copies each old grid's accumulated rotation and
     * centered flag, so the view keeps its orientation; the fields are swapped only after all
     * three grids are built.
     */
    void changeGrid(SharedPreferences prefs) {
        int width = prefs.getInt("grid_width_edit_text_value", 1000);
        int height = prefs.getInt("grid_height_edit_text_value", 1000);
        int cellWidth = prefs.getInt("grid_step_edit_text_value", 20);
        int cellHeight = cellWidth;
        int offset = mPrefs.getInt("grid_offset_edit_text_value", -100);

        Grid xyGrid = Grid.createXYGrid(width, height, cellWidth, cellHeight, offset);
        Grid xzGrid = Grid.createXZGrid(width, height, cellWidth, cellHeight, offset);
        Grid yzGrid = Grid.createYZGrid(width, height, cellWidth, cellHeight, offset);

        xyGrid.setAccumulatedRotationMatrix(mXYGrid.getAccumulatedMatrix());
        xyGrid.setIsRotationMatrixCentered(mXYGrid.getIsRotationMatrixCentered());

        xzGrid.setAccumulatedRotationMatrix(mXZGrid.getAccumulatedMatrix());
        xzGrid.setIsRotationMatrixCentered(mXZGrid.getIsRotationMatrixCentered());

        yzGrid.setAccumulatedRotationMatrix(mYZGrid.getAccumulatedMatrix());
        yzGrid.setIsRotationMatrixCentered(mYZGrid.getIsRotationMatrixCentered());

        mXYGrid = xyGrid;
        mXZGrid = xzGrid;
        mYZGrid = yzGrid;
    }

    /**
     * Rebuilds the axes; the new axes take their accumulated rotation and centered flag from the
     * XY grid, which receives the same rotation inputs every frame.
     */
    void changeAxis(SharedPreferences prefs) {
        Axis axis = Axis.createAxis(prefs.getInt("x_axis_size_edit_text_value", 300),
                prefs.getInt("y_axis_size_edit_text_value", 300),
                prefs.getInt("z_axis_size_edit_text_value", 300),
                prefs.getInt("axis_width_edit_text_value", 10), mPrefs);

        axis.setAccumulatedRotationMatrix(mXYGrid.getAccumulatedMatrix());
        axis.setIsRotationMatrixCentered(mXYGrid.getIsRotationMatrixCentered());

        mAxis = axis;
    }

    /**
     * Only updates the field; glClearColor is called in onSurfaceCreated, so the new color is used
     * from the next surface creation.
     */
    void changeBackGroundColor(SharedPreferences prefs) {
        mBackgroundColor = prefs.getInt("chosen_background_color", mContext.getResources().getInteger(R.integer.DEFAULT_COLOR_2));
    }
}
