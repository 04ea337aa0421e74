/*
 * Gives each thread its own Integer count, starting at zero on its first get.
 */
package app.scene;

class IntegerThreadLocal extends ThreadLocal {
    IntegerThreadLocal() {
        super();
    }

    protected Integer createInteger() {
        return new Integer(0);
    }

    protected Object initialValue() {
        return this.createInteger();
    }
}
