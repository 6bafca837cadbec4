/*
 * Stands in for the Rajawali 3D library: a small replacement written for this app.
 */
package lib.rajawali.materials.textures;

import lib.rajawali.renderer.RajawaliRenderer;

/**
 * Process-wide texture manager; it only remembers the last registered renderer.
 */
public class TextureManager {
    private static final TextureManager INSTANCE = new TextureManager();
    private volatile RajawaliRenderer mRenderer;

    public static TextureManager getInstance() {
        return INSTANCE;
    }

    public void registerRenderer(RajawaliRenderer renderer) {
        mRenderer = renderer;
    }
}
