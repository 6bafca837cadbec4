/*
 * Stands in for the Rajawali 3D library: a small replacement written for this app.
 */
package lib.rajawali.materials;

import java.util.ArrayList;

import lib.rajawali.materials.textures.ATexture;

/**
 * Diffuse colour (opaque ARGB, from Kd) and at most one diffuse texture name (from map_Kd).
 */
public class Material {
    private final int mColor;
    private final ArrayList<ATexture> mTextureList = new ArrayList<>();

    /**
     * @param textureName texture file name as written in the MTL file, or null for none
     */
    public Material(int color, String textureName) {
        mColor = color;
        if (textureName != null) {
            mTextureList.add(new ATexture(textureName) { });
        }
    }

    public ArrayList<ATexture> getTextureList() {
        return mTextureList;
    }

    public int getColor() {
        return mColor;
    }
}
