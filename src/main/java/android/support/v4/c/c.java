package android.support.v4.c;

public class c {
    /**
     * Shared marker for a removed entry. It is compared by identity, so no stored value can be
     * mistaken for it.
     */
    private static final Object a = new Object();
    private boolean b = false;
    private int[] c;
    private Object[] d;
    private int e;

    public c() {
        this(10);
    }

    public c(int initialCapacity) {
        int capacity = f(initialCapacity);
        this.c = new int[capacity];
        this.d = new Object[capacity];
        this.e = 0;
    }

    /**
     * Binary search over keys[start, start+count). It returns the index on a hit, otherwise
     * ~insertion point. For keys {2,5,9} and key 6 it returns ~2 = -3.
     */
    private static int a(int[] keys, int start, int count, int key) {
        int lo = start - 1;
        int hi = start + count;

        while (hi - lo > 1) {
            int mid = (hi + lo) / 2;
            if (keys[mid] < key) {
                lo = mid;
            } else {
                hi = mid;
            }
        }

        if (hi == start + count) {
            hi = ~(start + count);
        } else if (keys[hi] != key) {
            hi = ~hi;
        }

        return hi;
    }

    /**
     * Removes slots holding the marker and keeps key order, so indexes become dense again.
     */
    private void c() {
        int size = this.e;
        int[] keys = this.c;
        Object[] values = this.d;
        int write = 0;

        for (int read = 0; read < size; read++) {
            Object value = values[read];
            if (value != a) {
                if (read != write) {
                    keys[write] = keys[read];
                    values[write] = value;
                }
                write++;
            }
        }

        this.b = false;
        this.e = write;
    }

    /**
     * Rounds n up to the first (1 << base) - 12 with base from 4 to 31. For example, 40 becomes
     * 52.
     */
    static int e(int n) {
        for (int base = 4; base < 32; base++) {
            if (n <= (1 << base) - 12) {
                n = (1 << base) - 12;
                break;
            }
        }
        return n;
    }

    /**
     * Capacity in entries: f(10) = e(40) / 4 = 13.
     */
    static int f(int n) {
        return e(4 * n) / 4;
    }

    public int a() {
        if (this.b) {
            c();
        }

        return this.e;
    }

    public Object a(int key) {
        return a(key, null);
    }

    public Object a(int key, Object defaultValue) {
        // No compaction is needed here because removed slots keep their keys in sorted order.
        int idx = a(this.c, 0, this.e, key);
        return (idx < 0 || this.d[idx] == a) ? defaultValue : this.d[idx];
    }

    public void b() {
        int size = this.e;
        Object[] values = this.d;

        for (int i = 0; i < size; i++) {
            // Values are nulled so cleared objects are not held. Keys are left as they are.
            values[i] = null;
        }

        this.e = 0;
        this.b = false;
    }

    /**
     * Takes an array index, not a key. Removal is lazy and only sets the marker and the dirty
     * flag.
     */
    public void b(int index) {
        if (this.d[index] != a) {
            this.d[index] = a;
            this.b = true;
        }
    }

    public void b(int key, Object value) {
        int idx = a(this.c, 0, this.e, key);
        if (idx >= 0) {
            this.d[idx] = value;
            return;
        }

        int pos = ~idx;
        // A removed slot at the insertion point can take the key directly. Its old key was the
        // next larger one, so order is kept.
        if (pos < this.e && this.d[pos] == a) {
            this.c[pos] = key;
            this.d[pos] = value;
            return;
        }

        // Compacts only when full. Compaction moves entries, so the insertion point must be
        // searched again.
        if (this.b && this.e >= this.c.length) {
            c();
            pos = ~a(this.c, 0, this.e, key);
        }

        if (this.e >= this.c.length) {
            int n = f(this.e + 1);
            int[] keys = new int[n];
            Object[] values = new Object[n];
            System.arraycopy(this.c, 0, keys, 0, this.c.length);
            System.arraycopy(this.d, 0, values, 0, this.d.length);
            this.c = keys;
            this.d = values;
        }

        // Shifts the tail right by one to open slot pos.
        if (this.e - pos != 0) {
            System.arraycopy(this.c, pos, this.c, pos + 1, this.e - pos);
            System.arraycopy(this.d, pos, this.d, pos + 1, this.e - pos);
        }

        this.c[pos] = key;
        this.d[pos] = value;
        this.e++;
    }

    public int c(int index) {
        // Index access must see dense slots, so pending removals are compacted first.
        if (this.b) {
            c();
        }

        return this.c[index];
    }

    public Object d(int index) {
        if (this.b) {
            c();
        }

        return this.d[index];
    }
}
