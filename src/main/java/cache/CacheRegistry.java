/*
 * Empty registry type; its only code is a no-argument constructor.
 */
package cache;

import java.util.concurrent.ConcurrentHashMap;

public class CacheRegistry {

	public CacheRegistry() {
		new ConcurrentHashMap<>();
	}

}
