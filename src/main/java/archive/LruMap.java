package archive;

import arc.utils.LRUCache;

public final class LruMap extends java.util.LinkedHashMap {
  private arc.utils.LRUCache cache;

  @Override
  protected final boolean removeEldestEntry(final java.util.Map.Entry eldest) {
    if (size() > 0) {
      LRUCache.onEvict(cache, eldest.getKey(), eldest.getValue());
      return true;
    }
    return false;
  }
}
