package com.briroza.augmentedrealityviewer.app.model.loader;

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

/**
 * Background task that reloads the model, parses its OBJ file and stores the merged object list,
 * camera distance and XYZ limits in ModelElements. Progress and result are shown through the
 * reloader fragment.
 */
public class ModelReloaderOtherTask extends AsyncTask<Void, String, Void>{
    private ModelReloaderOtherFragment mModelReloaderOtherFragment;
    private Context                    mContext;
    private ModelElements              mModelElements;


    // Init the instance variables
    public ModelReloaderOtherTask(Context context, ModelReloaderOtherFragment modelReloaderOtherFragment,
                                  ModelElements modelElements) {
        mModelReloaderOtherFragment = modelReloaderOtherFragment;
	    mContext                    = context;
	    mModelElements              = modelElements;
    }

    /**
     * Runs on the UI thread before doInBackground, so the panel is visible and the loading flag is
     * set before any work starts.
     */
    @Override
    protected void onPreExecute() {
        // Show reloader fragment
        mModelReloaderOtherFragment.showPanel();

        // Update the status of the viewer
        mModelElements.setIsDataLoading( true );
    }

    @Override
    protected Void doInBackground(Void... unused) {
        reloadData();
        return null;
    }

    @Override
    protected void onProgressUpdate(String... strings) {
        // The progress values come in as text pairs: index 0 must parse as an integer percentage,
        // or valueOf throws, and index 1 is the label. Every publishProgress call here sends both,
        // in that order.
        mModelReloaderOtherFragment.setProgressBarProgress( Integer.valueOf( strings[0] ) );
        mModelReloaderOtherFragment.setLoadingLabelText( strings[1] );
    }

    // Method used for updating the progress bar and the progress label
    void refreshProgress(String... strings) {
        // Gives package-level callers access to publishProgress, which can only be called from
        // inside the task. The update is still delivered on the UI thread.
        publishProgress( strings );
    }

    /**
     * Runs only when the task was not cancelled. This includes the early returns in reloadData
     * after a null parse result, so the panel is hidden and the loading flag cleared in that case
     * too.
     */
    @Override
    protected void onPostExecute(Void unused) {
        // Update the status of the viewer
        mModelElements.setIsDataLoading(false);

        // Dismiss the reloader fragment
        if( mModelReloaderOtherFragment != null ) {
            mModelReloaderOtherFragment.hidePanel();
            mModelReloaderOtherFragment.finish();
        }
    }

    /**
     * Reached instead of onPostExecute after cancel(true). That happens from outside, or from the
     * failure handlers in reloadData. Either way the loading flag is reset here.
     */
    @Override
    protected void onCancelled() {
        mModelReloaderOtherFragment.hidePanel();
        mModelElements.setIsDataLoading(false);
        mModelReloaderOtherFragment.cancelled();
    }


    ///////////////////////////////////////////////////
    ////                                          /////
    /////////////////// PRIVATES //////////////////////
    ////                                          /////
    ///////////////////////////////////////////////////

    private boolean mLoadingFailed;

    // This method reloads the requested data (e.g. obj, mtl, texture, image, ..)
    private void reloadData() {
        // Every failure ends in cancel(true). The UI is then cleaned up by onCancelled, not
        // onPostExecute.
        try {
            ArrayList<Object3D> loadedObjects;
            LoaderOBJ           objParser;
            RajawaliRenderer    renderer;
            TextureManager      textureManager;
            MaterialManager     materialManager;

            // Refresh progress bar
            publishProgress( "0", "Initializing..." );

            // Initialize some rajawali variables (RajawaliRenderer, TextureManager, MaterialManager, LoaderOBJ)
            renderer        = new RajawaliRenderer( mContext );
            // Both managers are registered with this renderer before the parser is built with the
            // same renderer.
            textureManager  = TextureManager.getInstance();
            textureManager.registerRenderer( renderer );
            materialManager = MaterialManager.getInstance();
            materialManager.registerRenderer( renderer );
            objParser       = new LoaderOBJ( renderer, mModelElements.getObjURL().getFile() );

            // Instantiate the list which will contain the reloaded data
            loadedObjects = new ArrayList<Object3D>();


            // If someone canceled the asynctask, close properly the downloading panel
            if( isCancelled() ) {
                // Cancellation is checked between steps so the work stops before the next costly
                // stage. The later checks return for the same reason.
                return;
            }
            // Refresh progress bar
            publishProgress( "33", "Reloading Data ..." );

            // Reload the model data
            mModelElements.reloadData();


            // If someone canceled the asynctask, close properly the downloading panel
            if( isCancelled() ) {
                return;
            }
            // Refresh progress bar
            publishProgress( "66", "Parsing OBJ File..." );

            // Parse the obj file
            if( objParser.parse(this) == null ) {
                // A null parse result ends the task without touching the stored model data.
                return;
            }
            if( isCancelled() ) {
                return;
            }


            // Flattens the parsed tree so that only leaf objects are measured below.
            loadObject3DElements( objParser.getParsedObject(), loadedObjects );


            float     cameraPosition;
            double[]  minMaxXYZValue;

            // Compute the optimum position of the camera for visualizing the object
            // The greatest size among the objects is retained so as to match all of them
            cameraPosition = getCameraPosition( loadedObjects, mModelElements.getOptionalObject(),
                    mModelElements.getImageSquare()!=null ? mModelElements.getImageSquare().getObject() : null );

            // Compute the min and max coords in X, Y and Z of the objects
            minMaxXYZValue = getMinMaxXYZValue( loadedObjects, mModelElements.getOptionalObject(), mModelElements.getImageSquare() );

            // Update model related data
            mModelElements.setMainObject( loadedObjects );
            // The main object, camera value and limits are stored together, and only after all
            // three have been computed. A failure earlier leaves the previous values in place.
            mModelElements.setCameraPosition( cameraPosition );
            mModelElements.setMinMaxXYZ( minMaxXYZValue );


            // Refresh progress bar
            publishProgress( "100", "Loading Finished" );
        } catch( ParsingException pe ) {
            publishProgress( "0", "Loading failed (PARSING)..." );
            mLoadingFailed = true;
            // Sets the flag before cancel(true), so the failure state is already recorded when
            // onCancelled runs.
            cancel(true);
        } catch( Exception e ) {
            publishProgress( "0", "Loading failed..." );
            mLoadingFailed = true;
            cancel(true);
        }
    }

    // Function used to load all potential 'child' objects located in the main object
    // Necessary in order par example to know max bounding objects (if we consider only the
    // object group, there's an error of measurement if a child object has not the same size)
    private void loadObject3DElements( Object3D mainObject, ArrayList<Object3D> loadedObjects ) {
        // Only nodes without children are added, and a parent is never added itself. For example,
        // a group holding two meshes adds 2 entries, not 3.
        int nbChild = mainObject.getNumChildren();
        if( nbChild > 0 ) {
            for ( int i=0; i<nbChild; i++ ) {
                loadObject3DElements(mainObject.getChildAt(i), loadedObjects);
            }
        } else {
            loadedObjects.add( mainObject );
        }
    }

    // Compute the max size among the given objects and return the distance that
    // we need to apply to the camera position
    private float getCameraPosition( ArrayList<Object3D> baseObjectParsed, ArrayList<Object3D> optBaseObjectParsed,
                                     Object3D texturedObject ) {
        // The single textured object is wrapped in a list so that the same size routine can
        // measure it.
        ArrayList<Object3D>  texturedObjectWrapper = new ArrayList<Object3D>();
        float                baseObjectSize, texturedObjectSize, optObjectSize, finalObjectSize;

        // Retrieve the sizes of all objects using BoundingBox
        texturedObjectWrapper.add( texturedObject );
        baseObjectSize     = getMaxBoundingBoxSize(baseObjectParsed);
        optObjectSize      = getMaxBoundingBoxSize(optBaseObjectParsed);
        texturedObjectSize = getMaxBoundingBoxSize(texturedObjectWrapper);
        texturedObjectWrapper.clear();

        // Find the max size between all objects
        finalObjectSize = Math.max( baseObjectSize, Math.max(optObjectSize, texturedObjectSize) );

        return finalObjectSize;
    }

    // Compute the max size in a list of Object3D and return it
    private float getMaxBoundingBoxSize( ArrayList<Object3D> objectParsed ) {
        BoundingBox boundingBox;
        float       finalSize, currentSize;

        // A null list, or a null first element, gives -Float.MAX_VALUE as a neutral value for the
        // callers' max.
        if( objectParsed == null || objectParsed.get(0) == null ) {
            return -Float.MAX_VALUE;
        }

        boundingBox = objectParsed.get(0).getGeometry().getBoundingBox();
        // Size is the diagonal of the bounding box. For example, min (0,0,0) and max (3,4,0) give
        // 5.
        finalSize   = (float) boundingBox.getMax().distanceTo( boundingBox.getMin() );

        for( int i=1; i<objectParsed.size(); i++ ) {
            boundingBox = objectParsed.get(i).getGeometry().getBoundingBox();
            currentSize = (float) boundingBox.getMax().distanceTo( boundingBox.getMin() );
            if( currentSize > finalSize )
                finalSize = currentSize;
        }

        return finalSize;
    }

    // This method is used for finding the min and max values among all obtained values
    // The textured object is only taken into account when there is no optional object
    private double[] getMinMaxXYZValue( ArrayList<Object3D> baseObjectParsed, ArrayList<Object3D> optBaseObjectParsed,
                                        ImageSquare texturedObject ) {
        double[] baseObjectLimits, optBaseObjectLimits, texturedObjectLimits;
        double   minXValue, maxXValue, minYValue, maxYValue, minZValue, maxZValue;

        // Each array is laid out as minX, maxX, minY, maxY, minZ, maxZ. It starts at +MAX/-MAX so
        // that an object that is not measured cannot affect the merged min and max.
        baseObjectLimits        = new double[]{Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE};
        optBaseObjectLimits     = new double[]{Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE};
        texturedObjectLimits    = new double[]{Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE};

        // Retrieve the position limits of the objects using BoundingBox
        if( baseObjectParsed != null ){
            baseObjectLimits = getMinMaxXYZValue(baseObjectParsed);
        }
        // The textured square is measured only when there is no optional object list.
        if( optBaseObjectParsed != null ){
            optBaseObjectLimits = getMinMaxXYZValue(optBaseObjectParsed);
        } else if( texturedObject != null ) {
            texturedObjectLimits = getMinMaxXYZValue( texturedObject.getObject() );
        }

        // Find the min Max values in X, Y and Z
        minXValue = Math.min( baseObjectLimits[0], Math.min(optBaseObjectLimits[0], texturedObjectLimits[0]) );
        maxXValue = Math.max( baseObjectLimits[1], Math.max(optBaseObjectLimits[1], texturedObjectLimits[1]) );
        minYValue = Math.min( baseObjectLimits[2], Math.min(optBaseObjectLimits[2], texturedObjectLimits[2]) );
        maxYValue = Math.max( baseObjectLimits[3], Math.max(optBaseObjectLimits[3], texturedObjectLimits[3]) );
        minZValue = Math.min( baseObjectLimits[4], Math.min(optBaseObjectLimits[4], texturedObjectLimits[4]) );
        maxZValue = Math.max( baseObjectLimits[5], Math.max(optBaseObjectLimits[5], texturedObjectLimits[5]) );

        return new double[]{minXValue, maxXValue, minYValue, maxYValue, minZValue, maxZValue};
    }

    // Compute the min and max position of X, Y, Z
    private double[] getMinMaxXYZValue( ArrayList<Object3D> object3DList ) {
        double[] valuesToReturn, positionLimits;
        BoundingBox boundingBox;

        valuesToReturn = new double[]{ Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE,
                -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };

        // An empty list returns the starting array unchanged, with each min at +MAX and each max
        // at -MAX.
        for( Object3D object3D : object3DList ) {

            boundingBox    = object3D.getGeometry().getBoundingBox();
            positionLimits = new double[]{ boundingBox.getMin().x, boundingBox.getMax().x,
                    boundingBox.getMin().y, boundingBox.getMax().y, boundingBox.getMin().z, boundingBox.getMax().z };

            if ( positionLimits[0] < valuesToReturn[0] ) { // Min of minX
                valuesToReturn[0] = positionLimits[0];
            }
            if ( positionLimits[1] > valuesToReturn[1] ) { // Max of maxX
                valuesToReturn[1] = positionLimits[1];
            }
            if ( positionLimits[2] < valuesToReturn[2] ) { // Min of minY
                valuesToReturn[2] = positionLimits[2];
            }
            if ( positionLimits[3] > valuesToReturn[3] ) { // Max of maxY
                valuesToReturn[3] = positionLimits[3];
            }
            if ( positionLimits[4] < valuesToReturn[4] ) { // Min of minZ
                valuesToReturn[4] = positionLimits[4];
            }
            if ( positionLimits[5] > valuesToReturn[5] ) { // Max of maxZ
                valuesToReturn[5] = positionLimits[5];
            }
        }
        return valuesToReturn;
    }

    // Compute the min and max position of X, Y, Z
    private double[] getMinMaxXYZValue( Object3D object3D ) {
        double[] valuesToReturn, positionLimits;
        BoundingBox boundingBox;

        valuesToReturn = new double[]{ Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE,
                -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };

        boundingBox    = object3D.getGeometry().getBoundingBox();
        positionLimits = new double[]{ boundingBox.getMin().x, boundingBox.getMax().x,
                boundingBox.getMin().y, boundingBox.getMax().y, boundingBox.getMin().z, boundingBox.getMax().z };

        if ( positionLimits[0] < valuesToReturn[0] ) { // Min of minX
            valuesToReturn[0] = positionLimits[0];
        }
        if ( positionLimits[1] > valuesToReturn[1] ) { // Max of maxX
            valuesToReturn[1] = positionLimits[1];
        }
        if ( positionLimits[2] < valuesToReturn[2] ) { // Min of minY
            valuesToReturn[2] = positionLimits[2];
        }
        if ( positionLimits[3] > valuesToReturn[3] ) { // Max of maxY
            valuesToReturn[3] = positionLimits[3];
        }
        if ( positionLimits[4] < valuesToReturn[4] ) { // Min of minZ
            valuesToReturn[4] = positionLimits[4];
        }
        if ( positionLimits[5] > valuesToReturn[5] ) { // Max of maxZ
            valuesToReturn[5] = positionLimits[5];
        }

        return valuesToReturn;
    }

}
