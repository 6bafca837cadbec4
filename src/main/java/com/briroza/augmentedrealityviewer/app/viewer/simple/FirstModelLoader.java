package com.briroza.augmentedrealityviewer.app.viewer.simple;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
 * FirstModelLoader manage the loading of the file defined in the first package of assets into the Model holder.
 * Several tricks are realized to load ffs or xml files.
 */

public class FirstModelLoader {

    private static final String MODEL_INTRO_FILE_NAME = "default.obj";

    // Elements
    private static ModelElements mModelElements;
    private static Activity mActivity;
    private static ModelLoaderTask mDummyTask;

    // Data
    private static String mRootPath;
    private static int mMediumRatio, mLowRatio;
    private static boolean mHasImageTexture;
    private static boolean mLoadingFailed;

    /**
     * Load model into Model holder
     *
     * @param activity activity
     * @return true if loading failed
     */
    public static boolean loadModel(Activity activity) {
        mModelElements = ModelHolder.getInstance().getFirstModel();
        mActivity = activity;
        mLoadingFailed = false;
        // A single placeholder task is shared by every parse in this class.
        mDummyTask = new ModelLoaderTask(true, null, null, null, null);
        initializeFiles();
        // default.obj ends in .obj, so loadFile goes to loadObjFile.
        loadFile(mRootPath + "/" + MODEL_INTRO_FILE_NAME);
        // Removes cache files
        deleteRecursive(new File(mRootPath));
        // setChanged is called even on failure; the return value tells callers whether the holder
        // was refilled.
        mModelElements.setChanged();
        return mLoadingFailed;
    }

    /**
     * Copies the first model in the cache
     */
    private static void initializeFiles() {
        // Defines external files path
        mRootPath = mActivity.getCacheDir().getAbsolutePath() + "/FirstModel";
        // The assets from "model_intro" are copied flat into this folder, which is why loadFile
        // finds default.obj at its top level.
        new File(mRootPath).mkdirs();
        createFilesIn(mRootPath, "model_intro");
    }

    /**
     * Create files from an assets folder.
     *
     * @param directoryPath external files path
     * @param directoryName assets folder to copy
     * @return true if the assets have successfully been created
     */
    private static boolean createFilesIn(String directoryPath, String directoryName) {
        InputStream inputStream;
        OutputStream outputStream;
        try {
            // Files are overwritten by name. Any IOException stops the copy and returns false, and
            // the streams of that file are closed.
            for (String fileName : mActivity.getAssets().list(directoryName)) {
                inputStream = mActivity.getAssets().open(directoryName + "/" + fileName);
                try {
                    File asset = new File(directoryPath, fileName);
                    outputStream = new FileOutputStream(asset);
                    try {
                        copyFile(inputStream, outputStream);
                        outputStream.flush();
                    } finally {
                        outputStream.close();
                    }
                } finally {
                    inputStream.close();
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies a file from one entry to the other
     *
     * @param inputStream first stream
     * @param outputStream second stream
     * @throws IOException
     */
    private static void copyFile(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        // read returns -1 at end of stream; only the bytes read are written, so a short last chunk
        // copies exactly.
        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
        }
    }

    /**
     * Deletes an entire content of a directory
     *
     * @param file file to delete
     */
    private static void deleteRecursive(File file) {
        if (file.isDirectory()) {
            // Children are deleted first, because File.delete fails on a non-empty directory.
            for (File child : file.listFiles()) {
                deleteRecursive(child);
            }
        }
        // A failed delete is ignored.
        file.delete();
    }

    /**
     * Load a file and choose the right loading method depending on extension
     * <p/>
     * Creates a record and load a file w/wo textures
     *
     * @param filePath file path of the files to load
     */
    private static void loadFile(String filePath) {
        // A fresh renderer per load is registered with both managers before parsing, since the
        // loaders create textures and materials through it.
        RajawaliRenderer renderer = new RajawaliRenderer(mActivity);
        TextureManager.getInstance().registerRenderer(renderer);
        MaterialManager.getInstance().registerRenderer(renderer);
        // Any path that is neither .obj nor .xml is treated as ffs.
        if (filePath.endsWith(".obj"))
            loadObjFile(filePath, renderer);
        else if (filePath.endsWith(".xml"))
            loadXMLFile(filePath, renderer);
        else
            loadFFSFile(filePath, renderer);
    }

    /**
     * Method to decode an usual obj file
     *
     * @param filePath path of the file
     * @param renderer renderer
     */
    private static void loadObjFile(String filePath, RajawaliRenderer renderer) {
        ArrayList<Object3D> mainObjects = new ArrayList<>();
        ArrayList<Texture> mainObjectTextures = null;
        LoaderOBJ loaderOBJ;
        Vector3 centroid;
        Texture texture;
        double[] minMaxXYZ;
        float cameraPosition;
        try {
            loaderOBJ = new LoaderOBJ(renderer, filePath);
            // A null parse result counts as a failure; the holder keeps its previous contents.
            if (loaderOBJ.parse(mDummyTask) != null) {
                loadObject3DElements(loaderOBJ.getParsedObject(), mainObjects);
                mainObjectTextures = loadTextureFrom(mainObjects, mRootPath);
                // If no texture has been loaded, we seek for an image with same name
                if (!mHasImageTexture) {
                    String shortFileName = filePath.substring(0, filePath.lastIndexOf("."));
                    String[] extensions = {".png", ".jpg", ".jpeg"};
                    // There is no break, so when several image files exist the last one found
                    // (.png, then .jpg, then .jpeg) wins and replaces the earlier list.
                    for (String extension : extensions) {
                        File image = new File(shortFileName + extension);
                        if (image.exists()) {
                            mainObjectTextures = new ArrayList<>();
                            texture = Texture.loadTextureFromSdCard(image.getAbsolutePath());
                            mainObjectTextures.add(texture);
                        }
                    }
                }
                // Computations
                centroid = getCentroidOf(mainObjects, null, null);
                cameraPosition = getCameraPosition(mainObjects, null, null);
                minMaxXYZ = getMinMaxXYZValue(mainObjects, null, null);
                // Send to holder
                mModelElements.clearData();
                mModelElements.setMainObject(mainObjects);
                mModelElements.setMainObjectTexture(mainObjectTextures);
                mModelElements.setFileName(filePath.substring(filePath.lastIndexOf("/") + 1));
                mModelElements.setCentroid(centroid);
                mModelElements.setCameraPosition(cameraPosition);
                mModelElements.setMinMaxXYZ(minMaxXYZ);
            } else {
                mLoadingFailed = true;
            }
        } catch (ParsingException e) {
            mLoadingFailed = true;
        }
    }

    /**
     * Method to decode an usual xml file
     *
     * @param filePath path of the file
     * @param renderer renderer
     */
    private static void loadXMLFile(String filePath, RajawaliRenderer renderer) {
        ArrayList<Object3D> mainObjects, optionalObjects = null;
        ArrayList<Texture> mainObjectTextures = null, optionalObjectTextures = null;
        Object3D imageObject = null;
        URL xmlURL, objURL;
        XMLData xmlData;
        ImageSquare imageSquare = null;
        LoaderOBJ loaderOBJ;
        Vector3 centroid;
        float cameraPosition;
        double[] minMaxXYZ;
        try {
            // Gets SharedPreferences
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
            // Index 1 when filling the first model and 2 otherwise, so the two model slots write
            // to different obj files.
            String file = "object_" + (mModelElements.equals(ModelHolder.getInstance().getFirstModel()) ? 1 : 2) + ".obj";
            // URL building
            xmlURL = new File(filePath).toURI().toURL();
            objURL = new File(mActivity.getFilesDir(), file).toURI().toURL();
            // The loader is built on objURL before computeObjFile writes that file; parse runs
            // after the write, so this order must be kept.
            loaderOBJ = new LoaderOBJ(renderer, objURL.getFile());
            mainObjects = new ArrayList<>();
            // XMLData management
            xmlData = new XMLData(xmlURL);
            computeObjFile(xmlData, objURL);
            // Parsing XML and loading object
            if (loaderOBJ.parse(mDummyTask) != null) {
                // Loads first object
                loadObject3DElements(loaderOBJ.getParsedObject(), mainObjects);
                // Gets the optional object if found
                String obj3DPath = xmlData.getXml().getObj3DPath();
                // A failed parse of the optional object stops the whole load and leaves the holder
                // unchanged.
                if (obj3DPath != null) {
                    optionalObjects = new ArrayList<>();
                    loaderOBJ = new LoaderOBJ(renderer, mRootPath + "/" + obj3DPath);
                    if (loaderOBJ.parse(mDummyTask) != null) {
                        loadObject3DElements(loaderOBJ.getParsedObject(), optionalObjects);
                    } else {
                        mLoadingFailed = true;
                        return;
                    }
                }
                // Loads the main texture from color mire
                mainObjectTextures = new ArrayList<>();
                // The main object always uses the chosen color mire; the preference value is an
                // index into Key.ID_COLOR_MIRE and defaults to 0.
                mainObjectTextures.add(Texture.loadTextureFromDrawable(
                        mActivity.getDrawable(Key.ID_COLOR_MIRE[sharedPreferences.getInt("color_mire_preference", 0)])));
                // Loads optional texture
                if (optionalObjects != null) {
                    optionalObjectTextures = loadTextureFrom(optionalObjects, mRootPath);
                    // If no texture has been loaded, we seek for an image with same name
                    if (!mHasImageTexture) {
                        String obj3DImg = xmlData.getXml().getObj3DImg();
                        if (obj3DImg == null) {
                            String shortFileName = filePath.substring(0, filePath.lastIndexOf("."));
                            String[] extensions = {".png", ".jpg", ".jpeg"};
                            for (String extension : extensions) {
                                File image = new File(shortFileName + extension);
                                if (image.exists()) {
                                    optionalObjectTextures = new ArrayList<>();
                                    for (int i = 0; i < optionalObjects.size(); i++) {
                                        optionalObjectTextures.add(Texture.loadTextureFromSdCard(image.getAbsolutePath()));
                                    }
                                    // Only the first existing extension is used; every optional
                                    // object gets that same image.
                                    break;
                                }
                            }
                        } else {
                            optionalObjectTextures = new ArrayList<>();
                            for (int i = 0; i < optionalObjects.size(); i++) {
                                optionalObjectTextures.add(Texture.loadTextureFromSdCard(mRootPath + "/" + obj3DImg));
                            }
                        }
                    }
                } else {
                    // If no's xml optional object, returned object is the image
                    imageSquare = ImageSquare.createImage(xmlData, mActivity);
                }
                // Computations
                imageObject = imageSquare != null ? imageSquare.getObject() : null;
                centroid = getCentroidOf(mainObjects, optionalObjects, imageObject);
                cameraPosition = getCameraPosition(mainObjects, optionalObjects, imageObject);
                // Takes the ImageSquare rather than its Object3D because the min/max overload
                // reads the square's object itself.
                minMaxXYZ = getMinMaxXYZValue(mainObjects, optionalObjects, imageSquare);
                // Send to holder
                mModelElements.clearData();
                mModelElements.setData(xmlData);
                mModelElements.setMainObject(mainObjects);
                mModelElements.setMainObjectTexture(mainObjectTextures);
                mModelElements.setOptionalObject(optionalObjects);
                mModelElements.setOptionalObjectTexture(optionalObjectTextures);
                mModelElements.setFileName(filePath.substring(filePath.lastIndexOf("/") + 1));
                mModelElements.setCentroid(centroid);
                mModelElements.setImageSquare(imageSquare);
                mModelElements.setObjURL(objURL);
                mModelElements.setCameraPosition(cameraPosition);
                mModelElements.setMediumDefinitionRatio(mMediumRatio);
                mModelElements.setLowDefinitionRatio(mLowRatio);
                // Same -1 rule as in computeObjFile, so the stored current ratio matches the one
                // the obj file was written with.
                mModelElements.setCurrentRatioValue(mMediumRatio == -1 ? 1 : mMediumRatio);
                mModelElements.setMinMaxXYZ(minMaxXYZ);
                // Read back from the holder after setData, so it comes from the data passed in
                // just before.
                mModelElements.setRadiusOffsetValue(mModelElements.getData().getRadiusOffset());
            } else {
                mLoadingFailed = true;
            }
        } catch (Exception e) {
            mLoadingFailed = true;
        }
    }

    /**
     * Method to decode an ffs file
     *
     * @param filePath path of the file
     * @param renderer renderer
     */
    private static void loadFFSFile(String filePath, RajawaliRenderer renderer) {
        ArrayList<Object3D> mainObjects;
        ArrayList<Texture> mainObjectTextures = null;
        URL url;
        Data data;
        LoaderOBJ loaderOBJ;
        Vector3 centroid;
        float cameraPosition;
        double[] minMaxXYZ;
        try {
            // Create shared preferences
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
            // Index 1 when filling the first model and 2 otherwise, so the two model slots write
            // to different obj files.
            String file = "object_" + (mModelElements.equals(ModelHolder.getInstance().getFirstModel()) ? 1 : 2) + ".obj";
            // Creates obj file
            mainObjects = new ArrayList<>();
            url = new File(mActivity.getFilesDir(), file).toURI().toURL();
            // The loader is built on url before computeObjFile writes that file; parse runs after
            // the write, so this order must be kept.
            loaderOBJ = new LoaderOBJ(renderer, url.getFile());
            // Creates Data from ffs file
            data = new FFSData(filePath, 300.0);
            computeObjFile(data, url);
            // Parsing
            if (loaderOBJ.parse(mDummyTask) != null) {
                // Loads first object
                loadObject3DElements(loaderOBJ.getParsedObject(), mainObjects);
                // Loads the main texture
                mainObjectTextures = new ArrayList<>();
                mainObjectTextures.add(Texture.loadTextureFromDrawable(
                        mActivity.getDrawable(Key.ID_COLOR_MIRE[sharedPreferences.getInt("color_mire_preference", 0)])));
                // Computations
                centroid = getCentroidOf(mainObjects, null, null);
                cameraPosition = getCameraPosition(mainObjects, null, null);
                minMaxXYZ = getMinMaxXYZValue(mainObjects, null, null);
                // Send to holder
                mModelElements.clearData();
                mModelElements.setData(data);
                mModelElements.setMainObject(mainObjects);
                mModelElements.setMainObjectTexture(mainObjectTextures);
                mModelElements.setFileName(filePath.substring(filePath.lastIndexOf("/") + 1));
                mModelElements.setCentroid(centroid);
                mModelElements.setObjURL(url);
                mModelElements.setCameraPosition(cameraPosition);
                mModelElements.setMediumDefinitionRatio(mMediumRatio);
                mModelElements.setLowDefinitionRatio(mLowRatio);
                // Same -1 rule as in computeObjFile, so the stored current ratio matches the one
                // the obj file was written with.
                mModelElements.setCurrentRatioValue(mMediumRatio == -1 ? 1 : mMediumRatio);
                mModelElements.setMinMaxXYZ(minMaxXYZ);
                mModelElements.setRadiusOffsetValue(mModelElements.getData().getRadiusOffset());
            } else {
                mLoadingFailed = true;
            }
        } catch (Exception e) {
            mLoadingFailed = true;
        }
    }

    /**
     * Manages when computing an Obj file from a data parsed from ffs or xml file
     *
     * @param data data to parse
     * @param url  url to write in
     */
    private static void computeObjFile(Data data, URL url) {
        // Must run first: it sets mMediumRatio and mLowRatio, which this method and the later
        // holder setters read.
        initQualityRatio(data);
        // If medium quality ratio doesn't exist, 1 is used
        int ratioValue = mMediumRatio == -1 ? 1 : mMediumRatio;
        double defaultRadiusOffset = data.getDefaultRadiusOffset();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // The radius stored under "radius_edit_text_value" replaces the data default only while
        // "enable_radius_edit_text" is on.
        if (sharedPreferences.getBoolean("enable_radius_edit_text", false)) {
            defaultRadiusOffset = sharedPreferences.contains("radius_edit_text_value") ? sharedPreferences.getInt("radius_edit_text_value", 0)
                    : defaultRadiusOffset;
        }
        // Compute obj file with the default medium ratio quality
        data.writeDataToObj(true, url, 0, ratioValue, data.is3DMeasures() ? 2.0 : 20.0, 0.0,
                defaultRadiusOffset, false, 0, 180);
    }

    /**
     * Gets the more convenient quality ratio for medium model definition and refine value for low definition model
     *
     * @param data data from ffs or xml file
     */
    private static void initQualityRatio(Data data) {
        // Define x and y number of point to draw
        int numberOfVerticesInX = data.getNumberOfColumnOfDataMatrix();
        int numberOfVerticesInY = data.getNumberOfLinesOfDataMatrix();
        int totalNumberOfVertices = numberOfVerticesInX * numberOfVerticesInY;
        int mediumModelQualityRatio, lowModelQualityRatio;
        // Ratio tiers by vertex count: at most 1000 vertices gives -1 for both (no reduction), up
        // to 100000 tries divisors 2..11 and 12..19, above that 10..39 and 40..100.
        if (totalNumberOfVertices <= 100000) {
            if (totalNumberOfVertices <= 1000) {
                mediumModelQualityRatio = -1;
                lowModelQualityRatio = -1;
            } else {
                int mediumRatio = -1;
                int lowRatio = -1;
                // The last matching divisor wins, so the ratio is the largest divisor of the
                // column count in range. Example: 600 columns gives medium 10 (divisible by 2..6,
                // 8, 10) and low 15.
                for (int i = 2; i < 12; i++)
                    if (numberOfVerticesInX % i == 0) mediumRatio = i;
                for (int i = 12; i < 20; i++)
                    if (numberOfVerticesInX % i == 0) lowRatio = i;
                mediumModelQualityRatio = mediumRatio;
                lowModelQualityRatio = lowRatio;
            }
        } else {
            int mediumRatio = -1;
            int lowRatio = -1;
            for (int i = 10; i < 40; i++)
                if (numberOfVerticesInX % i == 0) mediumRatio = i;
            for (int i = 40; i < 101; i++)
                if (numberOfVerticesInX % i == 0) lowRatio = i;
            mediumModelQualityRatio = mediumRatio;
            lowModelQualityRatio = lowRatio;
        }
        // When no divisor of the column count falls in a range, that ratio stays -1; callers read
        // -1 as "use ratio 1".
        mMediumRatio = mediumModelQualityRatio;
        mLowRatio = lowModelQualityRatio;
    }

    /**
     * Loads texture from files if exists
     *
     * @param objects objects to read the textures from
     * @param path     path of the files
     * @return list of textures if found
     */
    private static ArrayList<Texture> loadTextureFrom(ArrayList<Object3D> objects, String path) {
        // Reset on each call; true only if at least one object carries a texture file, and callers
        // check it right after this call.
        mHasImageTexture = false;
        Texture texture;
        Material material;
        ArrayList<Texture> textures = new ArrayList<>();
        for (Object3D object3D : objects) {
            material = object3D.getMaterial();
            // Objects without a material add no texture, so the result can be shorter than the
            // object list.
            if (material != null) {
                ArrayList<ATexture> aListTexture = material.getTextureList();
                // If texture has been found
                if (!aListTexture.isEmpty()) {
                    texture = Texture.loadTextureFromSdCard(path + "/" + aListTexture.get(0).getTextureName());
                    mHasImageTexture = true;
                    textures.add(texture);
                } else {
                    // Else a color is used
                    int colorBuffer = material.getColor();
                    // A 1x1 texture of the material color keeps one texture per object that has a
                    // material.
                    texture = Texture.loadTextureFromIntBuffer(new int[]{colorBuffer}, 1, 1);
                    textures.add(texture);
                }
            }
        }
        return textures;
    }

    /**
     * Fills children and itself in the ArrayList
     *
     * @param myObject   my objet to get
     * @param objectList list to fill
     */
    private static void loadObject3DElements(Object3D myObject, ArrayList<Object3D> objectList) {
        // Fills out object3D that has children by going recursively in children nodes
        int childrenNumber = myObject.getNumChildren();
        // Depth-first walk keeps only leaf objects, so a node with children is never added itself;
        // a childless root becomes the single entry.
        if (childrenNumber > 0) for (int i = 0; i < childrenNumber; i++)
            loadObject3DElements(myObject.getChildAt(i), objectList);
        else objectList.add(myObject);
    }

    /**
     * Gets the centroid of all objects (main + optionals + image)
     *
     * @param objects        objects
     * @param optionalObject optional object
     * @param imageObject    image
     * @return centroid of three objects
     */
    private static Vector3 getCentroidOf(ArrayList<Object3D> objects, ArrayList<Object3D> optionalObject, Object3D
            imageObject) {
        Vector3 centroid = new Vector3();
        Vector3 objectCentroid = getCentroid(objects);
        Vector3 optionalObjectCentroid = getCentroid(optionalObject);
        Vector3 imageObjectCentroid = getCentroid(imageObject);
        int i = 0;
        if (null != objectCentroid) {
            centroid.add(objectCentroid);
            i++;
        }
        if (null != optionalObjectCentroid) {
            centroid.add(optionalObjectCentroid);
            i++;
        }
        if (null != imageObjectCentroid) {
            centroid.add(imageObjectCentroid);
            i++;
        }
        // Averages only the centroids present, one per group, no matter how many objects each
        // group has. If all three are null, i is 0.
        centroid.divide(i);
        return centroid;
    }

    /**
     * Gets centroid of object
     *
     * @param objects object to seek centroid in
     * @return null if objects are null otherwise the centroid
     */
    private static Vector3 getCentroid(ArrayList<Object3D> objects) {
        if (objects != null) {
            // Eight corner points per object, all allocated before being filled.
            Vector3[][] pointsToCompute = new Vector3[objects.size()][8];
            Vector3 centroid = new Vector3();
            for (int i = 0; i < pointsToCompute.length; i++) {
                for (int j = 0; j < pointsToCompute[0].length; j++) {
                    pointsToCompute[i][j] = new Vector3();
                }
            }
            for (int i = 0; i < pointsToCompute.length; i++) {
                BoundingBox boundingBox = objects.get(i).getGeometry().getBoundingBox();
                calculatePoints(pointsToCompute[i], boundingBox.getMin(), boundingBox.getMax());
            }
            for (Vector3[] points : pointsToCompute) {
                for (Vector3 point : points) {
                    centroid.add(point);
                }
            }
            // Divides by 8 per object: the mean of all box corners. An empty list gives 0 and a
            // NaN centroid.
            centroid.divide(pointsToCompute.length * pointsToCompute[0].length);
            return centroid;
        }
        return null;
    }

    /**
     * Gets centroid of object
     *
     * @param object object to compute centroid
     * @return null if object is null otherwise its centroid
     */
    private static Vector3 getCentroid(Object3D object) {
        if (object != null) {
            Vector3[] objectPoints = new Vector3[8];
            Vector3 centroid = new Vector3();
            for (int i = 0; i < 8; i++) {
                objectPoints[i] = new Vector3();
            }
            BoundingBox boundingBox = object.getGeometry().getBoundingBox();
            calculatePoints(objectPoints, boundingBox.getMin(), boundingBox.getMax());
            for (int i = 0; i < 8; i++) {
                centroid.add(objectPoints[i]);
            }
            centroid.divide(objectPoints.length);
            return centroid;
        }
        return null;
    }

    /**
     * Calculates points from min max limits of the object
     *
     * @param boundingBoxPoints point to fill
     * @param min               min of a plane
     * @param max               max of a plane
     */
    private static void calculatePoints(Vector3[] boundingBoxPoints, Vector3 min, Vector3 max) {
        // Corner order: indices 0-3 lie on the min.y plane, 4-7 repeat the same x/z pattern on
        // max.y.
        boundingBoxPoints[0].setAll(min.x, min.y, min.z);
        boundingBoxPoints[1].setAll(min.x, min.y, max.z);
        boundingBoxPoints[2].setAll(max.x, min.y, max.z);
        boundingBoxPoints[3].setAll(max.x, min.y, min.z);
        boundingBoxPoints[4].setAll(min.x, max.y, min.z);
        boundingBoxPoints[5].setAll(min.x, max.y, max.z);
        boundingBoxPoints[6].setAll(max.x, max.y, max.z);
        boundingBoxPoints[7].setAll(max.x, max.y, min.z);
    }

    /**
     * Method to get the position of the camera by calculating bounding box dimension of all
     * objects and returns the more convenient value regarding objects
     *
     * @param objects        objects
     * @param optionalObject optional object
     * @param imageObject    image
     * @return a distance between model and camera
     */
    private static float getCameraPosition(ArrayList<Object3D> objects, ArrayList<Object3D> optionalObject,
                                           Object3D imageObject) {
        // A list holding null is passed on purpose: getMaxBoundingBoxSize sees objects.get(0) ==
        // null and returns the sentinel.
        ArrayList<Object3D> imageObjectArrayList = new ArrayList<>();
        // -Float.MAX_VALUE is the "absent" sentinel, so a missing group never wins the max.
        float biggest = -Float.MAX_VALUE;
        imageObjectArrayList.add(imageObject);
        float objectBBS = getMaxBoundingBoxSize(objects);
        float optionalObjectBBS = getMaxBoundingBoxSize(optionalObject);
        float imageObjectBBS = getMaxBoundingBoxSize(imageObjectArrayList);
        imageObjectArrayList.clear();
        biggest = Math.max(biggest, objectBBS);
        biggest = Math.max(biggest, optionalObjectBBS);
        biggest = Math.max(biggest, imageObjectBBS);
        return biggest;
    }

    /**
     * Method to get the maximum distance between min and max point bounding box calculated previously
     *
     * @param objects object to get bounding box
     * @return max bounding box size of the object
     */
    private static float getMaxBoundingBoxSize(ArrayList<Object3D> objects) {
        // Returns -Float.MAX_VALUE for a null list or a null first entry; an empty non-null list
        // throws on get(0).
        if (objects != null && objects.get(0) != null) {
            float biggest = 0;
            float maxBBS;
            BoundingBox boundingBox = objects.get(0).getGeometry().getBoundingBox();
            // Size is the box diagonal, the distance from min corner to max corner. Example: a
            // unit cube gives about 1.732.
            biggest = (float) boundingBox.getMax().distanceTo(boundingBox.getMin());
            for (int i = 1; i < objects.size(); i++) {
                boundingBox = objects.get(i).getGeometry().getBoundingBox();
                maxBBS = (float) boundingBox.getMax().distanceTo(boundingBox.getMin());
                if (maxBBS > biggest) biggest = maxBBS;
            }
            return biggest;
        }
        return -Float.MAX_VALUE;
    }

    /**
     * Retrieves the min and max value for each axis (x,y,z) x2 (min/max)
     *
     * @param objects        list of object
     * @param optionalObject optional objects if defined
     * @param imageSquare    image if defined
     * @return an array of 6 doubles containing min and max values
     */
    private static double[] getMinMaxXYZValue(ArrayList<Object3D> objects, ArrayList<Object3D>
            optionalObject, ImageSquare imageSquare) {
        double[] objectMinMax = {Double
                .MAX_VALUE, -Double
                .MAX_VALUE, Double
                .MAX_VALUE, -Double
                .MAX_VALUE, Double
                .MAX_VALUE, -Double.MAX_VALUE}
                , optionalObjectMinMax = {Double
                .MAX_VALUE, -Double
                .MAX_VALUE, Double
                .MAX_VALUE, -Double
                .MAX_VALUE, Double
                .MAX_VALUE, -Double.MAX_VALUE};
        if (objects != null) {
            objectMinMax = getMinMaxXYZValue(objects);
        }
        if (optionalObject != null) {
            optionalObjectMinMax = getMinMaxXYZValue(optionalObject);
        } else if (imageSquare != null) {
            optionalObjectMinMax = getMinMaxXYZValue(imageSquare.getObject());
        }
        // Arrays are laid out minX, maxX, minY, maxY, minZ, maxZ. Unfilled groups keep +MAX for
        // mins and -MAX for maxes, so they never win.
        double minX = Math.min(objectMinMax[0], optionalObjectMinMax[0]);
        double minY = Math.min(objectMinMax[2], optionalObjectMinMax[2]);
        double minZ = Math.min(objectMinMax[4], optionalObjectMinMax[4]);
        // If no object supplies a bound, maxima stay -Double.MAX_VALUE and minima stay
        // Double.MAX_VALUE.
        double maxX = Math.max(objectMinMax[1], optionalObjectMinMax[1]);
        double maxY = Math.max(objectMinMax[3], optionalObjectMinMax[3]);
        double maxZ = Math.max(objectMinMax[5], optionalObjectMinMax[5]);
        return new double[]{minX, maxX, minY, maxY, minZ, maxZ};
    }

    /**
     * Retrieves the min and max value for each axis (x,y,z) x2 (min/max) for a list of objects
     *
     * @param objects list of object to get min max value
     * @return an array of 6 doubles containing min and max values
     */
    private static double[] getMinMaxXYZValue(ArrayList<Object3D> objects) {
        double[] minMaxXYZ = {Double
                .MAX_VALUE, -Double
                .MAX_VALUE, Double
                .MAX_VALUE, -Double
                .MAX_VALUE, Double
                .MAX_VALUE, -Double.MAX_VALUE};
        BoundingBox bb;
        for (Object3D object : objects) {
            bb = object.getGeometry().getBoundingBox();
            // Get the min and max for each X, Y, Z axis
            if (bb.getMin().x < minMaxXYZ[0]) minMaxXYZ[0] = bb.getMin().x;
            if (bb.getMax().x > minMaxXYZ[1]) minMaxXYZ[1] = bb.getMax().x;
            if (bb.getMin().y < minMaxXYZ[2]) minMaxXYZ[2] = bb.getMin().y;
            if (bb.getMax().y > minMaxXYZ[3]) minMaxXYZ[3] = bb.getMax().y;
            if (bb.getMin().z < minMaxXYZ[4]) minMaxXYZ[4] = bb.getMin().z;
            if (bb.getMax().z > minMaxXYZ[5]) minMaxXYZ[5] = bb.getMax().z;
        }
        return minMaxXYZ;
    }

    /**
     * Retrieves the min and max value for each axis (x,y,z) x2 (min/max) for one object
     *
     * @param object the object to get
     * @return an array of 6 doubles containing min and max values
     */
    private static double[] getMinMaxXYZValue(Object3D object) {
        double[] minMaxXYZ = {Double
                .MAX_VALUE, -Double
                .MAX_VALUE, Double
                .MAX_VALUE, -Double
                .MAX_VALUE, Double
                .MAX_VALUE, -Double.MAX_VALUE};
        BoundingBox bb = object.getGeometry().getBoundingBox();
        // Get the min and max for each X, Y, Z axis
        if (bb.getMin().x < minMaxXYZ[0]) minMaxXYZ[0] = bb.getMin().x;
        if (bb.getMax().x > minMaxXYZ[1]) minMaxXYZ[1] = bb.getMax().x;
        if (bb.getMin().y < minMaxXYZ[2]) minMaxXYZ[2] = bb.getMin().y;
        if (bb.getMax().y > minMaxXYZ[3]) minMaxXYZ[3] = bb.getMax().y;
        if (bb.getMin().z < minMaxXYZ[4]) minMaxXYZ[4] = bb.getMin().z;
        if (bb.getMax().z > minMaxXYZ[5]) minMaxXYZ[5] = bb.getMax().z;
        return minMaxXYZ;
    }


}
