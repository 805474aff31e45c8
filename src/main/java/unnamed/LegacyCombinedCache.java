/*
 * Deprecated interface joining PrimaryCache and SecondaryCache into one type, adding no members.
 */
package unnamed;

@Deprecated
public interface LegacyCombinedCache
    extends PrimaryCache, SecondaryCache { }
