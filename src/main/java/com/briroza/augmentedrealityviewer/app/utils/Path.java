package com.briroza.augmentedrealityviewer.app.utils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Absolute file-system path of a data file, handed out as the file: URL the readers open.
 */
public class Path {

    private final String mFilePath;

    public Path(String filePath) {
        mFilePath = filePath;
    }

    /**
     * The same URL the code builds by hand elsewhere with new File(path).toURI().toURL(); null
     * when it cannot be built.
     */
    public URL getFilePathURL() {
        try {
            return new File(mFilePath).toURI().toURL();
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
