/*
 * Forwards each w call, with its throwable or null, to the handler lambda.
 */
package unnamed

class InvokeOnCompletionHandler(
    job: iR,
    val handler: (Throwable?) -> Unit
) : oR<iR>(job) {

    override fun w(e: Throwable?) = handler(e)

    override fun toString() = "InvokeOnCompletion[${IQ.a(this)}@${IQ.b(this)}]"
}
