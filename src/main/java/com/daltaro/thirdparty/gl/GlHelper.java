/*
 * Compiles shaders, links them into a program and turns GL error flags into exceptions. All calls
 * need a current GL context on the calling thread.
 */
package com.daltaro.thirdparty.gl;

import android.opengl.GLES20;

/**
 * OpenGL ES checks.
 */
public final class GlHelper {

    private GlHelper() {
    }

    /** Throws when the last GL call left an error. */
    public static void checkGlError() {
        // glGetError returns and clears one flag at a time. The message shows the error code in
        // hex.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new RuntimeException("GL error: 0x" + Integer.toHexString(error));
        }
    }

    static int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        // When glCreateShader returns 0, that 0 is returned without an exception, and the caller
        // gets no usable shader.
        if (shader != 0) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                String info = GLES20.glGetShaderInfoLog(shader);
                // The failed shader is deleted before throwing, so the exception message, with the
                // compile log, is all that remains of it.
                GLES20.glDeleteShader(shader);
                throw new RuntimeException("Could not compile shader " + shaderType + ": " + info);
            }
        }
        return shader;
    }

    static int createProgram(String vertexSource, String fragmentSource) {
        // Both shaders are compiled first; a compile error throws before any program is created.
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        // A program id of 0 is returned as it is, without attaching or linking anything.
        if (program != 0) {
            GLES20.glAttachShader(program, vertexShader);
            checkGlError();
            GLES20.glAttachShader(program, pixelShader);
            checkGlError();
            GLES20.glLinkProgram(program);
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            if (linkStatus[0] != GLES20.GL_TRUE) {
                String info = GLES20.glGetProgramInfoLog(program);
                // On a link failure the program is deleted and the link log goes into the
                // exception.
                GLES20.glDeleteProgram(program);
                throw new RuntimeException("Could not link program: " + info);
            }
        }
        return program;
    }
}
