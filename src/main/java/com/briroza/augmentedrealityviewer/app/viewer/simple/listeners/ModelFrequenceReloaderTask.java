/*
 * Reloads a model on a background thread: it refreshes the model data, parses its OBJ file,
 * flattens the parsed hierarchy into a list of leaf objects, and derives a camera distance and an
 * overall min/max extent that it stores back on the shared ModelElements. The loading flag on
 * ModelElements is raised in onPreExecute and lowered in onPostExecute or onCancelled, and the
 * fragment is told of completion or cancellation. Caught failures cancel the task, so they end in
 * the cancellation callback rather than the completion one.
 */
package com.briroza.augmentedrealityviewer.app.viewer.simple.listeners;

import android.content.Context;
import android.os.AsyncTask;

import com.briroza.augmentedrealityviewer.app.model.holder.ModelElements;
import com.briroza.augmentedrealityviewer.app.viewer.rendering.ImageSquare;

import java.util.ArrayList;

import lib.rajawali.Object3D;
import lib.rajawali.bounds.BoundingBox;
import lib.rajawali.materials.MaterialManager;
import lib.rajawali.materials.textures.TextureManager;
import lib.rajawali.parser.LoaderOBJ;
import lib.rajawali.parser.ParsingException;
import lib.rajawali.renderer.RajawaliRenderer;

public class ModelFrequenceReloaderTask extends AsyncTask<Void, String, Void> {
	/**
	 * Set when reloadData catches a parsing or other exception, just before the task cancels
	 * itself.
	 */
	private boolean mLoadingFailed;
	private ModelElements mModelElements;
	private Context mContext;
	private ModelFrequenceReloaderFragment mModelFrequenceReloaderFragment;

	public ModelFrequenceReloaderTask(Context context, ModelFrequenceReloaderFragment frag, ModelElements modelElements) {
		mModelFrequenceReloaderFragment = frag;
		mContext = context;
		mModelElements = modelElements;
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground, so the loading flag is up before any reload
		// work starts.
		mModelElements.setIsDataLoading(true);
	}

	@Override
	protected Void doInBackground(Void... params) {
        this.reloadData();
        return null;
	}

	/**
	 * publishProgress is protected and final in AsyncTask, so this package-visible wrapper lets
	 * other code in this package post progress for this task.
	 */
	void refreshProgress(String... values) {
		this.publishProgress(values);
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
	}
		
	@Override
	protected void onPostExecute(Void result) {
		// Runs on the UI thread only when the task was not cancelled, which includes the case
		// where parsing returned null and reloadData returned early.
		mModelElements.setIsDataLoading(false);

		if (mModelFrequenceReloaderFragment != null) {
			mModelFrequenceReloaderFragment.finish();
		}
	}

	@Override
	protected void onCancelled() {
		// AsyncTask calls this instead of onPostExecute once cancel has been called, which
		// reloadData does itself on any caught exception, so failed loads also clear the loading
		// flag here.
		mModelElements.setIsDataLoading(false);
		mModelFrequenceReloaderFragment.cancelled();
	}

    private void reloadData(){
		try{
			// Progress is posted as a percentage string followed by a status message.
			this.publishProgress("0", "Initializing...");
			// The renderer is registered with the texture and material managers before the OBJ
			// loader is built on it.
			RajawaliRenderer renderer = new RajawaliRenderer(mContext);
			TextureManager.getInstance().registerRenderer(renderer);
			MaterialManager.getInstance().registerRenderer(renderer);
			final LoaderOBJ objParser = new LoaderOBJ(renderer, mModelElements.getObjURL().getFile());
			final ArrayList<Object3D> listObject = new ArrayList<>();

			// Cancellation is checked between stages; returning here ends the task through
			// onCancelled.
			if (this.isCancelled()) {
				return;
			}
			this.publishProgress("33", "Reloading Data ...");
			mModelElements.reloadData();

			if (this.isCancelled()) {
				return;
			}
			this.publishProgress("66", "Parsing OBJ File...");

			// The task itself is handed to the parser; a null result ends the run without storing
			// a main object, and onPostExecute still runs.
			if (objParser.parse(this) == null || this.isCancelled()) {
				return;
			}
			loadObject3DElements(objParser.getParsedObject(), listObject);

			// Camera position and extents are computed from the flattened leaf list plus the
			// optional objects and the image square, and nothing is stored on the model elements
			// until both are computed.
			float cameraPosition = getCameraPosition(listObject,
                    mModelElements.getOptionalObject(),
					(mModelElements.getImageSquare() != null) ? mModelElements.getImageSquare().getObject() : null);

			double[] minMaxXYZ = getMinMaxXYZValue(listObject,
                    mModelElements.getOptionalObject(), mModelElements.getImageSquare());

			mModelElements.setMainObject(listObject);

			mModelElements.setCameraPosition(cameraPosition);
			mModelElements.setMinMaxXYZ(minMaxXYZ);

			this.publishProgress("100", "Loading Finished");
		} catch (ParsingException e) {
			this.publishProgress("0", "Loading failed (PARSING)...");
			mLoadingFailed = true;
			this.cancel(true);
		} catch (Exception e) {
			this.publishProgress("0", "Loading failed...");
			mLoadingFailed = true;
			this.cancel(true);
		}
    }

	/**
	 * A recursive method that will load every {@link Object3D} elements from the 
	 * parsed {@link Object3D} or its children.
	 *
	 */
	private void loadObject3DElements(Object3D parsedObject, ArrayList<Object3D> listObject) {
		int numChildren = parsedObject.getNumChildren();
		// Only leaves are collected: a node with children is not added itself. For a root whose
		// two children hold one and three leaves, the list ends with four objects in depth-first
		// order.
		if (numChildren > 0) {
			for (int i = 0; i < numChildren; ++i) {
				Object3D child = parsedObject.getChildAt(i);
	            loadObject3DElements(child, listObject);
			}
		}
		else {
			listObject.add(parsedObject);
		}
	}
	
	/**
	 * Returns the largest bounding-box diagonal among the three groups; a null image object or a
	 * null optional list contributes -Float.MAX_VALUE and so never wins. With diagonals 2, 5 and 3
	 * the result is 5.
	 */
	private float getCameraPosition(final ArrayList<Object3D> listMainObjects, 
			final ArrayList<Object3D> listOptionalObjects, final Object3D imageObject) {
		final ArrayList<Object3D> listImageObject = new ArrayList<>();
		listImageObject.add(imageObject);
		final float maxMainObject = getMaxBoundingBoxSize(listMainObjects);
		final float maxOptionalObjects = getMaxBoundingBoxSize(listOptionalObjects);
		final float maxImageObject = getMaxBoundingBoxSize(listImageObject);

		listImageObject.clear();
		
		return Math.max(maxMainObject, Math.max(maxOptionalObjects, maxImageObject));
	}
	
	/**
	 * Measures each box as the distance from its min corner to its max corner, so a box from
	 * (0,0,0) to (3,4,0) measures 5. Only the first element is checked for null; a null list or a
	 * null first element yields -Float.MAX_VALUE.
	 */
	private float getMaxBoundingBoxSize(final ArrayList<Object3D> listObject){
		if (listObject != null && listObject.get(0) != null) {
			Object3D object = listObject.get(0);
			BoundingBox bBox = object.getGeometry().getBoundingBox();

			double distance = bBox.getMax().distanceTo(bBox.getMin());
			float max = (float) distance;

			for(int i = 1; i < listObject.size(); ++i){
				object = listObject.get(i);
				bBox = object.getGeometry().getBoundingBox();
	
				distance = bBox.getMax().distanceTo(bBox.getMin());
				if (distance > max) {
					max = (float) distance;
				}
			}

			return max;
		}
		
		return -Float.MAX_VALUE;
	}
	
	/**
	 * Merges extents into {minX, maxX, minY, maxY, minZ, maxZ}. The image square is used only when
	 * the optional list is null, so the main objects are combined with either the optional objects
	 * or the image, not both.
	 */
	private double[] getMinMaxXYZValue(final ArrayList<Object3D> listMainObjects,
			final ArrayList<Object3D> listOptionalObjects, final ImageSquare imageObject) {
		// Starting each min at Double.MAX_VALUE and each max at -Double.MAX_VALUE means any real
		// coordinate replaces it, and a missing group leaves the other group's values unchanged
		// through Math.min and Math.max.
		final double[] repere = new double[] { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
		final double[] minMaxMainObjects = (listMainObjects != null) ? getMinMaxXYZValue(listMainObjects) : repere;
		final double[] minMaxOptionalObjects = (listOptionalObjects != null) ? getMinMaxXYZValue(listOptionalObjects) : (imageObject != null) ? getMinMaxXYZValue(imageObject.getObject()) : repere;

		final double minXValue = Math.min(minMaxMainObjects[0], minMaxOptionalObjects[0]);
		final double maxXValue = Math.max(minMaxMainObjects[1], minMaxOptionalObjects[1]);
		final double minYValue = Math.min(minMaxMainObjects[2], minMaxOptionalObjects[2]);
		final double maxYValue = Math.max(minMaxMainObjects[3], minMaxOptionalObjects[3]);
		final double minZValue = Math.min(minMaxMainObjects[4], minMaxOptionalObjects[4]);
		final double maxZValue = Math.max(minMaxMainObjects[5], minMaxOptionalObjects[5]);

		return new double[] { minXValue, maxXValue, minYValue, maxYValue, minZValue, maxZValue };
	}

	/**
	 * Widens the sentinel box axis by axis with each object's bounding box; an empty list returns
	 * the sentinels unchanged.
	 */
	private double[] getMinMaxXYZValue(final ArrayList<Object3D> listObject) {
		final double[] repere = new double[] { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };

		for (Object3D object : listObject) {
			final BoundingBox bBox = object.getGeometry().getBoundingBox();

			if (bBox.getMin().x < repere[0]) {
				repere[0] = bBox.getMin().x;
			}
			if (bBox.getMax().x > repere[1]) {
				repere[1] = bBox.getMax().x;
			}
			if (bBox.getMin().y < repere[2]) {
				repere[2] = bBox.getMin().y;
			}
			if (bBox.getMax().y > repere[3]) {
				repere[3] = bBox.getMax().y;
			}
			if (bBox.getMin().z < repere[4]) {
				repere[4] = bBox.getMin().z;
			}
			if (bBox.getMax().z > repere[5]) {
				repere[5] = bBox.getMax().z;
			}
		}

		return repere;
	}

	/**
	 * Against the sentinels every finite comparison succeeds, so this copies the object's box min
	 * and max into the same six-slot layout.
	 */
	private double[] getMinMaxXYZValue(Object3D object) {
		final double[] repere = new double[] { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
		final BoundingBox bBox = object.getGeometry().getBoundingBox();

		if (bBox.getMin().x < repere[0]) {
			repere[0] = bBox.getMin().x;
		}
		if (bBox.getMax().x > repere[1]) {
			repere[1] = bBox.getMax().x;
		}
		if (bBox.getMin().y < repere[2]) {
			repere[2] = bBox.getMin().y;
		}
		if (bBox.getMax().y > repere[3]) {
			repere[3] = bBox.getMax().y;
		}
		if (bBox.getMin().z < repere[4]) {
			repere[4] = bBox.getMin().z;
		}
		if (bBox.getMax().z > repere[5]) {
			repere[5] = bBox.getMax().z;
		}

		return repere;
	}
}
