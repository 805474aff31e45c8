/*
 * Bit flags for cache directives that the static checks test in a combined int. For example, 3 is
 * neither cacheable nor storable, and 2 is cacheable but not storable.
 */
package unnamed;

public enum CacheDirective {
    NO_CACHE(1),
    NO_STORE(2);
    
    public final int flag;

    private CacheDirective(int flag) {
        this.flag = flag;
    }

    public static boolean isCacheable(int cacheDirective) {
        return (NO_CACHE.flag & cacheDirective) == 0;
    }

    public static boolean isStorable(int cacheDirective) {
        return (NO_STORE.flag & cacheDirective) == 0;
    }
}
