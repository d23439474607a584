/*
 * Base for suspend lambdas built on SimpleContinuation: it reports arity 2. With no completion it
 * prints itself as a lambda through Reflection; otherwise it uses the parent's toString.
 */
package coroutines.base

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

abstract class ArityBaseSuspend(completion: Continuation<Any?>?) : SimpleContinuation(completion), FunctionBase<Any?> {
    override val arity: Int = 2
    override fun toString(): String = if (completion == null) Reflection.renderLambdaToString(this) else super.toString()
}
