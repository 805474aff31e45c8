/*
 * Interface adding no members to VarargInvoker; its result type R is covariant.
 */
package unnamed

public interface Callback2<out R> : VarargInvoker<R>
