package unnamed

/**
 * Combines Mapper and Callback2 with no members of its own.
 */
public interface MapperCallback : Mapper, Callback2
