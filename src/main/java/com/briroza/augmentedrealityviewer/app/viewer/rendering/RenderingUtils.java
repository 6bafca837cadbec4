package com.briroza.augmentedrealityviewer.app.viewer.rendering;

import android.opengl.GLES20;
import android.util.Log;

/**
 * Shader program helpers shared by the GL drawers.
 */
public class RenderingUtils {

    private static final String TAG = "RenderingUtils";

    private RenderingUtils() {
    }

    /**
     * Compiles both shaders and links them into a program. Returns the program id, or 0 (logged)
     * when a shader does not compile, the program does not link or no GL context is current.
     */
    public static int createProgramFromShaderSrc(String vertexShaderSrc, String fragmentShaderSrc) {
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderSrc);
        int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSrc);
        if (vertexShader == 0 || fragmentShader == 0)
            return 0;

        int program = GLES20.glCreateProgram();
        if (program == 0)
            return 0;
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);

        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        if (shader == 0)
            return 0;
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);

        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "Could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
