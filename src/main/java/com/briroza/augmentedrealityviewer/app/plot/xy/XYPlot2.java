/*
 * Builds and drives a plot of curves from two models inside a given parent. It inflates a layout
 * holding an androidplot XYPlot, a seek bar, an XZ/YZ radio group and a checkbox, and draws one
 * line per loaded model whose data is not 3D: blue for the first model and red for the second. The
 * seek bar picks the curve index, and the orientation decides whether the X or the Y series pair
 * is in the plot. Load, unload and reload events from both ModelHolder models add or remove
 * series, reset the cursor and rebuild fixed axis bounds, grid steps and label precision. The
 * cursor position is also passed to SimpleViewerMenuStateHolder so a curve square can be drawn
 * elsewhere.
 */
package com.briroza.augmentedrealityviewer.app.plot.xy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.androidplot.ui.HorizontalPositioning;
import com.androidplot.ui.Size;
import com.androidplot.ui.SizeMetric;
import com.androidplot.ui.SizeMode;
import com.androidplot.ui.VerticalPositioning;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.StepMode;
import com.androidplot.xy.XYGraphWidget;
import com.androidplot.xy.XYPlot;
import com.briroza.augmentedrealityviewer.app.R;
import com.briroza.augmentedrealityviewer.app.model.holder.ModelElements;
import com.briroza.augmentedrealityviewer.app.model.holder.ModelHolder;
import com.briroza.augmentedrealityviewer.app.plot.xy.series.XDataSeries;
import com.briroza.augmentedrealityviewer.app.plot.xy.series.YDataSeries;
import com.briroza.augmentedrealityviewer.app.utils.Utils;
import com.briroza.augmentedrealityviewer.app.viewer.simple.holder.SimpleViewerMenuStateHolder;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class XYPlot2 implements SeekBar.OnSeekBarChangeListener,
        ModelElements.OnChangeListener, ModelElements.OnReloadListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        View.OnAttachStateChangeListener
{

    /**
     * The orientation that owns the plotted series: X goes with the X series pair and the "XZ
     * Curve" title, and Y goes with the Y pair and "YZ Curve". getBoundaries reads it to pick
     * which curve row gives the domain.
     */
    private enum CURVE
    {
        X, Y, Z
    }

    /**
     * Starts at X because initSeries adds only the X series. Only a user drag changes it, so it
     * can lag behind the radio group until the bar is dragged.
     */
    private CURVE mCurrentSelectedCurve = CURVE.X;
    /**
     * Set from the dragged progress and reset to 0 when a model loads; onChange passes it to
     * setCurveData for the newly added series.
     */
    private int mCurrentSelectedCurveIndex;

    private Context mContext;
    private View mPlotView;
    private XYPlot dynamicPlot;
    private SeekBar mCurveSeekBar;
    private CheckBox mCheckBox;
    private RadioGroup mRadioGroup;

    /**
     * The same series objects are removed and added again rather than rebuilt, so the registry
     * contains() checks below find them and no series is added twice.
     */
    private XDataSeries mFirstXDataSeries;
    private XDataSeries mSecondXDataSeries;

    private YDataSeries mFirstYDataSeries;
    private YDataSeries mSecondYDataSeries;

    /**
     * Vertex and fill are transparent, so each series draws only its line; the null last argument
     * means no point labels.
     */
    private int mFirstLineColor = Color.BLUE;
    private int mFirstVertexColor = Color.TRANSPARENT;
    private int mFirstFillColor = Color.TRANSPARENT;

    private int mSecondLineColor = Color.RED;
    private int mSecondVertexColor = Color.TRANSPARENT;
    private int mSecondFillColor = Color.TRANSPARENT;

    private XYPlot2(Context context, ViewGroup viewGroup)
    {
        mContext = context;
        // With a non-null viewGroup, View.inflate attaches the layout to it and returns viewGroup
        // itself, so the lookups below and the attach-state listener work on that parent.
        mPlotView = View.inflate(context, R.layout.viewer_view_xy_plot, viewGroup);

        dynamicPlot = mPlotView.findViewById(R.id.xy_plot);
        mCurveSeekBar = mPlotView.findViewById(R.id.xy_curve_seek_bar);

        // The radio group is looked up before initSeekBars, because setCurveSeekBarMax reads its
        // checked id and would fail on a null field.
        mRadioGroup = mPlotView.findViewById(R.id.plot_radio_group);
        mRadioGroup.setOnCheckedChangeListener(this);
        initSeekBars();
        mCheckBox = mPlotView.findViewById(R.id.plot_show_curve_square);
        mCheckBox.setOnClickListener(this);

        // Series are built before the bounds are computed, and mCurrentSelectedCurve is still X
        // here, so the bounds match the X series just added.
        initSeries();

        // Both models are listened to, so loading or unloading either one updates the plot. They
        // are let go when the view leaves its window, and taken again if it comes back.
        onViewAttachedToWindow(mPlotView);
        mPlotView.addOnAttachStateChangeListener(this);

        setPlotBoundaries();
        // Styling runs last and ends with a redraw, so the first frame already has the bounds and
        // the series.
        setPlotWidgetItemsDimension();
    }

    /**
     * The instance lives on only through the listeners it registers on the views and, until its
     * view leaves its window, on both models. Nothing returns or keeps it.
     */
    public static void inflateXYPlotIn(Context context, ViewGroup viewGroup)
    {
        new XYPlot2(context, viewGroup);
    }

    /**
     * Builds all four series on curve 0 but puts only the X pair in the plot, to match the
     * starting orientation. A model that is not loaded, or whose data is 3D, gets no series. When
     * both models qualify, the second model's units overwrite the first's axis labels.
     */
    private void initSeries()
    {
        int currentCurve = 0;
        mFirstXDataSeries = new XDataSeries(ModelHolder.getInstance().getFirstModel(), currentCurve, "Data1");
        mSecondXDataSeries = new XDataSeries(ModelHolder.getInstance().getSecondModel(), currentCurve, "Data2");

        mFirstYDataSeries = new YDataSeries(ModelHolder.getInstance().getFirstModel(), currentCurve, "Data1");
        mSecondYDataSeries = new YDataSeries(ModelHolder.getInstance().getSecondModel(), currentCurve, "Data2");

        LineAndPointFormatter series1Format = new LineAndPointFormatter(mFirstLineColor, mFirstVertexColor, mFirstFillColor, null);
        LineAndPointFormatter series2Format = new LineAndPointFormatter(mSecondLineColor, mSecondVertexColor, mSecondFillColor, null);

        if (ModelHolder.getInstance().getFirstModel().isDataLoaded())
        {
            if (!ModelHolder.getInstance().getFirstModel().getData().is3DMeasures())
            {
                dynamicPlot.addSeries(mFirstXDataSeries, series1Format);
                dynamicPlot.setDomainLabel(ModelHolder.getInstance().getFirstModel().getData().getXml().getUnitX());
                dynamicPlot.setRangeLabel(ModelHolder.getInstance().getFirstModel().getData().getDataUnit());
            }
        }
        if (ModelHolder.getInstance().getSecondModel().isDataLoaded())
        {
            if (!ModelHolder.getInstance().getSecondModel().getData().is3DMeasures())
            {
                dynamicPlot.addSeries(mSecondXDataSeries, series2Format);
                dynamicPlot.setDomainLabel(ModelHolder.getInstance().getSecondModel().getData().getXml().getUnitX());
                dynamicPlot.setRangeLabel(ModelHolder.getInstance().getSecondModel().getData().getDataUnit());
            }
        }
    }

    private void initSeekBars()
    {
        // The listener is set before the max is changed. Curve 0 is valid under any max, so the
        // starting progress needs no check.
        mCurveSeekBar.setOnSeekBarChangeListener(this);
        setCurveSeekBarMax();
    }

    /**
     * The bar ends at the last curve that every loaded 2D model holds in the checked orientation,
     * so each series can show its own model's curve at the chosen index. Columns are grouped by
     * the ratio, and the max is the last index. For example, 100 columns with a ratio of 4 give a
     * max of 24. With no 2D model loaded the max stays as it is.
     */
    private void setCurveSeekBarMax()
    {
        // Integer.MAX_VALUE marks "no 2D model seen", so the first qualifying model always lowers
        // it and a second can only lower it further.
        int max = Integer.MAX_VALUE;
        for (ModelElements modelElements : new ModelElements[]{ModelHolder.getInstance().getFirstModel(), ModelHolder.getInstance().getSecondModel()})
        {
            if (modelElements.isDataLoaded() && !modelElements.getData().is3DMeasures())
            {
                // Integer division drops leftover columns. For example, 103 columns with a ratio
                // of 4 give 25 groups, so the max is 24. Under YZ each line is a curve, so 50
                // lines give a max of 49.
                max = Math.min(max, mRadioGroup.getCheckedRadioButtonId() == R.id.plot_xz_radio_button ?
                        modelElements.getData().getNumberOfColumnOfDataMatrix() / modelElements.getCurrentRatioValue() - 1 :
                        modelElements.getData().getNumberOfLinesOfDataMatrix() - 1);
            }
        }
        if (max != Integer.MAX_VALUE)
            mCurveSeekBar.setMax(max);
    }

    /**
     * Casts mContext to Activity to read the display metrics, so the plot must be built from an
     * Activity context. Each size is a dp value times metrics.density; for example, 10 at density
     * 2.0 becomes 20 px.
     */
    public void setPlotWidgetItemsDimension()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int white = mContext.getColor(R.color.white);
        int black = mContext.getColor(R.color.black);

        dynamicPlot.setTitle("XZ Curve");
        dynamicPlot.getDomainTitle().position(0, HorizontalPositioning.ABSOLUTE_FROM_CENTER, 40 * metrics.density, VerticalPositioning.ABSOLUTE_FROM_BOTTOM);

        dynamicPlot.getGraph().getDomainCursorPaint().setTextSize(10 * metrics.density);
        dynamicPlot.getGraph().getRangeCursorPaint().setTextSize(10 * metrics.density);

        dynamicPlot.getLegend().position(40 * metrics.density, HorizontalPositioning.ABSOLUTE_FROM_LEFT, 25 * metrics.density, VerticalPositioning.ABSOLUTE_FROM_BOTTOM);

        dynamicPlot.getBorderPaint().setColor(mContext.getColor(R.color.greenblue));

        dynamicPlot.setBackgroundColor(white);
        dynamicPlot.getBackgroundPaint().setColor(white);

        dynamicPlot.getGraph().getBackgroundPaint().setColor(white);
        dynamicPlot.getGraph().getGridBackgroundPaint().setColor(white);

        dynamicPlot.getTitle().setText("XZ Curve");
        dynamicPlot.getTitle().setMarginTop(8 * metrics.density);
        dynamicPlot.getTitle().getLabelPaint().setColor(black);
        dynamicPlot.getTitle().getLabelPaint().setTextSize(20 * metrics.density);

        dynamicPlot.getGraph().setMarginTop(20 * metrics.density);
        dynamicPlot.getGraph().setMarginBottom(50 * metrics.density);
        dynamicPlot.getGraph().setMarginRight(15 * metrics.density);
        dynamicPlot.getGraph().setMarginLeft(55 * metrics.density);
        // Negative insets of 15 dp shift the bottom and left line labels relative to their edges.
        dynamicPlot.getGraph().getLineLabelInsets().setBottom(metrics.density * -15);
        dynamicPlot.getGraph().getLineLabelInsets().setLeft(metrics.density * -15);
        // Line labels are drawn only on the bottom and left edges, which the label styles below
        // then colour and size.
        dynamicPlot.getGraph().setLineLabelEdges(XYGraphWidget.Edge.BOTTOM, XYGraphWidget.Edge.LEFT);

        dynamicPlot.getGraph().getRangeGridLinePaint().setTextSize(metrics.density * 10);
        dynamicPlot.getGraph().getDomainGridLinePaint().setTextSize(metrics.density * 10);

        dynamicPlot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).getPaint().setColor(black);
        dynamicPlot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.LEFT).getPaint().setColor(black);

        dynamicPlot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.LEFT).getPaint().setTextSize(metrics.density * 10);
        dynamicPlot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).getPaint().setTextSize(metrics.density * 10);

        dynamicPlot.getGraph().getRangeGridLinePaint().setColor(black);
        dynamicPlot.getGraph().getDomainGridLinePaint().setColor(black);

        dynamicPlot.getLegend().getTextPaint().setColor(black);
        dynamicPlot.getLegend().setSize(new Size(new SizeMetric(metrics.density * 20, SizeMode.ABSOLUTE), new SizeMetric(metrics.density * 20, SizeMode.FILL)));
        dynamicPlot.getLegend().setDrawIconBackgroundEnabled(false);
        dynamicPlot.getLegend().setDrawIconBorderEnabled(false);
        dynamicPlot.getLegend().setIconSize(new Size(new SizeMetric(metrics.density * 16, SizeMode.ABSOLUTE), new SizeMetric(metrics.density * 16, SizeMode.ABSOLUTE)));
        dynamicPlot.getLegend().getTextPaint().setTextSize(metrics.density * 10);

        dynamicPlot.getRangeTitle().getLabelPaint().setColor(black);
        dynamicPlot.getRangeTitle().getLabelPaint().setTextSize(metrics.density * 15);
        dynamicPlot.getRangeTitle().setMarginLeft(metrics.density * 5);

        dynamicPlot.getDomainTitle().getLabelPaint().setColor(black);
        dynamicPlot.getDomainTitle().getLabelPaint().setTextSize(metrics.density * 15);
        dynamicPlot.getDomainTitle().position(0, HorizontalPositioning.ABSOLUTE_FROM_CENTER, 40 * metrics.density, VerticalPositioning.ABSOLUTE_FROM_BOTTOM);

        // Splits the fixed domain range into 8 evenly spaced grid lines, whatever the bounds turn
        // out to be.
        dynamicPlot.setDomainStep(StepMode.SUBDIVIDE, 8);

        dynamicPlot.redraw();
    }

    /**
     * Acts only on user drags. setProgress(0) from onCheckedChanged and onReloaded also lands
     * here, with fromUser false, so those calls leave the series and title as they are.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if (fromUser)
        {
            mCurrentSelectedCurveIndex = progress;

            // The checked orientation wins: the other pair's series are removed, and this pair is
            // added for each loaded model not yet in the registry.
            if (mRadioGroup.getCheckedRadioButtonId() == R.id.plot_xz_radio_button)
            {
                dynamicPlot.removeSeries(mFirstYDataSeries);
                dynamicPlot.removeSeries(mSecondYDataSeries);

                LineAndPointFormatter series1Format = new LineAndPointFormatter(mFirstLineColor, mFirstVertexColor, mFirstFillColor, null);
                LineAndPointFormatter series2Format = new LineAndPointFormatter(mSecondLineColor, mSecondVertexColor, mSecondFillColor, null);

                if (ModelHolder.getInstance().getFirstModel().isDataLoaded() && !dynamicPlot.getRegistry().getSeriesList().contains(mFirstXDataSeries))
                    dynamicPlot.addSeries(mFirstXDataSeries, series1Format);

                if (ModelHolder.getInstance().getSecondModel().isDataLoaded() && !dynamicPlot.getRegistry().getSeriesList().contains(mSecondXDataSeries))
                    dynamicPlot.addSeries(mSecondXDataSeries, series2Format);

                // The X series index is the bar position times each model's ratio, so each model
                // jumps by its own grouping. For example, progress 3 with a ratio of 4 shows
                // column 12. The Y series below takes progress unchanged.
                mFirstXDataSeries.setCurveData(progress * ModelHolder.getInstance().getFirstModel().getCurrentRatioValue());
                mSecondXDataSeries.setCurveData(progress * ModelHolder.getInstance().getSecondModel().getCurrentRatioValue());

                // The title and bounds change only when the orientation flips.
                // mCurrentSelectedCurve is set before setPlotBoundaries, because getBoundaries
                // reads it to choose the domain row.
                if (mCurrentSelectedCurve != CURVE.X)
                {
                    dynamicPlot.setTitle("XZ Curve");
                    mCurrentSelectedCurve = CURVE.X;
                    setPlotBoundaries();
                }
            }
            else
            {
                dynamicPlot.removeSeries(mFirstXDataSeries);
                dynamicPlot.removeSeries(mSecondXDataSeries);

                LineAndPointFormatter series1Format = new LineAndPointFormatter(mFirstLineColor, mFirstVertexColor, mFirstFillColor, null);
                LineAndPointFormatter series2Format = new LineAndPointFormatter(mSecondLineColor, mSecondVertexColor, mSecondFillColor, null);

                if (ModelHolder.getInstance().getFirstModel().isDataLoaded() && !dynamicPlot.getRegistry().getSeriesList().contains(mFirstYDataSeries))
                    dynamicPlot.addSeries(mFirstYDataSeries, series1Format);

                if (ModelHolder.getInstance().getSecondModel().isDataLoaded() && !dynamicPlot.getRegistry().getSeriesList().contains(mSecondYDataSeries))
                    dynamicPlot.addSeries(mSecondYDataSeries, series2Format);

                mFirstYDataSeries.setCurveData(progress);
                mSecondYDataSeries.setCurveData(progress);

                if (mCurrentSelectedCurve != CURVE.Y)
                {
                    dynamicPlot.setTitle("YZ Curve");
                    mCurrentSelectedCurve = CURVE.Y;
                    setPlotBoundaries();
                }
            }

            // One redraw after the series, data and bounds have all changed.
            dynamicPlot.redraw();

            changeCurveSquarePosition(progress);
        }
    }

    /**
     * Synchronized on this instance. The first loaded model is used, or else the second; with
     * neither loaded, nothing is sent.
     */
    private synchronized void changeCurveSquarePosition(int progress)
    {
        float squarePosition;
        ModelElements model = null;
        if (ModelHolder.getInstance().getFirstModel().isDataLoaded())
        {
            model = ModelHolder.getInstance().getFirstModel();
        }
        else
        {
            if (ModelHolder.getInstance().getSecondModel().isDataLoaded())
            {
                model = ModelHolder.getInstance().getSecondModel();
            }
        }
        if (model != null)
        {
            if (mRadioGroup.getCheckedRadioButtonId() == R.id.plot_xz_radio_button)
            {
                // The row is read in reverse: progress 0 maps to its last entry. The XZ choice
                // reads a Y curve, and the YZ choice reads an X curve.
                double[] row = model.getData().getYCurveAt(0)[1];
                // progress must stay below row.length or the index goes negative. For example,
                // with 50 entries, progress 3 reads index 46. The value goes in the second slot of
                // setCurveSquareChanged, and the first and third are 0.
                squarePosition = (float) row[row.length - 1 - progress];
                SimpleViewerMenuStateHolder.getInstance().setCurveSquareChanged(mRadioGroup.getCheckedRadioButtonId(), model, 0, squarePosition, 0);
            }
            else
            {
                double[] row = model.getData().getXCurveAt(0)[1];
                squarePosition = (float) row[row.length - 1 - progress];
                // Under YZ the value goes in the first slot instead, and the other two are 0.
                SimpleViewerMenuStateHolder.getInstance().setCurveSquareChanged(mRadioGroup.getCheckedRadioButtonId(), model, squarePosition, 0, 0);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        // The square is switched on when a drag starts only if the checkbox is ticked; nothing
        // here switches it off.
        if (mCheckBox.isChecked())
            SimpleViewerMenuStateHolder.getInstance().setIsShowingCurveSquare(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {

    }

    /**
     * A model was loaded or unloaded. The bar's end follows the models loaded, a load resets the
     * cursor to curve 0, and that model's series is added or removed for the current orientation.
     * Bounds are then refreshed from both models.
     */
    @Override
    public void onChange(ModelElements modelElements)
    {
        // setChecked does not call the click listener, so this ticks the box without changing the
        // square state in SimpleViewerMenuStateHolder.
        mCheckBox.setChecked(true);
        if (modelElements.isDataLoaded())
        {
            /*
            reinitialise le cursor
             */
            mCurrentSelectedCurveIndex = 0;

            // A loaded 3D model adds no series and leaves the bar's max alone; only the bounds
            // below still see it.
            if (!modelElements.getData().is3DMeasures())
            {
                setCurveSeekBarMax();

                // The newly loaded model's units replace the axis labels, whichever model set them
                // before.
                dynamicPlot.setDomainLabel(modelElements.getData().getXml().getUnitX());
                dynamicPlot.setRangeLabel(modelElements.getData().getDataUnit());

                LineAndPointFormatter series1Format = new LineAndPointFormatter(mFirstLineColor, mFirstVertexColor, mFirstFillColor, null);
                LineAndPointFormatter series2Format = new LineAndPointFormatter(mSecondLineColor, mSecondVertexColor, mSecondFillColor, null);

                // The series pair follows mCurrentSelectedCurve, and equals() against the first
                // model decides which colour and series of that pair to use.
                if (mCurrentSelectedCurve == CURVE.X)
                {
                    if (modelElements.equals(ModelHolder.getInstance().getFirstModel()))
                    {
                        if (!dynamicPlot.getRegistry().getSeriesList().contains(mFirstXDataSeries))
                            dynamicPlot.addSeries(mFirstXDataSeries, series1Format);
                        // Shows curve 0, since the index was just reset above.
                        mFirstXDataSeries.setCurveData(mCurrentSelectedCurveIndex);
                    }
                    else
                    {
                        if (!dynamicPlot.getRegistry().getSeriesList().contains(mSecondXDataSeries))
                            dynamicPlot.addSeries(mSecondXDataSeries, series2Format);
                        mSecondXDataSeries.setCurveData(mCurrentSelectedCurveIndex);
                    }
                }
                else
                {
                    if (mCurrentSelectedCurve == CURVE.Y)
                    {
                        if (modelElements.equals(ModelHolder.getInstance().getFirstModel()))
                        {
                            if (!dynamicPlot.getRegistry().getSeriesList().contains(mFirstYDataSeries))
                                dynamicPlot.addSeries(mFirstYDataSeries, series1Format);
                            mFirstYDataSeries.setCurveData(mCurrentSelectedCurveIndex);
                        }
                        else
                        {
                            if (!dynamicPlot.getRegistry().getSeriesList().contains(mSecondYDataSeries))
                                dynamicPlot.addSeries(mSecondYDataSeries, series2Format);
                            mSecondYDataSeries.setCurveData(mCurrentSelectedCurveIndex);
                        }
                    }
                }
            }
        }
        else
        {
            // On unload the max is rebuilt from the models still loaded; if none is left, it keeps
            // its last value.
            setCurveSeekBarMax();
            if (mCurrentSelectedCurve == CURVE.X)
            {
                if (modelElements.equals(ModelHolder.getInstance().getFirstModel()))
                {
                    dynamicPlot.removeSeries(mFirstXDataSeries);
                }
                else
                {
                    dynamicPlot.removeSeries(mSecondXDataSeries);
                }
            }
            else
            {
                if (mCurrentSelectedCurve == CURVE.Y)
                {
                    if (modelElements.equals(ModelHolder.getInstance().getFirstModel()))
                    {
                        dynamicPlot.removeSeries(mFirstXDataSeries);
                        dynamicPlot.removeSeries(mFirstYDataSeries);
                    }
                    else
                    {
                        dynamicPlot.removeSeries(mSecondYDataSeries);
                    }
                }
            }
        }

        // Bounds always come from both models, and an unloaded one adds only sentinels that
        // setPlotBoundaries discards.
        setPlotBoundaries();
        dynamicPlot.redraw();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // Switching orientation changes what the bar counts: columns grouped by ratio, or lines.
        // So the max is rebuilt first, the bar goes back to 0 and the square follows. The plotted
        // series change only on the next drag.
        setCurveSeekBarMax();
        mCurveSeekBar.setProgress(0);
        changeCurveSquarePosition(mCurveSeekBar.getProgress());
    }

    @Override
    public void onReloaded(ModelElements modelElements)
    {
        // A reloaded 3D model changes nothing here. For 2D data the max is rebuilt only under XZ,
        // where it depends on the ratio.
        if (!modelElements.getData().is3DMeasures())
        {
            if (mRadioGroup.getCheckedRadioButtonId() == R.id.plot_xz_radio_button)
            {
                setCurveSeekBarMax();
            }

            // Resets the bar and moves the square to the first curve of the current orientation.
            mCurveSeekBar.setProgress(0);
            changeCurveSquarePosition(mCurveSeekBar.getProgress());
        }
    }

    @Override
    public void onViewAttachedToWindow(View v)
    {
        // Registers for both change and reload events on both models. The constructor calls this
        // directly, and the attach listener calls it again whenever the view returns to a window.
        ModelHolder.getInstance().getFirstModel().addOnChangeListener(this);
        ModelHolder.getInstance().getSecondModel().addOnChangeListener(this);
        ModelHolder.getInstance().getFirstModel().addReloadListener(this);
        ModelHolder.getInstance().getSecondModel().addReloadListener(this);
    }

    @Override
    public void onViewDetachedFromWindow(View v)
    {
        // Undoes the registrations on both models, so detached views stop receiving model events.
        ModelHolder.getInstance().getFirstModel().removeListener(this);
        ModelHolder.getInstance().getSecondModel().removeListener(this);
        ModelHolder.getInstance().getFirstModel().removeReloadListener(this);
        ModelHolder.getInstance().getSecondModel().removeReloadListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Only the checkbox has this listener, so the cast holds.
        CheckBox checkBox = (CheckBox) v;
        ModelElements model = null;
        if (checkBox.isChecked())
        {
            if (ModelHolder.getInstance().getFirstModel().isDataLoaded())
            {
                model = ModelHolder.getInstance().getFirstModel();
            }
            else
            {
                if (ModelHolder.getInstance().getSecondModel().isDataLoaded())
                {
                    model = ModelHolder.getInstance().getSecondModel();
                }
            }

            if (model != null)
            {
                SimpleViewerMenuStateHolder.getInstance().setIsShowingCurveSquare(true);
                changeCurveSquarePosition(mCurveSeekBar.getProgress());
            }
            else
            {
                // With no model loaded the tick is undone, so the box cannot stay checked over an
                // empty plot.
                checkBox.setChecked(false);
                SimpleViewerMenuStateHolder.getInstance().setIsShowingCurveSquare(false);
            }
        }
        else
        {
            // Clears the square object before hiding it; the position is still pushed afterwards
            // when a model is loaded.
            SimpleViewerMenuStateHolder.getInstance().setCurveSquareObject(null);
            SimpleViewerMenuStateHolder.getInstance().setIsShowingCurveSquare(false);
            changeCurveSquarePosition(mCurveSeekBar.getProgress());
        }
    }

    /**
     * The domain comes from the curve-0 row of the current orientation and the range from the
     * whole data set, each merged across both models. Each bound is then pushed 10% away from zero
     * on its own side.
     */
    private void setPlotBoundaries()
    {
        double[] firstModelBoundaries = getBoundaries(ModelHolder.getInstance().getFirstModel());
        double[] secondModelBoundaries = getBoundaries(ModelHolder.getInstance().getSecondModel());

        double domainValMin = Math.min(firstModelBoundaries[0], secondModelBoundaries[0]);
        double domainValMax = Math.max(firstModelBoundaries[1], secondModelBoundaries[1]);
        double rangeValMin = Math.min(firstModelBoundaries[2], secondModelBoundaries[2]);
        double rangeValMax = Math.max(firstModelBoundaries[3], secondModelBoundaries[3]);

        // Both models unloaded leave the sentinels from getBoundaries, which become 0 so the axes
        // stay finite.
        if (domainValMin == Double.MAX_VALUE)
            domainValMin = 0;
        if (domainValMax == -Double.MAX_VALUE)
            domainValMax = 0;
        if (rangeValMin == Double.MAX_VALUE)
            rangeValMin = 0;
        if (rangeValMax == -Double.MAX_VALUE)
            rangeValMax = 0;

        double dMin, dMax, rMin, rMax;

        // Each bound moves by 10% of its own size. For example, a min of 20 becomes 18 and a min
        // of -20 becomes -22, while a max of 50 becomes 55 and a max of -50 becomes -45. A bound
        // of 0 stays 0.
        dMin = domainValMin + (domainValMin < 0 ? ((domainValMin * 0.10)) : ((-(domainValMin * 0.10))));
        dMax = domainValMax + (domainValMax < 0 ? ((-(domainValMax * 0.10))) : ((domainValMax * 0.10)));
        rMin = rangeValMin + (rangeValMin < 0 ? ((rangeValMin * 0.10)) : ((-(rangeValMin * 0.10))));
        rMax = rangeValMax + (rangeValMax < 0 ? ((-(rangeValMax * 0.10))) : ((rangeValMax * 0.10)));

        dynamicPlot.setDomainBoundaries(dMin, dMax, BoundaryMode.FIXED);

        int stepsNumber = 10;
        double range = Math.abs(rMax - rMin);
        // A range of 0, with no model or data that is 0 everywhere, would make log return
        // -Infinity below and every step NaN, so it is widened to 1 above its value.
        if (range == 0)
        {
            rMax = rMin + 1;
            range = 1;
        }

        // Order of magnitude plus one, so the scale is at least as large as the range itself. For
        // example, a range of 37 gives log10 of about 1.57, so order is 2 and the scale is 100.
        int order = (int) Math.floor(Math.log(range) / Math.log(10)) + 1;

        // For example, with rMin 0 and rMax 37 the scale is 100, ceilingRange is 100 and the step
        // is 10.
        double significantScale = Math.pow(10, order);
        double ceilingRange = significantScale * Math.ceil(range / significantScale);
        double rRangeStep = ceilingRange / stepsNumber;
        // Snaps the bounds outward to whole steps. Continuing the example, 37 rises to 40 and 0
        // stays 0, so rAdjRange is 40 and stepsNumber is 4.
        double rangeStepMax = rRangeStep * Math.ceil(rMax / rRangeStep);
        double rangeStepMin = rRangeStep * Math.floor(rMin / rRangeStep);
        double rAdjRange = rangeStepMax - rangeStepMin;
        stepsNumber = (int) (Math.abs(rAdjRange) / rRangeStep);

        // Up to three halvings, each doubling the count, until there are at least 5 steps. For
        // example, 4 steps of 10 become 8 steps of 5, and 1 step becomes 8. The snapped bounds are
        // left as they are.
        if (stepsNumber < 5)
        {
            stepsNumber *= 2;
            rRangeStep *= 0.5;
        }
        if (stepsNumber < 5)
        {
            stepsNumber *= 2;
            rRangeStep *= 0.5;
        }
        if (stepsNumber < 5)
        {
            stepsNumber *= 2;
            rRangeStep *= 0.5;
        }

        // The count is held to 1 through 10; any other value falls back to 10.
        if (stepsNumber > 10 || stepsNumber <= 0)
        {
            stepsNumber = 10;
        }

        int precision = 0;
        if (rRangeStep < 1)
        {
            // The scale of BigDecimal.valueOf is the number of decimals in the step's shortest
            // decimal form. For example, a step of 0.25 has scale 2 and a step of 0.125 has scale
            // 3.
            BigDecimal rsBigDec = BigDecimal.valueOf(rRangeStep);
            precision = rsBigDec.scale();
            if (precision > 3)
            {
                // labels are limited to three decimals
                precision = 3;
                double pow = 3.0d;
                // The range is truncated to three decimals, and vali is its leading digit. For
                // example, 0.0472 becomes 0.047, whose leading digit is 4. The digit is doubled
                // while it stays below 5, so 4 becomes 8, and that replaces the step count. valf
                // must be above zero here, because log10 of 0 gives -Infinity, so a range below
                // a thousandth, which truncates to 0, is taken whole.
                double valf = (int) (Math.abs(rAdjRange) * Math.pow(10, pow)) / Math.pow(10, pow);
                if (valf == 0)
                    valf = Math.abs(rAdjRange);
                int vali = (int) (valf / Math.pow(10, Math.floor(Math.log10(valf))));

                // Leading digits 1 to 9 leave this loop between 5 and 9: 1 becomes 8, 3 becomes 6,
                // and 5 to 9 stay. So the check below takes vali as the count.
                while (vali * 2 < 10)
                {
                    vali *= 2;
                }
                stepsNumber = 10;
                if (vali <= 10)
                {
                    stepsNumber = vali;
                }
            }
        }
        else
        {
            precision = 0;
        }

        //adjust min and max
        rMin = rangeStepMin;
        // The axis uses the snapped bounds, not the 10%-padded ones, so the grid lines fall on
        // whole steps.
        rMax = rangeStepMax;

        dynamicPlot.setRangeBoundaries(rMin, rMax, BoundaryMode.FIXED);
        // SUBDIVIDE takes the number of lines, one more than the number of intervals. For example,
        // 8 steps give 9 lines from 0 to 40.
        dynamicPlot.setRangeStep(StepMode.SUBDIVIDE, stepsNumber + 1);

        String numberDigit = "0";
        if (precision > 0)
        {
            numberDigit = "0.";
            char[] chars = new char[precision];
            // A char array starts filled with '\0', so replacing it yields precision zeros. For
            // example, precision 2 gives the pattern "0.00", and precision 0 keeps "0" for integer
            // labels.
            numberDigit += new String(chars).replace('\0', '0');
        }

        //set precision
        dynamicPlot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.LEFT).setFormat(new DecimalFormat(numberDigit));
    }

    /**
     * Returns domain min, domain max, range min and range max, in that order. An unloaded model
     * returns MAX_VALUE for both mins and -MAX_VALUE for both maxes, so the caller's min and max
     * ignore it.
     */
    private double[] getBoundaries(ModelElements model)
    {
        double minRange, maxRange;
        minRange = Double.MAX_VALUE;
        maxRange = -Double.MAX_VALUE;
        double[] minMax = new double[]{Double.MAX_VALUE, -Double.MAX_VALUE};

        if (model.isDataLoaded())
        {
            minRange = model.getData().getMinOfAll();
            maxRange = model.getData().getMaxOfAll();
            // The min is read from index 0 and the max from index 1 of the result. 3D data takes
            // its domain from the Z curve at (0, 0), whatever the orientation.
            minMax = Utils.getMinMaxOfArray((mCurrentSelectedCurve == CURVE.X && !model.getData().is3DMeasures()) ?
                    model.getData().getXCurveAt(0)[1] : (mCurrentSelectedCurve == CURVE.Y && !model.getData().is3DMeasures()) ? model.getData().getYCurveAt(0)[1] :
                    model.getData().getZCurveAt(0, 0)[1]
            );
        }
        return new double[]{minMax[0], minMax[1], minRange, maxRange};
    }

}
