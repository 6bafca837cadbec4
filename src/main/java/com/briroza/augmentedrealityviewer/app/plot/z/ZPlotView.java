package com.briroza.augmentedrealityviewer.app.plot.z;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.briroza.augmentedrealityviewer.app.model.holder.ModelElements;
import com.briroza.augmentedrealityviewer.app.model.holder.ModelHolder;

/**
 * Polar plot of the Z cut of each 3D model. A curve is double[2][n]: row 0 the values, row 1 the
 * angles in degrees. The angle goes around the centre and the value is the radius, scaled between
 * the minimum and maximum of the loaded data. First model in blue, second in red, as in XYPlot2.
 */
public class ZPlotView extends View {
    private double[][] mFirstCurve;
    private double[][] mSecondCurve;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ZPlotView(Context context) {
        this(context, null);
    }

    public ZPlotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Stores the curve in the slot of the given model; null clears that slot.
     */
    public void onChange(ModelElements model, double[][] zCurve) {
        if (model.isFirst()) setFirstData(zCurve);
        else setSecondData(zCurve);
    }

    public void setFirstData(double[][] zCurve) {
        mFirstCurve = zCurve;
        invalidate();
    }

    public void setSecondData(double[][] zCurve) {
        mSecondCurve = zCurve;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.9f;

        // The range spans both curves and the data they come from, so both share one scale.
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        String unit = "";
        ModelElements[] models = {ModelHolder.getInstance().getFirstModel(), ModelHolder.getInstance().getSecondModel()};
        double[][][] curves = {mFirstCurve, mSecondCurve};
        for (int i = 0; i < 2; i++) {
            // ZPlot pushes nothing when a slot loses its 3D data while no 3D data is left, so a
            // curve is only drawn while its slot still holds 3D data.
            if (!models[i].isDataLoaded() || !models[i].getData().is3DMeasures()) curves[i] = null;
            if (curves[i] == null) continue;
            min = Math.min(min, models[i].getData().getMinOfAll());
            max = Math.max(max, models[i].getData().getMaxOfAll());
            unit = models[i].getData().getDataUnit();
            for (double value : curves[i][0]) {
                min = Math.min(min, value);
                max = Math.max(max, value);
            }
        }

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, mPaint);
        canvas.drawCircle(cx, cy, radius / 2, mPaint);
        canvas.drawLine(cx - radius, cy, cx + radius, cy, mPaint);
        canvas.drawLine(cx, cy - radius, cx, cy + radius, mPaint);
        if (min > max) return;

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.BLACK);
        canvas.drawText("min " + (float) min + " " + unit, 0, mPaint.getTextSize(), mPaint);
        canvas.drawText("max " + (float) max + " " + unit, 0, 2 * mPaint.getTextSize(), mPaint);

        double span = max > min ? max - min : 1;
        int[] colors = {Color.BLUE, Color.RED};
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < 2; i++) {
            if (curves[i] == null) continue;
            Path path = new Path();
            for (int k = 0; k < curves[i][0].length; k++) {
                double r = radius * (curves[i][0][k] - min) / span;
                double angle = Math.toRadians(curves[i][1][k]);
                float x = (float) (cx + r * Math.cos(angle));
                float y = (float) (cy - r * Math.sin(angle));
                if (k == 0) path.moveTo(x, y);
                else path.lineTo(x, y);
            }
            path.close();
            mPaint.setColor(colors[i]);
            canvas.drawPath(path, mPaint);
        }
    }
}
