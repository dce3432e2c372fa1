/*
 * Reads and writes a CacheEntry by int index.
 */
package com.mivorio.dev518376.app500149;

public interface ItemStore {

    CacheEntry get(int index);

    void put(int index, CacheEntry items);
}
