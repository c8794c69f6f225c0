// Stand-in for JOML's Matrix3x2fStack (the GUI pose): a 2D affine matrix with push/pop, only what is called.
package org.joml;

import java.util.ArrayDeque;
import java.util.Deque;

public class Matrix3x2fStack {
    // x' = m00*x + m10*y + m20, y' = m01*x + m11*y + m21
    public float m00 = 1, m01, m10, m11 = 1, m20, m21;
    private final Deque<float[]> stack = new ArrayDeque<>();

    /**
     * The stack is unbounded here; JOML's has a fixed depth set at construction and throws when
     * pushed past it.
     */
    public Matrix3x2fStack pushMatrix() {
        this.stack.push(new float[] {m00, m01, m10, m11, m20, m21});
        return this;
    }

    public Matrix3x2fStack popMatrix() {
        if (this.stack.isEmpty()) {
            throw new IllegalStateException("popMatrix without pushMatrix");
        }
        float[] m = this.stack.pop();
        m00 = m[0]; m01 = m[1]; m10 = m[2]; m11 = m[3]; m20 = m[4]; m21 = m[5];
        return this;
    }

    public Matrix3x2fStack translate(float x, float y) {
        m20 += m00 * x + m10 * y;
        m21 += m01 * x + m11 * y;
        return this;
    }

    public Matrix3x2fStack scale(float x, float y) {
        m00 *= x; m01 *= x;
        m10 *= y; m11 *= y;
        return this;
    }
}
