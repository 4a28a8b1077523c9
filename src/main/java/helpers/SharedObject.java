/*
 * Process-wide static map for handing objects between components by string key. put returns the
 * previous value, and access is unsynchronized.
 */
package helpers;

import java.util.HashMap;

public final class SharedObject {
    /**
     * Shared by every caller for as long as the class stays loaded.
     */
    private static final HashMap<String, Object> mObjects = new HashMap<>(6);

    public static Object put(String key, Object value) {
        return mObjects.put(key, value);
    }

    public static Object get(String key) {
        return mObjects.get(key);
    }

    public static boolean contains(String key) {
        return mObjects.containsKey(key);
    }

    public static void remove(String key) {
        mObjects.remove(key);
    }

    public static void clear() {
        mObjects.clear();
    }
}
