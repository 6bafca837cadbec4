/*
 * Draws one segment between two 3D points with OpenGL ES 2.0, in a flat colour and width. The
 * constructor fills a direct buffer with the endpoints and compiles a shader program through
 * RenderingUtils, so it needs a current GL context on the calling thread. draw binds that buffer,
 * the colour and the caller's MVP matrix and issues GL_LINES.
 */
package com.briroza.augmentedrealityviewer.app.viewer.rendering;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Line {

    private final int COORDS_PER_VERTEX = 3;
    private float mLineCoordinates[] = {
            0.0f, 0.0f, 0.0f,
            1.0f, 0.0f, 0.0f
    };

    /**
     * Two vertices of three floats each.
     */
    private final int VERTEX_COUNT = mLineCoordinates.length / COORDS_PER_VERTEX;

    /**
     * RGBA, each from 0 to 1; white until setColor, which takes effect at the next draw.
     */
    float color[] = {1 ,1, 1, 1.0f};

    private float mLineWidth;

    private int mGlProgram;
    private int mPositionHandle;
    private int mColorHandle;
    private int mMVPMatrixHandle;

    private FloatBuffer mVertexBuffer;

    public Line() {
        super();
        initialize();
    }

    public Line(float x1, float y1, float z1, float x2, float y2, float z2, float lineWidth) {

        this();
        setLineCoordinate(x1, y1, z1, x2, y2, z2);
        mLineWidth = lineWidth;

    }

    private void initialize() {
        // GL reads vertices from native memory, so the buffer is direct, 4 bytes per float, in
        // device byte order.
        ByteBuffer vertexByteBuffer = ByteBuffer.allocateDirect(4 * mLineCoordinates.length);
        vertexByteBuffer.order(ByteOrder.nativeOrder());
        mVertexBuffer = vertexByteBuffer.asFloatBuffer();
        mVertexBuffer.put(mLineCoordinates);
        mVertexBuffer.position(0);

        mGlProgram = RenderingUtils.createProgramFromShaderSrc(Shader.mVertexCode, Shader.mFragmentCode);

        // These names must match the Shader strings; an unknown name yields location -1.
        mColorHandle = GLES20.glGetUniformLocation(mGlProgram, "vColor");
        mMVPMatrixHandle = GLES20.glGetUniformLocation(mGlProgram, "uMVPMatrix");
        mPositionHandle = GLES20.glGetAttribLocation(mGlProgram, "vPosition");
    }


    public void draw(float[] mvpMatrix) {

        GLES20.glUseProgram(mGlProgram);

        GLES20.glEnableVertexAttribArray(mPositionHandle);
        // Stride of 12 bytes: tightly packed xyz.
        GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, COORDS_PER_VERTEX * 4, mVertexBuffer);

        // GL clamps the width to what the device supports.
        GLES20.glLineWidth(mLineWidth);

        GLES20.glUniform4fv(mColorHandle, 1, color, 0);

        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);

        GLES20.glDrawArrays(GLES20.GL_LINES, 0 , VERTEX_COUNT);

        GLES20.glDisableVertexAttribArray(mPositionHandle);

    }

    private class Shader {

        /**
         * vPosition gets three components, so GL sets w to 1.
         */
        public static final String mVertexCode = "" +
                "uniform mat4 uMVPMatrix;" +
                "attribute vec4 vPosition;" +
                "void main() {" +
                "  gl_Position = uMVPMatrix * vPosition;" +
                "}";

        public static final String mFragmentCode = "" +
                "precision mediump float;" +
                "uniform vec4 vColor;" +
                "void main() {" +
                "  gl_FragColor = vColor;" +
                "}";
    }

    public void setLineCoordinate(float x1, float y1, float z1, float x2, float y2, float z2) {
        mLineCoordinates[0] = x1;
        mLineCoordinates[1] = y1;
        mLineCoordinates[2] = z1;
        mLineCoordinates[3] = x2;
        mLineCoordinates[4] = y2;
        mLineCoordinates[5] = z2;

        // put advances the position; resetting it lets draw read from the start and keeps the next
        // put inside the six-float capacity.
        mVertexBuffer.put(mLineCoordinates);
        mVertexBuffer.position(0);
    }

    public void setColor(float red, float green, float blue, float alpha) {
        color[0] = red;
        color[1] = green;
        color[2] = blue;
        color[3] = alpha;
    }

}
