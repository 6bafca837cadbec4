/*
 * Loads a 3D model from a chosen file into a model holder on a worker thread and reports each
 * stage to a loader fragment. onPreExecute marks the holder as loading and shows the new name,
 * doInBackground picks a loader by extension, and onPostExecute or onCancelled hides the panel and
 * clears the loading flag. OBJ files are parsed directly; XML files, unzipped LXD archives and FFS
 * data first have their measurements written to a generated OBJ in app storage, which is then
 * parsed. Each loader flattens the parsed scene to leaf objects, picks textures, computes
 * centroid, camera distance and axis extents, and only then clears and fills the holder.
 */
package com.briroza.augmentedrealityviewer.app.model.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.briroza.augmentedrealityviewer.app.data.Data;
import com.briroza.augmentedrealityviewer.app.data.FFSData;
import com.briroza.augmentedrealityviewer.app.data.XMLData;
import com.briroza.augmentedrealityviewer.app.data.xml.Xml;
import com.briroza.augmentedrealityviewer.app.model.holder.ModelElements;
import com.briroza.augmentedrealityviewer.app.model.holder.ModelHolder;
import com.briroza.augmentedrealityviewer.app.utils.Key;
import com.briroza.augmentedrealityviewer.app.utils.Path;
import com.briroza.augmentedrealityviewer.app.utils.Texture;
import com.briroza.augmentedrealityviewer.app.viewer.rendering.ImageSquare;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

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
 * Loads one model file on a background thread and stores the result in the given ModelElements.
 * ".obj", ".lxd" and ".xml", in any letter case, each have their own loader, and any other
 * extension is read as FFS data. Progress goes out as two strings, a percentage and a label. Any
 * failure cancels the task with mLoadingFailed set, so onCancelled can tell a failure apart from
 * a user cancel.
 */
public class ModelLoaderTask extends AsyncTask<Void, String, String>
{
    /**
     * Receives every UI call the task makes: panel show and hide, progress, label and loading
     * name, then finish or cancelled at the end.
     */
    private ModelLoaderFragment mModelLoaderFragment;
    private Context mContext;
    private String mFilename;
    private ModelElements mModelElements;
    /**
     * Set only on the worker thread, right before cancel(true); the early returns taken after a
     * user cancel leave it false.
     */
    private boolean mLoadingFailed;
    /**
     * Handed to writeDataToObj when an OBJ is generated. It comes from the caller and is separate
     * from the holder's isFirst(), which picks the cache folder, and from the ModelHolder
     * comparison, which picks the generated OBJ's name.
     */
    private boolean mIsFirst;
    /**
     * Holder's file name from before onPreExecute replaced it, so onCancelled can put it back.
     */
    private String oldFileName;
    /**
     * Written by loadTextureFrom and read right after each call to decide whether to look for a
     * fallback picture; it holds only the result of the latest call.
     */
    private boolean mHasImageTexture;

    /**
     * Only stores its arguments; nothing is read from the holder until execute runs onPreExecute
     * on the main thread.
     */
    public ModelLoaderTask(final boolean isFirst, final Context context, final ModelLoaderFragment modelLoaderFragment, final ModelElements modelElements, final String filename)
    {
        super();
        mIsFirst = isFirst;
        mModelLoaderFragment = modelLoaderFragment;
        mContext = context;
        mFilename = filename;
        mModelElements = modelElements;
    }

    @Override
    protected void onPreExecute()
    {
        mModelLoaderFragment.showPanel();
        // Captured before the name is overwritten below; onCancelled restores it.
        oldFileName = mModelElements.getFileName();
        mModelElements.setIsDataLoading(true);
        // Keeps only the last path segment: "/sdcard/models/car.obj" becomes "car.obj", and a path
        // without a slash is kept whole, since lastIndexOf gives -1 and substring starts at 0.
        mModelElements.setFileName(mFilename.substring(mFilename.lastIndexOf("/") + 1));
        // The second argument tells the fragment whether this holder is the ModelHolder's first
        // model.
        mModelLoaderFragment.setLoadingFileName(mFilename.substring(mFilename.lastIndexOf("/") + 1),
                mModelElements.equals(ModelHolder.getInstance().getFirstModel()));
    }

    @Override
    protected String doInBackground(final Void... params)
    {
        // Results go into mModelElements, not into the return value; the file name is returned so
        // onPostExecute can pass it to finish. After cancel(true), AsyncTask calls onCancelled
        // instead of onPostExecute.
        loadFile(mFilename);
        return mFilename;
    }

    @Override
    protected void onProgressUpdate(final String... params)
    {
        // params[0] must be a decimal integer string, which every publishProgress call in this
        // task passes; params[1] is the label.
        mModelLoaderFragment.setProgressBarProgress(Integer.valueOf(params[0]));
        mModelLoaderFragment.setLoadingLabelText(params[1]);
    }


    /**
     * Package-visible wrapper, since publishProgress is protected in AsyncTask; it lets other code
     * in this package push progress through the task.
     */
    void refreshProgress(final String... strings)
    {
        super.publishProgress(strings);
    }

    @Override
    protected void onPostExecute(final String result)
    {
        // Runs on the main thread only when the task was not cancelled. It is also reached when a
        // loader returned early on a null parse result without a cancel.
        mModelElements.setIsDataLoading(false);
        if (mModelLoaderFragment != null)
        {
            mModelLoaderFragment.hidePanel();
            Toast.makeText(mContext, "File Loaded", Toast.LENGTH_SHORT).show();
            mModelLoaderFragment.finish(result);
        }
    }

    @Override
    protected void onCancelled()
    {
        // Undoes onPreExecute in order: hides the panel, clears the loading flag and restores the
        // earlier file name before telling the fragment.
        mModelLoaderFragment.hidePanel();
        if (mLoadingFailed)
        {
            Toast.makeText(mContext, "Loading Failed", Toast.LENGTH_SHORT).show();
        } else
        {
            Toast.makeText(mContext, "Loading cancelled", Toast.LENGTH_SHORT).show();
        }
        mModelElements.setIsDataLoading(false);
        mModelElements.setFileName(oldFileName);
        mModelLoaderFragment.cancelled();
    }

    private void loadFile(final String filename)
    {
        // A fresh renderer per load, registered with both managers before any loader runs.
        RajawaliRenderer renderer = new RajawaliRenderer(mContext);
        TextureManager.getInstance().registerRenderer(renderer);
        MaterialManager.getInstance().registerRenderer(renderer);
        // Extensions compare in lower case, so "Car.OBJ" goes to the OBJ loader; a name such as
        // "scan.dat", or one with no extension, falls through to the FFS loader.
        if (filename.toLowerCase().endsWith(".obj"))
        {
            loadObjFile(filename, renderer);
        } else if (filename.toLowerCase().endsWith(".lxd"))
        {
            loadLXDFile(filename, renderer);
        } else if (filename.toLowerCase().endsWith(".xml"))
        {
            loadXMLFile(filename, renderer);
        } else
        {
            loadFFSFile(filename, renderer);
        }
    }

    private void loadObjFile(final String filename, RajawaliRenderer renderer)
    {
        try
        {
            publishProgress("0", "Initializing...");
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            // Base folder for the texture file names read from the OBJ's materials; the external
            // storage root when the preference is unset.
            final String objFolderPath = sharedPreferences.getString("obj_folder_path", Environment.getExternalStorageDirectory().getAbsolutePath());
            final LoaderOBJ loaderObj = new LoaderOBJ(renderer, filename);
            final ArrayList<Object3D> mainObject = new ArrayList<>();
            ArrayList<Texture> image_texture;
            publishProgress("33", "Parsing OBJ File...");
            // A null parse result, or a cancel during parsing, ends the load here without marking
            // a failure.
            if (loaderObj.parse(this) == null || isCancelled())
            {
                return;
            }
            publishProgress("66", "Loading Texture...");
            // Flattens the parsed tree to its leaves first, so loadTextureFrom gets one entry per
            // drawable leaf.
            loadObject3DElements(loaderObj.getParsedObject(), mainObject);
            image_texture = loadTextureFrom(mainObject, objFolderPath);
            if (isCancelled())
            {
                return;
            }
            // Only when no material named an image: a picture with the OBJ's base name is looked
            // for beside it. The loop has no break, so each suffix is tried and the last existing
            // one wins: with car.png and car.jpg both present, car.jpg is used. The list then
            // holds a single texture in place of the per-object colour textures.
            if (!mHasImageTexture)
            {
                // filename ends in ".obj" on this path, so a dot always exists; "/sd/car.obj"
                // gives "/sd/car".
                String imgPath = filename.substring(0, filename.lastIndexOf("."));
                String[] image_suffixes = new String[]{".png", ".jpg", ".jpeg"};
                for (int i = 0; i < image_suffixes.length; i++)
                {
                    String suffix = image_suffixes[i];
                    File imgTest = new File(imgPath + suffix);
                    if (imgTest.exists())
                    {
                        image_texture = new ArrayList<>();
                        image_texture.add(Texture.loadTextureFromSdCard(imgTest.getAbsolutePath()));
                    }
                }
            }

            if (isCancelled())
            {
                return;
            }
            // All three values use only the main objects, since an OBJ file here has no optional
            // object or image square.
            final Vector3 mainCentroid = getCentroidOf(mainObject, null, null);
            float mainCameraPosition = getCameraPosition(mainObject, null, null);
            double[] mainDoublesMinMaxXYZ = getMinMaxXYZValue(mainObject, null, null);
            // clearData runs before the setters, so it cannot wipe the values set below.
            mModelElements.clearData();
            mModelElements.setMainObject(mainObject);
            mModelElements.setMainObjectTexture(image_texture);
            mModelElements.setFileName(filename.substring(filename.lastIndexOf("/") + 1));
            mModelElements.setCentroid(mainCentroid);
            mModelElements.setCameraPosition(mainCameraPosition);
            mModelElements.setMinMaxXYZ(mainDoublesMinMaxXYZ);
            publishProgress("100", "Loading Finished");

        } catch (ParsingException ignored)
        {
            publishProgress("0", "Loading failed (PARSING)...");
            mLoadingFailed = true;
            cancel(true);
        }
    }

    /**
     * Removes dir and everything under it, depth first; children go first because File.delete does
     * not remove a non-empty directory. A plain file passed in is simply deleted, a missing path
     * is ignored, and delete results are not checked.
     */
    private void deleteDirectory(final File dir)
    {
        if (dir.exists())
        {
            if (dir.isDirectory())
            {
                for (final File dir1 : dir.listFiles())
                {
                    if (dir1.isDirectory())
                    {
                        deleteDirectory(dir1);
                    } else
                    {
                        dir1.delete();
                    }
                }
            }
            dir.delete();
        }
    }

    private void loadLXDFile(final String filename, final RajawaliRenderer renderer)
    {
        // getExternalCacheDir returns null when shared storage is not available; the load then
        // fails before anything is written.
        if (mContext.getExternalCacheDir() == null)
        {
            mLoadingFailed = true;
            cancel(true);
            return;
        }
        File file;
        final String cacheDirPath = mContext.getExternalCacheDir().getAbsolutePath();
        String filesCacheDirPath = cacheDirPath + "/files/";
        // Each holder gets its own extraction folder, "files/first/" or "files/second/", so
        // loading one model does not overwrite the other's files.
        if (mModelElements.isFirst())
        {
            filesCacheDirPath += "first/";
        } else
        {
            filesCacheDirPath += "second/";
        }
        file = new File(filesCacheDirPath);
        // Wiping before mkdirs keeps files from an earlier archive out of the listing taken after
        // unzipping.
        deleteDirectory(file);
        Log.i("CREATE FILES DIR CACHE", "" + file.mkdirs());
        // unzip reports 16 to 32 percent and cancels on failure; the steps below still run until
        // loadCacheXMLFile reaches its first cancel check.
        unzip(filename, filesCacheDirPath);
        // File.list gives only top-level names, in no guaranteed order.
        final String[] currentFilesAsStrings_PostUnzip = (new File(filesCacheDirPath)).list();
        final String[] fileFiltered = handleXMLFile(filesCacheDirPath, currentFilesAsStrings_PostUnzip);
        String modelXmlFile = null;
        // The first kept name, always an XML when any XML was found, is taken as the model XML
        // only when more than one name was kept; otherwise null goes on to loadCacheXMLFile.
        if (fileFiltered.length > 1)
        {
            modelXmlFile = fileFiltered[0];
        }
        publishProgress("50", "Loading...");
        // 50 and 75 bound that method's own progress steps, and "model" goes into its label.
        loadCacheXMLFile(filesCacheDirPath, modelXmlFile, renderer, 50, 75, mModelElements, "model");
    }

    /**
     * Extracts every entry of zipFile under location in two passes: the first only counts entries
     * to size the progress steps, the second writes them, since a ZipInputStream reads forward
     * only and cannot be rewound. Every entry path goes through resolveZipEntry; one that resolves
     * outside location raises IOException and the load fails like any other read error.
     */
    private void unzip(final String zipFile, final String location)
    {
        ZipInputStream zin = null;
        FileOutputStream fout = null;
        try
        {
            publishProgress("16", "Unzipping...");
            FileInputStream fin = new FileInputStream(zipFile);
            zin = new ZipInputStream(fin);
            if (isCancelled())
            {
                return;
            }
            int files = 0;
            while (zin.getNextEntry() != null)
            {
                files++;
            }
            zin.close();
            fin.close();
            // Reopened from the start, as the counting pass consumed the first stream.
            fin = new FileInputStream(zipFile);
            zin = new ZipInputStream(fin);
            byte[] buffer = new byte[1024];
            int curFile = 0;
            ZipEntry ze;
            while ((ze = zin.getNextEntry()) != null)
            {
                // For a directory entry resolveZipEntry only validates the path and
                // directoryChecker creates the folder. directoryChecker joins its two parts
                // without a separator, so location must end with "/", as the path built in
                // loadLXDFile does.
                if (ze.isDirectory())
                {
                    resolveZipEntry(location, ze.getName());
                    directoryChecker(location, ze.getName());
                } else
                {
                    // A file entry's folder must already exist, from an earlier directory entry;
                    // otherwise the FileOutputStream constructor throws FileNotFoundException and
                    // the load ends as a failure.
                    fout = new FileOutputStream(resolveZipEntry(location, ze.getName()));
                    // Checked once per file, after its output is opened and before copying, so a
                    // cancel at this point leaves that file empty.
                    if (isCancelled())
                    {
                        zin.closeEntry();
                        fout.close();
                        zin.close();
                        return;
                    }
                    int count;
                    // Copies in 1024-byte chunks until read returns -1 at the end of the current
                    // entry.
                    while ((count = zin.read(buffer)) != -1)
                    {
                        fout.write(buffer, 0, count);
                    }

                    zin.closeEntry();
                    fout.close();
                    curFile++;
                    // Maps finished files onto 16 to 32 percent: 3 of 4 entries gives (int)(0.75 *
                    // 16) + 16 = 28. files also counts directory entries, which never raise
                    // curFile, so 32 is reached only when every entry is a file.
                    publishProgress("" + ((int) (curFile / (double) files * 16) + 16), "Unzipping...");
                }
            }
            zin.close();
        } catch (final FileNotFoundException e)
        {
            // The three catches differ only in their log line; FileNotFoundException and
            // SocketException are subclasses of IOException, so they must come before it.
            publishProgress("0", "Unzipping failed...");
            // This runs on the loader thread, which has no looper: the toast is shown from the
            // main thread, here and below.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, "Unzipping failed...", Toast.LENGTH_SHORT).show());
            mLoadingFailed = true;
            cancel(true);
            Log.d("Zip", "File Not Founded");
            e.printStackTrace();
        } catch (final SocketException e)
        {
            publishProgress("0", "Unzipping failed...");
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, "Unzipping failed...", Toast.LENGTH_SHORT).show());
            mLoadingFailed = true;
            cancel(true);
            Log.d("Zip", "Socket Exception");
            e.printStackTrace();
        } catch (final IOException e)
        {
            publishProgress("0", "Unzipping failed...");
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, "Unzipping failed...", Toast.LENGTH_SHORT).show());
            mLoadingFailed = true;
            cancel(true);
            Log.d("Zip", "IO Exception");
            e.printStackTrace();
        } finally
        {
            // Closes what a cancel or a failure left open. The zip stream closes the file stream
            // under it, and closing a stream again does nothing.
            try
            {
                if (zin != null) zin.close();
                if (fout != null) fout.close();
            } catch (final IOException ignored)
            {
            }
        }
    }

    private File resolveZipEntry(final String location, final String entryName) throws IOException
    {
        // Canonical forms resolve ".." and links, so the check sees the real path: with location
        // "/c/files/first/", entry "a/b.txt" maps to "/c/files/first/a/b.txt" and passes, while
        // "../x" maps to "/c/files/x" and throws.
        final File base = new File(location).getCanonicalFile();
        final File target = new File(location + "/" + entryName).getCanonicalFile();
        // Appending the separator stops a sibling such as "/c/files/first2" from passing as inside
        // "/c/files/first"; the base itself is allowed, for entries such as "./".
        if (!target.equals(base) && !target.getPath().startsWith(base.getPath() + File.separator))
        {
            throw new IOException("Zip entry outside target directory: " + entryName);
        }
        return target;
    }

    private void directoryChecker(final String rootDir, final String dir)
    {
        // Creates the folder when missing; mkdirs also creates missing parents, and its result is
        // not checked.
        File file = new File(rootDir + dir);
        if (!file.isDirectory())
        {
            file.mkdirs();
        }
    }

    private String[] retrieveFileNamesFrom(final String filePath, final String fileNamePrefix)
    {
        // Collects, for each line that contains fileNamePrefix anywhere, the text that follows the
        // prefix's last occurrence on that line, in file order.
        final ArrayList<String> mtllibFiles = new ArrayList<>();
        try (FileInputStream fstream = new FileInputStream(filePath);
             BufferedReader br = new BufferedReader(new InputStreamReader(fstream)))
        {
            String strLine;
            while ((strLine = br.readLine()) != null)
            {
                if (strLine.contains(fileNamePrefix))
                {
                    final String mtlFileName = strLine.substring(strLine.lastIndexOf(fileNamePrefix) + fileNamePrefix.length());
                    mtllibFiles.add(mtlFileName);
                }
            }

        } catch (FileNotFoundException e)
        {
            // A missing or unreadable file yields an empty array, so callers never get null;
            // try-with-resources closes both readers on every path.
            return new String[0];
        } catch (IOException e)
        {
            return new String[0];
        }
        return mtllibFiles.toArray(new String[mtllibFiles.size()]);
    }

    /**
     * Names that follow "mtllib" in the OBJ at filePath; empty when the file cannot be read.
     */
    private String[] getMtlFileOf(final String filePath)
    {
        return retrieveFileNamesFrom(filePath, "mtllib");
    }

    /**
     * Filters the unzipped top-level names down to the XML files and the files they refer to.
     * Empty input comes back as is, input with no name ending in "xml" gives an empty array, and
     * otherwise the XML names come first in listing order, followed by referenced names in the
     * order found. A name ending in "xml" without a dot, such as "fooxml", also counts as XML.
     */
    private String[] handleXMLFile(final String filesCacheDirPath, final String[] currentFilesAsStrings_PostUnzip)
    {
        //gestion XML File
        final ArrayList<Integer> indiceXMLFilesList = new ArrayList<>();
        final ArrayList<Integer> indiceUsefullFilesList = new ArrayList<>();
        if (currentFilesAsStrings_PostUnzip.length > 0)
        {
            for (int i = 0; i < currentFilesAsStrings_PostUnzip.length; i++)
            {
                if (currentFilesAsStrings_PostUnzip[i].toLowerCase().endsWith("xml"))
                {
                    indiceXMLFilesList.add(i);
                    indiceUsefullFilesList.add(i);
                }
            }
            if (indiceXMLFilesList.size() > 0)
            {
                for (int xmlIdx : indiceXMLFilesList)
                {
                    // Each XML is parsed through Path and Xml to read which data file, image and
                    // OBJ it names.
                    Path xmlPath = new Path(filesCacheDirPath + "/" + currentFilesAsStrings_PostUnzip[xmlIdx]);
                    Xml xmlFile = new Xml(xmlPath.getFilePathURL());

                    String datFile = xmlFile.getDatFile();
                    if (datFile != null)
                    {
                        for (int i = 0; i < currentFilesAsStrings_PostUnzip.length; i++)
                        {
                            // Substring match: a listed name counts when it appears anywhere
                            // inside datFile, so "a.dat" matches "data/a.dat", and "b.dat" also
                            // matches "ab.dat".
                            if (datFile.contains(currentFilesAsStrings_PostUnzip[i]))
                            {
                                if (!indiceUsefullFilesList.contains(i))
                                {
                                    indiceUsefullFilesList.add(i);
                                }
                            }
                        }
                    }

                    String imagePath = xmlFile.getImagePath();
                    if (imagePath != null)
                    {
                        for (int i = 0; i < currentFilesAsStrings_PostUnzip.length; i++)
                        {
                            // Exact match, added with no contains check, so a name already kept
                            // can appear twice in the result.
                            if (currentFilesAsStrings_PostUnzip[i].equals(imagePath))
                            {
                                indiceUsefullFilesList.add(i);
                            }
                        }
                    }

                    String objPath = xmlFile.getObj3DPath();
                    if (objPath != null)
                    {
                        // The named OBJ is read from the extraction folder to find its material
                        // libraries.
                        String[] mtlFiles = getMtlFileOf(filesCacheDirPath + "/" + objPath);
                        String objImg = xmlFile.getObj3DImg();

                        for (int i = 0; i < currentFilesAsStrings_PostUnzip.length; i++)
                        {
                            // The OBJ and its image are matched by substring, like the data file.
                            if ((objPath.contains(currentFilesAsStrings_PostUnzip[i]) ||
                                    (objImg != null && objImg.contains(currentFilesAsStrings_PostUnzip[i]))))
                            {
                                if (!indiceUsefullFilesList.contains(i))
                                {
                                    indiceUsefullFilesList.add(i);
                                }
                            }

                            for (int j = 0; j < mtlFiles.length; j++)
                            {
                                // A material library name must equal a listed name exactly.
                                if (currentFilesAsStrings_PostUnzip[i].equals(mtlFiles[j]))
                                {
                                    if (!indiceUsefullFilesList.contains(i))
                                    {
                                        indiceUsefullFilesList.add(i);
                                    }
                                }
                            }
                            // A name without a dot, such as a folder's, is kept whole.
                            int dotIndex = currentFilesAsStrings_PostUnzip[i].lastIndexOf(".");
                            String fileNameWithoutSuffixAndExtension = dotIndex < 0 ? currentFilesAsStrings_PostUnzip[i] : currentFilesAsStrings_PostUnzip[i].substring(0, dotIndex);
                            // Keeps a listed name whose base, "tex" from "tex.png", begins
                            // objPath, and only when objPath itself ends with an image extension.
                            if (objPath.startsWith(fileNameWithoutSuffixAndExtension))
                            {
                                if (objPath.toLowerCase().endsWith(".jpg") ||
                                        objPath.toLowerCase().endsWith(".png") ||
                                        objPath.toLowerCase().endsWith(".jpeg"))
                                {
                                    if (!indiceUsefullFilesList.contains(i))
                                    {
                                        indiceUsefullFilesList.add(i);
                                    }
                                }
                            }
                        }
                    }
                }

                // Turns the kept indices back into names, keeping their order.
                final String[] filteredListFilenames = new String[indiceUsefullFilesList.size()];
                for (int i = 0; i < indiceUsefullFilesList.size(); i++)
                {
                    filteredListFilenames[i] = currentFilesAsStrings_PostUnzip[indiceUsefullFilesList.get(i)];
                }
                return filteredListFilenames;
            } else
            {
                return new String[0];
            }
        } else
        {
            // An empty listing is returned unchanged, which loadLXDFile then treats as having no
            // model XML.
            return currentFilesAsStrings_PostUnzip;
        }
    }

    /**
     * Builds a model from an XML inside the extraction folder, spreading its progress evenly
     * between startProgress and endProgress. The data the XML describes is written to a generated
     * OBJ and parsed as the main object; an OBJ named by the XML becomes the optional object, or,
     * when there is none, an image square built from the XML data. The mModelElements parameter
     * shadows the field of the same name; loadLXDFile passes that field.
     */
    private void loadCacheXMLFile(final String filesCacheDirPath, final String xmlFilename, final RajawaliRenderer renderer, int startProgress,
                                  int endProgress, ModelElements mModelElements, String prefix)
    {
        try
        {
            final SharedPreferences sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(mContext);

            // object_1.obj for the ModelHolder's first model and object_2.obj otherwise, so two
            // models never share one generated file in the app's files folder.
            final String objFileName =
                    "object" + "_" + (mModelElements.equals(ModelHolder.getInstance().getFirstModel()) ? "1" : "2")
                            + ".obj";
            final URL xmlUrl = new File(filesCacheDirPath + "/" + xmlFilename).toURI().toURL();
            final URL objUrl = new File(mContext.getFilesDir(), objFileName).toURI().toURL();
            final LoaderOBJ loaderObj = new LoaderOBJ(renderer, objUrl.getFile());

            final ArrayList<Object3D> objectList = new ArrayList<Object3D>();
            ArrayList<Object3D> optionalObjectList;
            ArrayList<Texture> mainImage = new ArrayList<>();
            ArrayList<Texture> optionalImage;
            ImageSquare image = null;
            // Five equal steps: with 50 and 75, progInc is 5.0 and the bar shows 50, 55, 60, 65
            // and 70. The int cast truncates when the span is not a multiple of five.
            double progInc = (endProgress - startProgress) / 5.;
            double currentProgress = startProgress;
            if (isCancelled())
            {
                return;
            }
            publishProgress((int) currentProgress + "", "Loading " + prefix + "...");
            currentProgress += progInc;

            // The XML is read before any OBJ exists; computeObjFile then writes the generated OBJ
            // that loaderObj, built above from objUrl's path, parses.
            final XMLData xmlData = new XMLData(xmlUrl);

            if (isCancelled())
            {
                return;
            }
            publishProgress((int) currentProgress + "", "Loading " + prefix + "...");
            currentProgress += progInc;

            computeObjFile(xmlData, objUrl);
            if (isCancelled())
            {
                return;
            }
            publishProgress((int) currentProgress + "", "Loading " + prefix + "...");
            currentProgress += progInc;

            // As in the other loaders, a null parse result returns without marking a failure.
            if (loaderObj.parse(this) == null || isCancelled())
            {
                return;
            }
            loadObject3DElements(loaderObj.getParsedObject(), objectList);

            final String obj3dPath = xmlData.getXml().getObj3DPath();
            optionalObjectList = null;
            if (obj3dPath != null)
            {
                optionalObjectList = new ArrayList<>();
                publishProgress((int) currentProgress + "", "Loading " + prefix + "...");
                currentProgress += progInc;
                // The optional OBJ path in the XML is taken relative to the extraction folder.
                final LoaderOBJ optionalLoaderObj = new LoaderOBJ(renderer, filesCacheDirPath + "/" + obj3dPath);
                if (optionalLoaderObj.parse(this) == null || isCancelled())
                {
                    return;
                }
                loadObject3DElements(optionalLoaderObj.getParsedObject(), optionalObjectList);
            } else
            {
                // Keeps the step count the same with or without an optional OBJ.
                currentProgress += progInc;
            }

            if (isCancelled())
            {
                return;
            }
            publishProgress((int) currentProgress + "", "Loading " + prefix + "...");

            // The main object gets one texture, from the colour resource picked by the
            // "color_mire_preference" index, default 0, whatever the number of main objects.
            mainImage.add(Texture.loadTextureFromDrawable(mContext.getDrawable(Key.ID_COLOR_MIRE[sharedPreferences.getInt("color_mire_preference", 0)])));

            if (optionalObjectList != null)
            {
                optionalImage = loadTextureFrom(optionalObjectList, filesCacheDirPath);
                if (isCancelled())
                {
                    return;
                }
                // With no material image, the XML's own image is loaded once per optional object.
                // When the XML names none, a picture beside the XML with its base name is tried as
                // .png, then .jpg, then .jpeg, and the first found wins. With no such picture, the
                // colour textures from loadTextureFrom stay.
                if (!mHasImageTexture)
                {
                    String image_path = xmlData.getXml().getObj3DImg();
                    if (image_path == null)
                    {
                        String imgPath = filesCacheDirPath + "/" + xmlFilename.substring(0, xmlFilename.lastIndexOf("."));
                        String[] image_suffixes = new String[]{".png", ".jpg", ".jpeg"};
                        for (int i = 0; i < image_suffixes.length; i++)
                        {
                            String suffix = image_suffixes[i];
                            File imgTest = new File(imgPath + suffix);
                            if (imgTest.exists())
                            {
                                optionalImage = new ArrayList<>();
                                for (int j = 0; j < optionalObjectList.size(); j++)
                                    optionalImage.add(Texture.loadTextureFromSdCard(imgTest.getAbsolutePath()));
                                break;
                            }
                        }
                    } else
                    {
                        optionalImage = new ArrayList<>();
                        for (int i = 0; i < optionalObjectList.size(); i++)
                        {
                            optionalImage.add(Texture
                                    .loadTextureFromSdCard(filesCacheDirPath + "/" + image_path));
                        }
                    }
                }
            } else
            {
                optionalImage = null;
                // With no optional OBJ the image square takes its place in the centroid, camera
                // and bounds below.
                image = ImageSquare.createImage(xmlData, mContext);
            }

            // image stays null whenever an optional OBJ exists, so the square counts only in its
            // absence.
            final Vector3 mainCentroid = getCentroidOf(objectList, optionalObjectList, image != null ? image.getObject() : null);
            float mainCameraPosition = getCameraPosition(objectList, optionalObjectList, image != null ? image.getObject() : null);
            final double[] mainDoublesMinMaxXYZ = getMinMaxXYZValue(objectList, optionalObjectList, image);

            // clearData comes first so it cannot wipe the values set after it.
            mModelElements.clearData();
            mModelElements.setData(xmlData);
            mModelElements.setMainObject(objectList);
            mModelElements.setMainObjectTexture(mainImage);
            mModelElements.setOptionalObject(optionalObjectList);
            mModelElements.setOptionalObjectTexture(optionalImage);
            mModelElements.setFileName(xmlFilename.substring(xmlFilename.lastIndexOf("/") + 1));
            mModelElements.setCentroid(mainCentroid);
            mModelElements.setImageSquare(image);
            mModelElements.setObjURL(objUrl);
            mModelElements.setCameraPosition(mainCameraPosition);
            mModelElements.setMediumDefinitionRatio(-1);
            mModelElements.setLowDefinitionRatio(-1);
            mModelElements.setCurrentRatioValue(1);
            mModelElements.setMinMaxXYZ(mainDoublesMinMaxXYZ);
            // Reads from the data set a few lines above, so setData must run before this call.
            mModelElements.setRadiusOffsetValue(mModelElements.getData().getRadiusOffset());

        } catch (final MalformedURLException e)
        {
            // Catch order runs from specific to general; any other exception in this method,
            // including a runtime one from the XML or texture code, also ends as a failed load.
            publishProgress("0", "Loading failed (URL)...");
            mLoadingFailed = true;
            cancel(true);
        } catch (final ParsingException ignored)
        {
            publishProgress("0", "Loading failed (PARSING)...");
            mLoadingFailed = true;
            cancel(true);
        } catch (final Exception e)
        {
            publishProgress("0", "Loading failed...");
            mLoadingFailed = true;
            cancel(true);
        }
    }

    /**
     * Same steps as loadCacheXMLFile for an XML picked directly on storage, with fixed progress
     * values and a label per step. Files the XML names are resolved against the "xml_folder_path"
     * preference, default the external storage root, not against the XML's own folder; only the
     * fallback picture is looked for beside the XML itself.
     */
    private void loadXMLFile(final String filename, final RajawaliRenderer renderer)
    {
        try
        {
            publishProgress("0", "Initializing...");
            final SharedPreferences sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(mContext);
            final String xmlFolderPath = sharedPreferences.getString("xml_folder_path", Environment.getExternalStorageDirectory().getAbsolutePath());
            final String objFileName =
                    "object" + "_" + (mModelElements.equals(ModelHolder.getInstance().getFirstModel()) ? "1" : "2")
                            + ".obj";
            final URL xmlUrl = new File(filename).toURI().toURL();
            final URL objUrl = new File(mContext.getFilesDir(), objFileName).toURI().toURL();
            final LoaderOBJ loaderObj = new LoaderOBJ(renderer, objUrl.getFile());

            final ArrayList<Object3D> objectList = new ArrayList<Object3D>();
            ArrayList<Object3D> optionalObjectList;
            ArrayList<Texture> mainImage = new ArrayList<>();
            ArrayList<Texture> optionalImage;
            ImageSquare image;


            if (isCancelled())
            {
                return;
            }
            publishProgress("5", "Loading Data...");
            final XMLData xmlData = new XMLData(xmlUrl);

            if (isCancelled())
            {
                return;
            }
            publishProgress("15", "Creating OBJ File...");
            computeObjFile(xmlData, objUrl);
            if (isCancelled())
            {
                return;
            }
            publishProgress("35", "Parsing OBJ File...");

            // A null parse result, or a cancel during parsing, returns without marking a failure.
            if (loaderObj.parse(this) == null || isCancelled())
            {
                return;
            }
            loadObject3DElements(loaderObj.getParsedObject(), objectList);

            final String obj3dPath = xmlData.getXml().getObj3DPath();
            optionalObjectList = null;
            if (obj3dPath != null)
            {
                optionalObjectList = new ArrayList<>();
                publishProgress("55", "Parsing Optional OBJ File...");
                // The optional OBJ is read from the preference folder, not from the XML's folder.
                final LoaderOBJ optionalLoaderObj = new LoaderOBJ(renderer, xmlFolderPath + "/" + obj3dPath);
                if (optionalLoaderObj.parse(this) == null || isCancelled())
                {
                    return;
                }
                loadObject3DElements(optionalLoaderObj.getParsedObject(), optionalObjectList);
            }

            if (isCancelled())
            {
                return;
            }
            publishProgress("75", "Loading Texture(s)...");

            // One colour texture for the main object, picked by the "color_mire_preference" index,
            // default 0.
            mainImage.add(Texture.loadTextureFromDrawable(mContext.getDrawable(Key.ID_COLOR_MIRE[sharedPreferences.getInt("color_mire_preference", 0)])));

            if (optionalObjectList != null)
            {
                optionalImage = loadTextureFrom(optionalObjectList, xmlFolderPath);
                if (isCancelled())
                {
                    return;
                }
                if (!mHasImageTexture)
                {
                    String image_path = xmlData.getXml().getObj3DImg();
                    if (image_path == null)
                    {
                        // "/sd/scan.xml" gives "/sd/scan", so /sd/scan.png, /sd/scan.jpg and
                        // /sd/scan.jpeg are tried in that order.
                        String imgPath = filename.substring(0, filename.lastIndexOf("."));
                        String[] image_suffixes = new String[]{".png", ".jpg", ".jpeg"};
                        for (int i = 0; i < image_suffixes.length; i++)
                        {
                            String suffix = image_suffixes[i];
                            File imgTest = new File(imgPath + suffix);
                            if (imgTest.exists())
                            {
                                optionalImage = new ArrayList<>();
                                for (int j = 0; j < optionalObjectList.size(); j++)
                                    optionalImage.add(Texture.loadTextureFromSdCard(imgTest.getAbsolutePath()));
                                break;
                            }
                        }
                    } else
                    {
                        optionalImage = new ArrayList<>();
                        for (int i = 0; i < optionalObjectList.size(); i++)
                        {
                            optionalImage.add(Texture
                                    .loadTextureFromSdCard(xmlFolderPath + "/" + image_path));
                        }
                    }
                }
                // image has no initializer, so this branch must assign it; null keeps the square
                // out of the derived values below.
                image = null;
            } else
            {
                optionalImage = null;
                image = ImageSquare.createImage(xmlData, mContext);
            }

            final Vector3 mainCentroid = getCentroidOf(objectList, optionalObjectList, image != null ? image.getObject() : null);
            float mainCameraPosition = getCameraPosition(objectList, optionalObjectList, image != null ? image.getObject() : null);
            final double[] mainDoublesMinMaxXYZ = getMinMaxXYZValue(objectList, optionalObjectList, image);

            // clearData comes first, and setData before setRadiusOffsetValue, which reads the data
            // back.
            mModelElements.clearData();
            mModelElements.setData(xmlData);
            mModelElements.setMainObject(objectList);
            mModelElements.setMainObjectTexture(mainImage);
            mModelElements.setOptionalObject(optionalObjectList);
            mModelElements.setOptionalObjectTexture(optionalImage);
            mModelElements.setFileName(filename.substring(filename.lastIndexOf("/") + 1));
            mModelElements.setCentroid(mainCentroid);
            mModelElements.setImageSquare(image);
            mModelElements.setObjURL(objUrl);
            mModelElements.setCameraPosition(mainCameraPosition);
            mModelElements.setMediumDefinitionRatio(-1);
            mModelElements.setLowDefinitionRatio(-1);
            mModelElements.setCurrentRatioValue(1);
            mModelElements.setMinMaxXYZ(mainDoublesMinMaxXYZ);
            mModelElements.setRadiusOffsetValue(mModelElements.getData().getRadiusOffset());
            publishProgress("100", "Loading Finished");
        } catch (final MalformedURLException e)
        {
            publishProgress("0", "Loading failed (URL)...");
            mLoadingFailed = true;
            cancel(true);
        } catch (final ParsingException ignored)
        {
            publishProgress("0", "Loading failed (PARSING)...");
            mLoadingFailed = true;
            cancel(true);
        } catch (final Exception e)
        {
            publishProgress("0", "Loading failed...");
            mLoadingFailed = true;
            cancel(true);
        }
    }

    /**
     * Handles every extension not matched earlier: the file is read as FFSData, its measurements
     * are written to the generated OBJ and parsed back as the only objects, textured with the
     * preference colour. There is no optional object or image square, so all three derived values
     * come from the main objects alone.
     */
    private void loadFFSFile(final String filename, final RajawaliRenderer renderer)
    {
        try
        {
            publishProgress("0", "Initializing...");
            final SharedPreferences sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(mContext);
            // Same naming as the XML loaders: object_1.obj for the ModelHolder's first model,
            // object_2.obj otherwise.
            final String objFileName =
                    "object" + "_" + (mModelElements.equals(ModelHolder.getInstance().getFirstModel()) ? "1" : "2")
                            + ".obj";
            final ArrayList<Object3D> objectList = new ArrayList<Object3D>();
            final URL objUrl = new File(mContext.getFilesDir(), objFileName).toURI().toURL();
            final LoaderOBJ loaderObj = new LoaderOBJ(renderer, objUrl.getFile());

            if (isCancelled())
            {
                return;
            }
            publishProgress("20", "Loading Data...");
            final FFSData ffsData = new FFSData(filename, 300);

            if (isCancelled())
            {
                return;
            }
            publishProgress("40", "Creating OBJ File...");
            computeObjFile(ffsData, objUrl);
            if (isCancelled())
            {
                return;
            }
            publishProgress("60", "Parsing OBJ File ...");

            // A null parse result, or a cancel during parsing, returns without marking a failure.
            if (loaderObj.parse(this) == null || isCancelled())
            {
                return;
            }
            publishProgress("80", "Loading Texture(s) ...");
            loadObject3DElements(loaderObj.getParsedObject(), objectList);
            ArrayList<Texture> image = new ArrayList<>();
            image.add(Texture.loadTextureFromDrawable(mContext.getDrawable(Key.ID_COLOR_MIRE[sharedPreferences.getInt("color_mire_preference", 0)])));

            final Vector3 mainCentroid = getCentroidOf(objectList, null, null);
            float mainCameraPosition = getCameraPosition(objectList, null, null);
            final double[] mainDoublesMinMaxXYZ = getMinMaxXYZValue(objectList, null, null);

            // clearData comes first, and setData before setRadiusOffsetValue, which reads the data
            // back.
            mModelElements.clearData();
            mModelElements.setData(ffsData);
            mModelElements.setMainObject(objectList);
            mModelElements.setMainObjectTexture(image);
            mModelElements.setFileName(filename.substring(filename.lastIndexOf("/") + 1));
            mModelElements.setCentroid(mainCentroid);
            mModelElements.setObjURL(objUrl);
            mModelElements.setCameraPosition(mainCameraPosition);
            mModelElements.setMediumDefinitionRatio(-1);
            mModelElements.setLowDefinitionRatio(-1);
            mModelElements.setCurrentRatioValue(1);
            mModelElements.setMinMaxXYZ(mainDoublesMinMaxXYZ);
            mModelElements.setRadiusOffsetValue(mModelElements.getData().getRadiusOffset());
            publishProgress("100", "Loading Finished");
        } catch (final MalformedURLException e)
        {
            publishProgress("0", "Loading failed (URL)...");
            mLoadingFailed = true;
            cancel(true);
        } catch (final ParsingException ignored)
        {
            publishProgress("0", "Loading failed (PARSING)...");
            mLoadingFailed = true;
            cancel(true);
        } catch (final Exception e)
        {
            publishProgress("0", "Loading failed...");
            mLoadingFailed = true;
            cancel(true);
        }
    }

    /**
     * Generates the OBJ for data at objUrl. When "enable_radius_edit_text" is on, the stored int
     * overrides the data's default radius offset.
     */
    private void computeObjFile(final Data data, final URL objUrl)
    {
        double radiusOffset;
        final double defaultRadiusOffset = data.getDefaultRadiusOffset();
        final SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(mContext);
        if (sharedPreferences.getBoolean("enable_radius_edit_text", false))
        {
            // Enabled with no stored value falls back to the default; enabled with 12 stored gives
            // 12.0. The value is read with getInt, so it must have been saved as an int.
            radiusOffset = sharedPreferences.contains("radius_edit_text_value") ? sharedPreferences.getInt("radius_edit_text_value", 0) : defaultRadiusOffset;
        } else
        {
            radiusOffset = defaultRadiusOffset;
        }
        data.writeDataToObj(mIsFirst, objUrl, 0, 1, data.is3DMeasures() ? 2 : 20, 0, radiusOffset, false, 0, 180);
    }

    /**
     * Builds one texture per object that has a material, in object order; objects without a
     * material add nothing, so the list can be shorter than objects. A material with textures
     * contributes its first texture's name, loaded from texturePath; otherwise a 1x1 texture of
     * the material's colour is made.
     */
    private ArrayList<Texture> loadTextureFrom(final ArrayList<Object3D> objects, final String texturePath)
    {
        final ArrayList<Texture> textures = new ArrayList<Texture>();
        // Reset on every call, so the flag reflects only this object list; it ends true when any
        // object used an image file.
        mHasImageTexture = false;

        for (final Object3D object : objects)
        {
            final Material material = object.getMaterial();
            if (material != null)
            {
                final ArrayList<ATexture> texturesList = material.getTextureList();
                if (!texturesList.isEmpty())
                {
                    textures.add(Texture.loadTextureFromSdCard(texturePath + "/"
                            + texturesList.get(0).getTextureName()));
                    mHasImageTexture = true;
                } else
                {
                    int color = material.getColor();
                    textures.add(Texture.loadTextureFromIntBuffer(new int[]{color}, 1, 1));
                }
            }
        }

        return textures;
    }

    /**
     * Flattens the scene tree depth first and keeps only leaves: a root with children A, holding
     * A1 and A2, and B yields A1, A2, B. A root with no children is added itself, so each call
     * adds at least one object.
     */
    private void loadObject3DElements(final Object3D object, final ArrayList<Object3D> children)
    {
        final int numChild = object.getNumChildren();
        if (numChild > 0)
        {
            for (int i = 0; i < numChild; ++i)
            {
                loadObject3DElements(object.getChildAt(i), children);
            }
        } else
        {
            children.add(object);
        }
    }

    /**
     * Averages whichever centroids exist, each with equal weight whatever its size: main at
     * (0,0,0) and optional at (2,0,0), with no image, give (1,0,0).
     */
    private Vector3 getCentroidOf(final ArrayList<Object3D> objects, final ArrayList<Object3D> optionalObjects, final Object3D imgObject)
    {
        int nbArgs = 0;
        final Vector3 finalCentroid = new Vector3();
        Vector3 tmpCentroid;
        tmpCentroid = getCentroid(objects);
        Vector3 tmpOptCentroid = getCentroid(optionalObjects);
        Vector3 tmpImgCentroid = getCentroid(imgObject);
        if (tmpCentroid != null)
        {
            nbArgs++;
            finalCentroid.add(tmpCentroid);
        }
        if (tmpOptCentroid != null)
        {
            nbArgs++;
            finalCentroid.add(tmpOptCentroid);
        }
        if (tmpImgCentroid != null)
        {
            nbArgs++;
            finalCentroid.add(tmpImgCentroid);
        }
        finalCentroid.divide(nbArgs);
        return finalCentroid;
    }

    /**
     * Averages the eight corners of every object's bounding box, so each object weighs the same:
     * boxes from (0,0,0) to (2,4,6) and from (2,0,0) to (4,4,6) have centres (1,2,3) and (3,2,3),
     * giving (2,2,3). A null list yields null, which getCentroidOf skips.
     */
    private Vector3 getCentroid(final ArrayList<Object3D> objects)
    {
        if (objects != null)
        {
            final Vector3[][] verticesBB = new Vector3[objects.size()][8];
            final Vector3 centroid = new Vector3();
            // Allocated up front because calculatePoints fills existing vectors rather than making
            // new ones.
            for (int i = 0; i < verticesBB.length; i++)
            {
                for (int j = 0; j < verticesBB[0].length; j++)
                {
                    verticesBB[i][j] = new Vector3();
                }
            }
            for (int i = 0; i < verticesBB.length; i++)
            {
                BoundingBox boundingBox = objects.get(i).getGeometry().getBoundingBox();
                calculatePoints(verticesBB[i], boundingBox.getMin(), boundingBox.getMax());
            }
            for (final Vector3[] i : verticesBB)
            {
                for (final Vector3 j : i)
                {
                    centroid.add(j);
                }
            }
            // Divides by the total corner count, eight per object.
            centroid.divide(verticesBB.length * verticesBB[0].length);
            return centroid;
        } else
        {
            return null;
        }
    }

    /**
     * Centre of one object's bounding box from its eight corners: (0,0,0) to (2,4,6) gives
     * (1,2,3). A null object yields null.
     */
    private Vector3 getCentroid(final Object3D object)
    {
        if (object != null)
        {
            final Vector3[] verticesBB = new Vector3[8];
            final Vector3 centroid = new Vector3();
            for (int j = 0; j < 8; j++)
            {
                verticesBB[j] = new Vector3();
            }
            BoundingBox boundingBox = object.getGeometry().getBoundingBox();
            calculatePoints(verticesBB, boundingBox.getMin(), boundingBox.getMax());
            for (int i = 0; i < 8; i++)
            {
                centroid.add(verticesBB[i]);
            }
            centroid.divide(8);
            return centroid;
        } else
        {
            return null;
        }
    }

    /**
     * Writes the box's eight corners into existing vectors: indices 0 to 3 lie on the min-y face
     * and 4 to 7 on the max-y face. The array must hold eight non-null vectors.
     */
    private void calculatePoints(final Vector3[] currentVerticesBB, final Vector3 min, final Vector3 max)
    {
        currentVerticesBB[0].setAll(min.x, min.y, min.z);
        currentVerticesBB[1].setAll(min.x, min.y, max.z);
        currentVerticesBB[2].setAll(max.x, min.y, max.z);
        currentVerticesBB[3].setAll(max.x, min.y, min.z);
        currentVerticesBB[4].setAll(min.x, max.y, min.z);
        currentVerticesBB[5].setAll(min.x, max.y, max.z);
        currentVerticesBB[6].setAll(max.x, max.y, max.z);
        currentVerticesBB[7].setAll(max.x, max.y, min.z);
    }

    /**
     * Returns the longest bounding-box diagonal among the main, optional and image objects. Absent
     * groups give -Float.MAX_VALUE and so never win the max.
     */
    private float getCameraPosition(final ArrayList<Object3D> objectList, final
    ArrayList<Object3D> optionalObjectList, final Object3D imageObject)
    {
        ArrayList<Object3D> imageObjectList = new ArrayList<>();
        // Wrapping the image, even when null, lets one helper serve all three groups; a null
        // element is caught by the helper's first-element check.
        imageObjectList.add(imageObject);
        float objectBBSize = getMaxBoundingBoxSize(objectList);
        float optionalObjectBBSize = getMaxBoundingBoxSize(optionalObjectList);
        float imageObjectBBSize = getMaxBoundingBoxSize(imageObjectList);
        imageObjectList.clear();
        return Math.max(objectBBSize, Math.max(optionalObjectBBSize, imageObjectBBSize));
    }

    /**
     * Length of the longest bounding-box diagonal in the list: a box from (0,0,0) to (3,4,12)
     * gives 13. A null list, or one whose first element is null, gives -Float.MAX_VALUE.
     */
    private float getMaxBoundingBoxSize(final ArrayList<Object3D> objectList)
    {
        if (objectList != null && objectList.get(0) != null)
        {
            float maxSize;
            float tmpSize;
            BoundingBox boundingBox = objectList.get(0).getGeometry().getBoundingBox();
            maxSize = (float) boundingBox.getMax().distanceTo(boundingBox.getMin());
            for (int i = 1; i < objectList.size(); i++)
            {
                boundingBox = objectList.get(i).getGeometry().getBoundingBox();
                tmpSize = (float) boundingBox.getMax().distanceTo(boundingBox.getMin());
                if (tmpSize > maxSize)
                {
                    maxSize = tmpSize;
                }
            }

            return maxSize;
        }
        return -Float.MAX_VALUE;
    }

    /**
     * Merges the extents of the main objects with those of the optional objects, or, only when
     * there are none, of the image square. Arrays run minX, maxX, minY, maxY, minZ, maxZ. A
     * missing side keeps MAX_VALUE minima and -MAX_VALUE maxima, so it never wins: main x from 0
     * to 5 and optional x from -2 to 3 give -2 and 5.
     */
    private double[] getMinMaxXYZValue(final ArrayList<Object3D> objectList, final ArrayList<Object3D> optionalObjectList, final ImageSquare imageObject)
    {
        double[] mainMinMaxXYZ = new double[]{Double.MAX_VALUE,
                -Double.MAX_VALUE,
                Double.MAX_VALUE,
                -Double.MAX_VALUE,
                Double.MAX_VALUE,
                -Double.MAX_VALUE};
        if (objectList != null)
        {
            mainMinMaxXYZ = getMinMaxXYZValue(objectList);
        }
        double[] optionalMinMaxXYZ = new double[]{Double.MAX_VALUE,
                -Double.MAX_VALUE,
                Double.MAX_VALUE,
                -Double.MAX_VALUE,
                Double.MAX_VALUE,
                -Double.MAX_VALUE};
        if (optionalObjectList != null)
        {
            optionalMinMaxXYZ = getMinMaxXYZValue(optionalObjectList);
        } else if (imageObject != null)
        {
            optionalMinMaxXYZ = getMinMaxXYZValue(imageObject.getObject());
        }
        double minx = Math.min(mainMinMaxXYZ[0], optionalMinMaxXYZ[0]);
        double maxx = Math.max(mainMinMaxXYZ[1], optionalMinMaxXYZ[1]);
        double miny = Math.min(mainMinMaxXYZ[2], optionalMinMaxXYZ[2]);
        double maxy = Math.max(mainMinMaxXYZ[3], optionalMinMaxXYZ[3]);
        double minz = Math.min(mainMinMaxXYZ[4], optionalMinMaxXYZ[4]);
        double maxz = Math.max(mainMinMaxXYZ[5], optionalMinMaxXYZ[5]);
        return new double[]{minx, maxx, miny, maxy, minz, maxz};
    }

    private double[] getMinMaxXYZValue(final ArrayList<Object3D> objectList)
    {
        // Starting from MAX_VALUE minima and -MAX_VALUE maxima lets the first box set every bound;
        // an empty list returns these start values unchanged.
        final double[] minMaxXYZ = new double[]{Double.MAX_VALUE,
                -Double.MAX_VALUE,
                Double.MAX_VALUE,
                -Double.MAX_VALUE,
                Double.MAX_VALUE,
                -Double.MAX_VALUE};

        for (final Object3D object : objectList)
        {
            BoundingBox boundingBox = object.getGeometry().getBoundingBox();
            if (boundingBox.getMin().x < minMaxXYZ[0])
            {
                minMaxXYZ[0] = boundingBox.getMin().x;
            }
            if (boundingBox.getMax().x > minMaxXYZ[1])
            {
                minMaxXYZ[1] = boundingBox.getMax().x;
            }

            if (boundingBox.getMin().y < minMaxXYZ[2])
            {
                minMaxXYZ[2] = boundingBox.getMin().y;
            }
            if (boundingBox.getMax().y > minMaxXYZ[3])
            {
                minMaxXYZ[3] = boundingBox.getMax().y;
            }

            if (boundingBox.getMin().z < minMaxXYZ[4])
            {
                minMaxXYZ[4] = boundingBox.getMin().z;
            }
            if (boundingBox.getMax().z > minMaxXYZ[5])
            {
                minMaxXYZ[5] = boundingBox.getMax().z;
            }
        }
        return minMaxXYZ;
    }

    /**
     * Extents of a single object's bounding box, in the same six-value order; any finite
     * coordinate replaces the start values.
     */
    private double[] getMinMaxXYZValue(final Object3D object)
    {
        final double[] minMaxXYZ = new double[]{Double.MAX_VALUE,
                -Double.MAX_VALUE,
                Double.MAX_VALUE,
                -Double.MAX_VALUE,
                Double.MAX_VALUE,
                -Double.MAX_VALUE};
        BoundingBox boundingBox = object.getGeometry().getBoundingBox();
        if (boundingBox.getMin().x < minMaxXYZ[0])
        {
            minMaxXYZ[0] = boundingBox.getMin().x;
        }
        if (boundingBox.getMax().x > minMaxXYZ[1])
        {
            minMaxXYZ[1] = boundingBox.getMax().x;
        }

        if (boundingBox.getMin().y < minMaxXYZ[2])
        {
            minMaxXYZ[2] = boundingBox.getMin().y;
        }
        if (boundingBox.getMax().y > minMaxXYZ[3])
        {
            minMaxXYZ[3] = boundingBox.getMax().y;
        }

        if (boundingBox.getMin().z < minMaxXYZ[4])
        {
            minMaxXYZ[4] = boundingBox.getMin().z;
        }
        if (boundingBox.getMax().z > minMaxXYZ[5])
        {
            minMaxXYZ[5] = boundingBox.getMax().z;
        }
        return minMaxXYZ;
    }
}
