package com.mivorio.dev518376.app500149;

/** What an ItemStore keeps under one index. */
public class CacheEntry {
}
