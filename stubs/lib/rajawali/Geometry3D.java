/*
 * Stands in for the Rajawali 3D library: a small replacement written for this app.
 */
package lib.rajawali;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import lib.rajawali.bounds.BoundingBox;

/**
 * An indexed triangle mesh. The buffers are direct, in native order and at position 0, ready
 * for GLES20: vertices are x,y,z triples, texture coordinates u,v pairs (one pair per vertex,
 * parallel to the vertices, as written in the file) and indices 32-bit, three per triangle.
 */
public class Geometry3D {
    private final FloatBuffer mVertices;
    private final FloatBuffer mTextureCoords;
    private final IntBuffer mIndices;
    private final int mNumVertices;
    private final int mNumIndices;
    private final BoundingBox mBoundingBox;

    public Geometry3D(float[] vertices, float[] textureCoords, int[] indices) {
        mVertices = floatBuffer(vertices);
        mTextureCoords = floatBuffer(textureCoords);
        mIndices = ByteBuffer.allocateDirect(indices.length * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
        mIndices.put(indices).position(0);
        mNumVertices = vertices.length / 3;
        mNumIndices = indices.length;
        mBoundingBox = new BoundingBox(vertices);
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public BoundingBox getBoundingBox() {
        return mBoundingBox;
    }

    public int getNumVertices() {
        return mNumVertices;
    }

    public FloatBuffer getVertices() {
        return mVertices;
    }

    public FloatBuffer getTextureCoords() {
        return mTextureCoords;
    }

    public IntBuffer getIndices() {
        return mIndices;
    }

    public int getNumIndices() {
        return mNumIndices;
    }
}
