/*
 * Reloads a model in the background and computes the values the viewer needs to frame it.
 * onPreExecute shows the fragment's panel and marks ModelElements as loading; doInBackground
 * parses the OBJ file through Rajawali, flattens the parsed tree into its leaf objects, and
 * derives a camera distance and an overall axis range from the bounding boxes of the main,
 * optional and image objects, storing all three in ModelElements. Progress travels as (percent,
 * label) string pairs to the fragment on the UI thread. On failure the task cancels itself, and
 * onCancelled uses mLoadingFailed to report either a failure or a user cancel; both end paths
 * clear the loading flag and notify the fragment.
 */
package com.briroza.augmentedrealityviewer.app.model.info;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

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

/**
 * Reloads data used throughout the app not included in the ModelReloaderFragment class
 */
public class ModelReloaderTask extends AsyncTask<Void, String, Void> {

    private ModelReloaderFragment mModelReloaderFragment;
    private ModelElements mModelElements;
    /**
     * Set only by the catch blocks in reloadData, before cancel(true), so onCancelled can tell a
     * failed load from one the user cancelled.
     */
    private boolean mLoadingFailed;
    private Context mContext;

    public ModelReloaderTask(Context context, ModelReloaderFragment fragment, ModelElements modelElements) {
        mModelReloaderFragment = fragment;
        mContext = context;
        mModelElements = modelElements;
    }

    @Override
    protected void onPreExecute() {
        mModelReloaderFragment.showPanel();
        mModelElements.setIsDataLoading(true);
    }

    @Override
    protected Void doInBackground(Void... params) {
        reloadData();
        return null;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        // progress[0] must be an integer string for Integer.valueOf and progress[1] the label;
        // every caller in this class and in the fragment passes exactly this pair.
        mModelReloaderFragment.setProgressBarProgress(Integer.valueOf(progress[0]));
        mModelReloaderFragment.setLoadingLabelText(progress[1]);
    }

    /**
     * publishProgress is protected in AsyncTask, so this wrapper lets the fragment in the same
     * package post a message, as its cancel button does.
     */
    void refreshProgress(String... progress) {
        publishProgress(progress);
    }

    @Override
    protected void onPostExecute(Void v) {
        // Runs only when doInBackground returned and the task was not cancelled, which includes
        // the early return when parse yields null.
        mModelElements.setIsDataLoading(false);
        if (mModelReloaderFragment != null) {
            mModelReloaderFragment.hidePanel();
            Toast.makeText(mContext, "File Loaded", Toast.LENGTH_SHORT).show();
            mModelReloaderFragment.finish();
        }
    }

    @Override
    protected void onCancelled() {
        mModelReloaderFragment.hidePanel();
        if (mLoadingFailed) {
            Toast.makeText(mContext, "Loading Failed", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, "Loading cancelled", Toast.LENGTH_SHORT).show();
        }
        mModelElements.setIsDataLoading(false);
        mModelReloaderFragment.cancelled();
    }

    private void reloadData() {
        try {
            // Stages report 0, 33, 66 and 100 percent; cancellation is checked between stages so a
            // cancel stops the work before the next stage starts.
            publishProgress("0", "Initializing...");
            RajawaliRenderer renderer = new RajawaliRenderer(mContext);
            TextureManager.getInstance().registerRenderer(renderer);
            MaterialManager.getInstance().registerRenderer(renderer);
            LoaderOBJ objParser = new LoaderOBJ(renderer, mModelElements.getObjURL().getFile());
            ArrayList<Object3D> objectElements = new ArrayList<>();
            if (isCancelled()) {
                return;
            }
            publishProgress("33", "Reloading Data ...");
            mModelElements.reloadData();
            if (isCancelled()) {
                return;
            }
            publishProgress("66", "Parsing OBJ File...");
            // A null parse result ends the work without storing anything in ModelElements.
            if (objParser.parse(this) == null) {
                return;
            }
            if (isCancelled()) {
                return;
            }
            // The main object, camera position and range are written only after every stage has
            // passed, so a cancelled or failed run does not replace these three values.
            loadObject3DElements(objParser.getParsedObject(), objectElements);
            float cameraPos = getCameraPosition(objectElements, mModelElements.getOptionalObject(),
                    mModelElements.getImageSquare() != null ? mModelElements.getImageSquare().getObject() : null);
            double[] minMaxXYZ = getMinMaxXYZValue(objectElements, mModelElements.getOptionalObject(),
                    mModelElements.getImageSquare());
            mModelElements.setMainObject(objectElements);
            mModelElements.setCameraPosition(cameraPos);
            mModelElements.setMinMaxXYZ(minMaxXYZ);
            publishProgress("100", "Loading Finished");
        } catch (ParsingException e) {
            // The failure message is published before cancel(true) because AsyncTask drops
            // progress published after cancellation; cancelling from inside doInBackground then
            // makes AsyncTask call onCancelled instead of onPostExecute.
            publishProgress("0", "Loading failed (PARSING)...");
            mLoadingFailed = true;
            cancel(true);
        } catch (Exception e) {
            publishProgress("0", "Loading failed...");
            mLoadingFailed = true;
            cancel(true);
        }
    }

    /**
     * Depth-first walk that keeps only leaves: for a root with children A and B, where B has
     * children C and D, the list becomes [A, C, D]; a root with no children is added itself.
     */
    private void loadObject3DElements(Object3D object3D, ArrayList<Object3D> objectElements) {
        Object3D data3D;
        int childrenCount = object3D.getNumChildren();
        if (childrenCount > 0) {
            for (int x = 0; x < childrenCount; x++) {
                data3D = object3D.getChildAt(x);
                loadObject3DElements(data3D, objectElements);
            }
        } else {
            objectElements.add(object3D);
        }
    }

    /**
     * Returns the largest bounding-box diagonal among the three groups; a missing group scores
     * -Float.MAX_VALUE and never wins, so main 4.0, no optional objects and image 2.5 give 4.0.
     */
    private float getCameraPosition(ArrayList<Object3D> objectElements, ArrayList<Object3D> optionalObjectElements,
                                    Object3D imgObject) {
        ArrayList<Object3D> imageObjects = new ArrayList<>();
        // The image object is wrapped in a one-element list to reuse the size routine; when it is
        // null that routine sees a null first element and returns the sentinel.
        imageObjects.add(imgObject);
        float mainSize = getMaxBoundingBoxSize(objectElements);
        float optionalSize = getMaxBoundingBoxSize(optionalObjectElements);
        float imageSize = getMaxBoundingBoxSize(imageObjects);
        imageObjects.clear();
        float max;
        max = (mainSize > optionalSize ? mainSize : optionalSize);
        max = (max > imageSize ? max : imageSize);
        return max;
    }

    /**
     * The diagonal is the distance between the box's max and min corners, e.g. min (0,0,0) and max
     * (3,4,0) give 5, and the largest over the list is returned; only a null list or a null first
     * element yields -Float.MAX_VALUE.
     */
    private float getMaxBoundingBoxSize(ArrayList<Object3D> objectElements) {
        int x;
        float dist, tempDist;
        if (objectElements == null || objectElements.get(0) == null) {
            return -Float.MAX_VALUE;
        }
        BoundingBox bBox;
        Object3D data3D;

        data3D = objectElements.get(0);
        bBox = data3D.getGeometry().getBoundingBox();
        dist = (float) bBox.getMax().distanceTo(bBox.getMin());

        for (x = 1; x < objectElements.size(); x++) {
            data3D = objectElements.get(x);
            bBox = data3D.getGeometry().getBoundingBox();
            tempDist = (float) bBox.getMax().distanceTo(bBox.getMin());
            if (tempDist > dist) {
                dist = tempDist;
            }
        }
        return dist;
    }

    /**
     * Combined range laid out as [minX, maxX, minY, maxY, minZ, maxZ]. Both inputs start at the
     * sentinels Double.MAX_VALUE for minimums and -Double.MAX_VALUE for maximums, which lose every
     * comparison, so a missing group does not affect the result; if every group is missing the
     * sentinels are returned.
     */
    private double[] getMinMaxXYZValue(ArrayList<Object3D> objectElements, ArrayList<Object3D> optionalObjectElements,
                                       ImageSquare imgObject) {
        double[] minMaxXYZ = new double[]{Double.MAX_VALUE, -Double.MAX_VALUE,
                Double.MAX_VALUE, -Double.MAX_VALUE,
                Double.MAX_VALUE, -Double.MAX_VALUE};
        double[] otherMinMaxXYZ = minMaxXYZ;
        if (objectElements != null) {
            minMaxXYZ = getMinMaxXYZValue(objectElements);
        }
        // Optional objects take precedence: the image square's bounds are used only when there is
        // no optional list, never together with it.
        if (optionalObjectElements != null) {
            otherMinMaxXYZ = getMinMaxXYZValue(optionalObjectElements);
        } else if (imgObject != null) {
            otherMinMaxXYZ = getMinMaxXYZValue(imgObject.getObject());
        }
        // Per-axis merge, e.g. main x in [-1, 2] and other x in [-3, 1] give minX -3 and maxX 2.
        double minX = (minMaxXYZ[0] < otherMinMaxXYZ[0] ? minMaxXYZ[0] : otherMinMaxXYZ[0]);
        double minY = (minMaxXYZ[2] < otherMinMaxXYZ[2] ? minMaxXYZ[2] : otherMinMaxXYZ[2]);
        double minZ = (minMaxXYZ[4] < otherMinMaxXYZ[4] ? minMaxXYZ[4] : otherMinMaxXYZ[4]);
        double maxX = (minMaxXYZ[1] > otherMinMaxXYZ[1] ? minMaxXYZ[1] : otherMinMaxXYZ[1]);
        double maxY = (minMaxXYZ[3] > otherMinMaxXYZ[3] ? minMaxXYZ[3] : otherMinMaxXYZ[3]);
        double maxZ = (minMaxXYZ[5] > otherMinMaxXYZ[5] ? minMaxXYZ[5] : otherMinMaxXYZ[5]);
        return new double[]{minX, maxX, minY, maxY, minZ, maxZ};
    }

    /**
     * Folds every object's box into the same six-slot layout; an empty list returns the sentinels
     * unchanged.
     */
    private double[] getMinMaxXYZValue(ArrayList<Object3D> objectElements) {
        double[] minMaxXYZ = new double[]{Double.MAX_VALUE, -Double.MAX_VALUE,
                Double.MAX_VALUE, -Double.MAX_VALUE,
                Double.MAX_VALUE, -Double.MAX_VALUE};
        BoundingBox bBox;

        for (Object3D data3D : objectElements) {
            bBox = data3D.getGeometry().getBoundingBox();

            if (bBox.getMin().x < minMaxXYZ[0]) {
                minMaxXYZ[0] = bBox.getMin().x;
            }
            if (bBox.getMax().x > minMaxXYZ[1]) {
                minMaxXYZ[1] = bBox.getMax().x;
            }

            if (bBox.getMin().y < minMaxXYZ[2]) {
                minMaxXYZ[2] = bBox.getMin().y;
            }
            if (bBox.getMax().y > minMaxXYZ[3]) {
                minMaxXYZ[3] = bBox.getMax().y;
            }

            if (bBox.getMin().z < minMaxXYZ[4]) {
                minMaxXYZ[4] = bBox.getMin().z;
            }
            if (bBox.getMax().z > minMaxXYZ[5]) {
                minMaxXYZ[5] = bBox.getMax().z;
            }
        }
        return minMaxXYZ;
    }

    /**
     * With a single box every comparison against the sentinels succeeds, so this copies that box's
     * corners into the six-slot layout.
     */
    private double[] getMinMaxXYZValue(Object3D object3D) {
        double[] minMaxXYZ = new double[]{Double.MAX_VALUE, -Double.MAX_VALUE,
                Double.MAX_VALUE, -Double.MAX_VALUE,
                Double.MAX_VALUE, -Double.MAX_VALUE};
        BoundingBox bBox;
        bBox = object3D.getGeometry().getBoundingBox();

        if (bBox.getMin().x < minMaxXYZ[0]) {
            minMaxXYZ[0] = bBox.getMin().x;
        }
        if (bBox.getMax().x > minMaxXYZ[1]) {
            minMaxXYZ[1] = bBox.getMax().x;
        }

        if (bBox.getMin().y < minMaxXYZ[2]) {
            minMaxXYZ[2] = bBox.getMin().y;
        }
        if (bBox.getMax().y > minMaxXYZ[3]) {
            minMaxXYZ[3] = bBox.getMax().y;
        }

        if (bBox.getMin().z < minMaxXYZ[4]) {
            minMaxXYZ[4] = bBox.getMin().z;
        }
        if (bBox.getMax().z > minMaxXYZ[5]) {
            minMaxXYZ[5] = bBox.getMax().z;
        }
        return minMaxXYZ;
    }

}
