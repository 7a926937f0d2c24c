/*
 * Builds a GL11 with java.lang.reflect.Proxy so that one handler, dispatching on the method name,
 * keeps two 4x4 matrices and a viewport. glMatrixMode selects which matrix later calls change.
 * glLoadIdentity, glMultMatrixf, glTranslatef and glFrustumf update the selected matrix, and
 * glGetFloatv and glGetIntegerv copy the state out. Every other call does nothing and returns a
 * default value for its return type.
 */
package com.cyvenor.hupoz.radar;

import android.opengl.Matrix;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * A GL ES 1.1 context for following the AR page's renderer without a GPU: it keeps the viewport
 * and the model-view and projection matrices (what the renderer reads back to place the cards)
 * and draws nothing.
 */
final class MatrixGL {
    /**
     * Only the static create() is used.
     */
    private MatrixGL() {
    }

    static GL11 create() {
        float[] modelView = new float[16];
        float[] projection = new float[16];
        int[] viewport = new int[4];
        // A one-element array lets the lambda switch the selected matrix, since a captured local
        // cannot be reassigned.
        float[][] current = {modelView};
        Matrix.setIdentityM(modelView, 0);
        Matrix.setIdentityM(projection, 0);
        return (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] {GL11.class}, (p, m, a) -> {
            switch (m.getName()) {
                case "glMatrixMode":
                    // Any mode other than GL_PROJECTION selects model-view.
                    current[0] = (Integer) a[0] == GL10.GL_PROJECTION ? projection : modelView;
                    break;
                case "glLoadIdentity":
                    Matrix.setIdentityM(current[0], 0);
                    break;
                case "glMultMatrixf":
                    // Copies the 16 floats at the caller's offset, so multiply can read them from
                    // 0.
                    multiply(current[0], copy((float[]) a[0], (Integer) a[1]));
                    break;
                case "glTranslatef":
                    Matrix.translateM(current[0], 0, (Float) a[0], (Float) a[1], (Float) a[2]);
                    break;
                case "glFrustumf":
                    float[] f = new float[16];
                    Matrix.frustumM(f, 0, (Float) a[0], (Float) a[1], (Float) a[2], (Float) a[3], (Float) a[4], (Float) a[5]);
                    // The frustum is multiplied onto the current matrix, not loaded over it.
                    multiply(current[0], f);
                    break;
                case "glViewport":
                    for (int i = 0; i < 4; i++) {
                        viewport[i] = (Integer) a[i];
                    }
                    break;
                case "glGetFloatv":
                    // Any pname other than GL_PROJECTION_MATRIX returns model-view.
                    float[] src = (Integer) a[0] == GL11.GL_PROJECTION_MATRIX ? projection : modelView;
                    System.arraycopy(src, 0, (float[]) a[1], (Integer) a[2], 16);
                    break;
                case "glGetIntegerv":
                    // Returns the viewport whatever pname is asked for.
                    System.arraycopy(viewport, 0, (int[]) a[1], (Integer) a[2], 4);
                    break;
                default:
                    break;
            }
            Class<?> type = m.getReturnType();
            // A proxy returning null for a primitive type would fail on unboxing, so int gets 0
            // and boolean gets false; void and object results get null.
            return type == int.class ? Integer.valueOf(0) : type == boolean.class ? Boolean.FALSE : null;
        });
    }

    private static float[] copy(float[] m, int offset) {
        float[] out = new float[16];
        System.arraycopy(m, offset, out, 0, 16);
        return out;
    }

    private static void multiply(float[] target, float[] by) {
        float[] out = new float[16];
        // target becomes target × by. The product goes into a new array because
        // Matrix.multiplyMM's result must not overlap its inputs.
        Matrix.multiplyMM(out, 0, target, 0, by, 0);
        System.arraycopy(out, 0, target, 0, 16);
    }
}
