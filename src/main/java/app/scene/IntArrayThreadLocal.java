/*
 * Gives each thread its own 256-slot int array, created on that thread's first get.
 */
package app.scene;

class IntArrayThreadLocal extends ThreadLocal {
    IntArrayThreadLocal() {
        super();
    }

    protected int[] createIntArray() {
        return new int[256];
    }

    protected Object initialValue() {
        return this.createIntArray();
    }
}
