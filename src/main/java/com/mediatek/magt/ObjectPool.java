package com.mediatek.magt;

import java.lang.reflect.Array;
import java.util.ArrayList;

// Pool of reusable T instances; spare elements are kept in the list itself
public final class ObjectPool<T> extends ArrayList<T>
{
    // Creates a pool of T
    public ObjectPool(int capacity, final Class<T> elementType,
                      final Class<T[]> poolType) {
        // reserve space in pool
        super(capacity * 2);

        // at least one element per array
        if (capacity <= 0) {
            // A negative capacity never gets here, because ArrayList rejects a negative initial
            // size in super(capacity * 2).
            capacity = 1;
        }
        // capacity is at least 1 from here on. pools has capacity + 1 entries, so pools[capacity]
        // exists.
        this.capacity = capacity;

        // entry i holds an array of i elements
        pools = (T[][]) Array.newInstance(poolType, capacity + 1);

        // Element type
        this.elementType = elementType;
    }
    /**
     * Returns null when no array is handed out or slot is past its end. A negative slot throws.
     */
    public final T getCached(int slot){
        return null != pooled && slot < pooled.length ? pooled[slot] : null;
    }

    // Largest array size handed out
    public final int capacity;

    // Returns the number of filled elements, or 0 on failure
    public final int prefill(int count) {
        // clamp count
        count = Math.min(count, capacity);

        // Example: with capacity 4, prefill(6) uses pools[4]. A negative count indexes pools out
        // of range, and the catch below returns 0.
        try {
            // Need to allocate new array for 'count' elements?
            T[] need = pools[count];

            // Arrays are cached per size, so asking for the same count again returns the same
            // array with its elements in place.
            if (null == need) pools[count] = need = (T[]) Array.newInstance(elementType, count);
            // Switching sizes moves the old array's elements to the spare list and empties it, so
            // each element sits in one place at a time.
            if (null != pooled && pooled != need) {
                final T[] previous = pooled;
                // If filling fails after this point, pooled stays null and 0 is returned.
                pooled = null;

                // Return the previous array's elements to the list of spares
                for (int i = 0; i < previous.length; i++) {
                    final T t = previous[i];

                    if (null != t) {
                        super.add(t);
                        previous[i] = null;
                    }
                }
            }
            // Fill empty slots, reusing spare elements where possible
            for (int i = 0; i < count; i++) {
                if (null == need[i]) {
                    T element = null;
                    // Spares are taken from the end of the list, so removing one shifts nothing.
                    final int l = size() - 1;
                    if (l >= 0) {
                        element = get(l);
                        // Drop it
                        remove(l);
                    }

                    // Needs an accessible no-argument constructor. Any failure lands in the catch,
                    // and 0 is returned.
                    if (null == element) element = (T) elementType.newInstance();

                    need[i] = element;
                }
            }

            pooled = need;

            // A count of 0 also returns 0, with pooled set to an empty array.
            return count;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    // Entry i holds an array of i elements
    public final T[][] pools;

    // Array currently handed out
    public T[] pooled;

    // Element type
    public final Class<T> elementType;

}
