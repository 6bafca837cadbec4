/*
 * Stands in for the Rajawali 3D library: a small replacement written for this app.
 */
package lib.rajawali.math.vector;

/**
 * Three-component double vector. add and divide change this vector and return it.
 */
public class Vector3 {
    public double x;
    public double y;
    public double z;

    public Vector3() {
    }

    public Vector3(double x, double y, double z) {
        setAll(x, y, z);
    }

    public Vector3(Vector3 other) {
        setAll(other.x, other.y, other.z);
    }

    public Vector3 setAll(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public Vector3 add(Vector3 v) {
        return setAll(x + v.x, y + v.y, z + v.z);
    }

    public Vector3 divide(double d) {
        return setAll(x / d, y / d, z / d);
    }

    public double distanceTo(Vector3 v) {
        double dx = x - v.x, dy = y - v.y, dz = z - v.z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public double dot(Vector3 v) {
        return x * v.x + y * v.y + z * v.z;
    }
}
