package common.cache.base;

import persistence.cache.base.PersistentObject;

/**
 * Older name of PersistentObject.
 */
public abstract class CacheObject extends PersistentObject {
}
