/*
 * Turns touch gestures on an OpenGL ES 2 surface into calls on a SimpleViewerRenderer, and keeps
 * an on-screen colour-scale legend in step with the data of two models taken from ModelHolder. One
 * finger turns the model about two axes. Two fingers pan, turn it in the screen plane, or
 * pinch-zoom. A small state machine picks one of these and keeps it until the fingers nearly stop
 * or lift. Model, menu and preference callbacks update renderer flags or the legend and then ask
 * for a frame, because the surface draws only on request. Model and menu listeners are added in
 * onResume and removed in onPause, and the legend views must be injected through the setters
 * before setMinMaxValues runs.
 */
package com.briroza.augmentedrealityviewer.app.viewer.simple;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briroza.augmentedrealityviewer.app.model.holder.ModelElements;
import com.briroza.augmentedrealityviewer.app.model.holder.ModelHolder;
import com.briroza.augmentedrealityviewer.app.utils.Key;
import com.briroza.augmentedrealityviewer.app.viewer.rendering.CurveSquare;
import com.briroza.augmentedrealityviewer.app.viewer.simple.holder.SimpleViewerMenuStateHolder;

import java.text.DecimalFormat;

import lib.rajawali.math.vector.Vector3;

public class SimpleViewerSurfaceView extends GLSurfaceView implements ModelElements.OnChangeListener,
        ModelElements.OnTransparencyChangeListener,
        ModelElements.OnReloadListener,
        SimpleViewerMenuStateHolder.OnCurveSquareChange,
        ModelElements.OnColorScaleChanged,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Display density factor used to turn the dp thresholds below into pixels, so gestures feel
     * the same on screens of any density.
     */
    private float mDensity;

    /**
     * One-finger jumps of 30 dp or more on either axis between events are not taken as the start
     * of a rotation.
     */
    private static final int ROTATION_THRESHOLD = 30;
    /**
     * Both fingers must move more than 3 dp on the same axis in one event to start a pan.
     */
    private static final int TRANSLATION_THRESHOLD = 3;
    /**
     * Compared, after scaling by density, with an angle in degrees. At density 2 a turn of at
     * least 0.8 degrees starts a screen rotation.
     */
    private static final double SCREEN_ROTATION_THRESHOLD = 0.4;

    /**
     * Which gesture owns the input. TRANSLATING, SCREEN_ROTATING and SCALING block one another,
     * and any set state keeps its gesture going even below its start threshold until it is reset
     * to IDLE.
     */
    private enum State {
        SELF_ROTATING,
        SCREEN_ROTATING,
        TRANSLATING,
        SCALING,
        IDLE
    }

    private State mState = State.IDLE;

    /**
     * Created once in initialization; every change to what is drawn goes through it.
     */
    private SimpleViewerRenderer mRenderer;

    private ScaleGestureDetector mScaleGestureDetector;

    /**
     * Accumulated zoom, passed to the renderer's view matrix; it also speeds up one-finger
     * rotation. It is reset to 1 on model change, orientation presets and pause.
     */
    private float mScaleFactor = 1.f;
    /**
     * Camera distance of the largest loaded model, 300 when none is loaded; pan speed is scaled by
     * it relative to 300.
     */
    private float mObjectLength;
    /**
     * Finger positions from the previous event; every handler stores them at its end, so all
     * deltas are between consecutive events.
     */
    private float mPreviousFirstFingerX, mPreviousFirstFingerY;
    private float mPreviousSecondFingerX, mPreviousSecondFingerY;
    private float mPreviousRotateX, mPreviousRotateY;

    private TextView mMinTextView;
    private TextView mMaxTextView;
    private TextView mUnitTextView;
    private RelativeLayout mMinMaxLayout;
    private ImageView mColorScale;

    public SimpleViewerSurfaceView(Context context) {
        super(context);
        // Skips GL setup when the view is drawn by the layout editor.
        if (!isInEditMode()) {
            initialization();
        }

    }

    public SimpleViewerSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            initialization();
        }
    }

    private void initialization() {
        // Must come before setRenderer, which creates the GL thread with this client version.
        setEGLContextClientVersion(2);

        mRenderer = new SimpleViewerRenderer(getContext());

        mScaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleListener());

        // Matches the divisor used for panning, so the default pan scale is exactly 1.
        mObjectLength = 300;

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager window = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        window.getDefaultDisplay().getMetrics(metrics);

        mDensity = metrics.density;

        // setRenderMode is valid only after setRenderer. In WHEN_DIRTY mode nothing redraws until
        // requestRender, so every state change below ends with one.
        setRenderer(mRenderer);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        PreferenceManager.getDefaultSharedPreferences(getContext())
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    //gestion du multitouch
    public boolean onTouchEvent(MotionEvent event) {
        // Events with three or more pointers are ignored, but true is still returned so the rest
        // of the gesture keeps arriving.
        if (event.getPointerCount() == 2)
             handleTwoFingerMotion(event);
        else if (event.getPointerCount() == 1) 
            handleOneFingerMotion(event);

        return true;
    }

    private void handleTwoFingerMotion(MotionEvent event) {
        // Fed only two-finger events; its onScale can set SCALING during this call, before the
        // checks below read mState.
        mScaleGestureDetector.onTouchEvent(event);
        
        float x1 = event.getX(0);
        float y1 = event.getY(0);
        float x2 = event.getX(1);
        float y2 = event.getY(1);
        
        // Computed before the previous positions are overwritten at the end of this method.
        float rotation = getRotation(x1, y1, x2, y2);

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The reset check runs first, so fingers that nearly stop release the lock before pan
            // or screen rotation is tested again. Pan is tried before screen rotation.
            if (canResetState(x1,y1,x2,y2)) {
                mState = State.IDLE;                
            }
            else if ((canTranslate(x1, y1, x2, y2) 
            		|| mState == State.TRANSLATING) && mState != State.SCALING
            		&& mState != State.SCREEN_ROTATING) {
            	
                float dx1 = x1 - mPreviousFirstFingerX;
                float dy1 = y1 - mPreviousFirstFingerY;
                
                // Example: a 20 px move at density 2 with mObjectLength 600 gives 20 / 2 * 2 = 20
                // units of translation.
                dx1 = dx1 / mDensity * (mObjectLength/300);
                dy1 = dy1 / mDensity * (mObjectLength/300);
            
                mRenderer.incrTranslationOnX(dx1);
                mRenderer.incrTranslationOnY(dy1);
                mState = State.TRANSLATING;
                requestRender();
                
            }
            else if ((canScreenRotate(rotation) || (mState == State.SCREEN_ROTATING)) && mState != State.SCALING
            		&& mState != State.TRANSLATING) {
            	             	
            	// Angle in degrees from getRotation, signed by turn direction.
            	mRenderer.setDeltaZRotation(rotation);
            	mState = State.SCREEN_ROTATING;
            	requestRender();
            }
        }
        
        // Stored for every two-finger event, not only moves, so the first move is measured from
        // where the fingers went down.
        mPreviousFirstFingerX = x1;
        mPreviousFirstFingerY = y1;
        mPreviousSecondFingerX = x2;
        mPreviousSecondFingerY = y2;
    }
    
    private void handleOneFingerMotion(MotionEvent event) {
    	float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (canRotate(x,y) || (mState == State.SELF_ROTATING)) {
                	
                    float dx = x - mPreviousRotateX;
                    float dy = y - mPreviousRotateY;
                    // Example: 40 px at density 2 with mScaleFactor 1 gives 40 / 2 / 2 * 1.25 =
                    // 12.5; when zoomed out (larger factor) the same drag turns further.
                    dx = dx / mDensity / 2.f * (mScaleFactor * 1.25f);
                    dy = dy / mDensity / 2.f * (mScaleFactor * 1.25f);
                    
                     mRenderer.setDeltaXRotation(dx);
                     mRenderer.setDeltaYRotation(dy);
                     
                     mState = State.SELF_ROTATING;
                     requestRender();
                	}
                break;
            // Lifting the finger releases the lock so the next gesture can choose its state again.
            case MotionEvent.ACTION_POINTER_UP:
            	mState = State.IDLE;
                break;
            case MotionEvent.ACTION_UP:
            	mState = State.IDLE;
            	break;
        }

        // Updated on every single-finger event, including the down event. After a two-finger
        // gesture these values can be stale, and canRotate then rejects the first large jump.
        mPreviousRotateX = x;
        mPreviousRotateY = y;
    }

    /**
     * True when the move since the last single-finger event is under 30 dp on both axes; at
     * density 2 that means under 60 px each.
     */
    private boolean canRotate(float x, float y) {
        return (Math.abs(x - mPreviousRotateX) < mDensity * ROTATION_THRESHOLD
                && Math.abs(y - mPreviousRotateY) < mDensity * ROTATION_THRESHOLD);
    }

    /**
     * True when both fingers move more than 3 dp along x, or both along y. At density 2 each needs
     * over 6 px on that axis.
     */
    private boolean canTranslate(float x1, float y1, float x2, float y2) {
        return (Math.abs(x1 - mPreviousFirstFingerX) > mDensity * TRANSLATION_THRESHOLD
                && (Math.abs(x2 - mPreviousSecondFingerX) > mDensity * TRANSLATION_THRESHOLD))
                || (Math.abs(y1 - mPreviousFirstFingerY) > mDensity * TRANSLATION_THRESHOLD
                && (Math.abs(y2 - mPreviousSecondFingerY) > mDensity * TRANSLATION_THRESHOLD));
    }

    /**
     * Rewritten, this is rotation >= threshold or rotation <= -threshold, so small turns either
     * way are ignored.
     */
    private boolean canScreenRotate(float rotation) {
        return !(rotation < mDensity * SCREEN_ROTATION_THRESHOLD)
                || !(rotation > mDensity * -SCREEN_ROTATION_THRESHOLD);
    }

    /**
     * True when the mean distance moved by the two fingers is at most 1 dp. Example: moves of 1 px
     * and 2 px at density 2 give a mean of 1.5, which is at most 2, so the state goes back to
     * IDLE.
     */
    private boolean canResetState(float x1, float y1, float x2, float y2){
    	Vector3 mFingerPosition1 = new Vector3(x1,y1,0);
        Vector3 mFingerPrevious1 = new Vector3(mPreviousFirstFingerX,mPreviousFirstFingerY,0);

        Vector3 mFingerPosition2 = new Vector3(x2,y2,0);
        Vector3 mFingerPrevious2 = new Vector3(mPreviousSecondFingerX,mPreviousSecondFingerY,0);

        // mean distance moved by both fingers since the last event
        double deltaD = Math.abs(mFingerPosition1.distanceTo(mFingerPrevious1))
                + Math.abs(mFingerPosition2.distanceTo(mFingerPrevious2));
        
        deltaD /= 2;
        
        return deltaD <= mDensity * 1;
    }
    
    /**
     * Measures the turn of the line between the fingers, pivoting on the first finger.
     */
    private float getRotation(float x1, float y1, float x2, float y2) {
        
  
        Vector3 mRotateA = new Vector3(x1, y1,0);
        Vector3 mRotateB = new Vector3(x2, y2,0);
        
        Vector3 mRotatePrevA = new Vector3(mPreviousFirstFingerX, mPreviousFirstFingerY,0);
        Vector3 mRotatePrevB = new Vector3(mPreviousSecondFingerX, mPreviousSecondFingerY,0);
        Vector3 translation = new Vector3(mRotateA.x - mRotatePrevA.x, 
        							mRotateA.y - mRotatePrevA.y,0);
        
        // Moves the old second finger by the first finger's motion, so a pure pan leaves the two
        // axes parallel and gives an angle of 0.
        mRotatePrevB.add(translation);
        
        // signed angle between the current finger axis and the previous one
        Vector3 v1 = new Vector3(mRotateA.x - mRotateB.x, mRotateA.y - mRotateB.y,0);
        Vector3 v2 = new Vector3(mRotateA.x - mRotatePrevB.x, mRotateA.y - mRotatePrevB.y,0);
        double dotProduct = v1.dot(v2);
        dotProduct = dotProduct / (Math.sqrt((v1.x*v1.x) + (v1.y*v1.y)) * Math.sqrt((v2.x*v2.x) + (v2.y*v2.y)));
        // Float rounding can put the ratio slightly outside -1..1, and a finger pair that
        // coincides gives a zero length and NaN: the ratio is kept in -1..1, NaN counting as no
        // turn.
        dotProduct = Double.isNaN(dotProduct) ? 1 : Math.max(-1, Math.min(1, dotProduct));
        // Normalising by both lengths gives the cosine of the angle; acos returns 0..pi radians,
        // scaled to degrees.
        float rotationAngle =  (float) Math.acos( dotProduct ) * (180/(float) Math.PI);
        
        // The z component of the 2D cross product gives the direction. Example: A at (0,0), B at
        // (100,0), shifted old B at (100,10) gives v1 = (-100,0) and v2 = (-100,-10). The cross
        // product is 1000 > 0, so about 5.7 degrees becomes -5.7.
        if (v1.x*v2.y - v1.y*v2.x > 0) {
            rotationAngle = -rotationAngle;
        }
        
        return rotationAngle;
    }

    /**
     * Chooses the larger camera position of the loaded main models as the pan scale, or 300 when
     * neither is loaded. It then refreshes the legend, clears the renderer's loaded and centred
     * flags and resets the zoom before the next frame is drawn.
     */
    @Override
    public void onChange(ModelElements modelElements) {
        if (ModelHolder.getInstance().getFirstModel().isMainModelLoaded() && ModelHolder.getInstance().getSecondModel().isMainModelLoaded()) {
            if (ModelHolder.getInstance().getFirstModel().getCameraPosition() >
                    ModelHolder.getInstance().getSecondModel().getCameraPosition())
                mObjectLength = ModelHolder.getInstance().getFirstModel().getCameraPosition();
            else mObjectLength = ModelHolder.getInstance().getSecondModel().getCameraPosition();
        } else if (ModelHolder.getInstance().getFirstModel().isMainModelLoaded()) {
            mObjectLength = ModelHolder.getInstance().getFirstModel().getCameraPosition();
        } else if (ModelHolder.getInstance().getSecondModel().isMainModelLoaded()) {
            mObjectLength = ModelHolder.getInstance().getSecondModel().getCameraPosition();
        } else mObjectLength = 300f;

        setMinMaxValues();
        mRenderer.setFirstModelLoaded(false);
        mRenderer.setSecondModelLoaded(false);

        mRenderer.resetIsModelCentered();

        mScaleFactor = 1.f;

        requestRender();
    }

    /**
     * Nothing else changes here, so only a redraw is needed.
     */
    @Override
    public void onTransparencyChanged(ModelElements modelElements) {
        requestRender();
    }

    /**
     * Like onChange but also clears the texture flags. It keeps the pan scale, zoom and centring,
     * so the current view stays.
     */
    @Override
    public void onReloaded(ModelElements modelElements) {
        setMinMaxValues();
        mRenderer.setFirstModelLoaded(false);
        mRenderer.setSecondModelLoaded(false);
        mRenderer.setFirstTextureLoaded(false);
        mRenderer.setSecondTextureLoaded(false);
        requestRender();
    }

    /**
     * Same steps as onReloaded, since a new colour scale affects both the legend and the textures.
     */
    @Override
    public void onColorScaleChanged(ModelElements modelElements) {
        setMinMaxValues();
        mRenderer.setFirstModelLoaded(false);
        mRenderer.setSecondModelLoaded(false);
        mRenderer.setFirstTextureLoaded(false);
        mRenderer.setSecondTextureLoaded(false);
        requestRender();
    }

    /**
     * When the common-centre preference is on (the default), the square is offset by the model
     * centroid minus the shared centre, with each axis truncated to int. Example: centroid x 12.7
     * and centre x 2.0 give 10, then dx is added. A redraw is requested even when no curve square
     * exists.
     */
    @Override
    public void OnCurveSquareChanged(int squarePlotId, ModelElements modelElements, float dx, float dy, float dz) {
        CurveSquare curveSquare = mRenderer.getCurveSquare();
        if (curveSquare != null){
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            Vector3 center;
            int xCurve = 0, yCurve = 0, zCurve = 0;
            boolean commonIsEnabled = prefs.getBoolean("enable_common_center", true);
            if (commonIsEnabled) {
                center = ModelHolder.getInstance().getCenter();
                Vector3 curveCenter = modelElements.getCentroid();
                xCurve = (int) (curveCenter.x - center.x);
                yCurve = (int) (curveCenter.y - center.y);
                zCurve = (int) (curveCenter.z - center.z);
            }
            curveSquare.setTranslation(xCurve + dx, yCurve + dy, zCurve + dz);
            curveSquare.changeSquare(squarePlotId, modelElements);
        }
        requestRender();
    }

    /**
     * Changes the legend image only while the colour scale is enabled. The preferred palette
     * index, default 0, selects from Key.ID_COLOR_MIRE.
     */
    public void reloadMirMinMax() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());

        if (sp.getBoolean("enable_color_scale", false)) {
            int colorMire = sp.getInt("color_mire_preference", 0);
            mColorScale.setImageResource(Key.ID_COLOR_MIRE[colorMire]);
        }
    }

    /**
     * Uses the combined range when both models have data: 0..5 and -2..3 give -2..5, with the unit
     * taken from the first model. With no data the legend is hidden and nothing else is touched.
     * All five injected views must be set before this runs.
     */
    public void setMinMaxValues() {
        double min, max;
        String unitname;
        ModelElements firstModelElements = ModelHolder.getInstance().getFirstModel();
        ModelElements secondModelElements = ModelHolder.getInstance().getSecondModel();
        if (firstModelElements.isDataLoaded() && secondModelElements.isDataLoaded()) {
            min = Math.min(firstModelElements.getData().getMinOfAll(), secondModelElements.getData().getMinOfAll());
            max = Math.max(firstModelElements.getData().getMaxOfAll(), secondModelElements.getData().getMaxOfAll());
            unitname = firstModelElements.getData().getDataUnit();
        } else {
            if (firstModelElements.isDataLoaded()) {
                min = firstModelElements.getData().getMinOfAll();
                max = firstModelElements.getData().getMaxOfAll();
                unitname = firstModelElements.getData().getDataUnit();
            } else if (secondModelElements.isDataLoaded()) {
                min = secondModelElements.getData().getMinOfAll();
                max = secondModelElements.getData().getMaxOfAll();
                unitname = secondModelElements.getData().getDataUnit();
            } else {
                mMinMaxLayout.setVisibility(View.GONE);
                return;
            }
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        int colorMire = sp.getInt("color_mire_preference", 0);

        mColorScale.setImageResource(Key.ID_COLOR_MIRE[colorMire]);

        // Up to three decimals with trailing zeros dropped: 1.23456 shows as "1.235" and 2.0 as
        // "2".
        DecimalFormat df = new DecimalFormat("0.###");

        mMinTextView.setText(df.format(min));
        mMaxTextView.setText(df.format(max));
        mUnitTextView.setText(unitname);
        // Texts and image are updated whether or not the legend is shown, so turning the
        // preference on shows current values.
        if (sp.getBoolean("enable_color_scale", false)) {
            mMinMaxLayout.setVisibility(View.VISIBLE);
        } else mMinMaxLayout.setVisibility(View.GONE);
    }

    public void setMinTextView(TextView mMinTextView) {
        this.mMinTextView = mMinTextView;
    }

    public void setMaxTextView(TextView mMaxTextView) {
        this.mMaxTextView = mMaxTextView;
    }

    public void setUnitTextView(TextView mUnitTextView) {
        this.mUnitTextView = mUnitTextView;
    }

    public void setMinMaxLayout(RelativeLayout minMaxLayout) {
        this.mMinMaxLayout = minMaxLayout;
    }

    public void setColorScaleImageView(ImageView colorScale) {
        mColorScale = colorScale;
    }

    /**
     * Returning true from onScale makes the detector restart its span each event, so
     * getScaleFactor is the ratio since the previous event, not since the pinch began.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
           double scaleFactor = detector.getScaleFactor();
           
           if((canZoom(scaleFactor) || (mState == State.SCALING)) && mState != State.SCREEN_ROTATING
           		&& mState != State.TRANSLATING) {
           
               // Division means spreading the fingers (factor above 1) lowers mScaleFactor: 1 /
               // 1.25 = 0.8.
               mScaleFactor /= scaleFactor;

               mRenderer.changeViewMatrix(mScaleFactor);
               mState = State.SCALING;
               requestRender();
            
            }
            return true;
        }
        
        private boolean canZoom(double scaleFactor) {
        	// The factor is a unitless ratio, so whatever the density, pinches between 0.98 and
        	// 1.02 are ignored.
        	return !(scaleFactor < 1.02 && scaleFactor > 0.98);
        }
    }

    /**
     * Each preset resets zoom to 1 before the renderer sets its fixed view, so zoom and one-finger
     * rotation speed restart from the default.
     */
    public void setDefaultOrientation() {
        mScaleFactor = 1.f;
        mRenderer.setDefaultView();
        requestRender();
    }

    public void setFrontOrientation() {
        mScaleFactor = 1.f;
        mRenderer.setFrontView();
        requestRender();
    }

    public void setBackOrientation() {
        mScaleFactor = 1.f;
        mRenderer.setBackView();
        requestRender();
    }

    public void setRightOrientation() {
        mScaleFactor = 1.f;
        mRenderer.setRightView();
        requestRender();
    }

    public void setLeftOrientation() {
        mScaleFactor = 1.f;
        mRenderer.setLeftView();
        requestRender();
    }

    public void setTopOrientation() {
        mScaleFactor = 1.f;
        mRenderer.setTopView();
        requestRender();
    }

    public void setBottomOrientation() {
        mScaleFactor = 1.f;
        mRenderer.setBottomView();
        requestRender();
    }

    /**
     * Detaches from both models and the menu holder before super.onPause stops the GL thread. It
     * also resets centring and zoom so the view starts afresh on resume.
     */
    @Override
    public void onPause() {
        ModelHolder.getInstance().getFirstModel().removeListener(this);
        ModelHolder.getInstance().getSecondModel().removeListener(this);
        ModelHolder.getInstance().getFirstModel().removeTransparencyListener(this);
        ModelHolder.getInstance().getSecondModel().removeTransparencyListener(this);
        ModelHolder.getInstance().getFirstModel().removeReloadListener(this);
        ModelHolder.getInstance().getSecondModel().removeReloadListener(this);
        ModelHolder.getInstance().getFirstModel().removeColorScaleListener(this);
        ModelHolder.getInstance().getSecondModel().removeColorScaleListener(this);
        SimpleViewerMenuStateHolder.getInstance().removeCurveSquareListener(this);

        mRenderer.resetIsModelCentered();
        mScaleFactor = 1.f;
        super.onPause();
    }

    /**
     * Mirrors onPause, re-adding every listener it removed, before super.onResume restarts the GL
     * thread.
     */
    @Override
    public void onResume() {
        ModelHolder.getInstance().getFirstModel().addOnChangeListener(this);
        ModelHolder.getInstance().getSecondModel().addOnChangeListener(this);
        ModelHolder.getInstance().getFirstModel().addTransparencyListener(this);
        ModelHolder.getInstance().getSecondModel().addTransparencyListener(this);
        ModelHolder.getInstance().getFirstModel().addReloadListener(this);
        ModelHolder.getInstance().getSecondModel().addReloadListener(this);

        ModelHolder.getInstance().getFirstModel().addColorScaleListener(this);
        ModelHolder.getInstance().getSecondModel().addColorScaleListener(this);
        SimpleViewerMenuStateHolder.getInstance().addCurveSquareListener(this);
        super.onResume();
    }

    /**
     * Keys not listed are ignored. Grid and axis changes redraw at once; the colour-scale switch
     * only refreshes the legend.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("enable_color_scale")) {
            setMinMaxValues();
        } else if (key.equals("grid_width_edit_text_value") || key.equals("grid_height_edit_text_value") ||
                key.equals("grid_step_edit_text_value")) {
            mRenderer.changeGrid(sharedPreferences);
            requestRender();
        } else if (key.equals("x_axis_size_edit_text_value") || key.equals("axis_width_edit_text_value")) {
            mRenderer.changeAxis(sharedPreferences);
            requestRender();
        } else if (key.equals("chosen_background_color")) {
            mRenderer.changeBackGroundColor(sharedPreferences);
        }
    }

    /**
     * The same instance created in initialization and used for all drawing here.
     */
    public SimpleViewerRenderer getRenderer() {
        return mRenderer;
    }
}
