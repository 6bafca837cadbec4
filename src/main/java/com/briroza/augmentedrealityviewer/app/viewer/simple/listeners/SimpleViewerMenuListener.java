/*
 * Routes clicks from the simple viewer menu to their actions: grid and axes toggles, help, about
 * and model-loading fragments, the preferences screen, and the bottom bars. It also splits the
 * screen between the GL viewer and one side panel by setting LinearLayout weights. Which panels
 * and bars are showing is kept in the SimpleViewerMenuStateHolder singleton, so the constructor
 * can rebuild the same layout when a new instance is created. The class listens to both models in
 * ModelHolder and, while a plot panel is visible, re-picks the plot type whenever either model
 * changes. Showing the orientation bar hides the frequence bar, and showing the frequence bar
 * hides the orientation bar.
 */
package com.briroza.augmentedrealityviewer.app.viewer.simple.listeners;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.briroza.augmentedrealityviewer.app.AboutFragment;
import com.briroza.augmentedrealityviewer.app.HelpFragment;
import com.briroza.augmentedrealityviewer.app.R;
import com.briroza.augmentedrealityviewer.app.model.holder.ModelElements;
import com.briroza.augmentedrealityviewer.app.model.holder.ModelElements.OnChangeListener;
import com.briroza.augmentedrealityviewer.app.model.holder.ModelHolder;
import com.briroza.augmentedrealityviewer.app.model.loader.ModelsDialogFragment;
import com.briroza.augmentedrealityviewer.app.preferences.PreferenceActivity;
import com.briroza.augmentedrealityviewer.app.viewer.simple.SimpleViewerActivity;
import com.briroza.augmentedrealityviewer.app.viewer.simple.SimpleViewerSurfaceView;
import com.briroza.augmentedrealityviewer.app.viewer.simple.holder.SimpleViewerMenuStateHolder;

/**
 * Handles the simple viewer menu actions and the bottom bars, and keeps the plot views
 * in sync with the loaded models.
 */

public class SimpleViewerMenuListener implements OnClickListener, OnChangeListener {
	/**
	 * Assigned once, during bottom-bar setup in the constructor, and public so other code can
	 * reach the frequence controls.
	 */
	public FrequenceListener mFrequenceListener;
	/**
	 * Side panels that share space with mSimpleViewer; showView and removeView resize them through
	 * LinearLayout weights, and their GONE visibility is what the toggles read as "hidden".
	 */
	ViewGroup mSimpleViewer;
	ViewGroup mXYPlotViewer;
	ViewGroup mZPlotViewer;
	ViewGroup mNoDataPlotView;
	ViewGroup mModelInfoViewer;
    ViewGroup mFrequenceMenu;
	private final FragmentManager mFragmentManager;
	private final SimpleViewerActivity mActivity;
	private final SimpleViewerSurfaceView mGLView;
	private final ViewGroup mBottomBarActionButtons;
	private final ViewGroup mOrientationBar;

	/**
	 * Every field must be assigned before the listener registration and the state restore below,
	 * because both of them read these views.
	 */
	public SimpleViewerMenuListener(SimpleViewerActivity activity, FragmentManager fragmentManager, SimpleViewerSurfaceView view,
			ViewGroup bottomBarActionButtons, ViewGroup orientationBar, ViewGroup simpleViewer, ViewGroup xYPlotViewer,
            ViewGroup zPlotViewer, ViewGroup noDataPlotView, ViewGroup modelInfoViewer, ViewGroup frequenceMenu) {
		mOrientationBar = orientationBar;
		mFragmentManager = fragmentManager;
		mActivity = activity;
		mGLView = view;
		mBottomBarActionButtons = bottomBarActionButtons;
		mSimpleViewer = simpleViewer;
		mXYPlotViewer = xYPlotViewer;
		mZPlotViewer = zPlotViewer;
		mNoDataPlotView = noDataPlotView;
		mModelInfoViewer = modelInfoViewer;
        mFrequenceMenu = frequenceMenu;
        // This registers on the shared singleton models, so this instance gets onChange for a
        // change to either model.
        ModelHolder.getInstance().getFirstModel().addOnChangeListener(this);
        ModelHolder.getInstance().getSecondModel().addOnChangeListener(this);
        // Rebuilds the bars and panels from the stored flags, so a new instance shows what the
        // previous one left showing.
        setBottomBarPreviousItems();
	}

	/**
	 * The order matters when both bar flags are stored as true. The orientation bar is set up
	 * first, and showing it clears the frequence flag. The frequence setup then reads false and
	 * hides its bar, so the orientation bar wins.
	 */
	private void setBottomBarPreviousItems() {
		setChangeOrientationBottomBarButtons();
        setChangeFrequenceBottomBarButtons();
		setStandardBottomBarButtons();
		// Model info is restored on its own, separately from the plots. Only one plot is restored,
		// checked in the order XY, then Z, then no-data.
		if (SimpleViewerMenuStateHolder.getInstance().isShowingModelInfo()) {
			resumeModelInfoView();
		}
        if (SimpleViewerMenuStateHolder.getInstance().isShowingXYPlot()) {
            resumeXYPlotView();
        } else if (SimpleViewerMenuStateHolder.getInstance().isShowingZPlot()) {
            resumeZPlotView();
        } else if (SimpleViewerMenuStateHolder.getInstance().isShowingNoDataPlot()) {
            resumeNoDataPlotView();
        }
	}

	@Override
	public void onClick(View view) {
		// Each button toggles or opens one thing; ids not listed here fall through to the menu
		// close below.
		switch (view.getId()) {
        case R.id.change_frequence_button:
            // The new state is the stored flag flipped, not the bar's current visibility.
            final boolean newFrequenceShowing = !SimpleViewerMenuStateHolder.getInstance().isFrequenceShowing();
            showHideFrequenceBottomBarButtons(newFrequenceShowing);
            break;
        case R.id.change_orientation_button:
			final boolean newOrientationShowing = !SimpleViewerMenuStateHolder.getInstance().isOrientationShowing();
			showHideOrientationBottomBarButtons(newOrientationShowing);
			break;
		case R.id.load_models_button:
			launchModelsLoaderFragment();
			break;
		case R.id.show_grid_button:
			showGrid();
			break;
		case R.id.show_axis_button:
			showAxes();
			break;
		case R.id.remove_views_button:
            removeViews();
            break;
		case R.id.preferences_button:
			startPreferenceActivity();
			break;
		case R.id.help_button:
			launchHelpFragment();
			break;
		case R.id.about_button:
			launchAboutFragment();
			break;
		}
		// This runs for every click, matched or not, so any menu button also closes the menu.
		mActivity.displayMenu(false);
	}

    /**
     * The argument is not used, because both models are read again. Nothing is refreshed unless a
     * plot panel is visible, so a change while only model info (or no panel) is showing leaves the
     * layout as it is.
     */
    @Override
    public void onChange(final ModelElements modelElements) {
        if (mZPlotViewer.getVisibility() == View.VISIBLE || mXYPlotViewer.getVisibility() == View.VISIBLE || mNoDataPlotView.getVisibility() == View.VISIBLE) {
            showPlotView();
        }
    }

    /**
     * Gives the whole area back to the viewer and clears all panel flags, so a later restore
     * brings no panel back.
     */
    private void removeViews() {
		showView(mSimpleViewer, 2);
		removeView(mModelInfoViewer);
		removeView(mXYPlotViewer);
		removeView(mZPlotViewer);
		removeView(mNoDataPlotView);
        SimpleViewerMenuStateHolder.getInstance().setIsShowingXYPlot(false);
        SimpleViewerMenuStateHolder.getInstance().setIsShowingZPlot(false);
        SimpleViewerMenuStateHolder.getInstance().setIsShowingNoDataPlot(false);
        SimpleViewerMenuStateHolder.getInstance().setIsShowingModelInfo(false);
	}

	/**
	 * Weight 1 for the panel and weight 1 for the viewer split the space in half along the
	 * screen's orientation.
	 */
	private void resumeModelInfoView() {
		showView(mModelInfoViewer, 1);
		showView(mSimpleViewer, 1);
	}

	private void resumeNoDataPlotView() {
        showView(mNoDataPlotView, 1);
		showView(mSimpleViewer, 1);
	}

	private void resumeXYPlotView() {
		showView(mXYPlotViewer, 1);
		showView(mSimpleViewer, 1);
	}

	private void resumeZPlotView() {
		showView(mZPlotViewer, 1);
		showView(mSimpleViewer, 1);
	}

	/**
	 * Hides model info, then picks the plot type. When both models are loaded, both 3D gives the Z
	 * plot, both non-3D gives the XY plot, and a mix gives the no-data panel. When only one model
	 * is loaded, that model's data decides. With nothing loaded, the no-data panel is shown. For
	 * example, first model loaded with 3D measures and second not loaded gives the Z plot.
	 */
	private void showPlotView() {
		removeView(mModelInfoViewer);
        SimpleViewerMenuStateHolder.getInstance().setIsShowingModelInfo(false);
        ModelElements firstModel = ModelHolder.getInstance().getFirstModel();
        ModelElements secondModel = ModelHolder.getInstance().getSecondModel();
        boolean isDataLoadedForFirstModel = firstModel.isDataLoaded();
		boolean isDataLoadedForSecondModel = secondModel.isDataLoaded();
		if (isDataLoadedForFirstModel && isDataLoadedForSecondModel) {
			if (firstModel.getData().is3DMeasures() && secondModel.getData().is3DMeasures()) {
				// Each toggle is called only when its panel is GONE, because toggling a visible
				// panel would hide it instead.
				if (mZPlotViewer.getVisibility() == View.GONE) {
				    toggleShowZPlot();
				}
			} else if (!firstModel.getData().is3DMeasures() && !secondModel.getData().is3DMeasures()) {
				if (mXYPlotViewer.getVisibility() == View.GONE) {
					toggleShowXYPlot();
				}
			} else {
				if (mNoDataPlotView.getVisibility() == View.GONE) {
					toggleShowNoDataPlot();
				}
			}
		} else if (isDataLoadedForFirstModel) {
			if (firstModel.getData().is3DMeasures()) {
				if (mZPlotViewer.getVisibility() == View.GONE) {
					toggleShowZPlot();
				}
			} else {
				if (mXYPlotViewer.getVisibility() == View.GONE) {
					toggleShowXYPlot();
				}
			}
		} else {
			if (isDataLoadedForSecondModel) {
				if (secondModel.getData().is3DMeasures()) {
					if (mZPlotViewer.getVisibility() == View.GONE) {
						toggleShowZPlot();
					}
				} else {
					if (mXYPlotViewer.getVisibility() == View.GONE) {
						toggleShowXYPlot();
					}
				}
			} else {
				if (mNoDataPlotView.getVisibility() == View.GONE) {
					toggleShowNoDataPlot();
				}
			}
		}
	}

	/**
	 * First collapses the XY and Z plots and clears their flags. Then it flips the no-data panel:
	 * if hidden, it shows it with the viewer at weight 1 each; if visible, it collapses it and
	 * gives the viewer weight 2. The stored flag matches the result.
	 */
	void toggleShowNoDataPlot() {
        SimpleViewerMenuStateHolder.getInstance().setIsShowingXYPlot(false);
        SimpleViewerMenuStateHolder.getInstance().setIsShowingZPlot(false);
		removeView(mXYPlotViewer);
		removeView(mZPlotViewer);
		if (mNoDataPlotView.getVisibility() == View.GONE) {
			showView(mSimpleViewer, 1);
			showView(mNoDataPlotView, 1);
            SimpleViewerMenuStateHolder.getInstance().setIsShowingNoDataPlot(true);
		} else {
			removeView(mNoDataPlotView);
			showView(mSimpleViewer, 2);
            SimpleViewerMenuStateHolder.getInstance().setIsShowingNoDataPlot(false);
		}
	}

	/**
	 * Works like toggleShowNoDataPlot, but the panel it flips is the Z plot.
	 */
	void toggleShowZPlot() {
        SimpleViewerMenuStateHolder.getInstance().setIsShowingXYPlot(false);
        SimpleViewerMenuStateHolder.getInstance().setIsShowingNoDataPlot(false);
		removeView(mXYPlotViewer);
		removeView(mNoDataPlotView);
		if (mZPlotViewer.getVisibility() == View.GONE) {
			showView(mSimpleViewer, 1);
			showView(mZPlotViewer, 1);
            SimpleViewerMenuStateHolder.getInstance().setIsShowingZPlot(true);
		} else {
			removeView(mZPlotViewer);
			showView(mSimpleViewer, 2);
            SimpleViewerMenuStateHolder.getInstance().setIsShowingZPlot(false);
		}
	}

	/**
	 * Works like the other toggles, with the XY plot as the panel that is flipped.
	 */
	void toggleShowXYPlot() {
        SimpleViewerMenuStateHolder.getInstance().setIsShowingZPlot(false);
        SimpleViewerMenuStateHolder.getInstance().setIsShowingNoDataPlot(false);
		removeView(mZPlotViewer);
		removeView(mNoDataPlotView);
		if (mXYPlotViewer.getVisibility() == View.GONE) {
			showView(mSimpleViewer, 1);
			showView(mXYPlotViewer, 1);
            SimpleViewerMenuStateHolder.getInstance().setIsShowingXYPlot(true);
		} else {
			showView(mSimpleViewer, 2);
			removeView(mXYPlotViewer);
            SimpleViewerMenuStateHolder.getInstance().setIsShowingXYPlot(false);
		}
	}

	/**
	 * In landscape the panels sit side by side, so the width is 0 and the weight divides the
	 * width. In portrait the height is 0 and the weight divides the height. For example, viewer 1
	 * and panel 1 give each half; viewer 2 alone takes all the space.
	 */
	void showView(ViewGroup view, int weight) {
		// Orientation is read on every call, so the same weights fit whichever orientation the
		// activity currently has.
		if(mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			view.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, weight));
		}
		else {
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, weight));
		}
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * Zero size and zero weight stop the panel from taking space, and GONE is the state the toggle
	 * methods check for.
	 */
	void removeView(ViewGroup view) {
		view.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 0.0f));
		view.setVisibility(View.GONE);
	}

	/**
	 * Flips the grid flag held in the state singleton, then asks the GL view to render a new
	 * frame.
	 */
	private void showGrid() {
        if (SimpleViewerMenuStateHolder.getInstance().isShowingGrid()) {
            SimpleViewerMenuStateHolder.getInstance().setIsShowingGrid(false);
        } else {
            SimpleViewerMenuStateHolder.getInstance().setIsShowingGrid(true);
        }
		mGLView.requestRender();
	}

	/**
	 * Does the same as showGrid, for the axes flag.
	 */
	private void showAxes() {
	    if (SimpleViewerMenuStateHolder.getInstance().isShowingAxes()) {
            SimpleViewerMenuStateHolder.getInstance().setIsShowingAxes(false);
        } else {
            SimpleViewerMenuStateHolder.getInstance().setIsShowingAxes(true);
        }
		mGLView.requestRender();
	}

	/**
	 * Looks up the fragment by tag so a second tap shows the existing help fragment instead of
	 * adding another. It is added with only a tag and no container id, and commit applies the
	 * transaction asynchronously.
	 */
	private void launchHelpFragment() {
		Fragment fragment = mFragmentManager.findFragmentByTag("help_fragment");
		if (fragment == null) {
			HelpFragment helpFragment = new HelpFragment();
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			ft.add(helpFragment, "help_fragment");
			ft.commit();
		} else {
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			ft.show(fragment);
			ft.commit();
		}
	}

	/**
	 * Uses the same find-or-show pattern as the help fragment, under the "about_fragment" tag.
	 */
	private void launchAboutFragment() {
		Fragment fragment = mFragmentManager.findFragmentByTag("about_fragment");
		if (fragment == null) {
			AboutFragment aboutFragment = new AboutFragment();
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			ft.add(aboutFragment, "about_fragment");
			ft.commit();
		} else {
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			ft.show(fragment);
			ft.commit();
		}
	}

	/**
	 * Each direct child of the action bar gets a BaseButtonListener that is given this listener;
	 * the stored bar flags are then applied again.
	 */
	private void setStandardBottomBarButtons() {
		setOnClickListener(mBottomBarActionButtons, new BaseButtonListener(mGLView, this));
		showHideOrientationBottomBarButtons(SimpleViewerMenuStateHolder.getInstance().isOrientationShowing());
        showHideFrequenceBottomBarButtons(SimpleViewerMenuStateHolder.getInstance().isFrequenceShowing());
	}

	/**
	 * Each direct child of the orientation bar gets one shared OrientationListener built on the GL
	 * view.
	 */
	private void setChangeOrientationBottomBarButtons() {
		setOnClickListener(mOrientationBar, new OrientationListener(mGLView));
		showHideOrientationBottomBarButtons(SimpleViewerMenuStateHolder.getInstance().isOrientationShowing());
	}

    /**
     * Each frequence view is looked up by id in the activity, so the current layout must contain
     * all of them.
     */
    private void setChangeFrequenceBottomBarButtons() {
        mFrequenceListener = new FrequenceListener(mActivity, mActivity.findViewById(R.id.change_frequence_button), mFrequenceMenu,
                mActivity.findViewById(R.id.frequence_seekbar), mActivity.findViewById(R.id.frequence_left_min_text),
                mActivity.findViewById(R.id.frequence_unit_text), mActivity.findViewById(R.id.frequence_right_max_text),
                mActivity.findViewById(R.id.frequence_left), mActivity.findViewById(R.id.frequence_right));
        showHideFrequenceBottomBarButtons(SimpleViewerMenuStateHolder.getInstance().isFrequenceShowing());
    }

    /**
     * Saves the flag and then sets visibility. Showing this bar also hides the frequence bar;
     * hiding it leaves the frequence bar as it is.
     */
    private void showHideOrientationBottomBarButtons(boolean newOrientationShowing) {
		SimpleViewerMenuStateHolder.getInstance().setIsOrientationShowing(newOrientationShowing);
		mOrientationBar.setVisibility(newOrientationShowing ? View.VISIBLE : View.GONE);
        if (newOrientationShowing) {
            SimpleViewerMenuStateHolder.getInstance().setIsFrequenceShowing(false);
            mFrequenceMenu.setVisibility(View.GONE);
        }
	}

    /**
     * This mirrors showHideOrientationBottomBarButtons: showing the frequence bar also hides the
     * orientation bar.
     */
    private void showHideFrequenceBottomBarButtons(boolean newFrequenceShowing) {
        SimpleViewerMenuStateHolder.getInstance().setIsFrequenceShowing(newFrequenceShowing);
        mFrequenceMenu.setVisibility(newFrequenceShowing ? View.VISIBLE : View.GONE);
        if (newFrequenceShowing) {
            SimpleViewerMenuStateHolder.getInstance().setIsOrientationShowing(false);
            mOrientationBar.setVisibility(View.GONE);
        }
    }

    private void startPreferenceActivity() {
		Intent intent = new Intent(mActivity, PreferenceActivity.class);
		mActivity.startActivity(intent);
	}

	/**
	 * Uses the same find-or-show pattern under the "models_fragment" tag, so repeated taps reuse
	 * one model dialog fragment.
	 */
	private void launchModelsLoaderFragment() {
        Fragment fragment = mFragmentManager.findFragmentByTag("models_fragment");
        if (fragment == null) {
            ModelsDialogFragment modelsFragment = new ModelsDialogFragment();
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            ft.add(modelsFragment, "models_fragment");
            ft.commit();
        } else {
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            ft.show(fragment);
            ft.commit();
        }
	}

	/**
	 * Only direct children get the listener; views nested deeper inside a child do not.
	 */
	private void setOnClickListener(ViewGroup buttonBar, OnClickListener onClickListener) {
		int count = buttonBar.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = buttonBar.getChildAt(i);
			view.setOnClickListener(onClickListener);
		}
	}
}
