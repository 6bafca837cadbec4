/*
 * Series variant that supplies the model's Y curve for the given index; DataSeries only calls
 * getCurveAt while the model's data is loaded.
 */
package com.briroza.augmentedrealityviewer.app.plot.xy.series;

import com.briroza.augmentedrealityviewer.app.model.holder.ModelElements;

public class YDataSeries extends DataSeries {

    public YDataSeries(ModelElements modelElements, int currentSelectedCurve, String legendTitle) {
        super(modelElements, currentSelectedCurve, legendTitle);
    }

    @Override
    protected double[][] getCurveAt(int curveIndex) {
        return mModelElements.getData().getYCurveAt(curveIndex);
    }

}
