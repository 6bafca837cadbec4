/*
 * Stands in for the Rajawali 3D library: a small replacement written for this app.
 */
package lib.rajawali.materials;

import lib.rajawali.renderer.RajawaliRenderer;

/**
 * Process-wide material manager; it only remembers the last registered renderer.
 */
public class MaterialManager {
    private static final MaterialManager INSTANCE = new MaterialManager();
    private volatile RajawaliRenderer mRenderer;

    public static MaterialManager getInstance() {
        return INSTANCE;
    }

    public void registerRenderer(RajawaliRenderer renderer) {
        mRenderer = renderer;
    }
}
