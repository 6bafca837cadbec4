/*
 * Stands in for the Rajawali 3D library: a small replacement written for this app.
 */
package lib.rajawali.materials.textures;

/**
 * A texture known only by its file name, as written in the MTL file (map_Kd). No image is loaded.
 */
public abstract class ATexture {
    private final String mTextureName;

    protected ATexture(String textureName) {
        mTextureName = textureName;
    }

    public String getTextureName() {
        return mTextureName;
    }
}
