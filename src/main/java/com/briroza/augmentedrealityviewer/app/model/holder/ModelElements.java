/*
 * Holds the state of one model slot: its measurement Data, the main and optional 3D objects with
 * their textures, and view settings. These settings include transparency, extend and offset
 * values, selected frequency, camera position, bounds and a sectorial cut. Setters only store
 * values, and each of the four listener lists is told of a change only when a caller invokes
 * setChanged, setTransparencyChanged, setReloaded or setColorScaleChanged. reloadData hands the
 * current settings to Data to write the model, and clearData returns the slot to its constructor
 * defaults. ModelHolder creates one first and one second slot through the protected constructor.
 */
package com.briroza.augmentedrealityviewer.app.model.holder;

import com.briroza.augmentedrealityviewer.app.data.Data;
import com.briroza.augmentedrealityviewer.app.utils.Texture;
import com.briroza.augmentedrealityviewer.app.viewer.rendering.ImageSquare;

import java.net.URL;
import java.util.ArrayList;

import lib.rajawali.Object3D;
import lib.rajawali.math.vector.Vector3;

public class ModelElements {

	/**
	 * Fixed at construction and kept by clearData; passed to writeDataToObj on each reload.
	 */
	private boolean mIsFirst;
	private Data mData;
	private ArrayList<Object3D> mMainObject;
	private ArrayList<Object3D> mOptionalObject;
	private ArrayList<Texture> mMainObjectTextures;
	private ArrayList<Texture> mOptionalObjectTextures;
	private boolean isShowingTexture;
	private boolean mIsDataLoading;
	private String mFileName;
	/**
	 * Set by neither the constructor nor clearData, so both ratios start at 0 and survive a clear.
	 */
	private int mLowDefinitionRatio;
	private int mMediumDefinitionRatio;
	private Vector3 mCentroid;
	private ImageSquare mImageSquare;
	private boolean mIsShowingMainObject;
	private boolean mIsShowingOptionalObject;
	private float mMainObjectTransparency;
	private float mOptionalObjectTransparency;
	private double mExtendValue;
	private double mAngleOffsetValue;
	private double mRadiusOffsetValue;
	private int mSelectedFrequency;
	private URL mObjURL;
	private float mCameraPosition;
	private int mCurrentRatioValue;
	/**
	 * Minimum and maximum pairs for X, Y and Z, seeded with +MAX_VALUE and -MAX_VALUE so any real
	 * coordinate is below the first minimum and above the first maximum.
	 */
	private double[] minMaxXYZ;
	private ArrayList<OnChangeListener> mOnChangeListeners;
	private ArrayList<OnTransparencyChangeListener> mOnTransparencyChangeListeners;
	private ArrayList<OnReloadListener> mOnReloadListeners;
	private ArrayList<OnColorScaleChanged> mOnColorScaleListeners;

	//To handle sectorial cut
	private boolean cutSelection;
	/**
	 * Bounds of the sectorial cut, 0 to 180 by default; they reach Data only through reloadData,
	 * which passes them with cutSelection.
	 */
	private int angleBegin;
	private int angleEnd;

	/**
	 * clearData repeats these defaults one by one, so a default changed here must also change
	 * there; the listener lists are created only here.
	 */
	protected ModelElements(boolean isFirst) {
		this.mIsFirst = isFirst;
		mData = null;
		mMainObject = null;
		mMainObjectTextures = null;
		mOptionalObject = null;
		mOptionalObjectTextures = null;
		mIsDataLoading = false;
		mFileName = null;
		mCentroid = null;
		mImageSquare = null;
		mIsShowingMainObject = true;
		mIsShowingOptionalObject = true;
		mMainObjectTransparency = 0f;
		mOptionalObjectTransparency = 0f;
		mExtendValue = 20;
		mAngleOffsetValue = 0;
		mRadiusOffsetValue = 300;
		mSelectedFrequency = 0;
		mObjURL = null;
		mCameraPosition = 150f;
		mCurrentRatioValue = 1;
		minMaxXYZ = new double[] { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE,
				Double.MAX_VALUE, -Double.MAX_VALUE };
		mOnChangeListeners = new ArrayList<ModelElements.OnChangeListener>();
		mOnTransparencyChangeListeners = new ArrayList<ModelElements.OnTransparencyChangeListener>();
		mOnReloadListeners = new ArrayList<ModelElements.OnReloadListener>();
		mOnColorScaleListeners = new ArrayList<>();
		
		isShowingTexture = true;
		
		cutSelection = false;
		angleBegin = 0;
		angleEnd = 180;
	}

	/**
	 * Restores the constructor defaults but keeps isFirst, the two definition ratios and every
	 * registered listener, and sends no notification. Texture lists are emptied before being
	 * dropped, so any other holder of the same list also sees it empty.
	 */
	public void clearData() {

		if(mData != null)
			mData.resetData();
		mData = null;
		mMainObject = null;
		mOptionalObject = null;
		mIsDataLoading = false;
		if (mMainObjectTextures != null) {
			mMainObjectTextures.clear();
			mMainObjectTextures = null;
		}
		if (mOptionalObjectTextures != null) {
			mOptionalObjectTextures.clear();
			mOptionalObjectTextures = null;
		}
		mFileName = null;
		mCentroid = null;
		mImageSquare = null;
		mIsShowingMainObject = true;
		mIsShowingOptionalObject = true;
		mMainObjectTransparency = 0f;
		mOptionalObjectTransparency = 0f;
		mExtendValue = 20;
		mAngleOffsetValue = 0;
		mRadiusOffsetValue = 300;
		mSelectedFrequency = 0;
		mObjURL = null;
		mCameraPosition = 150f;
		mCurrentRatioValue = 1;
		minMaxXYZ = new double[] { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE,
				Double.MAX_VALUE, -Double.MAX_VALUE };
		
		isShowingTexture = true;
		
		cutSelection = false;
		angleBegin = 0;
		angleEnd = 180;
		// Only asks the JVM to collect garbage; collection is not guaranteed.
		System.gc();

	}

	/**
	 * mData is used without a check, so Data must be set first; listeners hear of the reload only
	 * if the caller then invokes setReloaded.
	 */
	public void reloadData(){
		mData.writeDataToObj(mIsFirst, mObjURL, mSelectedFrequency, mCurrentRatioValue, mExtendValue, mAngleOffsetValue, mRadiusOffsetValue, cutSelection, angleBegin, angleEnd);
	}

	/**
	 * Two slots are similar when both have Data, both or neither hold 3D measures, and their data
	 * units are equal by equals; an empty slot on either side gives false.
	 */
	public boolean checkIfSimilar(ModelElements element) {

		if (getData() == null || element.getData() == null)
			return false;

		if (getData().is3DMeasures() == element.getData().is3DMeasures())
			if (getData().getDataUnit().equals(element.getData().getDataUnit()))
				return true;

		return false;

	}

	public boolean isFirst() {
		return mIsFirst;
	}

	/**
	 * Also resets the extend value to 2 for 3D measures and to 20 otherwise, so a custom extend
	 * must be set after this call; data must not be null.
	 */
	public void setData(Data data) {
		this.mData = data;
		mExtendValue = data.is3DMeasures() ? 2 : 20;
	}

	public void setMainObject(ArrayList<Object3D> mainObject) {
		this.mMainObject = mainObject;
	}

	public void setOptionalObject(ArrayList<Object3D> optionalObject) {
		this.mOptionalObject = optionalObject;
	}

	public void setMainObjectTexture(ArrayList<Texture> mainObjectTexture) {
		this.mMainObjectTextures = mainObjectTexture;
	}

	public void setOptionalObjectTexture(ArrayList<Texture> optionalObjectTexture) {
		this.mOptionalObjectTextures = optionalObjectTexture;
	}

	public void setIsDataLoading(boolean isDataLoading) {
		this.mIsDataLoading = isDataLoading;
	}

	public Data getData() {
		return mData;
	}

	public ArrayList<Object3D> getMainObject() {
		return mMainObject;
	}

	public ArrayList<Object3D> getOptionalObject() {
		return mOptionalObject;
	}

	public ArrayList<Texture> getMainObjectTexture() {
		return mMainObjectTextures;
	}

	public ArrayList<Texture> getOptionalObjectTexture() {
		return mOptionalObjectTextures;
	}

	public boolean isDataLoading() {
		return mIsDataLoading;
	}

	/**
	 * True as soon as a main object list is set, even an empty one.
	 */
	public boolean isMainModelLoaded() {
		if (mMainObject == null)
			return false;
		else
			return true;
	}

	public void setFileName(String fileName) {
		mFileName = fileName;
	}

	public String getFileName() {
		return mFileName;
	}

	public void setLowDefinitionRatio(int ratio) {
		mLowDefinitionRatio = ratio;
	}

	public int getLowDefinitionRatio() {
		return mLowDefinitionRatio;
	}

	public void setMediumDefinitionRatio(int ratio) {
		mMediumDefinitionRatio = ratio;
	}

	public int getMediumDefinitionRatio() {
		return mMediumDefinitionRatio;
	}

	public Vector3 getCentroid() {
		return mCentroid;
	}

	public void setCentroid(Vector3 centroid) {
		this.mCentroid = centroid;
	}

	public boolean isDataLoaded() {
		return !(mData == null);
	}

	public void setImageSquare(ImageSquare imageSquare) {
		this.mImageSquare = imageSquare;
	}

	public ImageSquare getImageSquare() {
		return mImageSquare;
	}

	public void setIsShowingMainObject(boolean isShowingMainObject) {
		this.mIsShowingMainObject = isShowingMainObject;
	}

	public boolean isShowingMainObject() {
		return mIsShowingMainObject;
	}

	public void setIsShowingOptionalObject(boolean isShowingOptionalObject) {
		this.mIsShowingOptionalObject = isShowingOptionalObject;
	}

	public boolean isShowingOptionalObject() {
		return mIsShowingOptionalObject;
	}

	public float getMainObjectTransparency() {
		return mMainObjectTransparency;
	}

	public void setMainObjectTransparency(float transparency) {
		this.mMainObjectTransparency = transparency;
	}

	public float getOptionalObjectTransparency() {
		return mOptionalObjectTransparency;
	}

	public void setOptionalObjectTransparency(float transparency) {
		this.mOptionalObjectTransparency = transparency;
	}

	public void setExtendValue(double extendValue) {
		this.mExtendValue = extendValue;
	}

	public double getExtendValue() {
		return mExtendValue;
	}

	public void setAngleOffsetValue(double angleOffset) {
		this.mAngleOffsetValue = angleOffset;
	}

	public double getAngleOffsetValue() {
		return mAngleOffsetValue;
	}

	public void setRadiusOffsetValue(double radiusOffset) {
		this.mRadiusOffsetValue = radiusOffset;
	}

	public double getRadiusOffsetValue() {
		return mRadiusOffsetValue;
	}

	/**
	 * When Data is present it receives the new index through updateFrequencyAndMinMax at once; the
	 * index is also kept for the next reloadData.
	 */
	public void setSelectedFrequency(int selectedFrequency) {
		this.mSelectedFrequency = selectedFrequency;
		if (getData() != null)
			getData().updateFrequencyAndMinMax(selectedFrequency);
	}

	public int getSelectedFrequency() {
		return mSelectedFrequency;
	}

	public URL getObjURL() {
		return mObjURL;
	}

	public void setObjURL(URL objURL) {
		this.mObjURL = objURL;
	}

	public float getCameraPosition() {
		return mCameraPosition;
	}

	public void setCameraPosition(float cameraPosition) {
		mCameraPosition = cameraPosition;
	}

	public void setCurrentRatioValue(int currentRatioValue) {
		this.mCurrentRatioValue = currentRatioValue;
	}

	public int getCurrentRatioValue() {
		return mCurrentRatioValue;
	}

	/**
	 * Stores the caller's array itself, so later writes to that array change these bounds.
	 */
	public void setMinMaxXYZ(double[] minMaxXYZ) {
		this.minMaxXYZ = minMaxXYZ;
	}

	public double[] getMinMaxXYZ() {
		return minMaxXYZ;
	}

	public void setIsShowingTexture(boolean isShowingTexture) {
		this.isShowingTexture = isShowingTexture;
	}

	public boolean isShowingTexture() {
		return isShowingTexture;
	}

	/**
	 * True for a model made of objects with no Data behind it.
	 */
	public boolean isObj() {

		return mData == null && mMainObject != null;
	}

	public void setAngleBegin(int angleBegin) {
		this.angleBegin = angleBegin;
	}

	public int getAngleBegin() {
		return angleBegin;
	}

	public int getAngleEnd() {
		return angleEnd;
	}

	public void setAngleEnd(int angleEnd) {
		this.angleEnd = angleEnd;
	}

	public void setCutSelection(boolean cutSelection) {
		this.cutSelection = cutSelection;
	}

	public boolean getCutSelection() {
		return cutSelection;
	}

	public interface OnChangeListener {

		public void onChange(ModelElements sender);
	}

	public interface OnTransparencyChangeListener {
		public void onTransparencyChanged(ModelElements sender);
	}

	public interface OnReloadListener {
		public void onReloaded(ModelElements sender);
	}

	public interface OnColorScaleChanged {
		public void onColorScaleChanged(ModelElements sender);
	}

	/**
	 * Duplicates, judged by equals, are not added and give false, so one listener is called at
	 * most once per notification.
	 */
	public boolean addOnChangeListener(OnChangeListener listener) {

		if (!mOnChangeListeners.contains(listener)) {
			mOnChangeListeners.add(listener);
			return true;
		}

		return false;

	}

	public void removeListener(OnChangeListener listener) {
		mOnChangeListeners.remove(listener);
	}

	/**
	 * Iterates the live list, so a listener that adds or removes change listeners from inside
	 * onChange can make the loop throw ConcurrentModificationException.
	 */
	public void setChanged() {

		for (OnChangeListener listener : mOnChangeListeners)
			listener.onChange(this);

	}

	public boolean addTransparencyListener(OnTransparencyChangeListener listener) {

		if (!mOnTransparencyChangeListeners.contains(listener)) {

			mOnTransparencyChangeListeners.add(listener);
			return true;
		}

		return false;
	}

	public void removeTransparencyListener(OnTransparencyChangeListener listener) {
		mOnTransparencyChangeListeners.remove(listener);
	}

	public void setTransparencyChanged() {
		for (OnTransparencyChangeListener listener : mOnTransparencyChangeListeners)
			listener.onTransparencyChanged(this);

	}

	public boolean addReloadListener(OnReloadListener listener) {

		if (!mOnReloadListeners.contains(listener)) {

			mOnReloadListeners.add(listener);
			return true;
		}

		return false;

	}

	public void removeReloadListener(OnReloadListener listener) {
		mOnReloadListeners.remove(listener);

	}

	public void setReloaded() {
		for (OnReloadListener listener : mOnReloadListeners)
			listener.onReloaded(this);
	}

	public boolean addColorScaleListener(OnColorScaleChanged listener) {

		if (!mOnColorScaleListeners.contains(listener)) {

			mOnColorScaleListeners.add(listener);
			return true;
		}

		return false;

	}

	public void removeColorScaleListener(OnColorScaleChanged listener) {
		mOnColorScaleListeners.remove(listener);

	}

	/**
	 * Each notifier reaches only its own list, so a change touching several aspects needs each
	 * matching notifier called.
	 */
	public void setColorScaleChanged() {
		for (OnColorScaleChanged listener : mOnColorScaleListeners)
			listener.onColorScaleChanged(this);
	}

}
