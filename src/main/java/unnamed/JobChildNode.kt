/*
 * Abstract job node for child links, holding the job J it was built with.
 */
package unnamed

internal abstract class JobChildNode<out J : Job>(job: J) : JobNode<J>(job)
