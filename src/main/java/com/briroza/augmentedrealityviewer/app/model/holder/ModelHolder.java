/*
 * Lazily creates one shared holder with a first and a second ModelElements slot, and registers it
 * as a change listener on both. On each onChange it replaces mCenter with a new vector. That
 * vector is the mean of both centroids when both main models are loaded, otherwise the loaded
 * model's centroid, otherwise the origin.
 */
package com.briroza.augmentedrealityviewer.app.model.holder;

import lib.rajawali.math.vector.Vector3;

public class ModelHolder implements ModelElements.OnChangeListener {

	private static ModelHolder mHolder;
	
	private ModelElements mFirstModel;
	private ModelElements mSecondModel;
	
	private Vector3 mCenter;
	
	
	private ModelHolder() {
		
		mFirstModel = new ModelElements(true);
		mSecondModel = new ModelElements(false);
		mFirstModel.addOnChangeListener(this);
		mSecondModel.addOnChangeListener(this);
		mCenter = new Vector3();
	}


	public static ModelHolder getInstance(){
		
		if(mHolder == null)
			mHolder = new ModelHolder();
		
		return mHolder;
		
	}
	
	public ModelElements getFirstModel(){
		return mFirstModel;
	}
	
	public ModelElements getSecondModel(){
		return mSecondModel;
	}
	
	public Vector3 getCenter(){
		return mCenter;
	}
	
	@Override
	public void onChange(ModelElements sender) {
		
		// For centroids (0,0,0) and (10,4,2) this gives (5,2,1); a vector returned earlier by
		// getCenter is not changed, since a new one is built.
		if(mFirstModel.isMainModelLoaded() && mSecondModel.isMainModelLoaded()){
			mCenter = new Vector3(mFirstModel.getCentroid());
			mCenter = mCenter.add(new Vector3(mSecondModel.getCentroid()));
			mCenter = mCenter.divide(2);
		}
		else if (mFirstModel.isMainModelLoaded()) {
			mCenter = new Vector3(mFirstModel.getCentroid());
		}
		else if (mSecondModel.isMainModelLoaded()) {
			mCenter = new Vector3(mSecondModel.getCentroid());
		}
		else{
			mCenter = new Vector3();
		}
		
	}

}
