/*
 * Handles clicks on the six orientation buttons by mapping each view id to the matching
 * orientation setter on the surface view given at construction, so the top button calls
 * setTopOrientation and so on. A click from a view with any other id falls through the switch and
 * does nothing. The constructor is package-private, so the listener is created from within this
 * package.
 */
package com.briroza.augmentedrealityviewer.app.viewer.simple.listeners;

import android.view.View;

import com.briroza.augmentedrealityviewer.app.R;
import com.briroza.augmentedrealityviewer.app.viewer.simple.SimpleViewerSurfaceView;

public class OrientationListener implements View.OnClickListener {
    private final SimpleViewerSurfaceView mGLView;

	OrientationListener(SimpleViewerSurfaceView glView) {
        mGLView = glView;
    }

    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
            case R.id.top_orientation_button:
                mGLView.setTopOrientation();
                break;
            case R.id.bottom_orientation_button:
                mGLView.setBottomOrientation();
                break;
            case R.id.left_orientation_button:
                mGLView.setLeftOrientation();
                break;
            case R.id.right_orientation_button:
                mGLView.setRightOrientation();
                break;
            case R.id.front_orientation_button:
                mGLView.setFrontOrientation();
                break;
            case R.id.back_orientation_button:
                mGLView.setBackOrientation();
                break;
        }
    }
}
