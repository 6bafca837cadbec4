package com.briroza.augmentedrealityviewer.app.utils;

/**
 * Immutable 3D position of a measured point, in model units (offsets already included).
 */
public class Point {

    private final double mX;
    private final double mY;
    private final double mZ;

    public Point(double x, double y, double z) {
        mX = x;
        mY = y;
        mZ = z;
    }

    public double getX() {
        return mX;
    }

    public double getY() {
        return mY;
    }

    public double getZ() {
        return mZ;
    }
}
