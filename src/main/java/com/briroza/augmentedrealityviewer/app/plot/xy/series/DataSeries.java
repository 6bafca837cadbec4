/*
 * Adapts one curve of a model's data to the XYSeries interface. The constructor and setCurveData
 * fetch a two-row array through the subclass's getCurveAt, but only while the model reports its
 * data as loaded. Otherwise the series reads as empty, with size 0.
 */
package com.briroza.augmentedrealityviewer.app.plot.xy.series;

import com.androidplot.xy.XYSeries;
import com.briroza.augmentedrealityviewer.app.model.holder.ModelElements;

public abstract class DataSeries implements XYSeries {

    private String mLegendTitle;
    private double[][] mCurveData;

    protected ModelElements mModelElements;

    DataSeries (ModelElements modelElements, int currentSelectedCurve, String legendTitle) {
        mModelElements = modelElements;
        mLegendTitle = legendTitle;
        if (mModelElements.isDataLoaded()) mCurveData = getCurveAt(currentSelectedCurve);
        else mCurveData = null;
    }

    @Override
    public int size() {
        // size counts the columns of row 0, so both rows must have at least that many entries.
        if (mCurveData != null) return mCurveData[0].length;
        else return 0;
    }

    @Override
    public Number getX(int index) {
        // Row 1 supplies x and row 0 supplies y, so the plot's x axis shows the array's second
        // row.
        if (mCurveData != null) return mCurveData[1][index];
        else return 0;
    }

    @Override
    public Number getY(int index) {
        if (mCurveData != null) return mCurveData[0][index];
        else return 0;
    }

    @Override
    public String getTitle() {
        return (mLegendTitle == null) ? "" : mLegendTitle;
    }

    public void setCurveData(int currentSelectedCurve) {
        if (mModelElements.isDataLoaded()) mCurveData = getCurveAt(currentSelectedCurve);
        else mCurveData = null;
    }

    protected abstract double[][] getCurveAt(int curveIndex);
}
