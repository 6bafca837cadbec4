/*
 * Inflates the Z plot layout and keeps its curve seek bar, square checkbox and ZPlotView in step
 * with the two shared models in ModelHolder. The factory builds the object, wires the seek bar and
 * checkbox listeners, seeds the view with the current Z curves, and then registers for change and
 * reload events on both models. Moving the seek bar selects a curve index, pushes the matching Z
 * curve of each loaded model into the view and moves the curve square to that curve's height. A
 * model change or reload resets the index to 0. Square visibility and position are shared through
 * SimpleViewerMenuStateHolder.
 */
package com.briroza.augmentedrealityviewer.app.plot.z;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.briroza.augmentedrealityviewer.app.R;
import com.briroza.augmentedrealityviewer.app.model.holder.ModelElements;
import com.briroza.augmentedrealityviewer.app.model.holder.ModelHolder;
import com.briroza.augmentedrealityviewer.app.viewer.simple.holder.SimpleViewerMenuStateHolder;

public class ZPlot implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, ModelElements.OnChangeListener, ModelElements.OnReloadListener {

    View mPlotView;

    SeekBar mCurveSeekBar;
    CheckBox mCheckBox;
    ZPlotView mZPlotView;
    Context mContext;

    /**
     * Curve row chosen on the seek bar, counted in the first model's lines when both models are
     * loaded; getData rescales it for the second model.
     */
    int mCurrentSelectedCurveIndex;


    public static ZPlot inflateZPlotIn(Context context, ViewGroup viewGroup) {
        return new ZPlot(context, viewGroup);
    }

    /**
     * Views are looked up and initialised before the model listeners are registered at the end, so
     * a model event cannot reach a field that is still unset.
     */
    private ZPlot(Context context, ViewGroup viewGroup) {
        mContext = context;
        mPlotView = View.inflate(context, R.layout.viewer_view_z_plot, viewGroup);

        mZPlotView = mPlotView.findViewById(R.id.z_plot);

        initSeekBar(mPlotView);
        initCheckBox(mPlotView);
        initSeries();

        ModelHolder.getInstance().getFirstModel().addOnChangeListener(this);
        ModelHolder.getInstance().getSecondModel().addOnChangeListener(this);
        ModelHolder.getInstance().getFirstModel().addReloadListener(this);
        ModelHolder.getInstance().getSecondModel().addReloadListener(this);

    }

    /**
     * The second model is pushed before the first, and each only if its data is loaded and holds
     * 3D measures.
     */
    private void initSeries() {
        if (ModelHolder.getInstance().getSecondModel().isDataLoaded() && ModelHolder.getInstance().getSecondModel().getData().is3DMeasures()) {
            mZPlotView.onChange(ModelHolder.getInstance().getSecondModel(), getData(ModelHolder.getInstance().getSecondModel()));
        }
        if (ModelHolder.getInstance().getFirstModel().isDataLoaded() && ModelHolder.getInstance().getFirstModel().getData().is3DMeasures()) {
            mZPlotView.onChange(ModelHolder.getInstance().getFirstModel(), getData(ModelHolder.getInstance().getFirstModel()));
        }

    }

    private void initSeekBar(View view) {
        mCurveSeekBar = view.findViewById(R.id.z_curve_seek_bar);
        mCurveSeekBar.setOnSeekBarChangeListener(this);

        // The range follows the first loaded model, with the first model preferred: N data matrix
        // lines give a max of N-1, so 10 lines give positions 0 to 9. With no model loaded the
        // default range is kept.
        if (ModelHolder.getInstance().getFirstModel().isDataLoaded()) {
            mCurveSeekBar.setMax(ModelHolder.getInstance().getFirstModel().getData().getNumberOfLinesOfDataMatrix() - 1);
            mCurveSeekBar.setProgress(0);
        } else if (ModelHolder.getInstance().getSecondModel().isDataLoaded()) {
            mCurveSeekBar.setMax(ModelHolder.getInstance().getSecondModel().getData().getNumberOfLinesOfDataMatrix() - 1);
            mCurveSeekBar.setProgress(0);
        }
    }

    private void initCheckBox(View view) {
        mCheckBox = view.findViewById(R.id.plot_show_z_curve_square);
        mCheckBox.setOnClickListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        ModelElements model1 = ModelHolder.getInstance().getFirstModel();
        ModelElements model2 = ModelHolder.getInstance().getSecondModel();
        // Acts only when at least one model is loaded and every loaded model has 3D measures. For
        // example, a 3D first model with no second model passes, but a 3D first model with a
        // loaded non-3D second model is ignored.
        if ((model1.isDataLoaded() && model1.getData().is3DMeasures() && model2.isDataLoaded() && model2.getData().is3DMeasures())
                || (model1.isDataLoaded() && model1.getData().is3DMeasures() && !model2.isDataLoaded())
                || (model2.isDataLoaded() && model2.getData().is3DMeasures() && !model1.isDataLoaded())
                ) {
            // The index is stored before getData runs, because getData reads this field rather
            // than the progress argument.
            mCurrentSelectedCurveIndex = progress;

            if (ModelHolder.getInstance().getFirstModel().isDataLoaded()) mZPlotView.setFirstData(this.getData(ModelHolder.getInstance().getFirstModel()));
            if (ModelHolder.getInstance().getSecondModel().isDataLoaded()) mZPlotView.setSecondData(this.getData(ModelHolder.getInstance().getSecondModel()));

            changeCurveSquarePosition(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Grabbing the seek bar while the box is ticked sets the square back to shown.
        if (mCheckBox.isChecked()) SimpleViewerMenuStateHolder.getInstance().setIsShowingCurveSquare(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onClick(View v) {
        CheckBox checkBox = (CheckBox) v;

        // A tick is only kept when some model has data. Otherwise the box is unticked again and
        // the square is hidden.
        if (checkBox.isChecked()) {
            ModelElements model = null;

            if (ModelHolder.getInstance().getFirstModel().isDataLoaded()) {
                model = ModelHolder.getInstance().getFirstModel();
            } else if (ModelHolder.getInstance().getSecondModel().isDataLoaded()) {
                model = ModelHolder.getInstance().getSecondModel();
            }

            if (model != null) {
                SimpleViewerMenuStateHolder.getInstance().setIsShowingCurveSquare(true);
                changeCurveSquarePosition(mCurveSeekBar.getProgress());
            } else {
                checkBox.setChecked(false);
                SimpleViewerMenuStateHolder.getInstance().setIsShowingCurveSquare(false);
            }

        } else {
            // Unticking clears the stored square object and hides it, but still publishes a
            // position for the current progress.
            SimpleViewerMenuStateHolder.getInstance().setCurveSquareObject(null);
            SimpleViewerMenuStateHolder.getInstance().setIsShowingCurveSquare(false);
            changeCurveSquarePosition(mCurveSeekBar.getProgress());
        }


    }

    /**
     * Takes the first loaded model, first model preferred, and reads the Z of column 0 in the
     * given row of its position matrix. It publishes that height with -1 and zero x and y. Nothing
     * happens when no model is loaded.
     */
    synchronized private void changeCurveSquarePosition(int curveIndex) {
        ModelElements modelElements = null;
        float z = 0;

        if (ModelHolder.getInstance().getFirstModel().isDataLoaded()) {
            modelElements = ModelHolder.getInstance().getFirstModel();
        } else if (ModelHolder.getInstance().getSecondModel().isDataLoaded()) {
            modelElements = ModelHolder.getInstance().getSecondModel();
        }

        if (modelElements != null) {
            z = ((float) (modelElements.getData().getPositionMatrixValueAt(curveIndex, 0)).getZ());
            SimpleViewerMenuStateHolder.getInstance().setCurveSquareChanged(-1, modelElements , 0, 0, z);
        }
    }

    @Override
    public void onChange(ModelElements modelElements) {
        modelChanged(modelElements);
    }

    @Override
    public void onReloaded(ModelElements modelElements) {
        modelChanged(modelElements);
    }

    private void modelChanged(ModelElements modelElements) {
        ModelElements model1 = ModelHolder.getInstance().getFirstModel();
        ModelElements model2 = ModelHolder.getInstance().getSecondModel();

        // Runs the same way for change and reload events. Nothing happens unless some loaded model
        // has 3D measures. The seek bar range comes from the first model if it qualifies, and
        // otherwise from the second.
        if ((model1.isDataLoaded() && model1.getData().is3DMeasures()) || (model2.isDataLoaded() && model2.getData().is3DMeasures())) {

            mCurrentSelectedCurveIndex = 0;

            if (model1.isDataLoaded() && model1.getData().is3DMeasures()) {
                mCurveSeekBar.setMax(model1.getData().getNumberOfLinesOfDataMatrix() - 1);
            } else {
                mCurveSeekBar.setMax(model2.getData().getNumberOfLinesOfDataMatrix() - 1);
            }
            mCurveSeekBar.setProgress(0);

            // Only the model that raised the event gets a new curve here, built for index 0.
            mZPlotView.onChange(modelElements, this.getData(modelElements));


            changeCurveSquarePosition(mCurveSeekBar.getProgress());
        }

    }

    private double[][] getData(ModelElements modelElements) {
        // Stays null, and is returned as null, when the given model has no data loaded.
        double[][] zCurve = null;

        if (modelElements.isDataLoaded()) {

            if (ModelHolder.getInstance().getFirstModel().isDataLoaded() &&
                    ModelHolder.getInstance().getSecondModel().isDataLoaded() &&
                    modelElements.equals(ModelHolder.getInstance().getSecondModel())) {

                // Scale the selected index of the first model to the second model's number of lines
                double firstModelLines = ModelHolder.getInstance().getFirstModel().getData().getNumberOfLinesOfDataMatrix();
                double secondModelLines = ModelHolder.getInstance().getSecondModel().getData().getNumberOfLinesOfDataMatrix();
                double ratio = secondModelLines / firstModelLines;
                // The scaled index is truncated: with 100 first-model lines, 50 second-model lines
                // and index 7, the ratio 0.5 gives 3.5, so row 3 is used.
                int selectedCurve = (int) (mCurrentSelectedCurveIndex * ratio);
                zCurve = modelElements.getData().getZCurveAt(selectedCurve, modelElements.getAngleOffsetValue());

            } else {
                // Covers the first model, and the second model when it is the only one loaded, so
                // the index is used unscaled together with the model's angle offset.
                zCurve = modelElements.getData().getZCurveAt(mCurrentSelectedCurveIndex, modelElements.getAngleOffsetValue());
            }

        }

        return zCurve;
    }
}
