/*
 * Acts as an XYPlot series renderer whose series-drawing and legend-icon hooks are both empty, so
 * any series rendered through it leaves nothing on the canvas or in the legend.
 */
package com.briroza.augmentedrealityviewer.app.plot.xy.series;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.androidplot.Series;
import com.androidplot.ui.Formatter;
import com.androidplot.ui.RenderStack;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeriesRenderer;

public class CustomXYSeriesRenderer extends XYSeriesRenderer {

    /**
     * Draws nothing for the series.
     */
    @Override
    protected void onRender(Canvas canvas, RectF plotBounds, Series series,
                            Formatter formatter, RenderStack stack) {
    }

    /**
     * Draws no legend icon.
     */
    @Override
    protected void doDrawLegendIcon(Canvas canvas, RectF bounds,
                                    Formatter formatter) {
    }

    /**
     * Hands the owning plot to the base renderer, which is all the setup this renderer needs.
     */
    public CustomXYSeriesRenderer(XYPlot plot) {
        super(plot);
    }

}
