package com.zaltetia.android.maps.v3.support;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.util.Stack;

/**
 * All methods share these static matrices and the one stack, so every caller sees and changes the
 * same state. The GLES20 calls need a current GL context on the calling thread.
 */
public class GlMatrixHelper {
    private static float[] projectionMatrix = new float[16];
    private static float[] viewMatrix = new float[16];
    private static float[] modelMatrix = new float[16];
    private static float[] mvpMatrix = new float[16];
    private static Stack<float[]> matrixStack = new Stack<float[]>();
    
    /**
     * Load a shader, checking for compilation errors
     *
     * @param type Vertex or fragment shader type.
     * @param shaderCode GLSL program source string.
     * @return Handle to the shader
     */  
    private static int compileShader(int type, final String shaderCode) {
        // Returns 0 when the shader cannot be created or does not compile. A shader that fails to
        // compile is deleted first, so the caller never owns a failed handle.
        int handle = GLES20.glCreateShader(type);

        if (handle != 0) {
            GLES20.glShaderSource(handle, shaderCode);
            GLES20.glCompileShader(handle);

            final int[] compileStatus = new int[1];
            GLES20.glGetShaderiv(handle, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
            if (compileStatus[0] == GLES20.GL_FALSE) {
                Log.e("loadShader", "Could not compile shader " + type + ":");
                Log.e("loadShader", GLES20.glGetShaderInfoLog(handle));
                GLES20.glDeleteShader(handle);
                handle = 0;
            }
        }

        return handle;
    }
    
    public static int createProgram(final String vertexShaderCode, final String fragmentShaderCode) {
        final int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        // 0 is the failure value for both shaders and programs, so callers test the result against
        // 0.
        if (vertexShader == 0) return 0;
        
        final int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);
        if (fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }
        
        int program = GLES20.glCreateProgram();

        if (program != 0) {
            GLES20.glAttachShader(program, vertexShader);
            if (checkGlError("createProgram", "glAttachShader") != GLES20.GL_NO_ERROR) {
                GLES20.glDeleteShader(vertexShader);
                GLES20.glDeleteShader(fragmentShader);
                GLES20.glDeleteProgram(program);
                return 0;
            }

            GLES20.glAttachShader(program, fragmentShader);
            if (checkGlError("createProgram", "glAttachShader") != GLES20.GL_NO_ERROR) {
                GLES20.glDeleteShader(fragmentShader);
                GLES20.glDeleteShader(vertexShader);
                GLES20.glDeleteProgram(program);
                return 0;
            }

            GLES20.glLinkProgram(program);
            final int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            if (linkStatus[0] != GLES20.GL_TRUE) {
                Log.e("createProgram", "Could not link program: ");
                Log.e("createProgram", GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }
        
        // The shaders are deleted on both the success and the link-failure paths. GL defers
        // deleting a shader that is still attached until its program is deleted.
        GLES20.glDeleteShader(fragmentShader);
        GLES20.glDeleteShader(vertexShader);
        
        return program;
    }

    /**
     * Checks to see if a GLES error has been raised.
     */
    public static int checkGlError(String tag, String op) {
        int error, last = GLES20.GL_NO_ERROR;
        // Loops so that every queued error is logged and cleared. A later check then reports only
        // errors raised after this call. The last error logged is returned.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) { // GL_NO_ERROR==0
            Log.e(tag, op + ": glError " + error);
            last = error;
        }
        
        return last;
    }
    
    /** Return the combined model-view-projection matrix. */
    public static float[] getMvpMatrix() {
        // The result is projection * view * model, so the model transform is applied to a vertex
        // first.
        Matrix.multiplyMM(mvpMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, mvpMatrix, 0);
        
        // This is the same shared array on every call, and the next call overwrites it. Copy it if
        // you need to keep it.
        return mvpMatrix;
    }
    
    /** Return the current model matrix. */
    public static float[] getModelMatrix() {
        return modelMatrix;
    }
    
    /** Return the current projection matrix. */
    public static float[] getProjectionMatrix() {
        return projectionMatrix;
    }
    
    /** Return the current view matrix. */
    public static float[] getViewMatrix() {
        return viewMatrix;
    }
    
    /** Push the current model matrix to the matrix stack, so that changes can be made without fear of losing the original matrix. */
    public static void pushMatrix() {
        // Pushes a copy, so later in-place changes to modelMatrix leave the saved matrix
        // unchanged.
        matrixStack.push(modelMatrix.clone());
    }
    
    /** Pop the current model matrix from the matrix stack. */
    public static void popMatrix() {
        // Replaces the array reference instead of copying into it. An array returned earlier by
        // getModelMatrix no longer tracks the current model matrix. Popping an empty stack throws
        // EmptyStackException.
        modelMatrix = matrixStack.pop();
    }
    
    /** Transform packed 4-component points in place by the current model matrix. */
    public static void transformPoints(float[] pnts) {
        if (pnts == null || pnts.length < 4)
            return;
        
        // Trailing floats that do not fill a whole point are left untouched. For example, a length
        // of 10 gives 2 points, and the last 2 floats are not changed.
        int pntsCount = pnts.length / 4;        
        float[] testPoint = new float[4];
        
        for (int i=0; i<pntsCount; i++) {
            testPoint[0] = pnts[i*4];
            testPoint[1] = pnts[i*4+1];
            testPoint[2] = pnts[i*4+2];
            testPoint[3] = pnts[i*4+3];
            
            Matrix.multiplyMV(testPoint, 0, modelMatrix, 0, testPoint, 0);
            
            pnts[i*4] = testPoint[0];
            pnts[i*4+1] = testPoint[1];
            pnts[i*4+2] = testPoint[2];
            pnts[i*4+3] = testPoint[3];
        }
    }
    
    /** Transform packed 4-component points in place by the given 4x4 matrix. */
    public static void transformPointsByMatrix(float[] pnts, float[] matrix) {
        if (pnts == null || pnts.length < 4 || matrix == null || matrix.length != 16)
            return;
        
        int pntsCount = pnts.length / 4;        
        float[] testPoint = new float[4];
        
        for (int i=0; i<pntsCount; i++) {
            testPoint[0] = pnts[i*4];
            testPoint[1] = pnts[i*4+1];
            testPoint[2] = pnts[i*4+2];
            testPoint[3] = pnts[i*4+3];
            
            Matrix.multiplyMV(testPoint, 0, matrix, 0, testPoint, 0);
            
            pnts[i*4] = testPoint[0];
            pnts[i*4+1] = testPoint[1];
            pnts[i*4+2] = testPoint[2];
            pnts[i*4+3] = testPoint[3];
        }
    }
    
    /** Transform packed 3-component points in place by the inverse of the current model matrix. */
    public static void inverseTransformPoints(float[] pnts) {
        // Leaves the points unchanged when the model matrix cannot be inverted.
        if (pnts == null || pnts.length < 3)
            return;
        
        float[] modelMatrixInverted = new float[16];
        
        boolean success = Matrix.invertM(modelMatrixInverted, 0, modelMatrix, 0);
        if (!success) {
            return;
        }
        
        int pntsCount = pnts.length / 3;        
        float[] testPoint = new float[4];
        
        for (int i=0; i<pntsCount; i++) {
            testPoint[0] = pnts[i*3];
            testPoint[1] = pnts[i*3+1];
            testPoint[2] = pnts[i*3+2];
            // Each point is treated as a position with w = 1. The resulting w is dropped, and no
            // perspective divide is done.
            testPoint[3] = 1;
            
            Matrix.multiplyMV(testPoint, 0, modelMatrixInverted, 0, testPoint, 0);
            
            pnts[i*3] = testPoint[0];
            pnts[i*3+1] = testPoint[1];
            pnts[i*3+2] = testPoint[2];
        }
    }
    
    /** Apply a rotation transformation to the current model matrix. */
    public static void rotate(float angle, float x, float y, float z) {
        // The angle is in degrees, and the rotation is applied on top of the current model matrix.
        Matrix.rotateM(modelMatrix, 0, angle, x, y, z);
    }
    
    /** Define the view matrix. */
    public static void setLookAt(float eyeX, float eyeY, float eyeZ, float centerX, float centerY, float centerZ, float upX, float upY, float upZ) {
        Matrix.setLookAtM(viewMatrix, 0, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
    }
    
    /** Turn the current model matrix into the identity matrix. */
    public static void loadIdentity() {
        Matrix.setIdentityM(modelMatrix, 0);
    }
    
    /** Define our projection matrix. */
    public static void setFrustum(float left, float right, float bottom, float top, float near, float far) {
        // near and far must both be positive with near < far, and left, right, bottom and top must
        // describe a nonzero box. Matrix.frustumM rejects other values.
        Matrix.frustumM(projectionMatrix, 0, left, right, bottom, top, near, far);
    }
    
    /** Apply a translation transformation to the current model matrix. */
    public static void translate(float x, float y, float z) {
        Matrix.translateM(modelMatrix, 0, x, y, z);
    }
}
