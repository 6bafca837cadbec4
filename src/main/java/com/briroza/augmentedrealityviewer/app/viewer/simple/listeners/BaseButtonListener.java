/*
 * Handles taps on the simple viewer's menu buttons, dispatching on the tapped view's id either to
 * the surface view (orientation reset, screenshot) or to panel toggles on the parent
 * SimpleViewerMenuListener. The model info panel and the plot panels replace each other: opening
 * either side first removes the other side's views and clears its flags in the
 * SimpleViewerMenuStateHolder singleton. Which plot is toggled depends on which of the two models
 * in ModelHolder have data loaded and whether that data holds 3D measures.
 */
package com.briroza.augmentedrealityviewer.app.viewer.simple.listeners;

import android.view.View;

import com.briroza.augmentedrealityviewer.app.R;
import com.briroza.augmentedrealityviewer.app.model.holder.ModelElements;
import com.briroza.augmentedrealityviewer.app.model.holder.ModelHolder;
import com.briroza.augmentedrealityviewer.app.viewer.simple.SimpleViewerSurfaceView;
import com.briroza.augmentedrealityviewer.app.viewer.simple.holder.SimpleViewerMenuStateHolder;

public class BaseButtonListener implements View.OnClickListener {
    private final SimpleViewerMenuListener mParentListener;
    private final SimpleViewerSurfaceView mGLView;

    public BaseButtonListener(SimpleViewerSurfaceView glView, SimpleViewerMenuListener listener) {
        this.mParentListener = listener;
        this.mGLView = glView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.default_orientation_button:
                mGLView.setDefaultOrientation();
                break;
            case R.id.screen_shot_button:
                // The screenshot flag is set before the render request, so the frame that request
                // draws can see it.
                mGLView.getRenderer().setScreenShot(true);
                mGLView.requestRender();
                break;
            case R.id.model_info_button:
                showModelInfoFragment();
                break;
            case R.id.plot_button:
                togglePlotView();
                break;
            default:
                break;
        }
    }

    /**
     * All three plot flags are cleared and the plot views removed whether the info panel opens or
     * closes. The info panel's own visibility (GONE or not) decides which way it toggles, and the
     * state holder flag is set to match.
     */
    private void showModelInfoFragment() {
        SimpleViewerMenuStateHolder.getInstance().setIsShowingXYPlot(false);
        SimpleViewerMenuStateHolder.getInstance().setIsShowingZPlot(false);
        SimpleViewerMenuStateHolder.getInstance().setIsShowingNoDataPlot(false);
        mParentListener.removeView(mParentListener.mXYPlotViewer);
        mParentListener.removeView(mParentListener.mZPlotViewer);
        mParentListener.removeView(mParentListener.mNoDataPlotView);
        if (mParentListener.mModelInfoViewer.getVisibility() == View.GONE) {
            mParentListener.showView(mParentListener.mModelInfoViewer, 1);
            mParentListener.showView(mParentListener.mSimpleViewer, 1);
            SimpleViewerMenuStateHolder.getInstance().setIsShowingModelInfo(true);
        } else {
            mParentListener.removeView(mParentListener.mModelInfoViewer);
            mParentListener.showView(mParentListener.mSimpleViewer, 2);
            SimpleViewerMenuStateHolder.getInstance().setIsShowingModelInfo(false);
        }
    }

    /**
     * Decision table: both models loaded and both 3D gives the Z plot; both loaded and neither 3D
     * gives the XY plot; a mix gives the no-data plot. If only one model is loaded, its own kind
     * decides, and with none loaded the no-data plot is toggled. Example: first model 3D, second
     * not 3D, both loaded, so the no-data plot is toggled.
     */
    private void togglePlotView() {
        // The info panel is closed first, so a plot never shares the screen with it.
        mParentListener.removeView(mParentListener.mModelInfoViewer);
        SimpleViewerMenuStateHolder.getInstance().setIsShowingModelInfo(false);
        ModelElements m1 = ModelHolder.getInstance().getFirstModel();
        ModelElements m2 = ModelHolder.getInstance().getSecondModel();
        if (m1.isDataLoaded() && m2.isDataLoaded()) {
            if (m1.getData().is3DMeasures() && m2.getData().is3DMeasures()) {
                mParentListener.toggleShowZPlot();
            } else if (!m1.getData().is3DMeasures() && !m2.getData().is3DMeasures()) {
                mParentListener.toggleShowXYPlot();
            } else {
                mParentListener.toggleShowNoDataPlot();
            }
        } else if (m1.isDataLoaded()) {
            if (m1.getData().is3DMeasures()) {
                mParentListener.toggleShowZPlot();
            } else {
                mParentListener.toggleShowXYPlot();
            }
        } else if (m2.isDataLoaded()) {
            if (m2.getData().is3DMeasures()) {
                mParentListener.toggleShowZPlot();
            } else {
                mParentListener.toggleShowXYPlot();
            }
        } else {
            mParentListener.toggleShowNoDataPlot();
        }
    }
}
