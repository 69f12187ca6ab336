package arc.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LRUCacheTest {

	@Test
	void theLeastRecentlyUsedEntryIsEvictedPastTheCapacity() {
		LRUCache cache = new LRUCache(2);
		cache.put("a", "1");
		cache.put("b", "2");
		cache.get("a");
		cache.put("c", "3");
		assertEquals("[a, c]", cache.keySet().toString());
	}
}
