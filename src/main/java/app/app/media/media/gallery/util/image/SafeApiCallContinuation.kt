/*
 * Wraps a no-argument action so that invoking the wrapper runs that action by delegation.
 */
package app.app.media.media.gallery.util.image

class SafeApiCallContinuation(private val block: () -> Unit) : () -> Unit by block
