/*
 * Stands in for the Rajawali 3D library: a small replacement written for this app.
 */
package lib.rajawali;

import java.util.ArrayList;
import java.util.List;

import lib.rajawali.materials.Material;

/**
 * A mesh with its material, and possibly child objects (the groups of a model file). A parent
 * also carries the whole mesh of its children as its own geometry.
 */
public class Object3D {
    private final Geometry3D mGeometry;
    private final Material mMaterial;
    private final List<Object3D> mChildren = new ArrayList<>();

    public Object3D(Geometry3D geometry, Material material, List<Object3D> children) {
        mGeometry = geometry;
        mMaterial = material;
        mChildren.addAll(children);
    }

    public int getNumChildren() {
        return mChildren.size();
    }

    public Object3D getChildAt(int i) {
        return mChildren.get(i);
    }

    public Geometry3D getGeometry() {
        return mGeometry;
    }

    public Material getMaterial() {
        return mMaterial;
    }
}
