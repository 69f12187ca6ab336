package archive;

import arc.utils.LRUCache;

public final class LruMap extends java.util.LinkedHashMap {
  private arc.utils.LRUCache cache;
  private final int capacity;

  /**
   * Keeps entries in access order and evicts the least recently used once more than capacity are held.
   */
  public LruMap(final LRUCache cache, final int capacity) {
    super(16, 0.75f, true);
    this.cache = cache;
    this.capacity = capacity;
  }

  @Override
  protected final boolean removeEldestEntry(final java.util.Map.Entry eldest) {
    if (size() > capacity) {
      LRUCache.onEvict(cache, eldest.getKey(), eldest.getValue());
      return true;
    }
    return false;
  }
}
