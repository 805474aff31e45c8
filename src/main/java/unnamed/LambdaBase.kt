/*
 * Base for lambdas built on QN with a fixed arity; toString uses Reflection's lambda rendering
 * when f() returns null.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

abstract class LambdaBase(override val arity: Int, completion: Continuation<Any?>?) : QN(completion), FunctionBase<Any?> {
    override fun toString(): String = if (f() != null) super.toString() else Reflection.renderLambdaToString(this)
}
