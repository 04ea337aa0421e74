/*
 * Gives each thread its own empty HashMap, created lazily on that thread's first get call.
 */
package app.scene;

import java.util.HashMap;
import java.util.Map;

class MapThreadLocal extends ThreadLocal {
    MapThreadLocal() {
        super();
    }

    protected Map createMap() {
        return new HashMap();
    }

    protected Object initialValue() {
        return this.createMap();
    }
}
