/*
 * Stands in for the Rajawali 3D library: a small replacement written for this app.
 */
package lib.rajawali.bounds;

import lib.rajawali.math.vector.Vector3;

/**
 * Axis-aligned box around x,y,z vertex data, in model coordinates. With no vertices both
 * corners are the origin; NaN or infinite coordinates carry into the corners.
 */
public class BoundingBox {
    private final Vector3 mMin = new Vector3();
    private final Vector3 mMax = new Vector3();

    public BoundingBox(float[] vertices) {
        if (vertices.length >= 3) {
            mMin.setAll(vertices[0], vertices[1], vertices[2]);
            mMax.setAll(vertices[0], vertices[1], vertices[2]);
        }
        for (int i = 3; i + 2 < vertices.length; i += 3) {
            mMin.setAll(Math.min(mMin.x, vertices[i]), Math.min(mMin.y, vertices[i + 1]),
                    Math.min(mMin.z, vertices[i + 2]));
            mMax.setAll(Math.max(mMax.x, vertices[i]), Math.max(mMax.y, vertices[i + 1]),
                    Math.max(mMax.z, vertices[i + 2]));
        }
    }

    public Vector3 getMin() {
        return mMin;
    }

    public Vector3 getMax() {
        return mMax;
    }
}
