/*
 * Abstract pool that hands out reusable objects by item index, making them lazily through create()
 * and passing displaced ones to recycle(). When the item count fits, a direct array keeps one
 * object per index; otherwise a ring of slots is used, and positions records which index each slot
 * currently serves. ensureCapacity sizes both arrays and records the item count that get() later
 * uses to choose between the two lookups.
 */
package com.mivorio.dev518376.app500149;

import java.util.Arrays;

public abstract class ObjectPool<E> {

    /**
     * Also the slot count get() asks for when no array has been built yet.
     */
    private int chunkSize;
    private int initialCapacity;
    /**
     * Null until the first ensureCapacity; its length compared with size decides in get() between
     * direct and ring lookup.
     */
    private E[] elements;
    /**
     * Null in direct mode; in ring mode each slot holds the item index it serves, or -1 when it
     * serves none.
     */
    private int[] positions;
    /**
     * The itemCount from the last ensureCapacity call.
     */
    private int size;

    /**
     * chunkSize is the step by which the pool grows and the least ring length; initialCapacity is
     * the item count up to which a direct array is used.
     */
    protected ObjectPool(int chunkSize, int initialCapacity) {
        this.chunkSize = chunkSize;
        this.initialCapacity = initialCapacity;
    }

    /**
     * Subclasses supply the array because Java cannot create a generic E[] directly.
     */
    protected abstract E[] newArray(int size);

    protected abstract E create();

    protected abstract void recycle(E instance);

    /**
     * Takes the needed slot count and the total item count, grows an existing pool or builds the
     * first one, and always records itemCount as the new size.
     */
    public final void ensureCapacity(int count, int itemCount) {
        if (elements != null && count > elements.length) {
            // Rounds up past count to a multiple of chunkSize: chunkSize 10 with count 23 gives 10
            // * (2 + 1) = 30, and count 20 also gives 30.
            int newCapacity = chunkSize * (count / chunkSize + 1);
            if (positions != null) {
                if (elements == null || elements.length < positions.length) {
                    // A bug in this class. This should never happen.
                    throw new IllegalStateException("positions.length > elements.length");
                }
                // Matching against position info.
                E[] oldElements = elements;
                elements = newArray(newCapacity);
                int[] oldPositions = positions;
                positions = new int[newCapacity];
                Arrays.fill(positions, -1);
                // Each occupied slot is re-placed in the larger ring by its item index, and
                // objects in unassigned slots go to recycle. Example: with a new length of 30,
                // index 47 lands in slot 17.
                for (int i = 0; i < oldPositions.length; i++) {
                    int position = oldPositions[i];
                    if (position != -1) {
                        int j = position % elements.length;
                        elements[j] = oldElements[i];
                        positions[j] = position;
                    } else {
                        if (oldElements[i] != null) {
                            recycle(oldElements[i]);
                        }
                    }
                }
            } else if (elements != null) {
                // Copies all elements to the new array.
                E[] oldElements = elements;
                elements = newArray(newCapacity);
                // Direct mode keeps slot equal to index, so copying into the front of the bigger
                // array keeps every object in place.
                System.arraycopy(oldElements, 0, elements, 0, oldElements.length);
            }
        }
        if (elements == null) {
            // Direct mode when the items fit: chunkSize 10, initialCapacity 50, count 10 and
            // itemCount 40 give a limit of 50, so a 40-slot array is made.
            if (itemCount <= Math.max(count, initialCapacity)) {
                // We don't need to use the position. Keep every item in the
                // buffer.
                elements = newArray(Math.max(itemCount, count));
                positions = null;
            } else {
                // Ring mode: with the same settings and itemCount 200, max(10, 10) gives 10 slots,
                // each reused across several indexes.
                int len = Math.max(count, chunkSize);
                elements = newArray(len);
                positions = new int[len];
                Arrays.fill(positions, -1);
            }
        }
        size = itemCount;
    }

    public final E get(int index) {
        // Sizes the pool first; with no array yet it asks for chunkSize slots at the current size.
        ensureCapacity(elements == null ? chunkSize : elements.length, size);
        if (elements == null) {
            return null;
        }
        // Direct lookup: the index is the slot, and an empty slot gets a new object.
        if (elements.length >= size) {
            if (elements[index] == null) {
                elements[index] = create();
            }
            return elements[index];
        }
        // Ring lookup: index 23 in a 10-slot ring uses slot 3.
        int idx = index % elements.length;
        if (elements[idx] == null) {
            elements[idx] = create();
        } else if (positions == null || positions[idx] != index) {
            recycle(elements[idx]);
        }
        if (positions != null) {
            // Recording the index lets the next request for it match this slot without recycling.
            positions[idx] = index;
        }
        return elements[idx];
    }
}
