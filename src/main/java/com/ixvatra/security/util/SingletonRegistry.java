/*
 * Process-wide map from generated string keys to objects: getInstance lazily creates one shared
 * registry, store files an object under the lowest unused decimal key, and lookup returns it. Both
 * instance methods lock the registry, so concurrent stores cannot pick the same key.
 */
package com.ixvatra.security.util;

import java.util.HashMap;

public final class SingletonRegistry {
    private static SingletonRegistry instance = null;
    private HashMap entries;

    private SingletonRegistry() {
        this.entries = new HashMap();
    }

    /**
     * The class-level lock makes lazy creation race-free, so two first calls cannot build two
     * registries.
     */
    private static synchronized SingletonRegistry getInstance() {
        if (instance == null) {
            instance = new SingletonRegistry();
        }
        return instance;
    }

    // Stores the object under the first free numeric key and returns that key.
    private String store(Object obj) {
        synchronized (this) {
            int index = 0;
            String key;
            // Probes "0", "1", "2" and so on until one is free; with "0" and "1" taken, the object
            // goes under "2". Nothing removes entries, so keys come out in sequence and each call
            // scans every earlier key.
            while (true) {
                key = Integer.toString(index);
                if (this.entries.containsKey(key)) {
                    index++;
                } else {
                    this.entries.put(key, obj);
                    return key;
                }
            }
        }
    }

    private Object lookup(String key) {
        Object obj;
        synchronized (this) {
            obj = null;
            // Returns null both for an unknown key and for a key stored with a null object, which
            // HashMap allows.
            if (this.entries.containsKey(key)) {
                obj = this.entries.get(key);
            }
        }
        return obj;
    }
}
