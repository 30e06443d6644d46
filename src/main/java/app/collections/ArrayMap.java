/*
 * Stores key-value pairs in two parallel arrays instead of hash buckets. hashes holds each key's
 * hash in sorted order, and array holds the key at slot 2i and its value at slot 2i+1. Lookups
 * binary-search the hash and then scan neighbouring entries with the same hash. put and removeAt
 * shift entries to keep that order and grow or shrink storage, while allocArrays and freeArrays
 * recycle arrays of capacity 4 and 8 through two static free lists guarded by the class lock and
 * shared by every instance. Mutators compare mSize before and after and throw
 * ConcurrentModificationException when it changed underneath them.
 */
package app.collections;

import java.util.ConcurrentModificationException;
import java.util.Map;

public class ArrayMap<K, V> {
    /**
     * Smallest capacity. Only capacities of exactly this value and twice it are recycled through
     * the static caches.
     */
    static final int BASE_SIZE = 4;
    /**
     * Upper bound on arrays held in each free list; freeArrays drops any array beyond this.
     */
    static final int CACHE_SIZE = 10;
    static final boolean CONCURRENT_MODIFICATION_EXCEPTIONS = true;
    /**
     * Head of a singly linked free list of 8-slot object arrays for capacity 4. Slot 0 points to
     * the next cached array and slot 1 holds the matching hashes array.
     */
    public static Object[] sBaseCache;
    public static int sBaseCacheSize;
    /**
     * Same free-list layout as sBaseCache, but for capacity 8, whose object arrays have 16 slots.
     */
    public static Object[] sTwiceBaseCache;
    public static int sTwiceBaseCacheSize;
    /**
     * hashes[i] is the hash of the key at array[2i], with 0 used for a null key. The array is kept
     * sorted so that equal hashes sit next to each other.
     */
    public int[] hashes;
    /**
     * Live entry count. It may be less than hashes.length, and slots past it are spare.
     */
    public int mSize;
    public Object[] array;

    /**
     * When the key exists, overwrites its value and returns the old one. Otherwise inserts at the
     * slot the search reported, growing first if the arrays are full, and returns null.
     */
    public final V put(Object key, Object value) {
        final int osize = mSize;
        final int oH;
        int oIndex;
        if (key == null) {
            oH = 0;
            oIndex = indexOfNull();
        } else {
            oH = key.hashCode();
            oIndex = indexOfHashKey(oH, key);
        }
        if (oIndex >= 0) {
            // Converts the entry index to its value slot: entry 3 keeps its key at array[6] and
            // its value at array[7].
            oIndex = (oIndex << 1) + 1;
            final V old = (V) array[oIndex];
            array[oIndex] = value;
            return old;
        }

        // A miss comes back as the complement of the insertion point, so this undoes it to get the
        // entry index where the key belongs.
        oIndex = ~oIndex;
        final int[] ohashes = hashes;
        if (osize >= ohashes.length) {
            // Growth from 8 or more entries adds half (8 to 12, 12 to 18). From 4 to 7 it jumps to
            // 8, and below 4 it uses 4, so the first two sizes match the cached capacities.
            final int n = osize >= (BASE_SIZE * 2) ? osize + (osize >> 1)
                    : (osize >= BASE_SIZE ? (BASE_SIZE * 2) : BASE_SIZE);
            Object[] oarray = array;
            allocArrays(n);

            // allocArrays can take the class lock; a size change meanwhile means another thread
            // mutated this map.
            if (CONCURRENT_MODIFICATION_EXCEPTIONS && osize != mSize) {
                throw new ConcurrentModificationException();
            }

            if (hashes.length > 0) {
                System.arraycopy(ohashes, 0, hashes, 0, ohashes.length);
                System.arraycopy(oarray, 0, array, 0, oarray.length);
            }

            // The old arrays go back to a cache only if their capacity is 4 or 8; other sizes are
            // left to the garbage collector.
            freeArrays(ohashes, oarray, osize);
        }

        // Inserting before the end shifts later hashes by one and later key-value pairs by two
        // slots to open a gap.
        if (oIndex < osize) {
            System.arraycopy(hashes, oIndex, hashes, oIndex + 1, osize - oIndex);
            System.arraycopy(array, oIndex << 1, array, (oIndex + 1) << 1, (mSize - oIndex) << 1);
        }

        if (CONCURRENT_MODIFICATION_EXCEPTIONS) {
            if (osize != mSize || oIndex >= hashes.length) {
                throw new ConcurrentModificationException();
            }
        }

        hashes[oIndex] = oH;
        array[oIndex << 1] = key;
        array[(oIndex << 1) + 1] = value;
        mSize++;
        return null;
    }

    /**
     * Returns null both when the key is absent and when it mapped to null.
     */
    public final V remove(Object key) {
        int index = indexOfKey(key);
        if (index >= 0) {
            return removeAt(index);
        }

        return null;
    }

    public final boolean remove(Object key, Object value) {
        int index = indexOfKey(key);
        if (index >= 0) {
            Object mapValue = valueAt(index);
            // Matches by identity first, so a null value removes an entry whose stored value is
            // null.
            if (value == mapValue || (value != null && value.equals(mapValue))) {
                removeAt(index);
                return true;
            }
        }
        return false;
    }

    /**
     * Only updates an existing key and never inserts; returns null when the key is absent.
     */
    public final V replace(Object key, Object value) {
        int index = indexOfKey(key);
        if (index >= 0) {
            int valueIndex = (index << 1) + 1;
            V oldValue = (V) array[valueIndex];
            array[valueIndex] = value;
            return oldValue;
        }

        return null;
    }

    public final boolean replace(Object key, Object oldValue, Object newValue) {
        int index = indexOfKey(key);
        if (index >= 0) {
            Object mapValue = valueAt(index);
            // Uses the same identity-then-equals match as remove(key, value); newValue is stored
            // only on a match.
            if (mapValue == oldValue || (oldValue != null && oldValue.equals(mapValue))) {
                int valueIndex = (index << 1) + 1;
                Object prevValue = array[valueIndex];
                array[valueIndex] = newValue;
                return true;
            }
        }
        return false;
    }

    /**
     * Starts with the shared empty arrays so an unused map allocates nothing; the first put then
     * allocates capacity 4.
     */
    public ArrayMap() {
        this.hashes = ContainerArrays.EMPTY_INTS;
        this.array = ContainerArrays.EMPTY_OBJECTS;
        this.mSize = 0;
    }

    /**
     * Pushes an array pair onto the matching free list, with the object array itself serving as
     * the list node: slot 0 holds the next node and slot 1 holds the hashes. Only slots 2 through
     * the last used one are nulled, so size must be the entry count stored in it. Arrays are
     * dropped when the list is full.
     */
    public static void freeArrays(final int[] hashes, final Object[] array, final int size) {
        if (hashes.length == (BASE_SIZE * 2)) {
            synchronized (ArrayMap.class) {
                if (sTwiceBaseCacheSize < CACHE_SIZE) {
                    array[0] = sTwiceBaseCache;
                    array[1] = hashes;
                    for (int i = (size << 1) - 1; i >= 2; i--) {
                        array[i] = null;
                    }
                    sTwiceBaseCache = array;
                    sTwiceBaseCacheSize++;
                }
            }
        } else if (hashes.length == BASE_SIZE) {
            synchronized (ArrayMap.class) {
                if (sBaseCacheSize < CACHE_SIZE) {
                    array[0] = sBaseCache;
                    array[1] = hashes;
                    for (int i = (size << 1) - 1; i >= 2; i--) {
                        array[i] = null;
                    }
                    sBaseCache = array;
                    sBaseCacheSize++;
                }
            }
        }
    }

    /**
     * Pops a cached pair when size is 4 or 8 and one is available, clearing its two link slots
     * before use. Otherwise it allocates fresh arrays of size hashes and twice that many objects.
     * Callers copy the old contents themselves.
     */
    public final void allocArrays(final int size) {
        if (size == BASE_SIZE * 2) {
            synchronized (ArrayMap.class) {
                if (sTwiceBaseCache != null) {
                    final Object[] array = sTwiceBaseCache;
                    this.array = array;
                    sTwiceBaseCache = (Object[]) array[0];
                    this.hashes = (int[]) array[1];
                    array[1] = null;
                    array[0] = null;
                    sTwiceBaseCacheSize--;
                    return;
                }
            }
        } else if (size == BASE_SIZE) {
            synchronized (ArrayMap.class) {
                if (sBaseCache != null) {
                    final Object[] array = sBaseCache;
                    this.array = array;
                    sBaseCache = (Object[]) array[0];
                    this.hashes = (int[]) array[1];
                    array[1] = null;
                    array[0] = null;
                    sBaseCacheSize--;
                    return;
                }
            }
        }
        this.hashes = new int[size];
        this.array = new Object[size << 1];
    }

    /**
     * Swaps in the empty arrays before recycling the old ones, so the map never points at an array
     * that now sits in a cache.
     */
    public final void clear() {
        if (mSize > 0) {
            int osize = mSize;
            final int[] ohashes = hashes;
            final Object[] oarray = array;
            hashes = ContainerArrays.EMPTY_INTS;
            array = ContainerArrays.EMPTY_OBJECTS;
            mSize = 0;
            freeArrays(ohashes, oarray, osize);
        }
        if (CONCURRENT_MODIFICATION_EXCEPTIONS && mSize > 0) {
            // mSize was changed by someone else while clearing.
            throw new ConcurrentModificationException();
        }
    }

    public final boolean containsKey(Object key) {
        return indexOfKey(key) >= 0;
    }

    public final int indexOfKey(Object key) {
        return key == null ? indexOfNull() : indexOfHashKey(key.hashCode(), key);
    }

    public final boolean containsValue(Object value) {
        return indexOfValue(value) >= 0;
    }

    /**
     * Null keys are stored with hash 0, so this searches for hash 0 and then checks the run of
     * equal hashes on both sides for an actual null key. The run check is needed because non-null
     * keys can also hash to 0.
     */
    public final int indexOfNull() {
        int size = mSize;
        if (size == 0) {
            return -1;
        }
        int index;
        try {
            index = ContainerArrays.binarySearch(size, 0, hashes);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new ConcurrentModificationException();
        }
        if (index < 0) return index;
        if (array[index << 1] == null) return index;

        int end;
        for (end = index + 1; end < size; end++) {
            if (hashes[end] != 0) break;
            if (array[end << 1] == null) return end;
        }
        for (int i = index - 1; i >= 0; i--) {
            if (hashes[i] != 0) break;
            if (array[i << 1] == null) return i;
        }

        // Not found: returns the complement of the position just after the run of zero hashes,
        // which is where put will insert. For example, with a run at 2..3 and size 6, end stops at
        // 4 and ~4 is returned.
        return ~end;
    }

    /**
     * Compares entry by entry against another ArrayMap or any Map of the same size. A null value
     * counts only if the other side really contains the key. Exceptions from the other map's
     * lookups yield false instead of propagating.
     */
    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (object instanceof ArrayMap) {
            ArrayMap<?, ?> map = (ArrayMap<?, ?>) object;
            if (size() != map.size()) {
                return false;
            }

            try {
                for (int i = 0; i < mSize; i++) {
                    Object key = keyAt(i);
                    Object mine = valueAt(i);
                    Object theirs = map.getOrDefault(key, null);
                    if (mine == null) {
                        if (theirs != null || !map.containsKey(key)) {
                            return false;
                        }
                    } else if (!mine.equals(theirs)) {
                        return false;
                    }
                }
            } catch (NullPointerException e) {
                return false;
            } catch (ClassCastException e) {
                return false;
            }
            return true;
        }
        if (object instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) object;
            if (this.size() != map.size()) {
                return false;
            }

            try {
                for (int i = 0; i < mSize; i++) {
                    Object key = keyAt(i);
                    Object mine = valueAt(i);
                    Object theirs = map.get(key);
                    if (mine == null) {
                        if (theirs != null || !map.containsKey(key)) {
                            return false;
                        }
                    } else if (!mine.equals(theirs)) {
                        return false;
                    }
                }
            } catch (NullPointerException e) {
                return false;
            } catch (ClassCastException e) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Sums the stored hash XOR the value hash for each entry, so the result does not depend on
     * entry order; null keys and null values contribute 0.
     */
    @Override
    public final int hashCode() {
        int[] ohashes = hashes;
        Object[] oarray = array;
        int result = 0;
        for (int i = 0, v = 1; i < mSize; i++, v += 2) {
            Object value = oarray[v];
            result += ohashes[i] ^ (value == null ? 0 : value.hashCode());
        }
        return result;
    }

    /**
     * Scans the value slots in order and returns the entry index of the first match (slot 2i+1
     * becomes i), or -1. A null argument finds the first null value.
     */
    public final int indexOfValue(Object value) {
        final int N = mSize * 2;
        final Object[] array = this.array;
        if (value == null) {
            for (int i = 1; i < N; i += 2) {
                if (array[i] == null) {
                    return i >> 1;
                }
            }
        } else {
            for (int i = 1; i < N; i += 2) {
                if (value.equals(array[i])) {
                    return i >> 1;
                }
            }
        }
        return -1;
    }

    public final Object get(Object key) {
        return getOrDefault(key, null);
    }

    /**
     * Returns defaultValue only when the key is absent; a key mapped to null yields null.
     */
    public final Object getOrDefault(Object key, Object defaultValue) {
        int index = indexOfKey(key);
        return index >= 0 ? array[(index << 1) + 1] : defaultValue;
    }

    public final Object keyAt(int index) {
        return array[index << 1];
    }

    /**
     * Removes the entry at index, which must be below mSize. Removing the only entry recycles the
     * arrays and reverts to the empty ones. Otherwise the entries after index shift left one
     * place, into freshly allocated smaller arrays when a capacity above 8 is less than a third
     * used.
     */
    public final V removeAt(final int index) {
        final V oldValue = (V) array[(index << 1) + 1];
        final int osize = mSize;
        final int nsize;
        if (osize <= 1) {
            // Now empty.
            freeArrays(hashes, array, osize);
            hashes = ContainerArrays.EMPTY_INTS;
            array = ContainerArrays.EMPTY_OBJECTS;
            nsize = 0;
        } else {
            nsize = osize - 1;
            final int[] ohashes = this.hashes;
            final Object[] oarray = this.array;
            // For example, capacity 27 holding 8 entries shrinks to 8, and capacity 30 holding 9
            // shrinks to 13 (9 plus half of 9).
            if (ohashes.length > (BASE_SIZE * 2) && osize < ohashes.length / 3) {
                // Shrunk enough to reduce size of arrays.
                final int n = osize > (BASE_SIZE * 2) ? osize + (osize >> 1) : (BASE_SIZE * 2);
                allocArrays(n);

                if (CONCURRENT_MODIFICATION_EXCEPTIONS && osize != mSize) {
                    throw new ConcurrentModificationException();
                }

                // Copies the entries before and after the removed one into the new arrays,
                // skipping index itself.
                if (index > 0) {
                    System.arraycopy(ohashes, 0, hashes, 0, index);
                    System.arraycopy(oarray, 0, array, 0, index << 1);
                }
                if (index < nsize) {
                    System.arraycopy(ohashes, index + 1, hashes, index, nsize - index);
                    System.arraycopy(oarray, (index + 1) << 1, array, index << 1, (nsize - index) << 1);
                }
            } else {
                if (index < nsize) {
                    System.arraycopy(ohashes, index + 1, ohashes, index, nsize - index);
                    System.arraycopy(oarray, (index + 1) << 1, oarray, index << 1, (nsize - index) << 1);
                }
                // Nulls the vacated last pair so the map stops holding a reference to the removed
                // key or value.
                array[nsize << 1] = null;
                array[(nsize << 1) + 1] = null;
            }
        }
        if (CONCURRENT_MODIFICATION_EXCEPTIONS && osize != mSize) {
            throw new ConcurrentModificationException();
        }
        mSize = nsize;
        return oldValue;
    }

    public final V valueAt(int index) {
        return (V) array[(index << 1) + 1];
    }

    public final boolean isEmpty() {
        return mSize <= 0;
    }

    /**
     * A key mapped to null is treated as absent and overwritten. Returns the existing non-null
     * value, or whatever put returns.
     */
    public final V putIfAbsent(K key, V value) {
        V mapValue = (V) getOrDefault(key, null);
        if (mapValue == null) {
            mapValue = put(key, value);
        }
        return mapValue;
    }

    /**
     * The binary search lands on some entry with this hash, but different keys can share a hash.
     * The code therefore scans forward and then backward across the run of equal hashes, comparing
     * keys with equals. A miss returns the complement of the slot after the run, which is the
     * insertion point for put.
     */
    public final int indexOfHashKey(int hash, Object key) {
        int N = mSize;
        if (N == 0) {
            return -1;
        }
        int index;
        try {
            index = ContainerArrays.binarySearch(N, hash, hashes);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new ConcurrentModificationException();
        }
        if (index < 0 || key.equals(array[index << 1])) {
            return index;
        }

        int end;
        for (end = index + 1; end < N; end++) {
            if (hashes[end] != hash) break;
            if (key.equals(array[end << 1])) return end;
        }
        for (int i = index - 1; i >= 0; i--) {
            if (hashes[i] != hash) break;
            if (key.equals(array[i << 1])) return i;
        }

        return ~end;
    }

    public final int size() {
        return mSize;
    }

    /**
     * Presizes the builder at 28 characters per entry and prints self-references as (this Map), so
     * a map containing itself does not recurse forever.
     */
    @Override
    public final String toString() {
        if (isEmpty()) {
            return "{}";
        }

        StringBuilder buffer = new StringBuilder(mSize * 28);
        buffer.append('{');
        for (int i = 0; i < mSize; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            Object key = keyAt(i);
            if (key != this) {
                buffer.append(key);
            } else {
                buffer.append("(this Map)");
            }
            buffer.append('=');
            Object value = valueAt(i);
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }

    // Allocates the backing arrays for capacity entries; 0 keeps the shared empty arrays.
    public ArrayMap(int capacity) {
        this();
        // Capacities of exactly 4 or 8 may reuse cached arrays.
        if (capacity > 0) allocArrays(capacity);
    }
}
