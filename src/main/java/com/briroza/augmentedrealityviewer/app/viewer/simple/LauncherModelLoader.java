package com.briroza.augmentedrealityviewer.app.viewer.simple;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.briroza.augmentedrealityviewer.app.data.Data;
import com.briroza.augmentedrealityviewer.app.data.FFSData;
import com.briroza.augmentedrealityviewer.app.data.XMLData;
import com.briroza.augmentedrealityviewer.app.model.holder.ModelElements;
import com.briroza.augmentedrealityviewer.app.model.holder.ModelHolder;
import com.briroza.augmentedrealityviewer.app.model.loader.ModelLoaderTask;
import com.briroza.augmentedrealityviewer.app.utils.Key;
import com.briroza.augmentedrealityviewer.app.utils.Texture;
import com.briroza.augmentedrealityviewer.app.viewer.rendering.ImageSquare;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import lib.rajawali.Object3D;
import lib.rajawali.bounds.BoundingBox;
import lib.rajawali.materials.Material;
import lib.rajawali.materials.MaterialManager;
import lib.rajawali.materials.textures.ATexture;
import lib.rajawali.materials.textures.TextureManager;
import lib.rajawali.math.vector.Vector3;
import lib.rajawali.parser.LoaderOBJ;
import lib.rajawali.parser.ParsingException;
import lib.rajawali.renderer.RajawaliRenderer;

/**
 * This class is useful to load a model
 *
 */
class LauncherModelLoader {

    /**
     * True if it's the first data, otherwise it's the second data
     */
    private static boolean mfirstData;
    /**
     * Directory of the model file, used to resolve texture paths
     */
    private static String mRootPath;
    /**
     * True if a loaded object has an image texture
     */
    private static boolean mHasImageTexture;
    /**
     * Reference to the holder which contains the elements of one model
     */
    private static ModelElements mModelElements;

    /**
     * Clean the model furnished in the parameter
     *
     * @param firstModel True if the good holder is the first one
     */
    static void cleanModel(boolean firstModel) {
        // Selects which holder slot to reset and keeps it in the static field.
        if (firstModel)
            mModelElements = ModelHolder.getInstance().getFirstModel();
        else
            mModelElements = ModelHolder.getInstance().getSecondModel();

        // setChanged signals the holder only when the slot exists.
        if (mModelElements != null) {
            mModelElements.clearData();
            mModelElements.setChanged();
        }
    }

    /**
     * Load a model from a path intent
     *
     * @param path          The path of the model file
     * @param firstLauncher True if it's the first preference of launching the model loading,
     *                      otherwise it's the second
     */
    static void loadModelIntent(Activity activity, String path, boolean firstLauncher) {
        // Stored statically because computeObjFile later reads it when writing the obj file.
        mfirstData = firstLauncher;
        if (mfirstData)
            mModelElements = ModelHolder.getInstance().getFirstModel();
        else
            mModelElements = ModelHolder.getInstance().getSecondModel();

        //Clear firstly the model
        if (mModelElements != null) {
            mModelElements.clearData();
        }

        //Then create the loading task
        ModelLoaderTask mLoader = new ModelLoaderTask(mfirstData, null, null, null, null);

        //The root path is necessary to know where to find the textures
        mRootPath = path.substring(0, path.lastIndexOf('/'));

        //Then parse the model file
        loadFile(activity, mLoader, path);
        // This runs even when loading failed, since the loaders only log their exceptions.
        // It also requires the holder slot to be non-null.
        mModelElements.setChanged();
    }

    /**
     * Check the extension of the furnished path and load it
     * according to this extension
     *
     * @param activity The activity which called this functions
     * @param loader   The loading task which will be executed
     * @param path     The path of the model file
     */
    private static void loadFile(Activity activity, ModelLoaderTask loader, String path) {
        RajawaliRenderer renderer = new RajawaliRenderer(activity);

        // Both managers must be bound to the renderer before any loader creates textures or
        // materials.
        TextureManager.getInstance().registerRenderer(renderer);
        MaterialManager.getInstance().registerRenderer(renderer);

        // Any extension other than .obj or .xml, in any letter case, is treated as an ffs file.
        if (path.toLowerCase().endsWith(".obj")) {
            loadObjFile(loader, path, renderer);
        } else if (path.toLowerCase().endsWith(".xml")) {
            loadXMLFile(activity, loader, path, renderer);
        } else {
            loadFFSFile(activity, loader, path, renderer);
        }
    }

    /**
     * Load a .obj file and set all its element (object3D and texture)
     * to the modelelement
     *
     * @param loader   The loading task
     * @param path     The path of the file
     * @param renderer A renderer
     */
    private static void loadObjFile(ModelLoaderTask loader, String path, RajawaliRenderer renderer) {
        LoaderOBJ objLoader;

        try {
            objLoader = new LoaderOBJ(renderer, path);

            /* Initialization of list object3D */
            ArrayList<Object3D> objects = new ArrayList<>();
            /* Initialization of list texture */
            ArrayList<Texture> assets;

            /* Parsing of obj file */
            if (objLoader.parse(loader) == null)
                return;

            /* Recovery of all object3D inside this object3D
               and their textures inside of an array list */
            loadObject3DElements(objLoader.getParsedObject(), objects);
            assets = loadTextureFrom(objects, mRootPath);

            /* Check if a texture is found, if not search a texture according to same
             * name of the obj file */
            if (!mHasImageTexture) {
                // The image is looked up next to the obj file with the same base name. For
                // example, /a/b/car.obj is checked as /a/b/car.png, then .jpg, then .jpeg.
                String imagePath = path.substring(0, path.lastIndexOf("."));

                String[] extensions = {".png", ".jpg", ".jpeg"};

                // The search has no break, so when several images exist, the last match in this
                // order wins: .jpeg over .jpg over .png. The found image replaces every texture
                // collected so far with a single one.
                for (String extension : extensions) {
                    File file = new File(imagePath + extension);
                    if (file.exists()) {
                        assets = new ArrayList<>();
                        assets.add(Texture.loadTextureFromSdCard(file.getAbsolutePath()));
                    }
                }
            }

            /* Compute the centroid, the max bounding box size and the range min max X Y Z
             * of the model */
            Vector3 centroid = getCentroidOf(objects, null, null);
            float maxBoundingBoxSize = getCameraPosition(objects, null, null);
            double[] rangeMinMaxXYZ = getMinMaxXYZValue(objects, null, null);

            /* At the end set every element to model element */
            mModelElements.clearData();
            mModelElements.setMainObject(objects);
            mModelElements.setMainObjectTexture(assets);
            mModelElements.setFileName(path.substring(path.lastIndexOf("/") + 1));
            mModelElements.setCentroid(centroid);
            mModelElements.setCameraPosition(maxBoundingBoxSize);
            mModelElements.setMinMaxXYZ(rangeMinMaxXYZ);

        } catch (ParsingException ex) {
            Log.e("LauncherModelLoader", "Loading failed: " + path, ex);
        }
    }

    /**
     * Load a .xml file and set all its element (object3D and texture)
     * to the modelelement
     *
     * @param activity The application activity
     * @param loader   The loading task
     * @param path     The path of the file
     * @param renderer A renderer
     */
    private static void loadXMLFile(Activity activity, ModelLoaderTask loader, String path,
                                    RajawaliRenderer renderer) {
        LoaderOBJ objLoader;
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            ArrayList<Texture> assets;
            ArrayList<Object3D> optionalObjects;
            ImageSquare imageSquare = null;
            ArrayList<Texture> optionalAsset = null;
            ArrayList<Object3D> objects;
            Texture colorMire;

            /* Initialization of list object3D of parent model */
            objects = new ArrayList<>();

            //TODO Faire remarque que seul deux objets peuvent etre traites
            String objName = "object_";
            // The generated obj name depends on which holder slot is being filled: object_1.obj
            // for the first model, object_2.obj otherwise. This keeps the two models from
            // overwriting each other's file.
            if (mModelElements.equals(ModelHolder.getInstance().getFirstModel()))
                objName += "1";
            else
                objName += "2";
            objName += ".obj";

            /* URL (Universal Resource Locator) */
            URL xmlURL = new File(path).toURI().toURL();
            URL objURL = new File(activity.getFilesDir(), objName).toURI().toURL();

            objLoader = new LoaderOBJ(renderer, objURL.getFile());
            XMLData data = new XMLData(xmlURL);
            // The obj file is written from the xml data before the loader parses it. The loader
            // was only given the path, so this call must come before parse.
            computeObjFile(activity, data, objURL);

            /* Parsing of obj file */
            if (objLoader.parse(loader) == null)
                return;
            loadObject3DElements(objLoader.getParsedObject(), objects);

            /*
            If the xml file contains an optional image, the are two possibilities
            => Square Image 3D
            => 3D images
             */
            String obj3DPath = data.getXml().getObj3DPath();
            // A second obj path in the xml selects the 3D-image case. Without it, the square-image
            // case is used instead.
            if (obj3DPath != null) {
                optionalObjects = new ArrayList<>();
                objLoader = new LoaderOBJ(renderer, mRootPath + "/" + obj3DPath);

                /* Parse of the second obj file */
                if (objLoader.parse(loader) == null)
                    return;
                loadObject3DElements(objLoader.getParsedObject(), optionalObjects);
            } else {
                optionalObjects = null;
            }

            /* -------------- */
            /* TEXTURE CASCAD */
            /* -------------- */

            /* Load the color texture of the parent model */
            assets = new ArrayList<>();
            // The stored preference indexes Key.ID_COLOR_MIRE. Index 0 is used when nothing is
            // stored.
            int colorMirePreference = preferences.getInt("color_mire_preference", 0);
            colorMire = Texture.loadTextureFromDrawable(
                    activity.getDrawable(Key.ID_COLOR_MIRE[colorMirePreference]));
            assets.add(colorMire);

            /* If there is several second object then load their texture
              => Into 3D Image case */
            if (optionalObjects != null) {
                optionalAsset = loadTextureFrom(optionalObjects, mRootPath);

                if (!mHasImageTexture) {
                    String image3D = data.getXml().getObj3DImg(); //The path of the image

                    if (image3D == null) {
                        //Try to check for a object with the same name
                        String imagePath = path.substring(0, path.lastIndexOf("."));
                        String[] extensions = {".png", ".jpg", ".jpeg"};
                        for (String extension : extensions) {
                            File file = new File(imagePath + extension);
                            if (file.exists()) {
                                optionalAsset = new ArrayList<>();
                                // One copy of the same image is loaded per optional object,
                                // keeping the texture list as long as the object list. The break
                                // keeps the first extension that matches.
                                for (int i = 0; i < optionalObjects.size(); i++)
                                    optionalAsset.add(Texture.loadTextureFromSdCard(file.getAbsolutePath()));

                                break;
                            }
                        }
                    } else {
                        optionalAsset = new ArrayList<>();

                        // Each optional object gets its own load of the image named in the xml,
                        // resolved against the model directory.
                        for (int i = 0; i < optionalObjects.size(); i++) {
                            Texture newTexture = Texture.loadTextureFromSdCard(mRootPath + "/" + image3D);
                            optionalAsset.add(newTexture);
                        }
                    }
                }

                /* If there is an optional image then Square Image 3D case
                   => load the 3D image as texture
                 */
            } else {
                imageSquare = ImageSquare.createImage(data, activity);
            }

            /* -------------- */
            /* TEXTURE CASCAD */
            /* -------------- */

            Object3D imageSquareObject3D = null;
            if (imageSquare != null)
                imageSquareObject3D = imageSquare.getObject();

            Vector3 centroid = getCentroidOf(objects, optionalObjects, imageSquareObject3D);
            float maxBoundingBoxSize = getCameraPosition(objects, optionalObjects, imageSquareObject3D);
            double[] rangeMinMaxXYZ = getMinMaxXYZValue(objects, optionalObjects, imageSquare);

            /* At the end set every element to model element */
            mModelElements.clearData();
            mModelElements.setData(data);
            mModelElements.setMainObject(objects);
            mModelElements.setMainObjectTexture(assets);
            mModelElements.setOptionalObject(optionalObjects);
            mModelElements.setOptionalObjectTexture(optionalAsset);
            mModelElements.setFileName(path.substring(path.lastIndexOf("/") + 1));
            mModelElements.setCentroid(centroid);
            mModelElements.setImageSquare(imageSquare);
            mModelElements.setObjURL(objURL);
            mModelElements.setCameraPosition(maxBoundingBoxSize);
            // Definition ratios are set to -1 and the current ratio to 1 for a freshly loaded
            // model.
            mModelElements.setMediumDefinitionRatio(-1);
            mModelElements.setLowDefinitionRatio(-1);
            mModelElements.setCurrentRatioValue(1);
            mModelElements.setMinMaxXYZ(rangeMinMaxXYZ);
            // Read back through getData, so this relies on setData above having run.
            mModelElements.setRadiusOffsetValue(mModelElements.getData().getRadiusOffset());

        } catch (Exception e) {
            Log.e("LauncherModelLoader", "Loading failed: " + path, e);
        }
    }

    /**
     * Load a .ffs file and set all its element (object3D and texture)
     * to the modelelement
     *
     * @param activity The application activity
     * @param loader   The loading task
     * @param path     The path of the file
     * @param renderer A renderer
     */
    private static void loadFFSFile(Activity activity, ModelLoaderTask loader, String path, RajawaliRenderer renderer) {
        LoaderOBJ objLoader;

        try {
            URL objURL;
            ArrayList<Object3D> objects;
            ArrayList<Texture> textures;

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);

            /* Initialization of list object3D of parent model */
            objects = new ArrayList<>();

            String objName = "object_";
            if (mModelElements.equals(ModelHolder.getInstance().getFirstModel()))
                objName += "1";
            else
                objName += "2";
            objName += ".obj";

            /* URL (Universal Resource Locator) */
            objURL = new File(activity.getFilesDir(), objName).toURI().toURL();

            objLoader = new LoaderOBJ(renderer, objURL.getFile());
            FFSData data = new FFSData(path, 300.0);
            // As with xml, the obj file must be generated from the ffs data before parsing.
            computeObjFile(activity, data, objURL);

            /* Parsing of obj file */
            if (objLoader.parse(loader) == null)
                return;
            loadObject3DElements(objLoader.getParsedObject(), objects);

            textures = new ArrayList<>();
            int colorMirePreference = preferences.getInt("color_mire_preference", 0);
            Texture colorMire = Texture.loadTextureFromDrawable(
                    activity.getDrawable(Key.ID_COLOR_MIRE[colorMirePreference]));
            textures.add(colorMire);

            Vector3 centroid = getCentroidOf(objects, null, null);
            float maxBoundingBoxSize = getCameraPosition(objects, null, null);
            double[] rangeMinMaxXYZ = getMinMaxXYZValue(objects, null, null);

            /* At the end set every element to model element */
            mModelElements.clearData();
            mModelElements.setData(data);
            mModelElements.setMainObject(objects);
            mModelElements.setMainObjectTexture(textures);
            mModelElements.setFileName(path.substring(path.lastIndexOf("/") + 1));
            mModelElements.setCentroid(centroid);
            mModelElements.setObjURL(objURL);
            mModelElements.setCameraPosition(maxBoundingBoxSize);
            mModelElements.setMediumDefinitionRatio(-1);
            mModelElements.setLowDefinitionRatio(-1);
            mModelElements.setCurrentRatioValue(1);
            mModelElements.setMinMaxXYZ(rangeMinMaxXYZ);
            mModelElements.setRadiusOffsetValue(mModelElements.getData().getRadiusOffset());

        } catch (Exception e) {
            Log.e("LauncherModelLoader", "Loading failed: " + path, e);
        }
    }

    /**
     * Write the data into the obj file, using the radius offset from
     * the preferences when its edition is enabled
     */
    private static void computeObjFile(Activity activity, Data data, URL objURL) {
        double radiusValue = data.getDefaultRadiusOffset();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        double multiplier;
        multiplier = 20;

        // For 3D measures the multiplier drops from 20 to 2.
        if (data.is3DMeasures())
            multiplier /= 10;

        // When radius editing is enabled, the value the user saved overrides the data's default
        // radius. The default is the fallback when no value is saved.
        if (preferences.getBoolean("enable_radius_edit_text", false)) {
            radiusValue = preferences.contains("radius_edit_text_value") ? preferences.getInt("radius_edit_text_value", 0) : radiusValue;
        }
        data.writeDataToObj(mfirstData, objURL, 0, 1, multiplier,
                0.0, radiusValue, false, 0, 180);
    }

    /**
     * Creation and furnish of texture to array list object
     *
     * @param objects The list of object3D
     * @return An array list of texture as long as the object3d
     */
    private static ArrayList<Texture> loadTextureFrom(ArrayList<Object3D> objects,
                                                      String path) {
        // Reset on every call, so the flag reflects only the most recent list passed in. Callers
        // must read it straight after calling this method.
        mHasImageTexture = false;
        ArrayList<Texture> assets = new ArrayList<>();
        // Objects with no material get no entry, so the result can be shorter than the object list
        // and indexes may no longer line up.
        for (Object3D object : objects) {
            Material material = object.getMaterial();
            if (material != null) {
                ArrayList<ATexture> textures = material.getTextureList();
                if (!textures.isEmpty()) {
                    Texture texture = Texture.loadTextureFromSdCard(
                            path + "/" + textures.get(0).getTextureName());
                    assets.add(texture);
                    mHasImageTexture = true;
                } else {
                    // A material with no texture becomes a 1x1 texture of its flat colour.
                    int[] color = new int[]{material.getColor()};
                    assets.add(Texture.loadTextureFromIntBuffer(color, 1, 1));
                }
            }
        }
        return assets;
    }

    /**
     * Add every child of an Object3D in a list
     * in recursive
     *
     * @param rootObject The parent object which will be scanned
     * @param objects    The list to which the children will be added
     */
    private static void loadObject3DElements(Object3D rootObject, ArrayList<Object3D> objects) {
        int numChildren = rootObject.getNumChildren();

        // Only leaf objects are collected; a parent with children is replaced by its descendants.
        if (numChildren > 0) {
            for (int i = 0; i < numChildren; ++i) {
                Object3D obj = rootObject.getChildAt(i);
                loadObject3DElements(obj, objects);
            }
        } else {
            objects.add(rootObject);
        }
    }

    /**
     * Compute the centroid of three Object3D lists
     * if a list is null it will not be computed
     *
     * @param mainObject     The object 3D parent
     * @param optionalObject The optional object 3D
     * @return A vector containing the x y z coordinates of the centroid
     */
    private static Vector3 getCentroidOf(ArrayList<Object3D> mainObject,
                                         ArrayList<Object3D> optionalObject,
                                         Object3D image3D) {

        Vector3 allObjectCentroid = new Vector3();

        /* First get the centroid of the main object */
        Vector3 centroidMainObject = getCentroid(mainObject);
        int count = 0;
        if (centroidMainObject != null) {
            allObjectCentroid.add(centroidMainObject);
            count++;
        }

        /* Then make an addition with the centroid
         * of the optional object */
        Vector3 centroidOptionalObject = getCentroid(optionalObject);

        if (centroidOptionalObject != null) {
            allObjectCentroid.add(centroidOptionalObject);
            count++;
        }

        /* Finaly an addition with the current centroid
         * and the optional object 3D */
        Vector3 centroidImage3D = getCentroid(image3D);

        if (centroidImage3D != null) {
            allObjectCentroid.add(centroidImage3D);
            count++;
        }

        // Dividing by the number of groups that exist averages each group's centroid with equal
        // weight, whatever its object count. Two groups centred at x=0 and x=10 give x=5, even if
        // one group holds ten objects. When all three groups are null, count is zero.
        allObjectCentroid.divide(count);
        return allObjectCentroid;
    }

    /**
     * Compute the centroid of an list of object
     *
     * @param objects A list of object3d
     * @return A new vector containing the coordonates
     * x y x of the centroid
     */
    private static Vector3 getCentroid(ArrayList<Object3D> objects) {
        if (objects != null) {
            Vector3[][] allBoxPoints = new Vector3[objects.size()][8];
            Vector3 centroid = new Vector3();

            for (int i = 0; i < allBoxPoints.length; i++) {
                for (int j = 0; j < allBoxPoints[0].length; j++) {
                    allBoxPoints[i][j] = new Vector3();
                }
            }

            /* Retrieve all box points */
            for (int i = 0; i < allBoxPoints.length; i++) {
                BoundingBox boundingBox = objects.get(i).getGeometry().getBoundingBox();
                calculatePoints(allBoxPoints[i], boundingBox.getMin(), boundingBox.getMax());
            }

            /* Make their sum */
            for (Vector3[] allBoxPoint : allBoxPoints) {
                for (Vector3 vector : allBoxPoint) {
                    centroid.add(vector);
                }
            }
            // Every one of the 8 corners of every box is weighted equally, so this is the mean of
            // the box centres. It reads allBoxPoints[0], which needs at least one object.
            centroid.divide(allBoxPoints.length * allBoxPoints[0].length);
            return centroid;

        }
        return null;
    }

    private static Vector3 getCentroid(Object3D object) {
        if (object != null) {
            Vector3[] boxPoints = new Vector3[8];
            Vector3 centroid = new Vector3();

            for (int i = 0; i < 8; i++) {
                boxPoints[i] = new Vector3();
            }

            /* Retrieve all box points */
            BoundingBox boundingBox = object.getGeometry().getBoundingBox();
            calculatePoints(boxPoints, boundingBox.getMin(), boundingBox.getMax());

            /* Make their sum */
            for (int i = 0; i < 8; i++) {
                centroid.add(boxPoints[i]);
            }
            centroid.divide(8);
            return centroid;
        }
        return null;
    }

    /**
     * Compute and set the coordonates of every point
     * of an bounding box according in function of a
     * minimun and maximun point
     *
     * @param boxPoints The array which will contains
     *                  every point of a bounding box
     * @param min       The lowest point
     * @param max       The highest point
     */
    private static void calculatePoints(Vector3[] boxPoints, Vector3 min, Vector3 max) {
        // Corners 0 to 3 lie on the min.y face and 4 to 7 on the max.y face.
        boxPoints[0].setAll(min.x, min.y, min.z);
        boxPoints[1].setAll(min.x, min.y, max.z);
        boxPoints[2].setAll(max.x, min.y, max.z);
        boxPoints[3].setAll(max.x, min.y, min.z);
        boxPoints[4].setAll(min.x, max.y, min.z);
        boxPoints[5].setAll(min.x, max.y, max.z);
        boxPoints[6].setAll(max.x, max.y, max.z);
        boxPoints[7].setAll(max.x, max.y, min.z);
    }

    /**
     * Calculate the max size of a bounding box
     *
     * @param mainObject     The main object3D
     * @param optionalObject The optional object 3D
     * @return the greater distance between the bounding box
     * and all of the object3D
     */
    private static float getCameraPosition(ArrayList<Object3D> mainObject,
                                           ArrayList<Object3D> optionalObject,
                                           Object3D image3D) {
        ArrayList<Object3D> object3DS = new ArrayList<>();
        // The single image object is wrapped in a list so it can reuse getMaxBoundingBoxSize. A
        // null image3D yields a list holding null, which that method treats as absent.
        object3DS.add(image3D);

        float mainBoundingBoxSize = getMaxBoundingBoxSize(mainObject);
        float optionalBoundingBoxSize = getMaxBoundingBoxSize(optionalObject);
        float imageBoundingBoxSize = getMaxBoundingBoxSize(object3DS);
        object3DS.clear();

        // The result is the largest bounding-box diagonal across all groups. A box from (0,0,0) to
        // (3,4,0) gives 5.
        return Math.max(mainBoundingBoxSize, Math.max(optionalBoundingBoxSize, imageBoundingBoxSize));
    }

    /**
     * Compute the maximun bounding box of a list of object
     *
     * @param objects A list of object3d
     * @return The max bounding box size
     */
    private static float getMaxBoundingBoxSize(ArrayList<Object3D> objects) {
        // Returns -Float.MAX_VALUE for a null list or a null first element, so that group can
        // never win the Math.max in getCameraPosition. This is what lets a null image3D be wrapped
        // in a one-element list without failing.
        if (objects != null && objects.get(0) != null) {
            BoundingBox boundingBox = objects.get(0).getGeometry().getBoundingBox();
            // The size is the length of the box diagonal, the distance from the min corner to the
            // max corner.
            float max = (float) boundingBox.getMax().distanceTo(boundingBox.getMin());

            for (int i = 1; i < objects.size(); i++) {
                boundingBox = objects.get(i).getGeometry().getBoundingBox();
                float temp = (float) boundingBox.getMax().distanceTo(boundingBox.getMin());
                if (temp > max)
                    max = temp;
            }
            return max;
        }

        return -Float.MAX_VALUE;
    }

    /**
     * Compute the min and max XYZ of the given object3d
     *
     * @param mainObject     The principal list of object3d
     * @param optionalObject The optional list of object 3d
     * @param imageSquare    The optional square image
     * @return An array as long as 6 containing in the
     * correct order minX maxX minY maxY minZ maxZ
     */
    private static double[] getMinMaxXYZValue(ArrayList<Object3D> mainObject,
                                              ArrayList<Object3D> optionalObject,
                                              ImageSquare imageSquare) {

        /* Double min and max array */
        double[] minMaxXYZOfRange, minMaxXYZOfMainObjects,
                minMaxXYZOfOptionalObjects;

        // Starting each slot at its opposite extreme means an absent group leaves the other
        // group's values unchanged after the Math.min and Math.max merge. If both groups are
        // absent, the result keeps these extremes.
        minMaxXYZOfMainObjects = new double[]{Double.MAX_VALUE, -Double.MAX_VALUE,
                Double.MAX_VALUE, -Double.MAX_VALUE,
                Double.MAX_VALUE, -Double.MAX_VALUE};
        minMaxXYZOfOptionalObjects = new double[]{Double.MAX_VALUE, -Double.MAX_VALUE,
                Double.MAX_VALUE, -Double.MAX_VALUE,
                Double.MAX_VALUE, -Double.MAX_VALUE};

        if (mainObject != null) {
            /* Get the min and max of the range of the main object */
            minMaxXYZOfMainObjects = getMinMaxXYZValue(mainObject);
        }

        // A square image is only measured when there are no optional objects, so the two never
        // combine into the range.
        if (optionalObject != null) {
            /* Get the min and max of the range of the optional objects */
            minMaxXYZOfOptionalObjects = getMinMaxXYZValue(optionalObject);
        } else if (imageSquare != null) {
            /* Get the min and max of the range of the image square */
            minMaxXYZOfOptionalObjects = getMinMaxXYZValue(imageSquare.getObject());
        }

        /* Compute the global max and min */
        minMaxXYZOfRange = new double[]{
                Math.min(minMaxXYZOfMainObjects[0], minMaxXYZOfOptionalObjects[0]),
                Math.max(minMaxXYZOfMainObjects[1], minMaxXYZOfOptionalObjects[1]),
                Math.min(minMaxXYZOfMainObjects[2], minMaxXYZOfOptionalObjects[2]),
                Math.max(minMaxXYZOfMainObjects[3], minMaxXYZOfOptionalObjects[3]),
                Math.min(minMaxXYZOfMainObjects[4], minMaxXYZOfOptionalObjects[4]),
                Math.max(minMaxXYZOfMainObjects[5], minMaxXYZOfOptionalObjects[5])
        };

        return minMaxXYZOfRange;
    }

    /**
     * Compute the min and max XYZ of an list of object
     *
     * @param objects The list of object3d
     * @return An array as long as 6 containing in the
     * correct order minX maxX minY maxY minZ maxZ
     */
    private static double[] getMinMaxXYZValue(ArrayList<Object3D> objects) {
        /* Initialize max and min */
        double[] objectsMinMaxValues = new double[]{Double.MAX_VALUE, -Double.MAX_VALUE,
                Double.MAX_VALUE, -Double.MAX_VALUE,
                Double.MAX_VALUE, -Double.MAX_VALUE};

        for (Object3D object : objects) {
            BoundingBox box = object.getGeometry().getBoundingBox();

            if (box.getMin().x < objectsMinMaxValues[0])
                objectsMinMaxValues[0] = box.getMin().x;

            if (box.getMax().x > objectsMinMaxValues[1])
                objectsMinMaxValues[1] = box.getMax().x;

            if (box.getMin().y < objectsMinMaxValues[2])
                objectsMinMaxValues[2] = box.getMin().y;

            if (box.getMax().y > objectsMinMaxValues[3])
                objectsMinMaxValues[3] = box.getMax().y;

            if (box.getMin().z < objectsMinMaxValues[4])
                objectsMinMaxValues[4] = box.getMin().z;

            if (box.getMax().z > objectsMinMaxValues[5])
                objectsMinMaxValues[5] = box.getMax().z;
        }

        return objectsMinMaxValues;
    }

    /**
     * Compute the min and max XYZ of an Object3D
     *
     * @param object A object3D
     * @return An array as long as 6 containing in the
     * correct order minX maxX minY maxY minZ maxZ
     */
    private static double[] getMinMaxXYZValue(Object3D object) {
        /* Initialize max and min */
        double[] objectsMinMaxValues = new double[]{Double.MAX_VALUE, -Double.MAX_VALUE,
                Double.MAX_VALUE, -Double.MAX_VALUE,
                Double.MAX_VALUE, -Double.MAX_VALUE};

        BoundingBox box = object.getGeometry().getBoundingBox();

        if (box.getMin().x < objectsMinMaxValues[0])
            objectsMinMaxValues[0] = box.getMin().x;

        if (box.getMax().x > objectsMinMaxValues[1])
            objectsMinMaxValues[1] = box.getMax().x;

        if (box.getMin().y < objectsMinMaxValues[2])
            objectsMinMaxValues[2] = box.getMin().y;

        if (box.getMax().y > objectsMinMaxValues[3])
            objectsMinMaxValues[3] = box.getMax().y;

        if (box.getMin().z < objectsMinMaxValues[4])
            objectsMinMaxValues[4] = box.getMin().z;

        if (box.getMax().z > objectsMinMaxValues[5])
            objectsMinMaxValues[5] = box.getMax().z;

        return objectsMinMaxValues;
    }
}
