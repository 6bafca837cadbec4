/*
 * Keeps one shared instance, created on the first getInstance call and returned on every later
 * call, holding two ModelLoaderFragment slots that callers fill and read by position; each getter
 * returns null until its setter has been called.
 */
package com.briroza.augmentedrealityviewer.app.model.holder;

import com.briroza.augmentedrealityviewer.app.model.loader.ModelLoaderFragment;

/**
 * Holds two ModelLoaderFragment objects.
 */
public class ModelLoaderFragmentHolder {

    /**
     * Each slot keeps whatever fragment was set last, null included.
     */
    private ModelLoaderFragment mFirstModelLoaderFragment, mSecondModelLoaderFragment;
    private static ModelLoaderFragmentHolder mHolder;

    public static ModelLoaderFragmentHolder getInstance() {
        if (mHolder == null) {
            mHolder = new ModelLoaderFragmentHolder();
        }
        return mHolder;
    }

    private ModelLoaderFragmentHolder() {
    }

    public void setFirstModelLoaderFragment(ModelLoaderFragment fragment) {
        mFirstModelLoaderFragment = fragment;
    }

    public void setSecondModelLoaderFragment(ModelLoaderFragment fragment) {
        mSecondModelLoaderFragment = fragment;
    }

    public ModelLoaderFragment getFirstModelLoaderFragment() {
        return mFirstModelLoaderFragment;
    }

    public ModelLoaderFragment getSecondModelLoaderFragment() {
        return mSecondModelLoaderFragment;
    }

}
