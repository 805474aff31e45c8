/*
 * Joins Mapper from T to R and Callback2 of R into one interface that adds no members.
 */
package unnamed

public interface MapperCallback<T, R> : Mapper<T, R>, Callback2<R>
