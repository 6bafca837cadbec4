package com.briroza.augmentedrealityviewer.app.viewer.simple.holder;

import com.briroza.augmentedrealityviewer.app.model.holder.ModelElements;

import java.util.ArrayList;

import lib.rajawali.Object3D;

/**
 * Process-wide holder of the simple viewer's menu toggles and curve square listeners; every flag
 * starts false and reset() returns all of them to false.
 */
public class SimpleViewerMenuStateHolder {
    private static SimpleViewerMenuStateHolder mHolder;
    private boolean mIsMenuShowing;
    private boolean mIsOrientationShowing;
    private boolean mIsFrequenceShowing;
    private boolean mIsShowingAxes;
    private boolean mIsShowingGrid;
    private boolean mIsShowingXYPlot;
    private boolean mIsShowingZPlot;
    private boolean mIsShowingNoDataPlot;
    private boolean isShowingModelInfo;
    private boolean showingCurveSquare;
    private boolean isObjPositionShowing;
    private Object3D curveSquareObject;
    /**
     * Listeners are kept in insertion order and notified in that order; addCurveSquareListener
     * keeps each one at most once.
     */
    private ArrayList<OnCurveSquareChange> mOnCurveSquareChangeListeners;

    private SimpleViewerMenuStateHolder() {
        mOnCurveSquareChangeListeners = new ArrayList<>();
    }

    /**
     * Lazily creates the single instance with no locking, so the first call is expected from one
     * thread.
     */
    public static SimpleViewerMenuStateHolder getInstance() {
        if (mHolder == null) {
            mHolder = new SimpleViewerMenuStateHolder();
        }
        return mHolder;
    }

    public boolean isMenuShowing() {
        return mIsMenuShowing;
    }

    public void setIsMenuShowing(boolean menuShowing) {
        mIsMenuShowing = menuShowing;
    }

    public boolean isOrientationShowing() {
        return mIsOrientationShowing;
    }

    public void setIsOrientationShowing(boolean isOrientationShowing) {
        mIsOrientationShowing = isOrientationShowing;
    }

    public boolean isFrequenceShowing() {
        return mIsFrequenceShowing;
    }

    public void setIsFrequenceShowing(boolean isFrequenceShowing) {
        mIsFrequenceShowing = isFrequenceShowing;
    }

    public boolean isShowingAxes() {
        return mIsShowingAxes;
    }

    public void setIsShowingAxes(boolean isShowingAxes) {
        mIsShowingAxes = isShowingAxes;
    }

    public boolean isShowingGrid() {
        return mIsShowingGrid;
    }

    public void setIsShowingGrid(boolean isShowingGrid) {
        mIsShowingGrid = isShowingGrid;
    }

    public boolean isShowingXYPlot() {
        return mIsShowingXYPlot;
    }

    public void setIsShowingXYPlot(boolean isShowingPlot) {
        mIsShowingXYPlot = isShowingPlot;
    }

    public boolean isShowingZPlot() {
        return mIsShowingZPlot;
    }

    public void setIsShowingZPlot(boolean isShowingZPlot) {
        mIsShowingZPlot = isShowingZPlot;
    }

    public boolean isShowingModelInfo() {
        return isShowingModelInfo;
    }

    public void setIsShowingModelInfo(boolean mIsShowingModelInfo) {
        this.isShowingModelInfo = mIsShowingModelInfo;
    }

    public boolean isShowingCurveSquare() {
        return showingCurveSquare;
    }

    public void setIsShowingCurveSquare(boolean showingCurveSquare) {
        this.showingCurveSquare = showingCurveSquare;
    }

    public Object3D getCurveSquareObject() {
        return curveSquareObject;
    }

    public void setCurveSquareObject(Object3D curveSquareObject) {
        this.curveSquareObject = curveSquareObject;
    }

    public boolean isShowingNoDataPlot() {
        return mIsShowingNoDataPlot;
    }

    public void setIsShowingNoDataPlot(boolean showingPlotNoData) {
        this.mIsShowingNoDataPlot = showingPlotNoData;
    }

    public void setIsObjPositionShowing(boolean mIsObjPositionShowing) {
        this.isObjPositionShowing = mIsObjPositionShowing;
    }

    public boolean isObjPositionShowing() {
        return isObjPositionShowing;
    }

    /**
     * Reset all flags to false.
     */
    public void reset() {
        mIsMenuShowing = false;
        mIsOrientationShowing = false;
        mIsFrequenceShowing = false;
        mIsShowingAxes = false;
        mIsShowingGrid = false;
        mIsShowingXYPlot = false;
        isShowingModelInfo = false;
        showingCurveSquare = false;
        mIsShowingZPlot = false;
        mIsShowingNoDataPlot = false;
        isObjPositionShowing = false;
    }

    /**
     * Represent a curve square change.
     */
    public interface OnCurveSquareChange {
        /**
         * Called on every curve square change of a model.
         * 
         * @param squarePlotId Id of the plot's checked radio button, or -1 for the Z plot.
         * @param modelElement Model object to update.
         * @param dx Offset along X.
         * @param dy Offset along Y.
         * @param dz Offset along Z.
         */
        public void OnCurveSquareChanged(int squarePlotId, ModelElements modelElement, float dx, float dy, float dz);
    }

    /**
     * Add an {@link OnCurveSquareChange} listener.
     * 
     * @param listener Listener to add.
     * @return True if successfully added.
     */
    public boolean addCurveSquareListener(OnCurveSquareChange listener) {
        if (!mOnCurveSquareChangeListeners.contains(listener)) {
            mOnCurveSquareChangeListeners.add(listener);
            return true;
        }
        return false;
    }

    /**
     * Remove an {@link OnCurveSquareChange} listener.
     * 
     * @param listener Listener to remove.
     */
    public void removeCurveSquareListener(OnCurveSquareChange listener) {
        mOnCurveSquareChangeListeners.remove(listener);
    }

    /**
     * Notify listener changed.
     * 
     * @param squarePlotId Id of the plot's checked radio button, or -1 for the Z plot.
     * @param modelElement Model updated.
     * @param dx Offset along X.
     * @param dy Offset along Y.
     * @param dz Offset along Z.
     */
    public void setCurveSquareChanged(int squarePlotId, ModelElements modelElement, float dx, float dy, float dz) {
        for (OnCurveSquareChange onCurveSquareChangeListener : mOnCurveSquareChangeListeners)
            onCurveSquareChangeListener.OnCurveSquareChanged(squarePlotId, modelElement, dx, dy, dz);
    }

}
