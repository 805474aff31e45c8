/*
 * Declares a T-to-R mapping contract that can produce a Chain through toChain.
 */
package unnamed

interface Mapper<T, R> : Transformer<T, R>, Callback2<R> {
    interface Chain : Function, VarargInvoker, Transformer<Any?, Any?>

    fun get(input: T): R
    
    fun toChain(): Mapper.Chain
}
