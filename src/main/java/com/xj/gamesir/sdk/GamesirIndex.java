package com.xj.gamesir.sdk;

import android.util.SparseIntArray;

/**
 * Gives each device key (an input device id, or a Bluetooth connection's key) a pad number from 1
 * to InputInterceptor.maxSupportGamepadNumber: the lowest free one when the key is first seen.
 * Removing a key frees its number. When every number is taken, further keys share the last one.
 */
public class GamesirIndex {
    /**
     * Maps a device key to a pad number. get returns 0 for a key with no number yet, which is why
     * numbers start at 1.
     */
    private static final SparseIntArray indexes = new SparseIntArray();

    public static synchronized int getGamapadIndex(int key) {
        int index = indexes.get(key);
        if (index != 0) {
            return index;
        }
        // E.g. keys 7 and 9 get 1 and 2; removing 7 frees 1, so key 12 then gets 1.
        for (index = 1; index <= InputInterceptor.maxSupportGamepadNumber; index++) {
            if (indexes.indexOfValue(index) < 0) {
                indexes.put(key, index);
                return index;
            }
        }
        // The extra key is not stored, so a later call may give it a number freed in the meantime.
        return InputInterceptor.maxSupportGamepadNumber;
    }

    public static synchronized void removeGamapadIndex(int key) {
        indexes.delete(key);
    }
}
