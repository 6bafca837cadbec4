/*
 * Stands in for the Rajawali 3D library: a small replacement written for this app.
 */
package lib.rajawali.renderer;

import android.content.Context;

/**
 * Opaque renderer token: the app only creates it and hands it to the managers and LoaderOBJ.
 * It needs no GL context, Looper or View, so it can be built on any thread.
 */
public class RajawaliRenderer {
    private final Context mContext;

    public RajawaliRenderer(Context context) {
        mContext = context;
    }
}
