/*
 * Static helpers for 4x4 float matrices stored column-major in arrays at a given offset, so
 * entries 12 to 14 hold translation. The class extends android.opengl.Matrix, which lets it call
 * multiplyMM directly. Copy, transpose, invert, identity, scale and translate all work in place or
 * on caller-supplied arrays. rotateAxis builds a rotation with setRotation and multiplies it on
 * using a shared scratch array held under a lock.
 */
package app.scene;

import android.opengl.Matrix;

public class MatrixMath extends Matrix {
    /**
     * The first 16 floats hold the rotation and the last 16 hold the product. All callers share
     * the array, so rotateAxis synchronizes on it.
     */
    private static final float[] scratch;

    static {
        scratch = new float[32];
    }

    public MatrixMath() {
        super();
    }

    /**
     * Copies exactly 16 entries from index 0 of each array, with no offsets.
     */
    public static void copyMatrix(float[] source, float[] target) {
        int index = 0;
        while(index < 16) {
            target[index] = source[index];
            ++index;
        }
    }

    /**
     * Source column r becomes target row r. For example, source[1] (column 0, row 1) lands at
     * target[4]. Source and target must not overlap, because entries are written while later reads
     * still need the originals.
     */
    public static void copyTransposed(float[] target, int targetOffset, float[] source, int sourceOffset) {
        int row;
        for(row = 0; row < 4; ++row) {
            int sourceIndex = row * 4 + sourceOffset;
            target[row + targetOffset] = source[sourceIndex];
            target[row + 4 + targetOffset] = source[sourceIndex + 1];
            target[row + 8 + targetOffset] = source[sourceIndex + 2];
            target[row + 12 + targetOffset] = source[sourceIndex + 3];
        }
    }

    // Inverts a 4x4 matrix by cofactor expansion; returns false and leaves the target untouched if it is singular.
    public static boolean invertMatrix(float[] target, int targetOffset, float[] source, int sourceOffset) {
        // All 16 inputs are read into locals before any write, so the target may be the same array
        // and offset as the source.
        float m0 = source[sourceOffset + 0];
        float m1 = source[sourceOffset + 1];
        float m2 = source[sourceOffset + 2];
        float m3 = source[sourceOffset + 3];
        float m4 = source[sourceOffset + 4];
        float m5 = source[sourceOffset + 5];
        float m6 = source[sourceOffset + 6];
        float m7 = source[sourceOffset + 7];
        float m8 = source[sourceOffset + 8];
        float m9 = source[sourceOffset + 9];
        float m10 = source[sourceOffset + 10];
        float m11 = source[sourceOffset + 11];
        float m12 = source[sourceOffset + 12];
        float m13 = source[sourceOffset + 13];
        float m14 = source[sourceOffset + 14];
        float m15 = source[sourceOffset + 15];
        // t0 to t11 are products of entries in rows 2 and 3 (indices 2, 6, 10, 14 and 3, 7, 11,
        // 15). Differences of these pairs form the 2x2 determinants used in cofactors c0 to c7.
        float t0 = m10 * m15;
        float t1 = m14 * m11;
        float t2 = m6 * m15;
        float t3 = m14 * m7;
        float t4 = m6 * m11;
        float t5 = m10 * m7;
        float t6 = m2 * m15;
        float t7 = m14 * m3;
        float t8 = m2 * m11;
        float t9 = m10 * m3;
        float t10 = m2 * m7;
        float t11 = m6 * m3;
        float c0 = t0 * m5 + t3 * m9 + t4 * m13 - (t1 * m5 + t2 * m9 + t5 * m13);
        float c1 = t1 * m1 + t6 * m9 + t9 * m13 - (t0 * m1 + t7 * m9 + t8 * m13);
        float c2 = t2 * m1 + t7 * m5 + t10 * m13 - (t3 * m1 + t6 * m5 + t11 * m13);
        float c3 = t5 * m1 + t8 * m5 + t11 * m9 - (t4 * m1 + t9 * m5 + t10 * m9);
        float c4 = t1 * m4 + t2 * m8 + t5 * m12 - (t0 * m4 + t3 * m8 + t4 * m12);
        float c5 = t0 * m0 + t7 * m8 + t8 * m12 - (t1 * m0 + t6 * m8 + t9 * m12);
        float c6 = t3 * m0 + t6 * m4 + t11 * m12 - (t2 * m0 + t7 * m4 + t10 * m12);
        float c7 = t4 * m0 + t9 * m4 + t10 * m8 - (t5 * m0 + t8 * m4 + t11 * m8);
        // t12 to t23 are the matching products from rows 0 and 1, used for cofactors c8 to c15.
        float t12 = m8 * m13;
        float t13 = m12 * m9;
        float t14 = m4 * m13;
        float t15 = m12 * m5;
        float t16 = m4 * m9;
        float t17 = m8 * m5;
        float t18 = m13 * m0;
        float t19 = m12 * m1;
        float t20 = m9 * m0;
        float t21 = m8 * m1;
        float t22 = m5 * m0;
        float t23 = m1 * m4;
        float c8 = t12 * m7 + t15 * m11 + t16 * m15 - (t13 * m7 + t14 * m11 + t17 * m15);
        float c9 = t13 * m3 + t18 * m11 + t21 * m15 - (t12 * m3 + t19 * m11 + t20 * m15);
        float c10 = t14 * m3 + t19 * m7 + t22 * m15 - (m15 * t23 + (t15 * m3 + t18 * m7));
        float c11 = t17 * m3 + t20 * m7 + t23 * m11 - (m3 * t16 + m7 * t21 + t22 * m11);
        float c12 = t14 * m10 + t17 * m14 + t13 * m6 - (t16 * m14 + t12 * m6 + t15 * m10);
        float c13 = t20 * m14 + t12 * m2 + t19 * m10 - (t18 * m10 + t21 * m14 + t13 * m2);
        float c14 = t18 * m6 + t23 * m14 + t15 * m2 - (m14 * t22 + t14 * m2 + t19 * m6);
        float c15 = t22 * m10 + t16 * m2 + t21 * m6 - (t23 * m10 + m6 * t20 + m2 * t17);
        // Expands along row 0 (indices 0, 4, 8, 12) using c0 to c3. Example: diagonal 2, 2, 2, 1
        // gives c0 = t0 * m5 = 2 * 2 = 4 and det = 2 * 4 = 8, so target[0] = 4 / 8 = 0.5.
        float det = m0 * c0 + m4 * c1 + m8 * c2 + m12 * c3;
        boolean inverted;
        // Only an exactly zero determinant is rejected; a nearly singular matrix still inverts,
        // with very large entries.
        if(det == 0f) {
            inverted = false;
        }
        else {
            float invDet = 1f / det;
            target[targetOffset] = c0 * invDet;
            target[targetOffset + 1] = c1 * invDet;
            target[targetOffset + 2] = c2 * invDet;
            target[targetOffset + 3] = c3 * invDet;
            target[targetOffset + 4] = c4 * invDet;
            target[targetOffset + 5] = c5 * invDet;
            target[targetOffset + 6] = c6 * invDet;
            target[targetOffset + 7] = c7 * invDet;
            target[targetOffset + 8] = c8 * invDet;
            target[targetOffset + 9] = c9 * invDet;
            target[targetOffset + 10] = c10 * invDet;
            target[targetOffset + 11] = c11 * invDet;
            target[targetOffset + 12] = c12 * invDet;
            target[targetOffset + 13] = c13 * invDet;
            target[targetOffset + 14] = c14 * invDet;
            target[targetOffset + 15] = invDet * c15;
            inverted = true;
        }

        return inverted;
    }

    /**
     * Computes matrix * R, so the rotation acts in the matrix's local space, before the transforms
     * already in it. The result is built in scratch[16..31] and copied back, because multiplyMM
     * needs its output apart from its inputs.
     */
    public static void rotateAxis(float[] matrix, int offset, float angle, float axisX, float axisY, float axisZ) {
        synchronized(MatrixMath.scratch) {
            MatrixMath.setRotation(MatrixMath.scratch, 0, angle, axisX, axisY, axisZ);
            MatrixMath.multiplyMM(MatrixMath.scratch, 16, matrix, offset, MatrixMath.scratch, 0);
            System.arraycopy(MatrixMath.scratch, 16, matrix, offset, 16);
        }
    }

    /**
     * Multiplies columns 0, 1 and 2 by the three factors, which equals matrix * diag(sx, sy, sz,
     * 1). The translation column is left unchanged.
     */
    public static void scaleInPlace(float[] matrix, int offset, float scaleX, float scaleY, float scaleZ) {
        int row;
        for(row = 0; row < 4; ++row) {
            int index = offset + row;
            matrix[index] = matrix[index] * scaleX;
            matrix[index + 4] = matrix[index + 4] * scaleY;
            matrix[index + 8] = matrix[index + 8] * scaleZ;
        }
    }

    /**
     * Writes 16 consecutive entries from the offset, with 1 at relative indices 0, 5, 10 and 15.
     * The alternating next/offset counters just step through those indices one at a time.
     */
    public static void setIdentity(float[] matrix, int offset) {
        int next = offset + 1;
        matrix[offset] = 1f;
        offset = next + 1;
        matrix[next] = 0f;
        next = offset + 1;
        matrix[offset] = 0f;
        offset = next + 1;
        matrix[next] = 0f;
        next = offset + 1;
        matrix[offset] = 0f;
        offset = next + 1;
        matrix[next] = 1f;
        next = offset + 1;
        matrix[offset] = 0f;
        offset = next + 1;
        matrix[next] = 0f;
        next = offset + 1;
        matrix[offset] = 0f;
        offset = next + 1;
        matrix[next] = 0f;
        next = offset + 1;
        matrix[offset] = 1f;
        offset = next + 1;
        matrix[next] = 0f;
        next = offset + 1;
        matrix[offset] = 0f;
        offset = next + 1;
        matrix[next] = 0f;
        next = offset + 1;
        matrix[offset] = 0f;
        offset = next + 1;
        matrix[next] = 1f;
    }

    /**
     * The angle is in degrees and converted with π/180. The bottom row and the translation entries
     * are reset first, because every branch below writes only the upper 3x3 part.
     */
    public static void setRotation(float[] matrix, int offset, float angle, float axisX, float axisY, float axisZ) {
        float one = 1f;
        matrix[offset + 3] = 0f;
        matrix[offset + 7] = 0f;
        matrix[offset + 11] = 0f;
        matrix[offset + 12] = 0f;
        matrix[offset + 13] = 0f;
        matrix[offset + 14] = 0f;
        matrix[offset + 15] = one;
        float radians = 0.017453292f * angle;
        float sin = (((float)Math.sin(((double)radians))));
        float cos = (((float)Math.cos(((double)radians))));
        // The fast paths match only exact unit axes. An axis such as (2, 0, 0) goes to the general
        // path and is normalised there.
        if(one == axisX && 0f == axisY && 0f == axisZ) {
            matrix[offset + 5] = cos;
            matrix[offset + 10] = cos;
            matrix[offset + 6] = sin;
            matrix[offset + 9] = -sin;
            matrix[offset + 1] = 0f;
            matrix[offset + 2] = 0f;
            matrix[offset + 4] = 0f;
            matrix[offset + 8] = 0f;
            matrix[offset] = one;
            return;
        }

        if(0f == axisX && one == axisY && 0f == axisZ) {
            matrix[offset] = cos;
            matrix[offset + 10] = cos;
            matrix[offset + 8] = sin;
            matrix[offset + 2] = -sin;
            matrix[offset + 1] = 0f;
            matrix[offset + 4] = 0f;
            matrix[offset + 6] = 0f;
            matrix[offset + 9] = 0f;
            matrix[offset + 5] = one;
            return;
        }

        // Example: axis z at 90° gives cos 0 and sin 1, so matrix[1] = 1 and matrix[4] = -1, which
        // turns the x axis into the y axis.
        if(0f == axisX && 0f == axisY && one == axisZ) {
            matrix[offset] = cos;
            matrix[offset + 5] = cos;
            matrix[offset + 1] = sin;
            matrix[offset + 4] = -sin;
            matrix[offset + 2] = 0f;
            matrix[offset + 6] = 0f;
            matrix[offset + 8] = 0f;
            matrix[offset + 9] = 0f;
            matrix[offset + 10] = one;
            return;
        }

        float length = MatrixMath.vectorLength(axisX, axisY, axisZ);
        // Normalisation is skipped only when the length is exactly 1.
        if(one != length) {
            length = 1f / length;
            axisX *= length;
            axisY *= length;
            axisZ *= length;
        }

        float oneMinusCos = one - cos;
        float xy = axisX * axisY;
        float yz = axisY * axisZ;
        float zx = axisZ * axisX;
        float xSin = axisX * sin;
        float ySin = axisY * sin;
        // From here on sin holds z * sin, which the off-diagonal terms use.
        sin *= axisZ;
        // Axis-angle rotation formula written column-major, so matrix[offset + 4] is row 0, column
        // 1: xy(1 - cos) - z sin.
        matrix[offset] = axisX * axisX * oneMinusCos + cos;
        matrix[offset + 4] = xy * oneMinusCos - sin;
        matrix[offset + 8] = zx * oneMinusCos + ySin;
        matrix[offset + 1] = xy * oneMinusCos + sin;
        matrix[offset + 5] = axisY * axisY * oneMinusCos + cos;
        matrix[offset + 9] = yz * oneMinusCos - xSin;
        matrix[offset + 2] = zx * oneMinusCos - ySin;
        matrix[offset + 6] = yz * oneMinusCos + xSin;
        matrix[offset + 10] = oneMinusCos * (axisZ * axisZ) + cos;
    }

    /**
     * Adds x, y and z times columns 0 to 2 into column 3, which equals matrix * T(x, y, z). For an
     * identity matrix it simply sets entries 12 to 14 to x, y and z.
     */
    public static void translateInPlace(float[] matrix, int offset, float x, float y, float z) {
        int row;
        for(row = 0; row < 4; ++row) {
            int index = offset + row;
            matrix[index + 12] = matrix[index] * x + matrix[index + 4] * y + matrix[index + 8] * z + matrix[index + 12];
        }
    }

    public static float vectorLength(float x, float y, float z) {
        return (((float)Math.sqrt(((double)(x * x + y * y + z * z)))));
    }
}
